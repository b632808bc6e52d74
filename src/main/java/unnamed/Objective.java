package unnamed;

/**
 * A quest objective: defeat count monsters of an id (kind 1) or have count of an item in the bag
 * (kind 2). state is the kind while the quest is taken, 0 otherwise.
 */
public final class Objective {
    public final byte kind;
    public final int targetId;
    public final int needed;
    public int count;
    public int state;
    public boolean completed;

    public Objective(byte kind, int targetId, int needed) {
        this.kind = kind;
        this.targetId = targetId;
        this.needed = needed;
    }

    /** Starts counting from nothing, when the quest is taken. */
    public final void start() {
        state = kind;
        count = 0;
        completed = false;
    }

    /** Stops counting, when the quest is given up or finished. */
    public final void reset() {
        state = 0;
        count = 0;
        completed = false;
    }

    /** target: a defeated monster's id (Integer), counted up to needed, or the bag (Inventory). */
    public final void notify(Object target) {
        if (kind == 1 && target instanceof Integer && ((Integer) target).intValue() == targetId
                && count < needed) {
            count++;
        } else if (kind == 2 && target instanceof Inventory) {
            count = 0;
            InventorySlot[] slots = ((Inventory) target).slots;
            for (int i = 0; i < slots.length; i++)
                if (slots[i].item != null && slots[i].item.id == targetId)
                    count += slots[i].item.maxStack > 0 ? slots[i].item.stackCount : 1;
        }
        completed = count >= needed;
    }
}
