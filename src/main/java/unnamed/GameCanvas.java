/*
 * Abstract Canvas base that turns key events into a bit mask of game inputs kept in static fields,
 * so all instances share one input state. keyPressed and keyReleased update the live keyState and
 * queue a snapshot of it. updateInput takes one snapshot per call and compares it with the
 * previous one to get held, pressed and released keys, plus a quick-repeat mask. paint hands
 * rendering to the subclass through createContext and render.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class GameCanvas extends Canvas
{

    public GameCanvas()
    {
        classicKeys = true;
        repeatDelay = 4;
    }

    /**
     * Both constructors write static fields, so building any instance resets classicKeys and
     * repeatDelay for all of them; a fire key field left at -1 keeps the built-in fire codes.
     */
    public GameCanvas(int fireKey, int altFireKey)
    {
        classicKeys = true;
        repeatDelay = 4;
        fireKeyCode = fireKey;
        altFireKeyCode = altFireKey;
    }

    public void paint(Graphics graphics)
    {
        render(createContext(graphics), graphics);
    }

    public abstract void render(BitmapFont2 painter, Graphics graphics);

    public abstract BitmapFont2 createContext(Graphics graphics);

    public static void clearInput()
    {
        keysHeld = 0;
        keysPressed = 0;
        keysReleased = 0;
        repeatKeys = 0;
        lastPressedKeys = 0;
        repeatCount = 0;
        keyState = 0;
        for(int i = 0; i < queueSize; i++)
            keyQueue[i] = 0;

        queueHead = 0;
        queueTail = 0;
    }

    private static boolean enqueue(int key)
    {
        // One slot is always left empty to tell a full queue from an empty one, so at most 31
        // snapshots wait; when the queue is full the new snapshot is dropped, and callers ignore
        // the false result.
        if((queueTail + 1) % queueSize == queueHead)
            return false;
        keyQueue[queueTail] = key;
        queueTail = (queueTail + 1) % queueSize;
        return true;
    }

    private static int dequeue()
    {
        // With nothing queued, the live state is returned, so held keys stay held between events.
        if(queueTail == queueHead)
            return keyState;
        int key = keyQueue[queueHead];
        queueHead = (queueHead + 1) % queueSize;
        return key;
    }

    public static void updateInput()
    {
        int currentState = dequeue();
        // Example: held 0 and snapshot 1 (left) give pressed 1 and held 1; on the next call with
        // an empty queue the snapshot is still 1, so pressed drops to 0.
        keysPressed = currentState & ~keysHeld;
        keysReleased = keysHeld & ~currentState;
        keysHeld = currentState;
        repeatCount++;
        if(keysPressed != 0)
        {
            // A first press, a different key set or an expired window starts a new window. The
            // same keys pressed again within fewer than repeatDelay calls set repeatKeys, for
            // example left at count 0 and again at count 2 with delay 4. Any call without a new
            // press clears repeatKeys.
            if(lastPressedKeys == 0 || repeatCount >= repeatDelay || lastPressedKeys != keysPressed)
            {
                repeatCount = 0;
                repeatKeys = 0;
                lastPressedKeys = keysPressed;
            } else
            {
                repeatKeys = keysPressed;
                lastPressedKeys = 0;
            }
        } else
        if(repeatKeys != 0)
            repeatKeys = 0;
    }

    public static boolean isHeld(int key)
    {
        return (keysHeld & key) != 0;
    }

    public static boolean isPressed(int key)
    {
          return (keysPressed & key) != 0;
    }

    public static boolean isReleased(int key)
    {
        return (keysReleased & key) != 0;
    }

    public static void setClassicKeys(boolean classic)
    {
        classicKeys = classic;
    }

    public void keyPressed(int keyCode)
    {
        // Queuing whole snapshots keeps events in order, so a press and a release between two
        // updates still produce one pressed frame and one released frame.
        keyState |= mapKeyCode(keyCode);
        enqueue(keyState);
    }

    public void keyReleased(int keyCode)
    {
        keyState &= ~mapKeyCode(keyCode);
        enqueue(keyState);
    }

    // Translates a key code into the input bit mask.
    private int mapKeyCode(int keyCode)
    {
        int mapped = 0;
        // getGameAction can throw IllegalArgumentException for key codes that are not valid, which
        // leaves mapped at 0.
        try
        {
            switch(getGameAction(keyCode))
            {
            case Canvas.LEFT:
                mapped = 1;
                break;

            case Canvas.RIGHT:
                mapped = 2;
                break;

            case Canvas.UP:
                mapped = 4;
                break;

            case Canvas.DOWN:
                mapped = 8;
                break;
            }
        }
        catch(Exception ex) { }

        int k = Math.abs(keyCode);
        // Absolute code 20 always returns bit 16 here, and code 5 does too when no game action
        // matched.
        if(mapped == 0 && k == 5 || k == 20)
            return 16;
        // Classic mode gives keys 2, 4, 5, 6 and 8 their own bits; otherwise those keys repeat the
        // direction bits and 16.
        if(classicKeys)
            switch(k)
            {
            case KEY_NUM2:
                mapped = 256;
                break;

            case KEY_NUM4:
                mapped = 512;
                break;

            case KEY_NUM5:
                mapped = 128;
                break;

            case KEY_NUM6:
                mapped = 1024;
                break;

            case KEY_NUM8:
                mapped = 2048;
                break;
            }
        else
            switch(k)
            {
            case KEY_NUM2:
                mapped = 4;
                break;

            case KEY_NUM4:
                mapped = 1;
                break;

            case KEY_NUM6:
                mapped = 2;
                break;

            case KEY_NUM8:
                mapped = 8;
                break;

            case KEY_NUM5:
                mapped = 16;
                break;
            }
        // The fire and alt-fire checks take priority over the keypad mapping above, and keys that
        // match none of these branches keep the earlier value.
        if(fireKeyCode == -1 && (k == 6 || k == 22))
            mapped = 32;
        else
        if(k == fireKeyCode)
            mapped = 32;
        else
        if(altFireKeyCode == -1 && (k == 7 || k == 21))
            mapped = 64;
        else
        if(k == altFireKeyCode)
            mapped = 64;
        else
            switch(k)
            {
            case KEY_STAR:
                mapped = 0x80000;
                break;

            case KEY_POUND:
                mapped = 0x100000;
                break;

            case KEY_NUM1:
                mapped = 4096;
                break;

            case KEY_NUM0:
                mapped = 0x10000;
                break;

            case KEY_NUM7:
                mapped = 16384;
                break;

            case KEY_NUM9:
                mapped = 32768;
                break;

            case KEY_NUM3:
                mapped = 8192;
                break;
            }
        return mapped;
    }

    public static int fireKeyCode = -1;
    public static int altFireKeyCode = -1;
    public static int queueSize = 32;
    public static int keyQueue[] = new int[queueSize];
    public static int queueHead;
    public static int queueTail;
    public static int keysHeld;
    public static int keysPressed;
    public static int keysReleased;
    public static int repeatKeys;
    public static int lastPressedKeys;
    public static int repeatCount;
    public static int keyState;
    public static int repeatDelay;
    public static boolean classicKeys;

}
