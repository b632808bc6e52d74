/*
 * Shows a Cursor grid over an item list chosen by mode, used to buy items or to move them into the
 * inventory. setItems pads count to whole rows, so cells after the last item are drawn empty and
 * the cursor can reach them. Cursor moves, selection and drawing all write the item under the
 * cursor into dragState, so attach must run before any of them. A stack purchase is paid in
 * onMessage, which for type 4 adds the given quantity and charges for it.
 */
package unnamed;

public final class InventoryPanel extends Cursor {

    private Screen screen;
    private ObjectList items;
    public byte mode = 1;

    public InventoryPanel(Screen screen, int visibleRows, int columns, byte mode, int itemType) {
        setSize(visibleRows, columns);
        this.screen = screen;
        this.mode = mode;
        // Modes 2, 4 and 5 list the inventory, loot and storage. Any other mode lists itemList
        // filtered by itemType.
        switch (mode) {
            case 2:
                setItems(GameData.inventory.overflow);
                break;
            case 4:
                setItems(GameData.loot);
                break;
            case 5:
                setItems(GameData.storage);
                break;
            default:
                setItems(GameData.itemList.getItems(itemType));
        }
    }

    private final void setItems(ObjectList list) {
        items = list;
        count = items.size;
        // Example: 10 items in 4 columns need 3 rows. With 2 visible rows, pageCount is 1 and
        // count becomes 12. With 3 items, pageCount is 0 and count is 8.
        int totalRows = count % cols == 0 ? count / cols : count / cols + 1;
        if (totalRows > rows)
            pageCount = totalRows - rows;
        else
            pageCount = 0;
        count = rows * cols + pageCount * cols;
    }

    public final boolean handleKey(int keyCode) {
        switch (keyCode) {
            case 1024:
                // A true result from the screen stops the cursor from wrapping at the left or
                // right edge.
                return screen.onLeftEdge(cursorRow, 0);
            case 2048:
                return screen.onRightEdge(cursorRow, 0);
            default:
                return false;
        }
    }

    private final Item selectedEntry() {
        // Padded cells past the last item give null.
        return items.size > cursorIndex() ? (Item)items.get(cursorIndex()) : null;
    }

    public final void attach(DragState detail) {
        detail.dragItem = selectedEntry();
        super.dragState = detail;
    }

    public final void update() {
        super.update();
        // Key 16 opens the info screen. Otherwise, a pointer anywhere on screen opens it too, when
        // a cell with an item is selected.
        if (GameCanvas.isKeyTapped(16)) {
            if (selectedEntry() != null) {
                new ItemInfoScreen(selectedEntry()).openChild(screen);
            }
        } else if (GameCanvas.isPointerIn(0, 0, GameConfig.screenWidth, GameConfig.screenHeight) && selectedEntry() != null) {
            new ItemInfoScreen(selectedEntry()).openChild(screen);
        }
    }

    public final void onSelect() {
        Item item = selectedEntry();
        if (item == null) return;
        // Every mode needs at least one free inventory slot before anything else is checked.
        if (GameData.inventory.countEmpty() <= 0) {
            GameData.showMessage(scene.getCurrent(), "背包已满!");
            return;
        }
        if (mode == 1) {
            // Items with a positive requiredLevel are silently refused here.
            if (item.requiredLevel > 0) return;
            if (GameConfig.gold < item.getPrice()) {
                GameData.showMessage(screen, "余额不足!");
                return;
            }
            // A stackable type-1 item opens a dialog instead of buying at once, with the static
            // Item.selling flag raised. A single item is added and paid for immediately.
            if (item.type == 1 && item.maxStack > 0) {
                Item.selling = true;
                ItemInfoScreen priceDialog = new ItemInfoScreen(this, item);
                priceDialog.openChild(screen);
            } else {
                GameData.inventory.addItem(item.id);
                GameConfig.gold -= item.getPrice();
            }
        } else {
            // Other modes move the item out of this list. The cell now holds the next item or
            // nothing, so dragState is refreshed.
            items.removeAt(cursorIndex());
            GameData.inventory.addItem(item);
            dragState.dragItem = selectedEntry();
        }
    }

    public final void onCursorMoved() {
        dragState.dragItem = selectedEntry();
    }

    public final void drawSlot(Painter g, int index, int slotX, int slotY) {
        // The slot background is drawn even for padded cells, so the grid looks full.
        g.drawImage(InventorySlot.notchImage, slotX, slotY, 0);
        if (index < items.size) {
            Item item = (Item)items.get(index);
            item.draw(g, slotX, slotY, InventorySlot.notchWidth);
        }
    }

    public final void drawCursor(Painter g, int cx, int cy) {
        if (!visible) return;
        super.drawCursor(g, cx, cy);
        // dragState must be set through attach before drawing, selecting or moving the cursor.
        dragState.setOffset(cx, cy);
    }

    public final void onMessage(byte type, int quantity) {
        if (type == 4) {
            Item item = selectedEntry();
            GameData.inventory.addItem(item.id, quantity);
            // Example: quantity 3 at price 20 takes 60 gold.
            GameConfig.gold -= quantity * item.getPrice();
        }
    }
}
