package unnamed;

import java.util.Vector;

public final class MenuScreen2 extends Screen {

    private EventList map;
    private Vector options;
    private MenuCursor cursor;

    public MenuScreen2(EventList parent) {
        this.map = parent;
        layout.setMode(10);
        layout.setSize(GameConfig.screenWidth, GameConfig.screenHeight);
        setBounds(layout.getLeft(0), layout.getTop(0), layout.getWidth(0), layout.getHeight(0));
        this.options = map.getItems();

        // Menu rows start below the wrapped menuHandler text plus a 10-pixel gap. The cursor gets
        // the remaining areaHeight - top + 1.
        int top = Util.countLines(parent.menuHandler, areaWidth) * Util.lineHeight + 10;

        this.map = parent;
        int width = areaHeight - top + 1;
        // cursor exists only when there are options, so update and draw check the size before
        // using it.
        if (options.size() > 0) {
            cursor = new MenuCursor(options, areaWidth + 1, width);
            cursor.setPosition(areaX, areaY + top);
        }
    }

    public final void update() {
        super.update();
        if (GameCanvas.isKeyPressed(2048)) {
            close();
        }
        if (options != null && options.size() > 0) {
            cursor.update();
            if (GameCanvas.isKeyPressed(20480)) {
                // The item is read before close(), then activated with no argument.
                MenuItem item = (MenuItem) options.elementAt(cursor.selectedIndex);
                close();
                item.activate(null);
            }
        }
    }

    public final void dispose() {
        options = null;
        cursor = null;
    }

    public final void draw(Painter g) {
        layout.setMode(10);
        layout.setSize(GameConfig.screenWidth, GameConfig.screenHeight);
        WindowUtil.drawFrame(g);
        int x = layout.getTitleX(0);
        int y = layout.getTitleY(0);
        g.drawString(map.getTitle(), x, y - 3, 17, 0xFFFF00, 0);
        g.drawWrapped(map.menuHandler, areaX, areaY, areaWidth);
        if (options.size() > 0) {
            cursor.draw(g);
        }
    }
}
