/*
 * Animated sprite that delegates frame lookup, frame advance, drawing and hit boxes to the
 * SplashCanvas in sheet. The state array holds the current frame index in [0], the animation in
 * [1] and the step within it in [2]; [3] is also cleared on restart and is passed to advanceFrame
 * with the others. setState starts an animation and update advances it once per call.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class Sprite
{

    public Sprite()
    {
        forcedFrame = -1;
        state = new int[4];
        looping = true;
        boundsA = new short[4];
        boundsB = new short[4];
    }

    public final void setState(int anim, boolean restart, boolean loop)
    {
        // Restarts only when asked or when the animation changes, so calling this every frame with
        // the same value does not rewind it.
        if(restart | anim != state[1])
        {
            state[1] = anim;
            state[3] = state[2] = 0;
            state[0] = sheet.getFrameIndex(state[1], state[2]);
            animationDone = false;
            forcedFrame = -1;
            looping = loop;
            // pendingReset makes the next update skip advancing, so the first frame shows for a
            // full update.
            pendingReset = true;
        }
    }

    public final void update()
    {
        if(pendingReset)
            pendingReset = false;
        else
            animationDone = sheet.advanceFrame(state, looping);
    }

    public final void draw(BitmapFont2 painter, int x, int y, boolean flip, boolean handedness)
    {
        // A forced frame other than -1 replaces the animated frame.
        if(!hidden)
            drawFrame(painter, x, y, forcedFrame != -1 ? forcedFrame : state[0], flip, handedness);
    }

    public final void drawFrame(BitmapFont2 painter, int x, int y, int frame, boolean flip,
            boolean handedness)
    {
        if(!hidden)
            sheet.drawSequence(painter, cachedImage, x, y, frame, flip, handedness);
    }

    public final int getState()
    {
        return state[1];
    }

    public final int getAnimStep()
    {
        return state[2];
    }

    /**
     * Fills and returns the same array on every call, so the next call overwrites earlier values;
     * offsetX and offsetY shift the sheet's box.
     */
    public final short[] computeBoundsA(boolean orientation)
    {
        int frame_index = state[0];
        boundsA[0] = (short)(sheet.getBoxA(frame_index, 0, orientation) + offsetX);
        boundsA[1] = (short)(sheet.getBoxA(frame_index, 1, orientation) + offsetY);
        boundsA[2] = (short)(sheet.getBoxA(frame_index, 2, orientation) + offsetX);
        boundsA[3] = (short)(sheet.getBoxA(frame_index, 3, orientation) + offsetY);
        return boundsA;
    }

    public final short[] computeBoundsB(boolean orientation)
    {
        int frame_index = state[0];
        boundsB[0] = (short)(sheet.getBoxB(frame_index, 0, orientation) + offsetX);
        boundsB[1] = (short)(sheet.getBoxB(frame_index, 1, orientation) + offsetY);
        boundsB[2] = (short)(sheet.getBoxB(frame_index, 2, orientation) + offsetX);
        boundsB[3] = (short)(sheet.getBoxB(frame_index, 3, orientation) + offsetY);
        return boundsB;
    }

    public final boolean overlaps(int a_x1, int a_y1, int a_x2, int a_y2, int b_x1, int b_y1,
            int b_x2, int b_y2)
    {
        if(disabled || hidden)
            return false;
        // A box whose two corners coincide counts as empty and never overlaps anything.
        if((a_x1 == a_x2 && a_y1 == a_y2) || b_x1 == b_x2 && b_y1 == b_y2)
            return false;
        // Strict comparisons mean touching edges do not count. Boxes (0,0)-(10,10) and
        // (10,0)-(20,10) give false because 10 < 10 fails, while intersects, which uses inclusive
        // tests, reports true for the same boxes given as x, y, width and height.
        if(b_x1 < a_x2 && b_y1 < a_y2 && b_x2 > a_x1 && b_y2 > a_y1)
            return true;
        return false;
    }

    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        if(y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1)
            return true;
        return false;
    }

    public final void reset()
    {
        state[0] = state[1] = state[2] = state[3] = 0;
        pendingReset = false;
    }

    public Image cachedImage[];
    public SplashCanvas sheet;
    public boolean animationDone;
    public boolean looping;
    public boolean disabled;
    private boolean hidden;
    public int offsetX;
    public int offsetY;
    public int priority;
    private int forcedFrame;
    private int state[];
    private short boundsA[];
    private short boundsB[];
    private boolean pendingReset;
}
