/*
 * Shows a Cursor grid of usable battle items with a detail panel under the grid for the item at
 * the cursor. The constructor centres the window, and setItems pads count to whole rows. Selecting
 * passes the item and its absolute index to owner.useItem, but only if the item accepts
 * owner.battle. Replacing the list or moving the cursor zeroes the static BaseItem frameCounter
 * and scrollOffset.
 */
package unnamed;

public final class ItemPage extends Cursor {

    private ObjectList items;
    private BattleHud owner;

    public ItemPage(BattleHud owner, int visibleRows, int columns) {
        // These are set directly instead of through setSize, so width and height come from
        // setBounds below.
        rows = visibleRows;
        cols = columns;
        cellPad = 4;
        // Each column takes a notch plus 4 pixels of padding, and 4 more cover the margins.
        int gridWidth = (InventorySlot.notchWidth + cellPad) * columns + 4;
        int gridHeight = 55;
        int windowX = (GameConfig.screenWidth - gridWidth) / 2;
        int windowY = (GameConfig.screenHeight - 190) / 2 - 10;
        setBounds(windowX, windowY, gridWidth, gridHeight);
        this.owner = owner;
    }

    public final void setItems(ObjectList list) {
        BaseItem.frameCounter = 0;
        BaseItem.scrollOffset = 0;
        items = list;
        count = items.size;
        int totalRows = count % cols == 0 ? count / cols : count / cols + 1;
        if (totalRows > rows)
            pageCount = totalRows - rows;
        else
            pageCount = 0;
        count = rows * cols + pageCount * cols;
    }

    public final void paint(Painter g) {
        WindowUtil.drawFrame(g, x, y, width, height);
        // A second 135-pixel frame sits 2 pixels under the grid, and drawCursor fills it with the
        // item's details.
        WindowUtil.drawFrame(g, x, y + height + 2, width, 135);
        super.paint(g);
    }

    public final void onSelect() {
        BaseItem item = selectedItem();
        if (item == null) return;
        if (!item.canUse(owner.battle)) return;
        owner.useItem(item, cursorIndex());
    }

    public final void drawSlot(Painter g, int index, int slotX, int slotY) {
        g.drawImage(InventorySlot.notchImage, slotX, slotY, 0);
        if (index < items.size) {
            BaseItem item = (BaseItem)items.get(index);
            item.draw(g, slotX, slotY, InventorySlot.notchWidth);
        }
    }

    public final void drawCursor(Painter g, int cx, int cy) {
        super.drawCursor(g, cx, cy);
        BaseItem item = selectedItem();
        if (item != null)
            item.drawDetail(g, x + 2, y + height + 2, width - 4, 130);
    }

    private final BaseItem selectedItem() {
        int idx = cursorIndex();
        // Padded cells give null, so selection and details skip them.
        return idx < items.size ? (BaseItem)items.get(idx) : null;
    }

    public final void onCursorMoved() {
        BaseItem.frameCounter = 0;
        BaseItem.scrollOffset = 0;
    }
}
