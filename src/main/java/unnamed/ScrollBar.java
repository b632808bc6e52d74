package unnamed;

/**
 * Shows a text a page of a few lines at a time. Once a page has been shown for the minimum time,
 * asking isTimeUp turns to the next page.
 */
public final class ScrollBar {
    private final Font2 text;
    private final int width;
    private final int pagesPerTurn;
    private final int lines;
    private final int minimumMillis;
    private final boolean shadow;
    private final boolean turnPages;
    private int page;
    private long pageStart = System.currentTimeMillis();

    public ScrollBar(Font2 text, int width, int pagesPerTurn, int lines, int minimumMillis, boolean shadow, boolean turnPages) {
        this.text = text;
        this.width = width;
        this.pagesPerTurn = pagesPerTurn;
        this.lines = lines;
        this.minimumMillis = minimumMillis;
        this.shadow = shadow;
        this.turnPages = turnPages;
    }

    public final boolean isTimeUp() {
        if (System.currentTimeMillis() - pageStart < minimumMillis)
            return false;
        if (turnPages) {
            page += pagesPerTurn;
            pageStart = System.currentTimeMillis();
        }
        return true;
    }

    public final void draw(Painter g, int x, int y) {
        g.drawWrapped(text, x, y + 4, width, lines * Util.lineHeight, page * lines, page * lines + lines, shadow, 0);
    }
}
