package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A map decoration: an animated sprite or a still image at a map position, on the background,
 * among the actors (sorted by depth) or in front of them.
 */
public final class MenuEntry implements Drawable {
    public FrameAnimation animation;
    /** The anchor of a still image; 0 is top-left. */
    public byte anchor;
    private Image icon;
    private byte layer = 1;
    private int x;
    private int y;
    private boolean onScreen = true;

    public final void setIcon(Image icon) {
        this.icon = icon;
    }

    /** 0 background, 2 foreground, anything else depth-sorted among the actors. */
    public final void setLayer(byte layer) {
        this.layer = layer;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        if (animation != null)
            animation.setPosition(x, y);
    }

    public final int getSide() {
        return layer;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final void draw(Painter g) {
        if (!onScreen)
            return;
        if (animation != null)
            animation.draw(g);
        else if (icon != null)
            g.drawImage(icon, x, y, anchor == 0 ? 20 : anchor);
    }

    public final boolean isVisible() {
        return true;
    }

    /** The map is being released: drops the images. */
    public final void reset() {
        animation = null;
        icon = null;
    }

    /** Background decorations are baked or always drawn; the others only while in view. */
    public final void updateOnScreen(Viewport view) {
        int w = icon != null ? icon.getWidth() : animation != null ? animation.getCurrentWidth() : 0;
        int h = icon != null ? icon.getHeight() : animation != null ? animation.getCurrentHeight() : 0;
        onScreen = Util.rectsOverlap(x - w, y - h, w * 2, h * 2, view.getX(), view.getY(), view.getWidth(), view.getHeight());
    }
}
