/*
 * Runs the MIDlet life cycle. The first startApp shows a SplashCanvas, later startApp calls go to
 * resumeGame, and pauseApp passes hideNotify to the active GameCanvas2. createScreen builds a new
 * GameCanvas2, stores it in the static currentScreen and makes it the visible Displayable, while
 * exitGame clears that reference and ends the MIDlet.
 */
package j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas2;
import unnamed.SplashCanvas;

public class GameMidlet extends MIDlet
{

    public static GameCanvas2 currentScreen;

    /**
     * Static, so it keeps its value across pause and restart; it only goes from 0 to 1, which
     * limits the splash to the first start.
     */
    public static int startCount = 0;

    public final void showScreen(Displayable displayable)
    {
        Display display = Display.getDisplay(this);
        display.setCurrent(displayable);
    }

    public void destroyApp(boolean unconditional)
        throws MIDletStateChangeException
    {
    }

    public void pauseApp()
    {
        if(currentScreen != null)
            currentScreen.hideNotify();
    }

    public void startApp()
        throws MIDletStateChangeException
    {
        if(startCount == 0)
        {
            (new SplashCanvas(this)).start2();
            startCount++;
        } else
        {
            resumeGame();
        }
    }

    public final void exitGame()
    {
        currentScreen = null;
        notifyDestroyed();
    }

    public void createScreen()
    {
        currentScreen = new GameCanvas2(this);
        showScreen(currentScreen);
    }

    public void resumeGame()
        throws MIDletStateChangeException
    {
    }

    public void resetScreen()
    {
        createScreen();
    }

    public void resumeScreen()
    {
        try
        {
            resumeGame();
        }
        catch(MIDletStateChangeException e)
        {
            // Rethrows as an unchecked exception that keeps only the message, so resumeScreen
            // needs no throws clause.
            throw new RuntimeException(e.getMessage());
        }
    }
}
