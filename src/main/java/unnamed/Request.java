package unnamed;

/**
 * A list of items to take into the bag: a shop (any id but 4 and 5; the items whose useFlags
 * have that bit), the battle's loot (4) or the warehouse (5). The right soft key closes it.
 */
public class Request extends Screen {
    private final InventoryPanel panel;
    private final String title;

    public Request(int id) {
        owner = new DragState();
        byte mode = (byte) (id == 4 || id == 5 ? id : 1);
        title = mode == 4 ? "\u6218\u5229\u54c1" : mode == 5 ? "\u4ed3\u5e93" : "\u5546\u5e97";
        panel = new InventoryPanel(this, 4, 6, mode, id);
        panel.cellPad = 4;
        panel.x = (GameConfig.screenWidth - (InventorySlot.notchWidth + 4) * 6) / 2;
        panel.y = 80;
        panel.attach(owner);
    }

    public final void update() {
        super.update();
        panel.update();
    }

    public final void paint(Painter g) {
        WindowUtil.drawFrame(g);
        g.drawText(title, GameConfig.centerX, WindowUtil.originY + 4, 17, 0xFFFF00, 0);
        g.drawText("\u91d1\u5e01 " + GameConfig.gold, panel.x, panel.y - Util.lineHeight - 2, 0, 0xFFFFFF, 0);
        panel.paint(g);
        owner.draw(g);
    }
}
