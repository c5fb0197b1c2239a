/*
 * Integer fixed-point helpers with 12 fractional bits, so 4096 stands for 1.0; the class has only
 * static methods.
 */
package unnamed;

public abstract class FixedMath
{

    static
    {
        // sine table for 0..90 degrees in 12-bit fixed point; built but not stored
        int sin[] = {
            0, 71, 142, 214, 285, 357, 428, 499, 570, 641, 
            711, 781, 851, 921, 990, 1060, 1128, 1197, 1265, 1333, 
            1400, 1468, 1534, 1600, 1665, 1730, 1795, 1859, 1922, 1985, 
            2048, 2109, 2170, 2230, 2290, 2349, 2407, 2464, 2521, 2577, 
            2632, 2686, 2740, 2793, 2845, 2896, 2946, 2995, 3043, 3091, 
            3137, 3183, 3227, 3271, 3313, 3355, 3395, 3434, 3473, 3510, 
            3547, 3582, 3616, 3649, 3681, 3712, 3741, 3770, 3797, 3823, 
            3849, 3872, 3895, 3917, 3937, 3956, 3974, 3991, 4006, 4020, 
            4033, 4045, 4056, 4065, 4073, 4080, 4086, 4090, 4093, 4095, 
            4096
        };
    }

    private FixedMath()
    {
    }

    public static int toFixed(int x)
    {
        return x << 12;
    }

    public static int toInt(int x)
    {
        // Rounds half away from zero: 6144 (1.5) becomes 8192 and then 2, while -6144 becomes
        // -8192 and then -2.
        if(x >= 0)
            x += 2048;
        else
            x -= 2048;
        return x >> 12;
    }

    public static int divide(int x, int y)
    {
        // Fast paths: dividing by 1.0 returns x, and a divisor with no fractional bits becomes a
        // plain integer division, so y 8192 (2.0) gives x / 2.
        if(y == 4096)
            return x;
        boolean negate = false;
        if((y & 0xfff) == 0)
            return x / (y >> 12);
        if(x < 0)
        {
            negate = true;
            x = -x;
        }
        if(y < 0)
        {
            negate = !negate;
            y = -y;
        }
        int round = 0;
        // Larger dividends get a larger round, which trades low bits for headroom: after adding
        // 2^round to both values, x is shifted left by only 12 - round and y is shifted right by
        // round, so the quotient stays scaled by 4096.
        if(x > 413695)
            round = 3;
        if(x > 4100095)
            round = 4;
        if(x > 8257535)
            round = 6;
        if(x > 32833535)
            round = 8;
        if(x > 132120575)
            round = 10;
        if(round > 0)
        {
            int half = 2 << round - 1;
            x += half;
            y += half;
        }
        x <<= 12 - round;
        y >>= round;
        // Example with round 0: x 12288 (3.0) and y 6144 (1.5) give 50331648 / 6144 = 8192, which
        // is 2.0.
        x /= y;
        if(negate)
            return -x;
        else
            return x;
    }

    public static int add(int x, int y)
    {
        return x + y;
    }

}
