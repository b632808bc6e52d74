/*
 * Fits the text area inside a centred window frame, moves a line offset one step per key tap
 * within the wrapped text's limits, and paints only the lines that fit from that offset down.
 */
package unnamed;

/**
 * The help text of the settings, in the centre panel; up and down scroll it, the right soft key
 * closes it.
 */
public final class HelpScreen extends Screen {
    private final Font2 text = new Font2(GameConfig.getText("help"));
    private int scroll;

    public HelpScreen() {
        layout.setFrame(10);
        layout.setPosition(GameConfig.centerX, GameConfig.centerY);
        // The text area sits 2 pixels inside each edge of frame 10's bounds.
        setBounds(layout.getLeft(0) + 2, layout.getTop(0) + 2, layout.getWidth(0) - 4, layout.getHeight(0) - 4);
    }

    public final void update() {
        super.update();
        // The largest offset is the wrapped line count minus the lines that fit, e.g. 20 lines,
        // 100 pixels high at 20 per line gives 15. Text that fits gives 0 or less, so it never
        // scrolls down.
        int lines = Util.countLines(text, width) - height / Util.lineHeight;
        if (GameCanvas.isKeyTapped(512) && scroll < lines)
            scroll++;
        else if (GameCanvas.isKeyTapped(256) && scroll > 0)
            scroll--;
    }

    public final void paint(Painter g) {
        layout.setFrame(10);
        layout.setPosition(GameConfig.centerX, GameConfig.centerY);
        WindowUtil.drawFrame(g);
        g.drawText("\u6e38\u620f\u5e2e\u52a9", layout.getAnchorX(0), layout.getAnchorY(0) - 3, 17, 0xFFFF00, 0);
        g.drawWrapped(text, x, y, width, height, scroll, scroll + height / Util.lineHeight);
    }
}
