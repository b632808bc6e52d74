package unnamed;

/**
 * Tracks the current drag‑and‑drop state for inventory items.
 */
public final class DragState {
	/**
	 * 1 while a drag is active, 0 otherwise.
	 */
	public int status;
	private InventorySlot dragSlot;
	public BaseItem dragItem;
	public InventorySlot hoverSlot;
	private String label;
	private int offsetX;
	private int offsetY;

	public DragState() {
		this("7\u952e\u67e5\u770b");
	}

	/**
	 * @param label description shown when dragging
	 */
	public DragState(String label) {
		this.label = label;
	}

	/**
	 * @return the item currently being dragged or hovered
	 */
	public final Item getItem() {
		// A hovered slot takes precedence over the dragged item.
		if (hoverSlot != null)
			return hoverSlot.item;
		else if (dragItem != null)
			return (Item) dragItem;
		else
			return null;
	}

	/**
	 * Starts dragging from the given slot.
	 * 
	 * @param slot slot that initiates the drag
	 */
	public final void beginDrag(InventorySlot slot) {
		// An empty slot starts no drag, and status is left as it was.
		if (slot.item == null) {
			dragSlot = null;
		} else {
			slot.setState((byte) 1);
			dragSlot = slot;
			status = 1;
		}
	}

	/**
	 * Completes the drag by exchanging items with the target slot.
	 * 
	 * @param target destination slot
	 */
	public final void endDrag(InventorySlot target) {
		if (status == 1) {
			dragSlot.setState((byte) 0);
			// If the exchange fails, dragSlot stays set and dragItem is unchanged. status is reset
			// either way.
			if (dragSlot.exchange(target)) {
				dragSlot = null;
				dragItem = target.item;
			}

			status = 0;
		}
	}

	/**
	 * Cancels an ongoing drag operation.
	 */
	public final void cancelDrag() {
		// dragSlot is only touched while status is 1, since beginDrag set it then.
		if (status == 1) {
			dragSlot.setState((byte) 0);
		}

		status = 0;
		dragSlot = null;
		hoverSlot = null;
		dragItem = null;
	}

	/**
	 * Sets the screen offset used when drawing tooltips or items.
	 *
	 * @param x horizontal offset
	 * @param y vertical offset
	 */
	public final void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	/**
	 * Renders drag feedback such as icons or tips.
	 *
	 * @param p painter
	 */
	public final void draw(Painter p) {
		// A hover label wins over the drag tip, matching getItem.
		if (this.hoverSlot != null) {
			this.hoverSlot.drawLabel(p, this.offsetX, this.offsetY, 1);
		} else if (this.dragItem != null) {
			WindowUtil.drawTip(p, this.dragItem.name, this.offsetX, this.offsetY, this.label);
		}
	}
}
