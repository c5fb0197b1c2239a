/*
 * Random ints in lo..hi inclusive from a shared time-seeded Random; >>> 1 keeps them non-negative.
 */
package unnamed;

import java.util.Random;

public final class RandomUtil
{

    public static int randomRange(int lo, int hi)
    {
        return (random.nextInt() >>> 1) % (hi + 1 - lo) + lo;
    }

    public static Random random = new Random(System.currentTimeMillis());

}
