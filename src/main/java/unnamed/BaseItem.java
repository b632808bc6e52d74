package unnamed;

import javax.microedition.lcdui.Image;

/**
 * What items and skills share: id, name, icon, type and description, the icon drawing, and the
 * sheets and scroll state their detail views use.
 */
public abstract class BaseItem {
    /** Digits 0-9 and "/" (cell 10). */
    public static final Image digitImage = GameConfig.loadImage("shuzi1");
    /** Digits 0-9. */
    public static final Image smallDigitImage = GameConfig.loadImage("shuzi2");
    private static final Image itemIcons = GameConfig.loadImage("items");
    /** The UI sheet, for the detail views' small icons. */
    public static final FrameAnimation iconRenderer = new FrameAnimation(GameCanvas.uiSheet);
    /** Detail views scroll a long description once this has counted 20 draws. */
    public static int frameCounter;
    public static short scrollOffset;

    public short id;
    public String name;
    /** The icon: a 16x16 cell of items.png. */
    public short iconId;
    public byte type;
    public Font2 description;

    /** The icon centred in a size x size cell. */
    public void draw(Painter g, int x, int y, int size) {
        g.drawFrame(itemIcons, x + size / 2, y + size / 2, 16, 16, 0, iconId, 3);
    }

    /** Dimmed: not available yet. */
    public void draw(Painter g, int x, int y, int size, boolean dim) {
        draw(g, x, y, size);
        if (dim)
            g.tileRgb(WindowUtil.darkPixels, 24, 24, x, y, size, size);
    }

    public abstract int drawDetail(Painter g, int x, int y, int width, int height);

    public boolean canUse(Widget owner) {
        return true;
    }

    public void copyTo(BaseItem other) {
        other.id = id;
        other.name = name;
        other.iconId = iconId;
        other.type = type;
        other.description = description;
    }
}
