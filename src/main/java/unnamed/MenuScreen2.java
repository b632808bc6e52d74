/*
 * Shows a centred window for an EventList, with its name as a yellow title, its wrapped greeting
 * and a ListView of its items below. Key 2048 closes the window. When items exist, key 20480
 * closes it and then runs the selected MenuItem.
 */
package unnamed;

import java.util.Vector;

public final class MenuScreen2 extends Screen {

    private EventList npc;
    private Vector options;
    private ListView listView;

    public MenuScreen2(EventList parent) {
        this.npc = parent;
        layout.setFrame(10);
        layout.setPosition(GameConfig.centerX, GameConfig.centerY);
        setBounds(layout.getLeft(0), layout.getTop(0), layout.getWidth(0), layout.getHeight(0));
        this.options = npc.getItems();

        // Menu rows start below the wrapped menuHandler text plus a 10-pixel gap. The list gets
        // the remaining height - top + 1.
        int top = Util.countLines(parent.greeting, width) * Util.lineHeight + 10;

        int listHeight = height - top + 1;
        // listView exists only when there are options, so update and draw check the size before
        // using it.
        if (options.size() > 0) {
            listView = new ListView(options, width + 1, listHeight);
            listView.setPosition(x, y + top);
        }
    }

    public final void update() {
        super.update();
        // Closing is checked before the list update, so this key dismisses the screen whether or
        // not items exist.
        if (GameCanvas.isKeyTapped(2048)) {
            close();
        }
        if (options != null && options.size() > 0) {
            listView.update();
            if (GameCanvas.isKeyTapped(20480)) {
                MenuItem item = (MenuItem) options.elementAt(listView.selectedIndex);
                // close comes before run, so anything the item starts runs after this screen has
                // been closed.
                close();
                item.run(null);
            }
        }
    }

    public final void dispose() {
        options = null;
        listView = null;
    }

    public final void paint(Painter g) {
        layout.setFrame(10);
        layout.setPosition(GameConfig.centerX, GameConfig.centerY);
        WindowUtil.drawFrame(g);
        int titleX = layout.getAnchorX(0);
        int titleY = layout.getAnchorY(0);
        g.drawText(npc.getName(), titleX, titleY - 3, 17, 0xFFFF00, 0);
        g.drawWrapped(npc.greeting, x, y, width);
        if (options.size() > 0) {
            listView.draw(g);
        }
    }
}
