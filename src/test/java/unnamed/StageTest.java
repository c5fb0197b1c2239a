/*
 * Tests play on a stage: the world map's locked and open locations, the stage's actors, a camera
 * that follows the hero and shakes back to rest, walls, the damage each side deals, experience and
 * levelling up, and pausing.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;

public class StageTest {
    @Rule
    public final Phone phone = new Phone();

    @Test
    public void worldMapOpensOnlyUnlockedLocationsAndTheCameraFollowsTheHero() throws Exception {
        phone.menu(0);
        phone.waitForState(21);
        Object screen = phone.screen();
        phone.press(Phone.LEFT);
        // LEFT from location 0 selects 1, which is locked, so FIRE stays on the world map.
        assertEquals((byte) 1, phone.get(screen, "selectedLocation"));
        phone.press(Phone.FIRE);
        Thread.sleep(300);
        assertEquals("location 1 is locked", 21, phone.state());
        phone.press(Phone.RIGHT, 2);
        assertEquals((byte) 0, phone.get(screen, "selectedLocation"));
        phone.press(Phone.FIRE);
        phone.waitForState(10);
        assertEquals("卡比亚镇", phone.get("GameCanvas2", "locationName"));
        assertEquals(4, phone.get(phone.get("GameCanvas2", "actors"), "size"));
        // visibleCount counts the hero along with the four enemies in the actors list.
        assertEquals("the hero and four enemies are drawn", 5, phone.get("GameCanvas2", "visibleCount"));
        phone.skipDialog();
        Object camera = phone.get("GameCanvas2", "camera");
        int cameraY = (Integer) camera.getClass().getMethod("getDisplayY").invoke(camera);
        // Holding DOWN for 1.5 seconds moves the hero below y 150, and the camera's display y
        // grows with it.
        phone.hold(Phone.DOWN, 1500);
        assertTrue(phone.heroInt("worldY") > 150);
        assertTrue("the camera follows", (Integer) camera.getClass().getMethod("getDisplayY").invoke(camera) > cameraY);
        // A shake of 2 must finish with the vertical offset back at 0.
        camera.getClass().getMethod("shake", int.class, int.class).invoke(camera, 2, 0);
        phone.waitFor("the shake's end", () -> !(Boolean) phone.get(camera, "shaking"), 2000);
        assertEquals("a shake ends where it began", (byte) 0, phone.get(camera, "shakeOffsetY"));
    }

    @Test
    public void heroWalksUntilLayerTwoAndSwingsHarderWithAttackWhileDefenseSoftensHits() throws Exception {
        phone.newStage();
        phone.set("GameCanvas2", "attack", 10);
        phone.set("GameCanvas2", "defense", 5);
        phone.skipDialog();
        phone.hold(Phone.LEFT, 1800);
        // isFree rejects the layer 2 cell, so the hero stops at x 16.
        assertEquals("the wall of layer 2 at column 0 stops the hero", 16, phone.heroInt("worldX"));
        // Turns the hero to face right, toward the grunt.
        phone.press(Phone.RIGHT);
        Object grunt = phone.enemy(0);
        phone.waitFor("the grunt's blow", () -> phone.heroInt("health") < 100, 8000);
        // The grunt's power of 8 less a defense of 5 costs the hero 3.
        assertEquals("8 power less 5 defense", 97, phone.heroInt("health"));
        assertFalse((Boolean) phone.get(grunt, "selected"));
        phone.press(Phone.FIRE);
        phone.waitFor("the hero's blow", () -> (Integer) phone.get(grunt, "health") < 30, 2000);
        Thread.sleep(300);
        // Power 10 plus attack 10 takes the grunt from 30 to 10, once despite the swing's several
        // attack ticks. The struck grunt is selected and the hero gains 1 energy.
        assertEquals("10 power and 10 attack, once a swing", 10, phone.get(grunt, "health"));
        assertTrue((Boolean) phone.get(grunt, "selected"));
        assertEquals(1, phone.heroInt("energy"));
    }

    @Test
    public void killsGiveExperienceAndAtTwentyFiveTheHeroLevelsUpWithItsEffect() throws Exception {
        phone.newStage();
        // Attack 30 kills the 30-health grunt in one swing, and its experience takes the preset 10
        // up to 25, which raises the level to 2, gives 20 points and resets experience to 0.
        phone.set("GameCanvas2", "attack", 30);
        phone.set("GameCanvas2", "experience", 10);
        phone.skipDialog();
        Object grunt = phone.enemy(0);
        // Waits for the grunt to come within 30 pixels, inside the attack's reach.
        phone.waitFor("the grunt", () -> (Integer) phone.get(grunt, "worldX") - phone.heroInt("worldX") <= 30, 5000);
        phone.press(Phone.FIRE);
        phone.waitFor("the level up", () -> (Integer) phone.get("GameCanvas2", "level") == 2, 3000);
        assertEquals(20, phone.get("GameCanvas2", "points"));
        assertEquals(0, phone.get("GameCanvas2", "experience"));
        assertNull("the dead grunt is removed", phone.get(grunt, "sheet"));
        assertTrue("the level-up effect plays", effectPlaying());
        phone.waitFor("the effect's end", () -> !effectPlaying(), 3000);
    }

    private boolean effectPlaying() throws Exception {
        // Looks for sheet 64 among the first activeCount sprites, counting only sprites that still
        // hold a sheet, since a released sprite has none.
        Object[] sprites = (Object[]) phone.get("GameCanvas2", "sprites");
        for (int i = 0; i < (Integer) phone.get("GameCanvas2", "activeCount"); i++)
            if ((Integer) phone.get(sprites[i], "sheetIndex") == 64 && phone.get(sprites[i], "sheet") != null)
                return true;
        return false;
    }

    @Test
    public void rightSoftKeyPausesAndResumes() throws Exception {
        phone.newStage();
        phone.skipDialog();
        Object grunt = phone.enemy(1);
        phone.press(Phone.SOFT_RIGHT);
        assertTrue((Boolean) phone.get(phone.screen(), "menuOpen"));
        // With the menu open, the grunt keeps its position for a whole second.
        Object x = phone.get(grunt, "worldX"), y = phone.get(grunt, "worldY");
        Thread.sleep(1000);
        assertEquals("nothing moves while paused", x, phone.get(grunt, "worldX"));
        assertEquals(y, phone.get(grunt, "worldY"));
        phone.press(Phone.SOFT_RIGHT);
        assertFalse((Boolean) phone.get(phone.screen(), "menuOpen"));
        phone.waitFor("the grunt to walk again", () -> !x.equals(phone.get(grunt, "worldX")), 2000);
    }
}
