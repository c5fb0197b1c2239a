package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BitmapFont2
{
	public Graphics graphics;
	
	public BitmapFont2(Graphics graphics)
	{
		this.graphics = graphics;
	}
	
	public abstract void drawRegion(Image image, int src_x, int src_y, int width, int height, int transform, int dst_x, int dst_y, int anchor);
	public abstract void drawImage(Image image, int x, int y, int transform, int anchor);
	public abstract void drawRegionAt(int frame, Image image, int x, int y, int transform, int anchor, int frame_width, int frame_height);
	
	/**
	 * draw a text with glyphs taken from a horizontal strip image,
	 * left-padded with '0' up to the given length
	 * @param src glyph strip image
	 * @param text text to draw
	 * @param glyphs characters of the strip, in strip order
	 * @param x anchor x
	 * @param y anchor y
	 * @param gw glyph width
	 * @param gh glyph height
	 * @param anchor anchor flags
	 * @param gap space between glyphs
	 * @param pad minimum text length
	 */
	public final void drawPaddedText(Image src, String text, String glyphs, int x, int y, int gw, int gh, int anchor, int gap, int pad)
	{
		StringBuffer strbuf = new StringBuffer();
		
		strbuf.append(text);
		
		// Zeros go in front until the length reaches pad, e.g. pad 3 and text "7" give "007".
		// Longer text is kept whole.
		while (strbuf.length() < pad)
			strbuf.insert(0, '0');
		
		String str = strbuf.toString();
		
		int len = 0;
		int xx, yy;
		
		len = str.length();
		
		// The width used for anchoring is len*gw + gap. The high half of anchorPoint's result is
		// the x shift.
		x -= (anchorPoint(anchor, 0, len*gw + gap, gh) & 0xFFFF0000) >> 16;
		
		// The low half is the y shift, so a LEFT|TOP anchor draws from x, y unchanged.
		y -= (anchorPoint(anchor, 0, len*gw + gap, gh) & 0x0000FFFF);
		
		xx = x;
		yy = y;
		
		for (int i = 0; i < len; i++, xx += gw + gap)
		{
			// A character missing from the strip draws nothing but still moves the pen forward.
			if (glyphs.indexOf(str.charAt(i)) != -1)
				drawRegion(src, glyphs.indexOf(str.charAt(i), 0) * gw, 0, gw, gh, 0, xx, yy, 0);
		}
	}

	// returns the anchor offset packed as (x << 16) | y
	public static int anchorPoint(int p_anchor, int p_transform, int p_width, int p_height)
	{
		int x = 0; int y = 0;
		
		// Transforms with bit 0x04 set turn the image a quarter turn, so width and height swap.
		if ((p_transform & 0x04) != 0)
		{
			int value = p_width;
			p_width = p_height;
			p_height = value;
		}
		
		// BASELINE has no meaning for images and is rejected.
		if ((p_anchor & Graphics.BASELINE) != 0)
			throw new IllegalArgumentException();
		else if ((p_anchor & Graphics.HCENTER) != 0)
			x = p_width>>1;
		else if ((p_anchor & Graphics.RIGHT) != 0)
			x = p_width;
		
		if ((p_anchor & Graphics.VCENTER) != 0)
			y = p_height>>1;
		else if ((p_anchor & Graphics.BOTTOM) != 0)
			y = p_height;
		
		// Example: width 100, height 20, HCENTER|VCENTER gives x=50, y=10, packed as 0x0032000A.
		// Both must fit in 16 bits.
		return (x << 16) | y;
	}
}
