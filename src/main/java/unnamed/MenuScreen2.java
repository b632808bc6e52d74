package unnamed;

import java.util.Vector;

public final class MenuScreen2 extends Screen {

    private EventList map;
    private Vector options;
    private ListView cursor;

    public MenuScreen2(EventList parent) {
        this.map = parent;
        layout.setFrame(10);
        layout.setPosition(GameConfig.centerX, GameConfig.centerY);
        setBounds(layout.getLeft(0), layout.getTop(0), layout.getWidth(0), layout.getHeight(0));
        this.options = map.getItems();

        // Menu rows start below the wrapped menuHandler text plus a 10-pixel gap. The cursor gets
        // the remaining height - top + 1.
        int top = Util.countLines(parent.menuHandler, width) * Util.lineHeight + 10;

        this.map = parent;
        int listHeight = height - top + 1;
        // cursor exists only when there are options, so update and draw check the size before
        // using it.
        if (options.size() > 0) {
            cursor = new ListView(options, width + 1, listHeight);
            cursor.setPosition(x, y + top);
        }
    }

    public final void update() {
        super.update();
        if (GameCanvas.isKeyTapped(2048)) {
            close();
        }
        if (options != null && options.size() > 0) {
            cursor.update();
            if (GameCanvas.isKeyTapped(20480)) {
                // The item is read before close(), then activated with no argument.
                MenuItem item = (MenuItem) options.elementAt(cursor.selectedIndex);
                close();
                item.run(null);
            }
        }
    }

    public final void dispose() {
        options = null;
        cursor = null;
    }

    public final void paint(Painter g) {
        layout.setFrame(10);
        layout.setPosition(GameConfig.centerX, GameConfig.centerY);
        WindowUtil.drawFrame(g);
        int titleX = layout.getAnchorX(0);
        int titleY = layout.getAnchorY(0);
        g.drawText(map.getName(), titleX, titleY - 3, 17, 0xFFFF00, 0);
        g.drawWrapped(map.menuHandler, x, y, width);
        if (options.size() > 0) {
            cursor.draw(g);
        }
    }
}
