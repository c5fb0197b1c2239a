/*
 * Moves a view window of width by height toward a target a few pixels per update, keeping it
 * inside [min, max - size] on each axis, and can add a short shake on top. Callers set bounds and
 * targets, call update each step until it returns true, and read getDisplayX/Y, which add the
 * shake offset to the position. Targets are given as points, and each is stored minus the center
 * offset.
 */
package unnamed;

public final class Motion
{

    public Motion(int startX, int startY, int view_width, int view_height, int center_x,
            int center_y)
    {
        shaking = false;
        shakeAmplitude = 2;
        shakePattern = (new int[][] {
            {
                0, shakeAmplitude
            }, {
                shakeAmplitude, 0
            }, {
                shakeAmplitude, -shakeAmplitude
            }
        });
        width = view_width;
        height = view_height;
        offsetX = center_x;
        offsetY = center_y;
        // These calls clamp against the bounds in effect at that moment, which are still 0 until
        // setBounds runs.
        setTargetX(startX, 0, 0, true);
        setTargetY(startY, 0, 0, true);
    }

    public final void setBounds(int min_x, int min_y, int max_x, int max_y)
    {
        minX = min_x;
        minY = min_y;
        maxX = max_x;
        maxY = max_y;
    }

    public final void setTargetX(int target, int speed, int acceleration, boolean instant)
    {
        // For example, target 160 with offsetX 60 stores 100. With instant set, posX also moves
        // there but is clamped only at minX; update clamps the upper side.
        targetX = target - offsetX;
        velocityX = Math.abs(speed);
        accelerationX = Math.abs(acceleration);
        if(instant)
        {
            posX = target - offsetX;
            if(posX < minX)
                posX = minX;
        }
        if(targetX < minX)
            targetX = minX;
        else
        if(targetX >= maxX - width)
            targetX = maxX - width;
        // When speed plus acceleration is zero, the axis falls back to speed 4 with acceleration
        // 1.
        if(speed + acceleration == 0)
        {
            accelerationX = 1;
            velocityX = 4;
        }
    }

    public final void setTargetY(int target, int speed, int acceleration, boolean instant)
    {
        targetY = target - offsetY;
        velocityY = Math.abs(speed);
        accelerationY = Math.abs(acceleration);
        if(instant)
        {
            posY = target - offsetY;
            if(posY < minY)
                posY = minY;
        }
        if(targetY < minY)
            targetY = minY;
        else
        if(targetY >= maxY - height)
            targetY = maxY - height;
        if(speed + acceleration == 0)
        {
            accelerationY = 1;
            velocityY = 4;
        }
    }

    public final boolean update()
    {
        boolean xReached = false;
        boolean yReached = false;

        if(posX < targetX)
        {
            posX += velocityX + accelerationX;
            // Each step moves velocity + acceleration, and acceleration grows by 1, wrapping to 0
            // at dampingX. With speed 4 and acceleration 1 the steps are 5, 6, 7 and so on, and an
            // overshoot snaps to the target.
            accelerationX = (accelerationX + 1) % dampingX;
            if(posX > targetX)
            {
                posX = targetX;
                accelerationX = 0;
            }
        } else
        if(posX > targetX)
        {
            posX -= velocityX + accelerationX;
            accelerationX = (accelerationX + 1) % dampingX;
            if(posX < targetX)
            {
                posX = targetX;
                accelerationX = 0;
                velocityX = 0;
            }
        } else
        {
            posX = targetX;
            accelerationX = 0;
            velocityX = 0;
        }
        // Clamping comes after the step, so the window stays inside [minX, maxX - width] before
        // the reached check.
        if(posX <= minX)
            posX = minX;
        else
        if(posX >= maxX - width)
            posX = maxX - width;
        if(posX == targetX)
        {
            accelerationX = 0;
            velocityX = 0;
            xReached = true;
        }
        if(posY < targetY)
        {
            posY += velocityY + accelerationY;
            accelerationY = (accelerationY + 1) % dampingY;
            if(posY > targetY)
            {
                posY = targetY;
                accelerationY = 0;
            }
        } else
        if(posY > targetY)
        {
            posY -= velocityY + accelerationY;
            accelerationY = (accelerationY + 1) % dampingY;
            if(posY < targetY)
            {
                posY = targetY;
                accelerationY = 0;
                velocityY = 0;
            }
        } else
        {
            posY = targetY;
            accelerationY = 0;
            velocityY = 0;
        }
        if(posY <= minY)
            posY = minY;
        else
        if(posY >= maxY - height)
            posY = maxY - height;
        if(posY == targetY)
        {
            accelerationY = 0;
            velocityY = 0;
            yReached = true;
        }
        // Each update adds the pattern row with a sign that alternates by frame parity, so the
        // offset swings between one amplitude step and 0. For example, row 0 with amplitude 2 and
        // 5 frames gives Y offsets 2, 0, 2, 0, 2, then 0 as stopShake runs at frames -1.
        if(shaking)
        {
            shakeFrames--;
            shakeOffsetX += shakeFrames % 2 != 0 ? -shakePattern[shakeIndex][0] : shakePattern[shakeIndex][0];
            shakeOffsetY += shakeFrames % 2 != 0 ? -shakePattern[shakeIndex][1] : shakePattern[shakeIndex][1];
            if(shakeFrames < 0)
                stopShake();
        }
        // True only when both axes sit on their targets after this call.
        if(xReached && yReached)
            return true;
        return false;
    }

    public final int getDisplayX()
    {
        return posX + shakeOffsetX;
    }

    public final int getDisplayY()
    {
        return posY + shakeOffsetY;
    }

    public final void shake(int frames, int pattern)
    {
        shaking = true;
        shakeFrames = frames;
        // pattern selects one of the three rows of shakePattern.
        shakeIndex = pattern;
    }

    public final void stopShake()
    {
        shaking = false;
        shakeFrames = 0;
        shakeOffsetY = 0;
        shakeOffsetX = 0;
    }

    public int width;
    public int height;
    private int velocityX;
    private int velocityY;
    private int accelerationX;
    private int accelerationY;
    private int targetX;
    private int targetY;
    /**
     * Modulus for acceleration growth; after 29 it wraps back to 0.
     */
    private int dampingX = 30;
    private int dampingY = 30;
    private int posX;
    private int posY;
    private int offsetX;
    private int offsetY;
    public int minX;
    public int maxX;
    public int minY;
    public int maxY;
    public boolean shaking;
    private int shakeFrames;
    private int shakeIndex;
    public static int count = 0;
    private int shakeAmplitude;
    private byte shakeOffsetX;
    private byte shakeOffsetY;
    private int shakePattern[][];

}
