package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The field's menu bar: 装备, 背包 and 系统 along the bottom of the screen. It slides in and out
 * over a few drawn frames (busy, when the field ignores the keys); while it is open, update() is
 * called every frame and reads the keys.
 */
public final class MenuBar {
    private static final String[] LABELS = { "\u88c5\u5907", "\u80cc\u5305", "\u7cfb\u7edf" };
    /** fastIcon cells (21x20) for the entries. */
    private static final int[] ICONS = { 0, 2, 3 };
    private static final int STEPS = 4;
    /** True while the bar slides in or out. */
    public boolean busy;
    /** True while the bar shows, including its slides. */
    public boolean open;
    private final GameScreen screen;
    private final Image icons;
    private int selected;
    /** 0 hidden .. STEPS fully shown. */
    private int shown;
    private boolean closing;

    public MenuBar(GameScreen screen, Image icons) {
        this.screen = screen;
        this.icons = icons;
    }

    public final void setOpen(boolean open) {
        if (open) {
            if (!this.open)
                selected = 0;
            this.open = true;
            closing = false;
            busy = shown < STEPS;
        } else if (this.open) {
            closing = true;
            busy = true;
        }
    }

    /** The bar's update while it is open: choose an entry, open its dialog. */
    public final void update() {
        if (busy || closing)
            return;
        if (GameCanvas.isKeyTapped(0x400 | 0x100)) {
            selected = Util.wrapIndex(selected, LABELS.length, 0);
        } else if (GameCanvas.isKeyTapped(0x800 | 0x200)) {
            selected = Util.wrapIndex(selected, LABELS.length, 1);
        } else if (GameCanvas.isKeyTapped(0x4000 | 0x1000)) {
            open = false;
            shown = 0;
            new MenuDialog(selected + 1).openChild(screen);
        }
    }

    /** Draws the bar; each call moves a slide one step on. */
    public final void draw(Painter g) {
        if (closing) {
            if (--shown <= 0) {
                shown = 0;
                open = closing = busy = false;
                return;
            }
        } else if (shown < STEPS && ++shown == STEPS) {
            busy = false;
        }
        int cell = 21 + 2 * Util.charWidth + 10;
        int barW = cell * LABELS.length + 8;
        int barH = Math.max(20, Util.lineHeight) + 8;
        int x = (GameConfig.screenWidth - barW) / 2;
        int y = GameConfig.screenHeight - 28 - barH + (STEPS - shown) * (barH + 28) / STEPS;
        WindowUtil.drawFrame(g, x, y, barW, barH);
        for (int i = 0; i < LABELS.length; i++) {
            int cx = x + 4 + i * cell;
            if (i == selected && !busy)
                g.tileRgb(WindowUtil.lightPixels, 24, 24, cx, y + 2, cell, barH - 4);
            g.drawFrame(icons, cx + 2, y + 4, 21, 20, 0, ICONS[i], 0);
            g.drawText(LABELS[i], cx + 25, y + (barH - Util.lineHeight) / 2, 0, i == selected ? 0xFFFF00 : 0xFFFFFF, 0);
        }
    }
}
