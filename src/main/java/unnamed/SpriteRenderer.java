/*
 * Graphics wrapper, created only through wrap, that turns any anchor into a top-left position
 * using the inherited anchorPoint and then calls Graphics.drawRegion with TOP | LEFT. drawRegionAt
 * cuts frames from a sheet laid out as a grid of equal cells, read row by row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteRenderer extends BitmapFont2
{

    private SpriteRenderer(Graphics g)
    {
        super(g);
    }

    public static SpriteRenderer wrap(Graphics g)
    {
        return new SpriteRenderer(g);
    }

    public final void drawRegion(Image src, int src_x, int src_y, int w, int h, int transform, 
            int dst_x, int dst_y, int anchor)
    {
        // anchor offset packed as x in the high 16 bits, y in the low 16 bits
        int p = anchorPoint(anchor, transform, w, h);
        dst_x -= (short)(p >> 16) & 0xffff;
        dst_y -= (short)p;
        graphics.drawRegion(src, src_x, src_y, w, h, transform, dst_x, dst_y, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawImage(Image img, int x, int y, int transform, int anchor)
    {
        drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }

    public final void drawRegionAt(int frame, Image img, int dst_x, int dst_y, int transform, int anchor, 
            int frame_width, int frame_height)
    {
        if(frame == -1)
            return;
        // A 64-pixel-wide image with 16 by 16 frames has 4 columns, so frame 5 comes from (16,
        // 16); frame -1 draws nothing.
        int cols = img.getWidth() / frame_width;
        int src_x = frame % cols * frame_width;
        int src_y = (frame / cols) * frame_height;
        drawRegion(img, src_x, src_y, frame_width, frame_height, transform, dst_x, dst_y, anchor);
    }
}
