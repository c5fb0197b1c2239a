/*
 * Tests the in-game menu opened with the left soft key: spending stat points, picking and saving
 * swords, switching music, leaving for the main menu and quitting. Each test first starts location
 * 0's stage and skips its dialog.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameMenuTest {
    @Rule
    public final Phone phone = new Phone();

    @Before
    public void stage() throws Exception {
        phone.newStage();
        phone.skipDialog();
    }

    /** The left soft key's in-game menu, and one of its items. */
    private void item(int item) throws Exception {
        // Six presses of UP bring the cursor to the top before it moves down item rows.
        phone.press(Phone.SOFT_LEFT);
        phone.waitForState(20);
        phone.press(Phone.UP, 6);
        phone.press(Phone.DOWN, item);
        phone.press(Phone.FIRE);
    }

    private Object stat(String name) throws Exception {
        return phone.get("GameCanvas2", name);
    }

    @Test
    public void statsSpendPointsOnTheChosenRowAndNothingAtZero() throws Exception {
        // FIRE on the first row spends a point, giving strength 1, attack 10 and 9 points left.
        item(0);
        phone.waitForState(36);
        Object panel = phone.get(phone.screen(), "menuPanel");
        int health = phone.heroInt("maxHealth");
        phone.press(Phone.FIRE);
        assertEquals(1, stat("strength"));
        assertEquals(10, stat("attack"));
        assertEquals(9, stat("points"));
        // Three presses of DOWN stop at row 2, the last row. Endurance adds 10 maximum health, and
        // with 0 points FIRE changes nothing.
        phone.press(Phone.DOWN, 3);
        assertEquals("the last row", 2, panel.getClass().getMethod("getSelection").invoke(panel));
        phone.press(Phone.FIRE);
        assertEquals(1, stat("endurance"));
        assertEquals(health + 10, phone.heroInt("maxHealth"));
        assertEquals(0, stat("agility"));
        phone.set("GameCanvas2", "points", 0);
        phone.press(Phone.FIRE);
        assertEquals(1, stat("endurance"));
        assertEquals(health + 10, phone.heroInt("maxHealth"));
        assertEquals(0, stat("points"));
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForState(10);
    }

    @Test
    public void swordsPageAndEquipTheSecondWhichIsSavedWithTheGame() throws Exception {
        // Adds sword 46 without wielding it, so the sword page lists two.
        phone.type("unnamed.Actor").getMethod("equip", int.class, boolean.class).invoke(null, 46, false);
        item(1);
        phone.waitForState(37);
        Object screen = phone.screen();
        // With two swords, RIGHT goes from 0 to 1 and then back to 0; LEFT returns to 1, and FIRE
        // wields sword 46.
        phone.press(Phone.RIGHT);
        assertEquals(1, phone.get(screen, "selectedSword"));
        phone.press(Phone.RIGHT);
        assertEquals(0, phone.get(screen, "selectedSword"));
        phone.press(Phone.LEFT);
        phone.press(Phone.FIRE);
        phone.waitForState(10);
        assertEquals(46, stat("wieldedSword"));
        assertEquals("the hero wields its sheet", 46, phone.heroInt("sheetIndex"));
        phone.killEnemies();
        phone.waitForState(21);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForState(4);
        // A new game resets the sword to 45, and continue restores 46 and both swords from the
        // save.
        phone.menu(0);
        phone.waitForState(21);
        assertEquals(45, stat("wieldedSword"));
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForState(4);
        phone.menu(1);
        phone.waitForState(21);
        assertEquals("saved", 46, stat("wieldedSword"));
        assertEquals(2, ((Vector<?>) phone.get("Actor", "swords")).size());
    }

    @Test
    public void musicTurnsOnAndOffAndItsItemSaysSo() throws Exception {
        item(3);
        Thread.sleep(300);
        assertTrue((Boolean) stat("musicOn"));
        assertEquals("关闭音乐", ((String[]) stat("settingsTexts"))[3]);
        // While on, the current track's player is started; once off, its slot is null.
        assertEquals(Player.STARTED, ((Player[]) stat("players"))[(Integer) stat("musicTrack")].getState());
        phone.press(Phone.FIRE);
        Thread.sleep(300);
        assertFalse((Boolean) stat("musicOn"));
        assertEquals("打开音乐", ((String[]) stat("settingsTexts"))[3]);
        assertNull(((Player[]) stat("players"))[(Integer) stat("musicTrack")]);
    }

    @Test
    public void mainMenuItemLeavesTheStageAndANewStageStartsAfterwards() throws Exception {
        item(4);
        phone.waitForState(4);
        assertNull("the stage is cleared", stat("camera"));
        phone.newStage();
        // The new stage again has four enemies and a hero at 100 health.
        assertEquals(4, phone.get(stat("actors"), "size"));
        assertEquals(100, phone.heroInt("health"));
    }

    @Test
    public void quitItemEndsTheMidlet() throws Exception {
        item(5);
        phone.waitFor("the MIDlet's end", () -> MIDletBridge.getMIDletContext(phone.midlet) == null, 5000);
    }
}
