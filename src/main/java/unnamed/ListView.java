/*
 * Keeps two indexes in step: update moves selectedIndex, then shifts firstVisible just enough to
 * keep the selection inside a window of height / rowHeight() rows, and paint draws only that
 * window. setItems resets both to 0, so a new list starts at its first row.
 */
package unnamed;

import java.util.Vector;

/**
 * A list of MenuItems, one per row, with a bar under the selected row. Up and down move the
 * selection, wrapping at the ends; the rows scroll when there are more than fit.
 */
public final class ListView extends Widget {
    public int selectedIndex;
    private Vector items = new Vector();
    private int firstVisible;

    public ListView() {
    }

    public ListView(Vector items, int width, int height) {
        setItems(items);
        setBounds(0, 0, width, height);
    }

    public final void setItems(Vector items) {
        this.items = items;
        selectedIndex = 0;
        firstVisible = 0;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * At least 18 pixels, the size of a MenuItem icon cell, or taller when the font's line is.
     */
    private static final int rowHeight() {
        return Math.max(Util.lineHeight, 18);
    }

    public final void update() {
        if (items.size() == 0)
            return;
        if (GameCanvas.isKeyTapped(256))
            selectedIndex = Util.wrapIndex(selectedIndex, items.size(), 0);
        else if (GameCanvas.isKeyTapped(512))
            selectedIndex = Util.wrapIndex(selectedIndex, items.size(), 1);
        // For example, a height of 60 with 18-pixel rows gives 3 rows, so selectedIndex 5 with
        // firstVisible 0 makes the window 3..5. The max keeps one row on a widget shorter than a
        // row.
        int rows = Math.max(1, height / rowHeight());
        if (selectedIndex < firstVisible)
            firstVisible = selectedIndex;
        else if (selectedIndex >= firstVisible + rows)
            firstVisible = selectedIndex - rows + 1;
    }

    public final void paint(Painter g) {
        int rows = Math.max(1, height / rowHeight());
        for (int i = firstVisible; i < items.size() && i < firstVisible + rows; i++) {
            int rowY = y + (i - firstVisible) * rowHeight();
            if (i == selectedIndex)
                g.tileRgb(WindowUtil.lightPixels, 24, 24, x, rowY, width, rowHeight());
            ((MenuItem) items.elementAt(i)).paint(g, x, rowY);
        }
    }
}
