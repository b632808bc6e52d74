/*
 * Keeps a static item table and, per instance, 56 slots plus an overflow list. load reads the
 * table from a data file and returns a new empty inventory. save and read store each slot as a
 * presence flag followed by its item. Items added by id are copies of table entries, placed by the
 * first slot whose tryStack accepts them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Inventory {
  /**
   * Replaced on each load. findItemById, getItems and findItemsByFlags read it, so they need a
   * prior load.
   */
  private static Item[] items;
  public final InventorySlot[] slots = new InventorySlot[56];
  public final ObjectList overflow = new ObjectList();

  private Inventory() {
    for(int i = 0; i < 56; ++i) {
      this.slots[i] = new InventorySlot((byte)0);
    }

  }

  /**
   * The data is a short count followed by that many item records. On IOException the stack trace
   * is printed and null is returned, and the table may be left partly filled.
   */
  public static final Inventory load(String path) {
    try {
      Inventory inventory = new Inventory();
      DataInputStream input = Util.openStream(Util.loadData(path, false));
      items = new Item[input.readShort()];

      for(int i = 0; i < items.length; ++i) {
        items[i] = new Item();
        items[i].load(input);
      }

      input.close();
      return inventory;
    } catch (IOException error) {
      error.printStackTrace();
      return null;
    }
  }

  public final void save(DataOutputStream out) throws IOException {
    for(int i = 0; i < 56; ++i) {
      if(this.slots[i].item != null) {
        out.writeBoolean(true);
        Item.write(this.slots[i].item, out);
      } else {
        out.writeBoolean(false);
      }
    }
  }

  /**
   * Reads the format that save writes. A false flag leaves the slot as it is, so clear first for
   * an exact restore.
   */
  public final void read(DataInputStream in) throws IOException {
    for(int i = 0; i < 56; ++i) {
      if(in.readBoolean()) {
        this.slots[i].item = Item.read(in);
      }
    }
  }

  public final void clear() {
    for(int i = 0; i < 56; ++i) {
      this.slots[i].item = null;
    }

    this.overflow.clear();
  }

  /**
   * Slots are tried in index order. Returns false when item is null or no slot accepts it.
   */
  public final boolean addItem(Item item) {
    if(item == null) {
      return false;
    } else {
      for(int i = 0; i < 56; ++i) {
        if(this.slots[i].tryStack(item)) {
          return true;
        }
      }

      return false;
    }
  }

  /**
   * Works on a copy, so the table entry is unchanged. An amount under 1 becomes 1 and is narrowed
   * to a byte; non-stackable items ignore it. An unknown id returns false.
   */
  public final boolean addItem(int itemId, int amount) {
    Item template = findItemById(itemId);
    Item item = template != null ? template.copy() : null;
    if(amount <= 0) {
      amount = 1;
    }

    if(item != null) {
      if(item.maxStack > 0) {
        item.stackCount = (byte)amount;
      }

      return this.addItem(item);
    } else {
      return false;
    }
  }

  public final boolean addItem(int itemId) {
    return this.addItem(itemId, 1);
  }

  /**
   * A stackable item loses amount, and the slot empties at 0 or below. A non-stackable item is
   * removed whatever the amount. An empty slot is left alone, and an index outside 0..55 throws
   * from the array.
   */
  public final void removeItem(int slotIndex, int amount) {
    InventorySlot slot = this.getSlot(slotIndex);
    if(amount <= 0) {
      amount = 1;
    }

    Item item;
    if((item = slot.item) != null) {
      if(item.maxStack > 0) {
        item.stackCount = (byte)(item.stackCount - amount);
        if(item.stackCount <= 0) {
          slot.item = null;
          return;
        }
      } else {
        slot.item = null;
      }
    }

  }

  public final void removeItem(int slotIndex) {
    this.removeItem(slotIndex, 1);
  }

  public final InventorySlot getSlot(int index) {
    return this.slots[index];
  }

  /**
   * With withSpecial, a new slot of type 3 is put first: two matches give an array of 3, with the
   * matches at 1 and 2.
   */
  public final InventorySlot[] findSlotsWithFlag(int flag, boolean withSpecial) {
    ObjectList matches = new ObjectList();

    for(int i = 0; i < 56; ++i) {
      if(this.slots[i].item != null && (this.slots[i].item.typeFlags & flag) != 0) {
        matches.add(this.slots[i]);
      }
    }

    int offset = withSpecial?1:0;
    InventorySlot[] result = new InventorySlot[matches.size + offset];
    int index;
    if(withSpecial) {
      result[0] = new InventorySlot((byte)3);
    }

    for(index = offset; index < result.length; ++index) {
      result[index] = (InventorySlot)matches.get(index - offset);
    }

    return result;
  }

  public final int countEmpty() {
    int empty = 0;

    for(int i = 0; i < 56; ++i) {
      if(this.slots[i].item == null) {
        ++empty;
      }
    }

    return empty;
  }

  /**
   * Returns -1 when all 56 slots hold items.
   */
  public final int findEmpty() {
    for(int i = 0; i < 56; ++i) {
      if(this.slots[i].item == null) {
        return i;
      }
    }

    return -1;
  }

  /**
   * The items of the table whose useFlags share a bit with shop: a shop's stock.
   */
  public final ObjectList getItems(int shop) {
    ObjectList stock = new ObjectList();

    for(int i = 0; i < items.length; ++i) {
      if((items[i].useFlags & shop) != 0) {
        stock.add(items[i]);
      }
    }

    return stock;
  }

  /**
   * Returns the table entry itself, not a copy; the first match wins.
   */
  public static final Item findItemById(int id) {
    for(int i = 0; i < items.length; ++i) {
      if(items[i].id == id) {
        return items[i];
      }
    }

    return null;
  }

  /**
   * The item must share a bit with both masks. No match gives null, not an empty array.
   */
  public static final Item[] findItemsByFlags(int typeFlags, int usageFlags) {
    ObjectList matches = new ObjectList();

    Item item;
    for(int i = 0; i < items.length; ++i) {
      if(((item = items[i]).typeFlags & typeFlags) != 0 && (item.useFlags & usageFlags) != 0) {
        matches.add(item);
      }
    }

    if(matches.size > 0) {
      Item[] result = new Item[matches.size];

      for(int i = 0; i < matches.size; ++i) {
        result[i] = (Item)matches.get(i);
      }

      return result;
    } else {
      return null;
    }
  }
}
