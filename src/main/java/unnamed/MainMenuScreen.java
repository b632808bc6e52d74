/*
 * Each update acts on one tapped key group. Two groups move the selection around the three labels,
 * wrapping at the ends, and the third acts on the chosen label. paint draws the background, a
 * frame centred horizontally whose top is near the vertical centre, and the labels, with the
 * chosen one in yellow.
 */
package unnamed;

/**
 * The title menu: a new game, loading a saved one, or leaving.
 */
public final class MainMenuScreen extends Widget {
    private final String[] labels = { "\u5f00\u59cb\u6e38\u620f", "\u8bfb\u53d6\u6863\u6848", "\u9000\u51fa\u6e38\u620f" };
    private final javax.microedition.lcdui.Image background = Util.loadImage(Util.resource((byte) 6, "bg", (byte) 0));
    private int selected;

    public final void update() {
        // 1280 and 2560 are the masks the other menus write as 0x400 | 0x100 and 0x800 | 0x200,
        // and 20480 is 0x4000 | 0x1000.
        if (GameCanvas.isKeyTapped(1280)) {
            selected = Util.wrapIndex(selected, labels.length, 0);
        } else if (GameCanvas.isKeyTapped(2560)) {
            selected = Util.wrapIndex(selected, labels.length, 1);
        } else if (GameCanvas.isKeyTapped(20480)) {
            switch (selected) {
            case 0:
                GameData.newGame();
                scene.open(new GameScreen(), true);
                break;
            case 1:
                new SaveSlotScreen(true).openChild(this);
                break;
            case 2:
                GameCanvas.stopGame();
                break;
            }
        }
    }

    public final void paint(Painter g) {
        g.drawImage(background, 0, 0, 20);
        int top = GameConfig.centerY;
        // The frame starts 6 pixels above the first row and is 12 pixels taller than the rows,
        // which leaves a 6-pixel margin above and below them.
        WindowUtil.drawFrame(g, GameConfig.centerX - 50, top - 6, 100, labels.length * Util.lineHeight + 12, false);
        for (int i = 0; i < labels.length; i++) {
            int rowY = top + i * Util.lineHeight;
            if (visible && i == selected)
                g.tileRgb(WindowUtil.lightPixels, 24, 24, GameConfig.centerX - 50, rowY, 100, Util.lineHeight);
            g.drawText(labels[i], GameConfig.centerX, rowY, 17, i == selected ? 0xFFFF00 : 0xFFFFFF, 0);
        }
    }
}
