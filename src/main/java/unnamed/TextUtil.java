package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextUtil
{

    public static String[] wrapText(String s, Font font, int i, char c)
    {
        Vector vector = new Vector();
        try
        {
            String wrappedText = s + c;
            int line_start = 0;
            int lastBreak = 0;
            for(int i1 = 0; i1 < wrappedText.length(); i1++)
            {
                char ch = wrappedText.charAt(i1);
                int isSeperator = ch != c ? 0 : 1;
                if(((ch == ' ' || ch == ',') && isLatin1(ch)) || isSeperator != 0 || !isLatin1(ch))
                    lastBreak = i1;
                int isMaxLength = font.stringWidth(wrappedText.substring(line_start, i1 + 1)) > i ? 1 : 0;
                if(isMaxLength != 0 || isSeperator != 0)
                {
                    if(isMaxLength != 0 && lastBreak <= line_start)
                        lastBreak = i1;
                    vector.addElement(wrappedText.substring(line_start, lastBreak));
                    if(isSeperator != 0)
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
        String astring[] = new String[vector.size()];
        vector.copyInto(astring);
        return astring;
    }

    private static boolean isLatin1(char c)
    {
        return (short)c < 255;
    }

    public static int drawWrappedString(Graphics graphics, String text, int dst_x, int dst_y, int anchor, int color,
            int max_length, char c, Font font)
    {
        int totalLines = 0;
        int height = font.getHeight();
        boolean requiresWrapping = font.stringWidth(text) > max_length;
        if(requiresWrapping)
        {
            String lines[] = wrapText(text, font, max_length, c);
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
