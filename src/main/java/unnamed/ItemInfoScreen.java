package unnamed;

/**
 * The small dialogs: an OK box, a choice box, a titled message, an item's details and the
 * quantity box for buying. Each opens with openChild(owner) and closes before it calls back.
 */
public final class ItemInfoScreen extends Screen {
    private static final byte OK = 0, CHOICE = 1, MESSAGE = 2, DETAIL = 3, QUANTITY = 4;
    /** The widest interior of a box. */
    private static final int MAX_WIDTH = 176;
    private final byte form;
    /** The message (OK, choice and titled forms); null for the item forms. */
    public final String text;
    private final Widget target;
    private final InventoryPanel panel;
    private final String title;
    private final Font2 body;
    private final String[] choices;
    /** The item shown (detail and quantity forms). */
    public final Item item;
    /** The choice, or the quantity to buy. */
    private int index;
    private int max = 1;

    /** An OK box; closing it sends owner.onMessage(6, 0). */
    public ItemInfoScreen(Widget owner, String text) {
        this(OK, owner, null, null, text, null, null);
    }

    /** A choice box; the answer is owner.onMessage(6, index), the right soft key picks the last. */
    public ItemInfoScreen(Widget owner, String text, String[] choices) {
        this(CHOICE, owner, null, null, text, choices, null);
    }

    /** A titled message, with no answer. */
    public ItemInfoScreen(String title, String body) {
        this(MESSAGE, null, null, title, body, null, null);
    }

    /** The item's details. */
    public ItemInfoScreen(Item item) {
        this(DETAIL, null, null, null, null, null, item);
    }

    /** How many of a stackable item to buy; the answer is panel.onMessage(4, quantity). */
    public ItemInfoScreen(InventoryPanel panel, Item item) {
        this(QUANTITY, null, panel, null, null, null, item);
        int price = item.getPrice();
        max = price > 0 ? GameConfig.gold / price : item.maxStack;
        if (item.maxStack > 0 && max > item.maxStack)
            max = item.maxStack;
        if (max < 1)
            max = 1;
        index = 1;
    }

    private ItemInfoScreen(byte form, Widget target, InventoryPanel panel, String title, String text, String[] choices, Item item) {
        this.form = form;
        this.target = target;
        this.panel = panel;
        this.title = title;
        this.text = text;
        this.body = text == null ? null : new Font2(text);
        this.choices = choices;
        this.item = item;
        layout();
    }

    public final void update() {
        if (form == CHOICE) {
            if (GameCanvas.isKeyTapped(0x400 | 0x100)) {
                index = Util.wrapIndex(index, choices.length, 0);
            } else if (GameCanvas.isKeyTapped(0x800 | 0x200)) {
                index = Util.wrapIndex(index, choices.length, 1);
            } else if (GameCanvas.isKeyTapped(0x4000 | 0x1000)) {
                answer(index);
            } else if (GameCanvas.isKeyTapped(0x2000)) {
                answer(choices.length - 1);
            }
        } else if (form == QUANTITY) {
            if (GameCanvas.isKeyTapped(0x100 | 0x800)) {
                if (index < max)
                    index++;
            } else if (GameCanvas.isKeyTapped(0x200 | 0x400)) {
                if (index > 1)
                    index--;
            } else if (GameCanvas.isKeyTapped(0x4000 | 0x1000)) {
                Item.selling = false;
                close();
                panel.onMessage((byte) 4, index);
            } else if (GameCanvas.isKeyTapped(0x2000)) {
                Item.selling = false;
                close();
            }
        } else if (GameCanvas.isKeyTapped(0x4000 | 0x1000 | 0x2000)) {
            close();
            if (form == OK && target != null)
                target.onMessage((byte) 6, 0);
        }
    }

    private final void answer(int choice) {
        close();
        target.onMessage((byte) 6, choice);
    }

    /** The lines above the text: the title, or the item's detail rows. */
    private final int headLines() {
        if (form == MESSAGE)
            return 1;
        if (item == null)
            return 0;
        int lines = 1 + (item.bonuses == null ? 0 : item.bonuses.length) + (item.requiredLevel > 0 ? 1 : 0) + (Item.selling ? 1 : 0);
        return lines + Util.countLines(item.description, MAX_WIDTH);
    }

    /** The lines below the text: the choices, or the quantity and the total. */
    private final int footLines() {
        return form == QUANTITY ? 2 : form == OK || form == CHOICE ? 1 : 0;
    }

    /** Sizes the box to its content and centres it. */
    private final void layout() {
        int w = 96;
        if (body != null)
            w = Math.max(w, Math.min(MAX_WIDTH, Util.textWidth(text) + 2));
        if (title != null)
            w = Math.max(w, Math.min(MAX_WIDTH, Util.textWidth(title)));
        if (item != null)
            w = MAX_WIDTH;
        for (int i = 0; choices != null && i < choices.length; i++)
            w = Math.max(w, Math.min(MAX_WIDTH, choices.length * (Util.textWidth(choices[i]) + 12)));
        int lines = headLines() + footLines() + (body == null ? 0 : Util.countLines(body, w));
        int h = lines * Util.lineHeight + 4;
        setBounds(GameConfig.centerX - w / 2, GameConfig.centerY - h / 2, w, h);
    }

    public final void paint(Painter g) {
        WindowUtil.drawFrame(g, x - 4, y - 4, width + 8, height + 8);
        int top = y + 2;
        if (title != null) {
            g.drawText(title, x + width / 2, top, 17, 0xFFFF00, 0);
            top += Util.lineHeight;
        }
        if (item != null) {
            int headHeight = headLines() * Util.lineHeight;
            item.drawDetail(g, x, top, width, headHeight);
            top += headHeight;
        }
        if (body != null) {
            g.drawWrapped(body, x, top, width);
            top += Util.countLines(body, width) * Util.lineHeight;
        }
        if (form == OK) {
            drawOption(g, "\u786e\u5b9a", x + width / 2, top, true);
        } else if (form == CHOICE) {
            int cell = width / choices.length;
            for (int i = 0; i < choices.length; i++)
                drawOption(g, choices[i], x + cell * i + cell / 2, top, i == index);
        } else if (form == QUANTITY) {
            g.drawText("\u6570\u91cf\uff1a" + (index > 1 ? "< " : "  ") + index + (index < max ? " >" : "  "), x + width / 2, top, 17, 0xFFFFFF, 0);
            g.drawText("\u603b\u4ef7\uff1a" + index * item.getPrice() + " / " + GameConfig.gold, x + width / 2, top + Util.lineHeight, 17, 0xFFFF00, 0);
        }
    }

    private static final void drawOption(Painter g, String label, int centerX, int top, boolean selected) {
        int w = Util.textWidth(label) + 8;
        if (selected)
            g.tileRgb(WindowUtil.lightPixels, 24, 24, centerX - w / 2, top, w, Util.lineHeight);
        g.drawText(label, centerX, top, 17, selected ? 0xFFFF00 : 0xFFFFFF, 0);
    }
}
