package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An item of the item table, or a copy of one in a bag, a slot or a list.
 */
public final class Item extends BaseItem {
    /** Set while the quantity dialog buys, so the details show the price. */
    public static boolean selling;
    /** 2: never stacks. */
    public byte kind;
    /** Above 0: stacks up to this many. */
    public int maxStack;
    /** Items in this stack; for a consumable also the uses left. */
    public byte stackCount = 1;
    /** The slot groups it fits. */
    public int typeFlags;
    /** The shops that sell it, and the loot kinds that give it. */
    public int useFlags;
    /** The level needed to equip it; such items are not sold. */
    public byte requiredLevel;
    /** Stat bonuses: attribute id << 16 | value. */
    public int[] bonuses;
    /** What using or equipping it does; may be null. */
    public Skill linkedSkill;
    private int price;

    /** One row of the item table. */
    public final void load(DataInputStream in) throws IOException {
        id = in.readShort();
        name = in.readUTF();
        iconId = in.readShort();
        type = in.readByte();
        kind = in.readByte();
        typeFlags = in.readInt();
        useFlags = in.readInt();
        maxStack = in.readByte();
        stackCount = in.readByte();
        price = in.readInt();
        requiredLevel = in.readByte();
        short skillId = in.readShort();
        linkedSkill = skillId < 0 ? null : GameData.getSkill(skillId);
        int count = in.readByte();
        bonuses = count > 0 ? new int[count] : null;
        for (int i = 0; i < count; i++)
            bonuses[i] = in.readByte() << 16 | in.readShort() & 0xFFFF;
        description = new Font2(in.readUTF());
    }

    /** A saved item: its id and its stack. */
    public static final Item read(DataInputStream in) throws IOException {
        Item item = Inventory.findItemById(in.readShort()).copy();
        item.stackCount = in.readByte();
        return item;
    }

    public static final void write(Item item, DataOutputStream out) throws IOException {
        out.writeShort(item.id);
        out.writeByte(item.stackCount);
    }

    public final Item copy() {
        Item item = new Item();
        copyTo(item);
        item.kind = kind;
        item.maxStack = maxStack;
        item.stackCount = stackCount;
        item.typeFlags = typeFlags;
        item.useFlags = useFlags;
        item.requiredLevel = requiredLevel;
        item.bonuses = bonuses;
        item.price = price;
        item.linkedSkill = linkedSkill == null ? null : linkedSkill.copy();
        return item;
    }

    public static final int attrId(int bonus) {
        return bonus >> 16;
    }

    public static final int attrValue(int bonus) {
        return (short) bonus;
    }

    /** Equipped: the linked skill belongs to the wearer, and a passive one takes effect. */
    public final void apply(Character wearer) {
        if (linkedSkill == null)
            return;
        linkedSkill.owner = wearer;
        if (!linkedSkill.isAreaEffect())
            linkedSkill.execute();
    }

    public final void unapply() {
        if (linkedSkill != null)
            linkedSkill.removeEffects();
    }

    public final int getPrice() {
        return price;
    }

    public final boolean canEquip(Widget owner, Character wearer) {
        if (wearer.level < requiredLevel) {
            GameData.showMessage(owner, "\u7b49\u7ea7\u4e0d\u8db3");
            return false;
        }
        return true;
    }

    public final boolean canUse(Widget owner) {
        return stackCount > 0 && linkedSkill != null && linkedSkill.canUse(owner);
    }

    /** Name, stack, bonuses, required level, price while buying, then the description. */
    public final int drawDetail(Painter g, int x, int y, int width, int height) {
        int top = y;
        g.drawText(maxStack > 0 ? name + " x" + stackCount : name, x, y, 0, 0xFFFFFF, 0);
        y += Util.lineHeight;
        for (int i = 0; bonuses != null && i < bonuses.length; i++, y += Util.lineHeight) {
            int value = attrValue(bonuses[i]);
            g.drawText(Registry.nameOf(attrId(bonuses[i])) + (value < 0 ? " " : " +") + value, x, y, 0, 0x00FF00, 0);
        }
        if (requiredLevel > 0) {
            g.drawText("\u9700\u8981\u7b49\u7ea7 " + requiredLevel, x, y, 0, 0xFF0000, 0);
            y += Util.lineHeight;
        }
        if (selling) {
            g.drawText("\u4ef7\u683c " + price, x, y, 0, 0xFFFF00, 0);
            y += Util.lineHeight;
        }
        g.drawWrapped(description, x, y, width, top + height - y);
        return 0;
    }
}
