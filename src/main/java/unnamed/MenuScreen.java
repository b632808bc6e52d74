package unnamed;

/**
 * A quest's details and its one action by state: 1 接受 (take it), 2 放弃 (give it up: its NPC
 * offers it again), 3 完成 (hand it in; from the quest list it only shows 已完成). FIRE or the
 * left soft key acts and closes, key 7 shows the quest's places on the region map, the right soft
 * key closes.
 */
public final class MenuScreen extends Screen {
    private final MenuModel quest;
    private final boolean fromList;

    public MenuScreen(MenuModel quest) {
        this(quest, false);
    }

    public MenuScreen(MenuModel quest, boolean fromList) {
        this.quest = quest;
        this.fromList = fromList;
        layout.setFrame(10);
        layout.setPosition(GameConfig.centerX, GameConfig.centerY);
        setBounds(layout.getLeft(0) + 2, layout.getTop(0) + 2, layout.getWidth(0) - 4, layout.getHeight(0) - 4);
    }

    /** The label of the action, or null when there is none here. */
    private final String action() {
        switch (quest.state) {
        case 1:
            return "\u63a5\u53d7";
        case 2:
            return "\u653e\u5f03";
        case 3:
            return fromList ? null : "\u5b8c\u6210";
        default:
            return null;
        }
    }

    public final void update() {
        if (GameCanvas.isKeyTapped(0x2000)) {
            close();
        } else if (GameCanvas.isKeyTapped(0x10)) {
            new MapMarkerScreen(quest, this).openChild(this);
        } else if (GameCanvas.isKeyTapped(0x4000 | 0x1000) && action() != null) {
            int state = quest.state;
            close();
            if (state == 1) {
                quest.take();
            } else if (state == 2) {
                quest.abandon();
                quest.offer();
            } else {
                quest.finish();
            }
        }
    }

    /** Description, objectives with their progress, and the reward. */
    private final Font2 details() {
        StringBuffer text = new StringBuffer(quest.description == null ? "" : quest.description.toString());
        for (int i = 0; quest.objectives != null && i < quest.objectives.length; i++) {
            Objective goal = quest.objectives[i];
            Item item = goal.kind == 2 ? Inventory.findItemById(goal.targetId) : null;
            text.append('\n').append(item != null ? "\u6536\u96c6" + item.name : "\u51fb\u8d25\u654c\u4eba")
                    .append(' ').append(goal.count).append('/').append(goal.needed);
        }
        text.append("\n\u5956\u52b1\uff1a");
        if (quest.rewardGold > 0)
            text.append("\u91d1\u5e01").append(quest.rewardGold).append(' ');
        for (int i = 0; quest.rewardItems != null && i < quest.rewardItems.length; i++)
            if (quest.rewardItems[i] != null)
                text.append(quest.rewardItems[i].name).append(' ');
        return new Font2(text.toString());
    }

    public final void paint(Painter g) {
        layout.setFrame(10);
        layout.setPosition(GameConfig.centerX, GameConfig.centerY);
        WindowUtil.drawFrame(g);
        g.drawText(quest.text, layout.getAnchorX(0), layout.getAnchorY(0) - 3, 17, 0xFFFF00, 0);
        int bottom = y + height - Util.lineHeight;
        g.drawWrapped(details(), x, y, width, bottom - Util.lineHeight - y);
        g.drawText("7\u952e\u67e5\u770b\u5730\u56fe", x + width / 2, bottom - Util.lineHeight, 17, 0xFF0000, 0);
        String action = action();
        if (action != null)
            g.drawText(action, x, bottom, 0, 0xFFFF00, 0);
        else if (quest.state == 3)
            g.drawText("\u5df2\u5b8c\u6210", x, bottom, 0, 0x00FF00, 0);
        g.drawText("\u8fd4\u56de", x + width - Util.textWidth("\u8fd4\u56de"), bottom, 0, 0xFFFFFF, 0);
    }
}
