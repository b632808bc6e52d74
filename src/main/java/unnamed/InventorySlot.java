/*
 * Holds one Item in an inventory or equipment slot and draws it. type selects the behaviour: type
 * 3 always uses icon frame 4 and shows the 卸载 tip, and an empty type 1 slot shows its icon frame
 * and the name at its slotIndex. Filled slots of types 0, 1 and 4 show the item name. tryStack and
 * swapWith move items between slots, merging stacks of the same stackable item. The notch and icon
 * images and the name table are loaded once, when the class is first used.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class InventorySlot
{
    public byte type;
    public static final int notchWidth;
    private static final String[] nameKeys;
    public static final Image notchImage;
    private byte slotIndex;
    public short group;
    public Item item;
    private static final Image slotIcon;
    /**
     * A value of 1 makes drawSlot blink the item; set through setState, which also restarts the
     * blink.
     */
    private byte state = 0;
    private long flashTime;

    public InventorySlot(byte type)
    {
        this(type, 0);
    }

    public InventorySlot(byte type, int slotIndex)
    {
        this.type = type;

        if (type == 3)
        {
            // Type 3 ignores the passed index and always uses 4.
            this.slotIndex = 4;
            return;
        }

        this.slotIndex = (byte)slotIndex;
    }

    public boolean tryStack(Item incoming)
    {
        // Returns true when incoming was placed in full; an empty slot simply takes it.
        if (this.item == null)
        {
            this.item = incoming;
            return true;
        }

        // Items of kind 2 never stack
        if (incoming.kind == 2) return false;

        // maxStack > 0 marks a stackable item.
        if (this.item.id == incoming.id && this.item.maxStack > 0)
        {
            int space;

            // With maxStack 10 and 7 held, 5 incoming leaves space 3: the slot fills to 10,
            // incoming keeps 2 and the result is false. 2 incoming fits and gives 9.
            if ((space = (this.item.maxStack - this.item.stackCount)) < incoming.stackCount)
            {
                // Only part of the incoming stack fits
                this.item.stackCount += space;
                incoming.stackCount -= space;
                return false;
            }

            this.item.stackCount += incoming.stackCount;
            return true;
        }

        return false;
    }

    public final boolean exchange(InventorySlot other)
    {
        swapWith(other);
        // Always reports success; the work is done in swapWith.
        return true;
    }

    public void setItem(Item item)
    {
        this.item = item;
    }

    public void swapWith(InventorySlot other)
    {
        Item otherItem;

        // Merge stacks of the same stackable item, otherwise swap the items
        if ((otherItem = other.item) != null && this.item != null && otherItem.kind != 2 && otherItem.id == this.item.id && otherItem.maxStack > 0)
        {
            if (otherItem.stackCount < otherItem.maxStack && this.item.stackCount < this.item.maxStack)
            {
                // With maxStack 10, 6 here and 7 there total 13, so the other becomes 10 and this
                // keeps 3. 4 and 5 total 9, which all go to the other slot and empty this one.
                int total = this.item.stackCount + otherItem.stackCount;

                if (otherItem.maxStack - total < 0)
                {
                    otherItem.stackCount = (byte)otherItem.maxStack;
                    this.item.stackCount = (byte)(total - otherItem.maxStack);
                }
                else
                {
                    otherItem.stackCount += this.item.stackCount;
                    this.item = null;
                }

                return;
            }

            // A full stack on either side falls back to a plain swap.
            other.setItem(this.item);
            this.item = otherItem;
            return;
        }

        other.setItem(this.item);
        this.item = otherItem;
    }

    public final void drawLabel(Painter painter, int x, int y, int width)
    {
        // Types 1 and 4 print the item name and a hint centred over width. An empty type 1 slot
        // prints its slot name instead, and an empty type 4 slot prints nothing.
        if (type == 1 || type == 4)
        {
            if (item != null)
            {
                painter.setColor(16380546);
                painter.drawText(item.name, x + width / 2, y + 5, 17);
                painter.setColor(16711680);
                painter.drawText("7键查看", x + width / 2, y + 5 + Util.lineHeight, 17);
            }
            else if (item == null && type != 4)
            {
                painter.setColor(16380546);
                painter.drawText(nameKeys[slotIndex], x + width / 2, y + 5, 17);
            }
        }

        if (type == 3)
            WindowUtil.drawTip(painter, "卸载", x, y, null);

        if (type == 0 && item != null)
            WindowUtil.drawTip(painter, item.name, x, y, "7键查看");
    }

    public final void drawSlot(Painter painter, int x, int y)
    {
        painter.drawImage(notchImage, x, y, 0); // 槽位图片。

        if (type == 3)
        {
            painter.drawFrame(slotIcon, x + 3, y + 3, 16, 16, 0, slotIndex, 0);
            return;
        }

        if (type == 1 && item == null)
        {
            painter.drawFrame(slotIcon, x + 3, y + 3, 16, 16, 0, slotIndex, 0);
        }
        else if (item != null)
        {
            // The item is hidden for the first 500 ms after flashTime and shown after that. Once
            // 1000 ms have passed flashTime restarts, giving a one-second blink cycle.
            if (state == 1)
            {
                if ((System.currentTimeMillis() - flashTime) > 500)
                {
                    item.draw(painter, x, y, notchWidth);

                    if ((System.currentTimeMillis() - flashTime) > 1000)
                        flashTime = System.currentTimeMillis();
                }
            }
            else
                item.draw(painter, x, y, notchWidth);
        }
    }

    public final void setState(byte state)
    {
        this.state = state;
        // Restarting the timer makes a newly flashing item start hidden.
        flashTime = System.currentTimeMillis();
    }

    static
    {
        notchImage = GameConfig.loadImage("notch"); // 道具槽。
        notchWidth = notchImage.getWidth();
        // Indexed by slotIndex.
        nameKeys = new String[] {"头盔", "武器", "护腿", "护甲", "禁止使用装备", "鞋子", "药品和消耗品", "盾牌", "武器", "武器", "武器"};
        slotIcon = GameConfig.loadImage("equ");
    }
}
