/*
 * Draws text with a bitmap font that is loaded once, when the class initializes, from a bundled
 * resource. Each glyph is a 12 by 12 pixel cell stored as 24 bytes, two per row, and is painted
 * pixel by pixel with fillRect in the Graphics object's current color. drawString aligns the text,
 * then advances 6 pixels after each character below 255 and 12 after any other.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont
{

    private static void loadFont(String uri)
        throws Exception
    {
        // The resource holds a UTF string listing the drawable characters, then an int byte count,
        // then the glyph bytes in the same order as that string.
        DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream(uri));
        String charset = stream.readUTF();
        byte data[] = new byte[stream.readInt()];
        stream.readFully(data);
        stream.close();

        BitmapFont.charset = charset;
        BitmapFont.glyphData = data;
    }

    public static void drawString(Graphics graphics, String text, int dst_x, int dst_y, int alignment)
    {
        // Centering subtracts half the measured width; for example "AB" measures 12, so it starts
        // 6 pixels left of dst_x.
        if(alignment == ALIGN_CENTER)
            dst_x -= measureWidth(text) >> 1;
        else
        if(alignment == ALIGN_RIGHT)
            dst_x -= measureWidth(text);
        for(int i = 0; i < text.length(); i++)
        {
            char character = text.charAt(i);
            drawGlyph(graphics, character, dst_x, dst_y);
            dst_x += isNarrow(character) ? 6 : 12;
        }

    }

    private static boolean isNarrow(char c)
    {
        return c < 255;
    }

    private static int measureWidth(String text)
    {
        int width = 0;
        for(int i = 0; i < text.length(); i++)
            width += isNarrow(text.charAt(i)) ? 6 : 12;

        return width;
    }

    private static void drawGlyph(Graphics graphics, char c, int dst_x, int dst_y)
    {
        int charIndex = charset.indexOf(c);
        int glyphOffset = charIndex * 24;
        for(int row = 0; row < 12; row++)
        {
            for(int col = 0; col < 12; col++)
                if(col < 8)
                {
                    // The first byte of a row holds columns 0 to 7 with column 0 in its top bit,
                    // and the second byte holds columns 8 to 11, so column 9 tests bit 6.
                    if((1 << 7 - col & glyphData[glyphOffset + (row << 1)]) != 0)
                        graphics.fillRect(col + dst_x, row + dst_y, 1, 1);
                } else
                if((1 << 15 - col & glyphData[(glyphOffset + (row << 1)) + 1]) != 0)
                    graphics.fillRect(col + dst_x, row + dst_y, 1, 1);

        }

    }

    public static int ALIGN_CENTER = 1;
    public static int ALIGN_RIGHT = 2;
    private static byte glyphData[];
    private static String charset;

    static 
    {
        try
        {
            // Errors while loading are printed and not rethrown.
            loadFont("/f.png");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
