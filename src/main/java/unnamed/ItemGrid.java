package unnamed;

/**
 * A grid of inventory slots. Mode 0 is the equipment popup: choosing a slot asks the host to
 * start (equip), the right soft key to stop. Mode 1 is the bag: FIRE picks an item up and puts it
 * down on another slot (the two swap or merge), the right soft key drops a drag or closes the
 * screen.
 * Key 7 shows the details of the item under the cursor.
 */
public class ItemGrid extends Cursor {
    /** Width of the scroll bar that ScrollBarWidget draws over the grid's right edge. */
    private static final int BAR = 6;
    public Lifecycle host;
    /** True while the grid is active as the equipment popup, which then hides its owner's cursor. */
    public boolean hidden;
    private final Screen screen;
    private InventorySlot[] slots;
    private int mode;
    private DragState owner;
    /** The slot a drag started from. */
    private InventorySlot dragFrom;

    public ItemGrid(Screen screen, int rows, int cols, InventorySlot[] slots) {
        this.screen = screen;
        cellPad = 2;
        setItems(slots, rows, cols);
    }

    public final void setMode(int mode) {
        this.mode = mode;
        hidden = active && mode == 0;
    }

    public void setActive(boolean active) {
        super.setActive(active);
        hidden = active && mode == 0;
        if (!active && owner != null)
            owner.hoverSlot = null;
    }

    /** Shows the slots, padded to whole rows; the rows past the visible ones scroll. */
    public final void setItems(InventorySlot[] slots, int rows, int cols) {
        this.slots = slots;
        this.rows = rows;
        this.cols = cols;
        int totalRows = (slots.length + cols - 1) / cols;
        pageCount = totalRows > rows ? totalRows - rows : 0;
        count = (rows + pageCount) * cols;
        width = cols * (InventorySlot.notchWidth + cellPad) + 2 + BAR;
        height = rows * (InventorySlot.notchWidth + cellPad) + 2;
        cursorRow = cursorCol = pageOffset = 0;
        dragFrom = null;
        onCursorMoved();
    }

    public final void setOwner(DragState owner) {
        this.owner = owner;
        onCursorMoved();
    }

    /** The slot under the cursor; null on a padding cell. */
    public final InventorySlot getSelected() {
        int index = cursorIndex();
        return index < slots.length ? slots[index] : null;
    }

    /** Centres the grid in the given area. */
    public final void drawAt(int x, int y, int w, int h) {
        this.x = x + (w - width) / 2;
        this.y = y + (h - height) / 2;
    }

    public void update() {
        super.update();
        if (GameCanvas.isKeyTapped(0x2000)) {
            if (owner != null && owner.status == 1) {
                owner.cancelDrag();
                dragFrom = null;
                onCursorMoved();
            } else if (host != null) {
                host.stop();
            } else {
                screen.close();
            }
        } else if (GameCanvas.isKeyTapped(0x10)) {
            InventorySlot slot = getSelected();
            if (slot != null && slot.item != null)
                new ItemInfoScreen(slot.item).openChild(screen);
        }
    }

    public void onCursorMoved() {
        if (owner != null)
            owner.hoverSlot = getSelected();
    }

    public void onSelect() {
        InventorySlot slot = getSelected();
        if (slot == null)
            return;
        if (mode == 0) {
            if (host != null)
                host.start();
        } else if (owner.status != 1) {
            owner.beginDrag(slot);
            dragFrom = owner.status == 1 ? slot : null;
        } else if (slot == dragFrom) {
            // Put back where it was picked up: a slot exchanged with itself would merge its
            // stack into itself.
            owner.cancelDrag();
            dragFrom = null;
            onCursorMoved();
        } else {
            owner.endDrag(slot);
            dragFrom = null;
            onCursorMoved();
        }
    }

    public void drawSlot(Painter g, int index, int slotX, int slotY) {
        if (index < slots.length && slots[index] != null)
            slots[index].drawSlot(g, slotX, slotY);
        else
            g.drawImage(InventorySlot.notchImage, slotX, slotY, 0);
    }

    public void drawCursor(Painter g, int cx, int cy) {
        super.drawCursor(g, cx, cy);
        if (owner != null && active) {
            owner.hoverSlot = getSelected();
            owner.setOffset(cx, cy);
        }
    }
}
