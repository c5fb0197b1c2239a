/*
 * Runs the hero and the enemies of a stage on top of Sprite's animation states. spawn or
 * loadFromMap binds a sheet through attach, and loadFromMap also reads the actor's map record,
 * puts a non-hero into GameCanvas2.actors or makes it the static hero, and restores stats a
 * cleared stage carried over. Each tick runs Sprite.update and then either the hero's key handling
 * (walk, swing, die, clear the stage) or the enemy's chase-and-attack logic; flag 64 marks an
 * actor whose part is over. The static hero and swords are shared by every actor, and tickEnemy
 * reads hero, so the hero must be loaded before any enemy ticks.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor extends Sprite
{

    /**
     * Binds the sheet and restarts state 0 looping; returns this so a pooled actor can be reset
     * and used in one expression.
     */
    public final Actor spawn(int index, int sheetId, int kind)
    {
        poolIndex = index;
        type = kind;
        attach(sheetId);
        setState(0, true, true);
        return this;
    }

    /**
     * Caches one image per entry of the sheet's lookup table, taken from GameCanvas2.spriteImages.
     * For sheet 45 the sheet loaded is still 45, but sheetIndex records GameCanvas2.wieldedSword
     * instead, which is why equip re-attaches 45 after changing the sword.
     */
    private void attach(int sheetId)
    {
        sheet = GameCanvas2.loadSheet(sheetId);
        sheetIndex = sheetId != 45 ? sheetId : GameCanvas2.wieldedSword;
        cachedImage = new Image[sheet.lookupTable.length];
        for(int i = 0; i < cachedImage.length; i++)
            cachedImage[i] = GameCanvas2.spriteImages[sheet.lookupTable[i]];

    }

    public final void setAnimEx(int anim, boolean restart, boolean loop)
    {
        setState(anim, restart, loop);
    }

    /**
     * Unlike setAnimEx, a selection always loops.
     */
    public final void setSelection(int anim, boolean restart)
    {
        setState(anim, restart, true);
    }

    public final int getSelection()
    {
        return getState();
    }

    /**
     * Never restarts an animation already showing, and does nothing once release has dropped the
     * sheet.
     */
    public final void setAnim(int anim, boolean loop)
    {
        if(sheet != null)
            setState(anim, false, loop);
    }

    // An actor record of GameCanvas2.mapData, big-endian: +0 u16 record length less 6, +2 u8 kind (1 hero, 2 enemy),
    // +3 u8 facing left, +4 u32 sheet id, +8 s16 x, +10 s16 y, +12 s16 health, +14 s16 x4 camera speed x, y and
    // acceleration x, y (actorCameraMotion), +22 s16 power, +24 s16 speed, +26 s16 experience it gives, +28 s16 energy maximum.
    public final void loadFromMap(int i)
    {
        byte data[] = GameCanvas2.mapData;
        // The sheet id comes from GameCanvas2.actorSpriteIds[i], and the camera values come from
        // actorCameraMotion, four entries per actor; actor 2, for example, uses entries 8 to 11.
        int pos = GameCanvas2.actorOffsets[i];
        poolIndex = i;
        type = data[pos + 2];
        facingLeft = data[pos + 3] != 0;
        attach(GameCanvas2.actorSpriteIds[i]);
        worldX = GameCanvas2.readShort(data, pos + 8);
        // screenY starts equal to worldY, and walk keeps the two equal.
        worldY = screenY = GameCanvas2.readShort(data, pos + 10);
        health = maxHealth = GameCanvas2.readShort(data, pos + 12);
        cameraSpeedX = GameCanvas2.actorCameraMotion[i * 4];
        cameraSpeedY = GameCanvas2.actorCameraMotion[i * 4 + 1];
        cameraAccelX = GameCanvas2.actorCameraMotion[i * 4 + 2];
        cameraAccelY = GameCanvas2.actorCameraMotion[i * 4 + 3];
        power = GameCanvas2.readShort(data, pos + 22);
        speed = GameCanvas2.readShort(data, pos + 24);
        experience = GameCanvas2.readShort(data, pos + 26);
        maxEnergy = GameCanvas2.readShort(data, pos + 28);
        setState(STAND, true, true);
        // Any actor that is not the hero, of whatever type, goes into the actors list; the hero is
        // kept only in the static field.
        if(type != HERO)
        {
            GameCanvas2.actors.add(this);
            return;
        }
        hero = this;
        GameCanvas2.levelComplete = false;
        // A positive carried maximum means clearStage stored the hero's stats, so these replace
        // the values from the map record.
        if(GameCanvas2.carriedMaxHealth > 0)
        {
            health = GameCanvas2.carriedHealth;
            energy = GameCanvas2.carriedEnergy;
            maxHealth = GameCanvas2.carriedMaxHealth;
            maxEnergy = GameCanvas2.carriedMaxEnergy;
        }
        // Puts the wielded sword into the swords list if it is missing, without re-attaching the
        // sheet.
        equip(GameCanvas2.wieldedSword, false);
        // header byte 4: the script string of the stage's opening dialog, or -1
        if(GameCanvas2.headerData[4] >= 0)
            GameCanvas2.showDialogText(GameCanvas2.locationName, GameCanvas2.strings[GameCanvas2.headerData[4]]);
    }

    public final void tick()
    {
        // A released actor has no sheet and is skipped entirely.
        if(sheet == null)
            return;
        update();
        offsetX = worldX;
        offsetY = worldY;
        if(type == HERO)
            tickHero();
        else
        if(type == ENEMY)
            tickEnemy();
        else
        if(animationDone)
            flags |= 64;
    }

    private void tickHero()
    {
        // On the first dying tick, flag 4 is set and DIE plays once. Later ticks wait for
        // GameCanvas2.deadTicks to reach 20, and finished makes the game-over request happen only
        // once.
        if(health <= 0)
        {
            if(!hasFlag(4))
            {
                flags |= 4;
                setState(DIE, true, false);
            } else
            if(GameCanvas2.deadTicks >= 20 && !finished)
            {
                finished = true;
                GameCanvas2.currentScreen().pendingGameOver = true;
            }
            return;
        }
        if(GameCanvas2.textBoxOpen && GameCanvas2.dialogLastPage)
            GameCanvas2.clearDialog();
        // finished keeps clearStage from running more than once.
        if(GameCanvas2.levelComplete && !finished)
        {
            finished = true;
            clearStage();
            return;
        }
        // While a swing's animation runs, input is ignored and the swing strikes on every tick.
        if(getState() == ATTACK && !animationDone)
        {
            strikeEnemies();
            return;
        }
        // Each new swing gets a new number, so each enemy can be struck once per swing.
        if(GameCanvas.isPressed(16))
        {
            swing++;
            setState(ATTACK, true, false);
            return;
        }
        // Key 1 is checked before key 2 and key 4 before key 8, so when both keys of a pair are
        // held the left or up move wins; with speed 3 and keys 1 and 2 held, dx is -3.
        int dx = GameCanvas.isHeld(1) ? -speed : GameCanvas.isHeld(2) ? speed : 0;
        int dy = GameCanvas.isHeld(4) ? -speed : GameCanvas.isHeld(8) ? speed : 0;
        if(dx == 0 && dy == 0)
        {
            setState(STAND, false, true);
            return;
        }
        // A purely vertical move keeps the current facing.
        if(dx != 0)
            facingLeft = dx < 0;
        walk(dx, dy);
        setState(WALK, false, true);
    }

    // each living enemy whose body the attack box reaches loses health once a swing
    private void strikeEnemies()
    {
        // The attack box comes from bounds A and depends on which way the hero faces.
        short box[] = computeBoundsA(facingLeft);
        for(int i = 0; i < GameCanvas2.actors.size; i++)
        {
            Actor enemy = (Actor)GameCanvas2.actors.get(i);
            // An enemy whose hitSwing already matches the current swing is skipped, so a swing
            // lasting several ticks deals its damage once.
            if(enemy.health > 0 && enemy.hitSwing != swing && enemy.isHit(box))
            {
                enemy.hitSwing = swing;
                // Damage is power plus GameCanvas2.attack; with 10 and 10, a 30-health enemy drops
                // to 10. Health may go below zero, and tickEnemy treats any value at or under zero
                // as dead.
                enemy.health -= power + GameCanvas2.attack;
                // Clears every enemy's selection so that only the most recently struck enemy stays
                // selected.
                for(int j = 0; j < GameCanvas2.actors.size; j++)
                    ((Actor)GameCanvas2.actors.get(j)).selected = false;

                enemy.selected = true;
                // The hero gains 1 energy for each enemy struck, capped at maxEnergy.
                energy = Math.min(energy + 1, maxEnergy);
            }
        }

    }

    private boolean isHit(short box[])
    {
        // The body box comes from bounds B using this actor's own facing, and its four entries are
        // tested for overlap against the attacker's box.
        short body[] = computeBoundsB(facingLeft);
        return overlaps(body[0], body[1], body[2], body[3], box[0], box[1], box[2], box[3]);
    }

    private void tickEnemy()
    {
        // The first dying tick switches to DIE. Once that animation ends, the enemy's experience
        // is added to the hero's total and flag 64 is set.
        if(health <= 0)
        {
            if(getState() != DIE)
                setState(DIE, true, false);
            else
            if(animationDone)
            {
                GameCanvas2.experience += experience;
                flags |= 64;
            }
            return;
        }
        if(getState() == ATTACK && !animationDone)
        {
            // landed limits each attack to one hit. Damage is power less GameCanvas2.defense, but
            // at least 1, and health never falls below 0. Power 8 against defense 5 takes 3, so
            // 100 becomes 97; against defense 100 it takes 1.
            if(!landed && hero.health > 0 && hero.isHit(computeBoundsA(facingLeft)))
            {
                landed = true;
                hero.health = Math.max(hero.health - Math.max(power - GameCanvas2.defense, 1), 0);
            }
            return;
        }
        // The cooldown counts down only while the enemy is alive and not in an attack.
        if(cooldown > 0)
            cooldown--;
        int dx = hero.worldX - worldX;
        int dy = hero.worldY - worldY;
        if(hero.health <= 0)
        {
            setState(STAND, false, true);
            return;
        }
        if(dx != 0)
            facingLeft = dx < 0;
        // An attack starts within 28 pixels across and 8 down, then the enemy waits 20 ticks
        // before the next one; while cooling down inside that range it stands still.
        if(Math.abs(dx) <= 28 && Math.abs(dy) <= 8)
        {
            if(cooldown == 0)
            {
                cooldown = 20;
                landed = false;
                setState(ATTACK, true, false);
            } else
            {
                setState(STAND, false, true);
            }
            return;
        }
        // The enemy closes in horizontally only when more than 20 pixels away; both axes are
        // clamped to speed. With speed 2, dx 25 gives 2, dx 15 gives 0 and dy -5 gives -2.
        walk(Math.abs(dx) > 20 ? Math.max(-speed, Math.min(speed, dx)) : 0, Math.max(-speed, Math.min(speed, dy)));
        setState(WALK, false, true);
    }

    private void walk(int dx, int dy)
    {
        // Each axis is tested on its own, so a wall on one axis does not stop the slide along the
        // other; the vertical test uses the x just updated.
        if(isFree(worldX + dx, worldY))
            worldX += dx;
        if(isFree(worldX, worldY + dy))
            worldY += dy;
        screenY = worldY;
    }

    // inside the map and on no cell that layer 2 marks
    private static boolean isFree(int x, int y)
    {
        return x >= 0 && y >= 0 && x < GameCanvas2.pixelW && y < GameCanvas2.pixelH && GameCanvas2.tileAt(x, y, 2, false, false) < 0;
    }

    // header bytes: 0 location slot unlocked (-1: the last stage), 1 its stage id, 2 its name's script string,
    // 3 back to the world map, 4 opening dialog, 5 ending text, 6 sword granted (0: none)
    private void clearStage()
    {
        byte header[] = GameCanvas2.headerData;
        // These carried values are what loadFromMap restores for the next stage's hero.
        GameCanvas2.carriedHealth = health;
        GameCanvas2.carriedEnergy = energy;
        GameCanvas2.carriedMaxHealth = maxHealth;
        GameCanvas2.carriedMaxEnergy = maxEnergy;
        // A granted sword is added to the list but not wielded.
        if(header[6] > 0)
            equip(header[6], false);
        // A non-negative slot opens state 22 with the location slot, its stage id, its name string
        // and the world-map flag.
        if(header[0] >= 0)
        {
            GameCanvas2.currentScreen().setState(22, 4, new Object[] {
                new Integer(header[0]), new Integer(header[1]), new Integer(header[2]), new Boolean(header[3] != 0)
            });
            return;
        }
        // For the last stage, the ending text is wrapped to a width of 240 at '^', and the overlay
        // starts at y 320 above a black background before the screen returns to the menu.
        GameCanvas2.overlayLines = TextUtil.wrapText(GameCanvas2.strings[header[5]], GameCanvas2.font, 240, '^');
        GameCanvas2.overlayHeight = GameCanvas2.overlayLines.length * GameCanvas2.lineHeight;
        GameCanvas2.overlayY = 320;
        GameCanvas2.overlayTicks = 0;
        GameCanvas2.overlayBlack = true;
        GameCanvas2.overlayDone = false;
        GameCanvas2.overlayActive = true;
        GameCanvas2.currentScreen().returnToMenu = true;
    }

    public final void activate()
    {
        // The actor starts at the hero's position and plays state 0 once; tick then sets flag 64
        // when that animation ends.
        worldX = hero.worldX;
        worldY = screenY = hero.worldY;
        setState(0, true, false);
    }

    public final void playDeathEffect()
    {
        // Only health is zeroed, so the next tick takes the death branch.
        health = 0;
    }

    public final boolean hasFlag(int mask)
    {
        return (flags & mask) != 0;
    }

    public final void release()
    {
        // With no sheet, tick and setAnim do nothing.
        sheet = null;
        cachedImage = null;
        flags = 0;
        selected = false;
    }

    public final void paint(BitmapFont2 context, Graphics graphics)
    {
        // World coordinates less the camera's display position give screen coordinates; the
        // vertical one uses screenY.
        draw(context, worldX - GameCanvas2.camera.getDisplayX(), screenY - GameCanvas2.camera.getDisplayY(), facingLeft, false);
    }

    public static void equip(int id, boolean wield)
    {
        // The list is searched from the end by id and a sword is added only when absent, so no
        // sword appears twice.
        int i = swords.size() - 1;
        while(i >= 0 && ((SwordInfo)swords.elementAt(i)).id != id)
            i--;
        if(i < 0)
            swords.addElement(new SwordInfo(id));
        if(wield)
        {
            // Wielding re-attaches sheet 45, which makes the hero's sheetIndex follow the new
            // sword.
            GameCanvas2.wieldedSword = id;
            if(hero != null)
                hero.attach(45);
        }
    }

    public static final int HERO = 1;
    public static final int ENEMY = 2;
    public static final int STAND = 0;
    public static final int WALK = 1;
    public static final int ATTACK = 2;
    public static final int DIE = 3;
    public static Actor hero;
    public static Vector swords = new Vector();
    public int sheetIndex;
    public int poolIndex;
    public int type;
    public int flags;
    public boolean selected;
    public boolean facingLeft;
    public int scale = 1;
    public short offsets[] = new short[4];
    public int worldX;
    public int worldY;
    public int screenY;
    public int cameraSpeedX;
    public int cameraSpeedY;
    public int cameraAccelX;
    public int cameraAccelY;
    public int health;
    public int maxHealth;
    public int energy;
    public int maxEnergy;
    public int power;
    public int speed;
    public int experience;
    /**
     * Counts the hero's swings; hitSwing records the last swing that struck this enemy.
     */
    private int swing;
    private int hitSwing;
    /**
     * cooldown holds the ticks left before an enemy may attack again, landed whether the current
     * attack has already hit, and finished whether the hero's stage end or game over has been
     * triggered.
     */
    private int cooldown;
    private boolean landed;
    private boolean finished;
}
