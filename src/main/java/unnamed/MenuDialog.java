package unnamed;

/**
 * The field menu's panel: tab 1 the equipment (EquipScreen), tab 2 the bag (an ItemGrid over the
 * inventory with drag and drop), tab 3 the system menu (MainMenu). Each tab's back key closes it.
 */
public final class MenuDialog extends Screen {
    private static final String[] TITLES = { "\u88c5\u5907", "\u80cc\u5305", "\u7cfb\u7edf" };
    /** 1 equipment, 2 bag, 3 system. */
    public final int tab;
    private final Widget content;
    /** What paints the tab: the bag is drawn with its scroll bar. */
    private final Widget view;
    private EquipScreen equip;
    private ItemGrid bag;

    public MenuDialog(int tab) {
        this.tab = tab;
        owner = new DragState();
        layout.setFrame(10);
        layout.setPosition(GameConfig.centerX, GameConfig.centerY);
        setBounds(layout.getLeft(0), layout.getTop(0), layout.getWidth(0), layout.getHeight(0));
        if (tab == 1) {
            content = equip = new EquipScreen(this);
        } else if (tab == 2) {
            content = bag = new ItemGrid(this, 5, 7, GameData.inventory.slots);
            bag.setMode(1);
            bag.setOwner(owner);
            bag.drawAt(x, y, width, bag.height + 4);
        } else {
            content = new MainMenu(this);
            content.setBounds(x, y, width, height);
        }
        view = bag != null ? new ScrollBarWidget(bag) : content;
    }

    public final void openChild(Widget screen) {
        super.openChild(screen);
        if (equip != null)
            equip.onEnter(true);
    }

    /** EquipScreen's back key leaves with onEnter(false). */
    public final void onEnter(boolean entering) {
        if (!entering)
            close();
    }

    /** MainMenu's back key hides its host with show(false). */
    public final void show(boolean show) {
        super.show(show);
        if (!show)
            close();
    }

    public final void close() {
        owner.cancelDrag();
        super.close();
    }

    public final void update() {
        content.update();
    }

    public final void paint(Painter g) {
        layout.setFrame(10);
        layout.setPosition(GameConfig.centerX, GameConfig.centerY);
        WindowUtil.drawFrame(g);
        if (tab == 2) {
            g.drawText(TITLES[1], layout.getAnchorX(0), layout.getAnchorY(0) - 3, 17, 0xFFFF00, 0);
            g.drawText("\u91d1\u5e01 " + GameConfig.gold, x + 4, y + height - Util.lineHeight, 0, 0xFFFFFF, 0);
            String hint = "7\u952e\u67e5\u770b";
            g.drawText(hint, x + width - 4 - Util.textWidth(hint), y + height - Util.lineHeight, 0, 0xFF0000, 0);
        } else if (tab == 1) {
            g.drawText(TITLES[0], layout.getAnchorX(0), layout.getAnchorY(0) - 3, 17, 0xFFFF00, 0);
        }
        view.paint(g);
        owner.draw(g);
    }
}
