/*
 * Breaks text into lines that fit a pixel width in a given lcdui Font and draws them one font
 * height apart. wrapText may break after a space or comma, at the separator character, or before
 * any character at or above 255. It cuts mid-word only when the line has no earlier break.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextUtil
{

    public static String[] wrapText(String text, Font font, int maxWidth, char separator)
    {
        Vector vector = new Vector();
        try
        {
            // Appending the separator makes the last piece end like every other line, so it is
            // emitted too.
            String wrappedText = text + separator;
            int line_start = 0;
            int lastBreak = 0;
            for(int i = 0; i < wrappedText.length(); i++)
            {
                char ch = wrappedText.charAt(i);
                int isSeparator = ch != separator ? 0 : 1;
                if(((ch == ' ' || ch == ',') && isLatin1(ch)) || isSeparator != 0 || !isLatin1(ch))
                    lastBreak = i;
                int isMaxLength = font.stringWidth(wrappedText.substring(line_start, i + 1)) > maxWidth ? 1 : 0;
                if(isMaxLength != 0 || isSeparator != 0)
                {
                    if(isMaxLength != 0 && lastBreak <= line_start)
                        lastBreak = i;
                    // The break character is left off this line. After a separator the next line
                    // skips it, but after a width break the next line starts with it; with 1-unit
                    // characters and width 3, "ab cd" gives "ab" and " cd".
                    vector.addElement(wrappedText.substring(line_start, lastBreak));
                    if(isSeparator != 0)
                        line_start = lastBreak + 1;
                    else
                        line_start = lastBreak;
                }
            }

        }
        catch(Exception exception)
        {
            Log.logError(exception, "subS");
        }
        // On an exception, the lines gathered so far are still returned.
        String lines[] = new String[vector.size()];
        vector.copyInto(lines);
        return lines;
    }

    private static boolean isLatin1(char ch)
    {
        return (short)ch < 255;
    }

    public static int drawWrappedString(Graphics graphics, String text, int dst_x, int dst_y, int anchor, int color,
            int max_length, char separator, Font font)
    {
        int totalLines = 0;
        int height = font.getHeight();
        // Text that fits is drawn as one line without splitting at separators. The return value is
        // the number of lines, which is 0 when wrapping yields none.
        boolean requiresWrapping = font.stringWidth(text) > max_length;
        if(requiresWrapping)
        {
            String lines[] = wrapText(text, font, max_length, separator);
            totalLines = lines.length;
            if(totalLines > 0)
            {
                graphics.setColor(color);
                for(int line = 0; line < totalLines; line++)
                    graphics.drawString(lines[line], dst_x, dst_y + line * height, anchor);

            }
        } else
        {
            totalLines = 1;
            graphics.setColor(color);
            graphics.drawString(text, dst_x, dst_y, anchor);
        }
        return totalLines;
    }
}
