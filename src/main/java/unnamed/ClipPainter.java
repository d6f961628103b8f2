/*
 * Wraps a Graphics that callers assign, keeping a stored clip rectangle and helpers that draw
 * images at different anchors. setClipSize must run before setClipOrigin, which applies the stored
 * size, and restoreClip reapplies that rectangle after clipTo has narrowed it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ClipPainter {

    public Graphics graphics;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;

    public final void setClipSize(int w, int h) {
        clipWidth = w;
        clipHeight = h;
    }

    public final void setClipOrigin(int x, int y) {
        clipX = x;
        clipY = y;
        graphics.setClip(x, y, clipWidth, clipHeight);
    }

    public final void drawBottomCenter(Image image, int x, int y) {
        graphics.drawImage(image, x, y, Graphics.BOTTOM|Graphics.HCENTER);
    }

    public final void drawCenter(Image image, int x, int y) {
        graphics.drawImage(image, x, y, Graphics.VCENTER|Graphics.HCENTER);
    }

    public final void drawTopCenter(Image image, int x, int y) {
        graphics.drawImage(image, x, y, Graphics.TOP|Graphics.HCENTER);
    }

    public final void drawTopLeft(Image image, int x, int y) {
        graphics.drawImage(image, x, y, Graphics.TOP|Graphics.LEFT);
    }

    public final void restoreClip() {
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Keeps the new rectangle from reaching above the stored top: with clipY 20, y 10 and h 14,
     * the clip becomes y 20 with height 4.
     */
    public final void clipTo(int x, int y, int w, int h) {
        if (clipY > y)
            graphics.setClip(x, clipY, w, h - (clipY - y));
        else
            graphics.setClip(x, y, w, h);
    }
}
