/*
 * Tests the launch and the main menu: the splash and loading reaching state 4, the cursor's
 * limits, the scrolling introduction and help pages, the music item and exit.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.Rule;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class LaunchAndMenuTest {
    @Rule
    public final Phone phone = new Phone();

    @Test
    public void launchPlaysTheSplashLogoAndLoadingIntoTheMainMenu() throws Exception {
        Object screen = phone.screen();
        assertSame("the game's canvas shows", screen, Display.getDisplay(phone.midlet).getCurrent());
        // The logo field is cleared once it has played, and loading progress has reached
        // progressMax.
        assertNull("the logo played once", phone.get(screen, "logo"));
        assertEquals(phone.get("GameCanvas2", "progressMax"), phone.get(screen, "progress"));
        assertEquals(0, phone.get(screen, "menuIndex"));
    }

    @Test
    public void menuCursorMovesAndStopsAtTheEnds() throws Exception {
        Object screen = phone.screen();
        // The six items are numbered 0 to 5. DOWN 4 from row 3 stops at 5, and UP 7 stops at 0.
        phone.press(Phone.DOWN, 3);
        assertEquals(3, phone.get(screen, "menuIndex"));
        phone.press(Phone.DOWN, 4);
        assertEquals(5, phone.get(screen, "menuIndex"));
        phone.press(Phone.UP, 7);
        assertEquals(0, phone.get(screen, "menuIndex"));
    }

    @Test
    public void introductionAndHelpScrollAndGoBack() throws Exception {
        // Each pair is a menu item and the state it opens: item 2 opens 6, item 3 opens 5.
        for (int[] item : new int[][] {{2, 6}, {3, 5}}) {
            phone.menu(item[0]);
            phone.waitForState(item[1]);
            Object screen = phone.screen();
            assertTrue("longer than a screen", (Integer) phone.get(screen, "scrollHeight") > (Integer) phone.get(screen, "scrollViewHeight"));
            phone.press(Phone.DOWN, 2);
            // Each DOWN scrolls one line; three UPs from two lines down stop at offset 0.
            assertEquals(2 * (Integer) phone.get("GameCanvas2", "lineHeight"), phone.get(screen, "scrollOffset"));
            phone.press(Phone.UP, 3);
            assertEquals(0, phone.get(screen, "scrollOffset"));
            phone.press(Phone.SOFT_RIGHT);
            phone.waitForState(4);
        }
    }

    @Test
    public void musicItemTurnsTrackZeroOnAndOff() throws Exception {
        phone.menu(4);
        // Gives the player time to start before its state is read.
        Thread.sleep(300);
        assertTrue((Boolean) phone.get("GameCanvas2", "musicOn"));
        Player[] players = (Player[]) phone.get("GameCanvas2", "players");
        assertEquals(Player.STARTED, players[0].getState());
        phone.press(Phone.FIRE);
        assertFalse((Boolean) phone.get("GameCanvas2", "musicOn"));
        assertNull("the player stopped and closed", players[0]);
    }

    @Test
    public void exitItemEndsTheMidlet() throws Exception {
        phone.menu(5);
        phone.waitFor("the MIDlet's end", () -> MIDletBridge.getMIDletContext(phone.midlet) == null, 5000);
        assertNull(phone.screen());
        // pauseApp on the ended MIDlet must not throw.
        phone.midlet.getClass().getMethod("pauseApp").invoke(phone.midlet);
    }
}
