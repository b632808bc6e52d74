package unnamed;

public class ItemGrid extends Cursor {
    public Lifecycle host;
    public boolean hidden;
    public ItemGrid(Screen screen, int rows, int cols, InventorySlot[] slots) { }
    public final void setMode(int mode) { }
    public final void setItems(InventorySlot[] slots, int rows, int cols) { }
    public final void setOwner(DragState owner) { }
    public final InventorySlot getSelected() { return null; }
    public final void drawAt(int x, int y, int w, int h) { }
    public void onCursorMoved() { }
    public void onSelect() { }
    public void drawSlot(Painter g, int index, int slotX, int slotY) { }
}
