package unnamed;

/**
 * A slot bound to a Character, so that item bonuses follow items moving in and out.
 */
public final class CharacterSlot extends InventorySlot {
	private Character owner;

	CharacterSlot(Character owner, int group, int slot) {
		super((byte) 1, slot);
		this.owner = owner;
		this.group = (short) group;
	}

	/**
	 * Places any non-null item and applies its bonuses, removing those of the item it replaces;
	 * null is refused.
	 */
	public final boolean tryStack(Item item) {
		if (item != null) {
			setItem(item);
			return true;
		} else {
			return false;
		}
	}

	public final void setItem(Item item) {
		// The old item's bonuses are removed first so they don't add up with the new one.
		if (this.item != null)
			Character.removeItem(owner, this.item);

		Character.applyItem(owner, item);
		super.setItem(item);
	}

	public final void swapWith(InventorySlot other) {
		if (item != null) {
			// This slot's item bonuses are removed before the swap.
			Character.removeItem(owner, item);
		}

		super.swapWith(other);
	}
}
