/*
 * Tests how a stage ends. Clearing stage 0 leads to the result state 22, then to the world map 21
 * with location 1 unlocked and saved. Continue brings that save back after a new game, clearing
 * the last stage scrolls the ending overlay, and a dead hero leads to game over in state 34.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;

public class StageEndTest {
    @Rule
    public final Phone phone = new Phone();

    /** Stage 0, its dialog first, cleared with the hero at 60 of 110 health: two stars. */
    private void clearStageZero() throws Exception {
        phone.newStage();
        // The dialog is still on a page before its last, so the hero's tick has not closed it.
        assertTrue("three pages or more", (Integer) phone.get("GameCanvas2", "dialogPageCount") >= 5);
        assertFalse("the stage waits for the dialog", (Boolean) phone.get("GameCanvas2", "dialogLastPage"));
        phone.skipDialog();
        // With defense 100 each enemy blow costs 1 health, so the hero stays near 60 of 110 when
        // the stage is cleared.
        phone.set("GameCanvas2", "defense", 100);
        phone.set(phone.hero(), "maxHealth", 110);
        phone.set(phone.hero(), "health", 60);
        phone.killEnemies();
        phone.waitForState(22);
        assertEquals((short) 2, ((short[]) phone.get("GameCanvas2", "locationStars"))[0]);
    }

    @Test
    public void clearingStageZeroShowsStarsUnlocksAndSavesLocationOneOnceAndCarriesTheHero() throws Exception {
        clearStageZero();
        // Any state argument seen while waiting must be this same object, so the result screen is
        // not restarted.
        Object result = phone.get(phone.screen(), "stateArg");
        phone.waitFor("the world map", () -> {
            Object arg = phone.get(phone.screen(), "stateArg");
            if (arg != null)
                assertSame("the result is started once", result, arg);
            return phone.state() == 21;
        }, 15000);
        phone.waitForState(21);
        assertTrue(((boolean[]) phone.get("GameCanvas2", "locationUnlocked"))[1]);
        assertEquals((short) 1, ((short[]) phone.get("GameCanvas2", "locationStages"))[1]);
        assertEquals("迷雾森林", ((String[]) phone.get("GameCanvas2", "locationNames"))[1]);
        assertTrue("saved", hasSave());
        // LEFT selects location 1, the one just unlocked.
        phone.press(Phone.LEFT);
        phone.press(Phone.FIRE);
        phone.waitForState(10);
        assertEquals((short) 1, phone.get("GameCanvas2", "stageId"));
        // The maximum of 110 was carried from stage 0; health is full even though the hero left
        // with 60.
        assertEquals("maximum health carried over, health full", 110, phone.heroInt("maxHealth"));
        assertEquals(110, phone.heroInt("health"));
    }

    private boolean hasSave() throws Exception {
        Method m = phone.type("unnamed.GameCanvas2").getDeclaredMethod("hasSaveRecord");
        m.setAccessible(true);
        return (Boolean) m.invoke(null);
    }

    @Test
    public void continueBringsBackTheSaveAfterANewGame() throws Exception {
        clearStageZero();
        phone.waitForState(21);
        // The kills' experience has raised the level above 1.
        Object level = phone.get("GameCanvas2", "level");
        assertNotEquals(1, level);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForState(4);
        phone.menu(0);
        phone.waitForState(21);
        // A new game relocks location 1 and resets the level to 1 before continue loads the save.
        assertFalse("a new game locks location 1", ((boolean[]) phone.get("GameCanvas2", "locationUnlocked"))[1]);
        assertEquals(1, phone.get("GameCanvas2", "level"));
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForState(4);
        phone.menu(1);
        phone.waitForState(21);
        assertTrue(((boolean[]) phone.get("GameCanvas2", "locationUnlocked"))[1]);
        assertEquals((short) 2, ((short[]) phone.get("GameCanvas2", "locationStars"))[0]);
        assertEquals(level, phone.get("GameCanvas2", "level"));
        // The defense of 100 set before clearing is part of the save.
        assertEquals(100, phone.get("GameCanvas2", "defense"));
        phone.press(Phone.LEFT);
        phone.press(Phone.FIRE);
        phone.waitForState(10);
        assertEquals((short) 1, phone.get("GameCanvas2", "stageId"));
        assertEquals("the hero as the result left it, health full", 110, phone.heroInt("health"));
    }

    @Test
    public void clearingTheLastStageScrollsTheEndingIntoTheMainMenu() throws Exception {
        phone.menu(0);
        phone.waitForState(21);
        ((boolean[]) phone.get("GameCanvas2", "locationUnlocked"))[1] = true;
        ((short[]) phone.get("GameCanvas2", "locationStages"))[1] = 1;
        phone.press(Phone.LEFT);
        phone.press(Phone.FIRE);
        phone.waitForState(10);
        phone.killEnemies();
        phone.waitFor("the ending", () -> (Boolean) phone.get("GameCanvas2", "overlayActive"), 8000);
        // The ending is taller than the overlay's starting y of 320, so it has to scroll.
        assertTrue((Integer) phone.get("GameCanvas2", "overlayHeight") > 320);
        int y = (Integer) phone.get("GameCanvas2", "overlayY");
        Thread.sleep(500);
        assertTrue("it scrolls up", (Integer) phone.get("GameCanvas2", "overlayY") < y);
        phone.waitForState(4);
        assertFalse((Boolean) phone.get("GameCanvas2", "overlayActive"));
    }

    @Test
    public void theHeroDiesIntoGameOverAndTheMainMenu() throws Exception {
        phone.newStage();
        phone.skipDialog();
        phone.set(phone.hero(), "health", 0);
        // The hero's first tick at zero health sets flag 4 alone; after the dead ticks, game over
        // opens state 34 and FIRE returns to the menu.
        phone.waitFor("the dying hero", () -> (Integer) phone.get(phone.hero(), "flags") == 4, 2000);
        phone.waitForState(34);
        phone.press(Phone.FIRE);
        phone.waitForState(4);
    }
}
