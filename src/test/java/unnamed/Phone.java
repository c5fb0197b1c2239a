package unnamed;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.junit.rules.ExternalResource;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts j2me.GameMidlet in MicroEmulator's headless host, as the phone would, and lets the publisher's splash play.
 * MicroEmulator's class loader holds the game's classes, so a test reads and sets them by reflection.
 * As a test's rule, it starts the MIDlet before each test and ends it after.
 */
public class Phone extends ExternalResource {
    /**
     * Keypad codes of 2, 4, 6, 8 and 5, and the two soft keys.
     */
    public static final int UP = 50, LEFT = 52, RIGHT = 54, DOWN = 56, FIRE = 53, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public MIDlet midlet;

    @Override
    protected void before() throws Exception {
        Headless.main(new String[] {"j2me.GameMidlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        // State 4 is set before its loading ends, so loading must be false too.
        waitFor("the main menu", () -> screen() != null && state() == 4 && !(Boolean) get(screen(), "loading"), 20000);
    }

    public Object screen() throws Exception {
        return get(type("j2me.GameMidlet"), "currentScreen");
    }

    public int state() throws Exception {
        return (Integer) get(screen(), "state");
    }

    public Class<?> type(String name) throws Exception {
        // Classes must come from the MIDlet's class loader; another loader's copy would have
        // separate statics.
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    /** A field of an object, or a static field when the object is a class. */
    public Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    public Object get(String className, String name) throws Exception {
        return get(type("unnamed." + className), name);
    }

    public void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }

    public void set(String className, String name, Object value) throws Exception {
        set(type("unnamed." + className), name, value);
    }

    private static Field field(Object owner, String name) {
        // Superclasses are searched too, as Actor's fields include those of Sprite.
        for (Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // a superclass may have it
            }
        }
        throw new IllegalArgumentException(name);
    }

    public Object hero() throws Exception {
        return get("Actor", "hero");
    }

    public int heroInt(String name) throws Exception {
        return (Integer) get(hero(), name);
    }

    public void key(String method, int code) throws Exception {
        Object canvas = screen();
        if (canvas != null)
            canvas.getClass().getMethod(method, int.class).invoke(canvas, code);
    }

    /** Presses and releases a key, a frame or so each, and waits for the game to read both. */
    public void press(int code) throws Exception {
        // 110 ms keeps the key down long enough for the game's loop to see it.
        hold(code, 110);
    }

    public void press(int code, int times) throws Exception {
        for (int i = 0; i < times; i++)
            press(code);
    }

    public void hold(int code, long ms) throws Exception {
        key("keyPressed", code);
        Thread.sleep(ms);
        key("keyReleased", code);
        // The queue is read once head meets tail. A null screen means the MIDlet ended, so no wait
        // is needed.
        waitFor("the key's release to be read", () -> screen() == null || get("GameCanvas", "queueHead").equals(get("GameCanvas", "queueTail")), 2000);
        Thread.sleep(60);
    }

    /** Moves the main menu's cursor to an item and confirms it. */
    public void menu(int item) throws Exception {
        // Six UPs reach item 0 from any item; the cursor stops at the top.
        press(UP, 6);
        press(DOWN, item);
        press(FIRE);
    }

    /** Waits for a state's screen to be loaded and shown. */
    public void waitForState(int state) throws Exception {
        // The state is set before its screen finishes loading, so both are checked.
        waitFor("state " + state, () -> state() == state && !(Boolean) get(screen(), "loading"), 15000);
    }

    public void waitFor(String what, Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** New game, then location 0's stage. */
    public void newStage() throws Exception {
        menu(0);
        waitForState(21);
        press(FIRE);
        waitForState(10);
    }

    /** Turns the pages of an open dialog to its end. */
    public void skipDialog() throws Exception {
        // Each FIRE turns one page.
        while ((Boolean) get("GameCanvas2", "textBoxOpen"))
            press(FIRE);
    }

    /** An enemy of the stage, in the order of its records. */
    public Object enemy(int i) throws Exception {
        Object actors = get("GameCanvas2", "actors");
        return actors.getClass().getMethod("get", int.class).invoke(actors, i);
    }

    /** Strikes every enemy of the stage down; the stage is cleared as the game goes on. */
    public void killEnemies() throws Exception {
        // The size is read again on each pass.
        for (int i = 0; i < (Integer) get(get("GameCanvas2", "actors"), "size"); i++)
            set(enemy(i), "health", 0);
    }

    /** Ends the game's loop, which ends the MIDlet, before another starts. */
    @Override
    protected void after() {
        try {
            Object canvas = screen();
            // Setting exitRequested ends the game's loop; the MIDlet must end before the next test
            // starts another.
            if (canvas != null)
                set(canvas, "exitRequested", true);
            waitFor("the MIDlet's end", () -> MIDletBridge.getMIDletContext(midlet) == null, 5000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
