package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The player's side of a round: each living party unit in turn gets a command (攻击, 技能, 物品,
 * 逃跑) and a target, then the round runs (battle.state 2). Also draws the party's hp/mp panels.
 */
public final class BattleHud {
    private static final String[] COMMANDS = { "\u653b\u51fb", "\u6280\u80fd", "\u7269\u54c1", "\u9003\u8dd1" };
    /** Modes: 0 waiting for the round, 1 command list, 2 skill/item page, 3 choosing a target. */
    private byte mode;
    public final BattleScreen battle;
    /** The unit last targeted; never null during a battle. */
    public Hero current;
    /** The party unit giving its command, and its index in the camp. */
    private Hero hero;
    private int heroIndex;
    private int command;
    private final ItemPage page;
    private boolean itemPage;
    /** The chosen skill (null: the basic attack) and item slot (-1: none). */
    private Skill skill;
    private int itemIndex = -1;
    private Hero[] targets;
    private int targetIndex;
    private final Image nameImage = GameConfig.loadImage("name");
    private final Image levelImage = GameConfig.loadImage("lv");

    public BattleHud(BattleScreen battle) {
        this.battle = battle;
        page = new ItemPage(this, 2, 6);
    }

    /** 5 starts taking the party's commands for a round. */
    public final void setMode(byte mode) {
        this.mode = mode;
        if (mode != 5)
            return;
        Hero[] enemies = BattleScreen.battleField.getUnits((byte) 2);
        for (int i = enemies.length - 1; i >= 0; i--)
            if (BattleField.isAlive(enemies[i]) || current == null)
                current = enemies[i];
        heroIndex = -1;
        nextHero(1);
    }

    /** Steps to the next (dir 1) or previous (-1) party unit able to act; past the last, the round runs. */
    private final void nextHero(int dir) {
        Hero[] party = BattleScreen.battleField.getUnits((byte) 1);
        unselectAll();
        for (int i = heroIndex + dir; i >= 0 && i < party.length; i += dir) {
            if (BattleField.isAlive(party[i]) && !party[i].cannotAct()) {
                heroIndex = i;
                hero = party[i];
                command = 0;
                hero.setSelected(true);
                mode = 1;
                return;
            }
        }
        if (dir > 0) {
            hero = null;
            mode = 0;
            battle.state = 2;
        } else if (hero != null) {
            hero.setSelected(true);
        }
    }

    /** Clears the marker from every unit. */
    private static final void unselectAll() {
        Hero[] all = BattleScreen.battleField.units;
        for (int i = 0; i < all.length; i++)
            all[i].setSelected(false);
    }

    private final boolean enabled(int index) {
        return index < 2 || (battle.fightFlags & (index == 2 ? 4 : 2)) != 0;
    }

    public final void refresh() {
        switch (mode) {
        case 1:
            if (GameCanvas.isKeyTapped(1280)) {
                do command = (command + 3) % 4; while (!enabled(command));
            } else if (GameCanvas.isKeyTapped(2560)) {
                do command = (command + 1) % 4; while (!enabled(command));
            } else if (GameCanvas.isKeyTapped(20480)) {
                choose();
            } else if (GameCanvas.isKeyTapped(8192)) {
                nextHero(-1);
            }
            break;
        case 2:
            if (GameCanvas.isKeyTapped(8192))
                mode = 1;
            else
                page.update();
            break;
        case 3:
            if (GameCanvas.isKeyTapped(1280)) {
                pointAt(targetIndex + targets.length - 1);
            } else if (GameCanvas.isKeyTapped(2560)) {
                pointAt(targetIndex + 1);
            } else if (GameCanvas.isKeyTapped(20480)) {
                if (targets[targetIndex].camp != hero.camp)
                    current = targets[targetIndex];
                commit(targets[targetIndex].heroNo);
            } else if (GameCanvas.isKeyTapped(8192)) {
                unselectAll();
                hero.setSelected(true);
                mode = (byte) (skill == null ? 1 : 2);
            }
            break;
        }
    }

    private final void choose() {
        skill = null;
        itemIndex = -1;
        switch (command) {
        case 0:
            chooseTarget(0);
            break;
        case 1:
        case 2:
            itemPage = command == 2;
            ObjectList list = itemPage ? hero.items : hero.skills;
            if (list.size == 0) {
                GameData.showMessage(battle, itemPage ? "\u6ca1\u6709\u53ef\u7528\u7684\u7269\u54c1" : "\u6ca1\u6709\u53ef\u7528\u7684\u6280\u80fd");
                break;
            }
            page.setItems(list);
            page.scrollTo(0);
            mode = 2;
            break;
        case 3:
            escape();
            break;
        }
    }

    /** Called by the page once the player picks a usable skill or item. */
    public final void useItem(BaseItem item, int index) {
        if (itemPage) {
            itemIndex = index;
            skill = ((Item) item).linkedSkill;
        } else {
            skill = (Skill) item;
        }
        chooseTarget(skill.type == -1 ? 4 : skill.targetType);
    }

    /** One enemy (0) or one ally (2) is chosen; other target types need no choice. */
    private final void chooseTarget(int targetType) {
        if (targetType == 0 || targetType == 2)
            targets = BattleScreen.battleField.findTargets((short) targetType, hero);
        else
            targets = null;
        if (targets == null) {
            commit(hero.heroNo);
            return;
        }
        mode = 3;
        int index = 0;
        for (int i = 0; i < targets.length; i++)
            if (targets[i] == current)
                index = i;
        pointAt(index);
    }

    private final void pointAt(int index) {
        targetIndex = index % targets.length;
        unselectAll();
        targets[targetIndex].setSelected(true);
    }

    private final void commit(int targetNo) {
        hero.setSkill(targetNo, skill);
        hero.itemIndex = itemIndex;
        nextHero(1);
    }

    /** Half the time the party leaves the way a flag-8 battle does; otherwise its round is lost. */
    private final void escape() {
        if (Util.chance(50)) {
            battle.fightFlags |= 8;
            battle.onMessage((byte) 6, 0);
            return;
        }
        Hero[] party = BattleScreen.battleField.getUnits((byte) 1);
        for (int i = 0; i < party.length; i++)
            party[i].setSkill(-1, null);
        heroIndex = party.length;
        nextHero(1);
        GameData.showMessage(battle, "\u9003\u8dd1\u5931\u8d25\uff01");
    }

    public final void draw(Painter g) {
        Hero[] party = BattleScreen.battleField.getUnits((byte) 1);
        int w = (GameConfig.screenWidth - 4) / Math.max(1, party.length);
        for (int i = 0; i < party.length; i++)
            drawPanel(g, party[i], 4 + i * w, 276, w - 8, 40);
        switch (mode) {
        case 1:
            int lh = Util.lineHeight;
            int top = 268 - COMMANDS.length * lh;
            WindowUtil.drawFrame(g, 90, top, 60, COMMANDS.length * lh);
            for (int i = 0; i < COMMANDS.length; i++) {
                if (i == command) {
                    g.setColor(0x3050A0);
                    g.fillRect(90, top + i * lh, 60, lh);
                }
                g.drawText(COMMANDS[i], 120, top + i * lh, 17, enabled(i) ? 0xFFFFFF : 0x808080);
            }
            break;
        case 2:
            page.paint(g);
            break;
        case 3:
            drawPanel(g, targets[targetIndex], 70, 6, 100, 40);
            break;
        }
    }

    /** Name, level, then the hp bar and, for units with mp, the mp bar. */
    private final void drawPanel(Painter g, Hero unit, int x, int y, int w, int h) {
        Character ch = unit.character;
        WindowUtil.drawFrame(g, x, y, w, h);
        if (unit == hero) {
            g.setColor(0xFFFF00);
            g.drawRect(x - 1, y - 1, w + 1, h + 1);
        }
        g.drawFrame(nameImage, x + 1, y + 1, 38, 13, 0, ch.nameFrame - 1, 0);
        g.drawImage(levelImage, x + 42, y + 3, 0);
        WindowUtil.drawTiledRow(g, BaseItem.digitImage, ch.level, 11, x + 44 + levelImage.getWidth(), y + 3, 0);
        drawBar(g, x + 1, y + 17, w - 2, ch.hp, ch.getMaxHp(), 0xE03030);
        if (ch.type >= 0)
            drawBar(g, x + 1, y + 29, w - 2, ch.mp, ch.getMaxMpLimit(), 0x3070F0);
    }

    private static final void drawBar(Painter g, int x, int y, int w, int value, int max, int color) {
        g.setColor(0x202020);
        g.fillRect(x, y, w, 9);
        g.setColor(color);
        g.fillRect(x, y, Util.clamp(w, max, value), 9);
        WindowUtil.drawTiledRowCentered(g, BaseItem.digitImage, value, 10, max, x + w / 2, y, 11, 17);
    }
}
