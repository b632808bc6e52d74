/*
 * The constructor fills per-hero arrays of sprites, level-up badges and bar counters in party
 * order, which paint then reads by the same index. paint advances each counter by 2 per frame,
 * animating the exp bars, and draws the exit prompt only once exitReady is set. onMessage(-1)
 * stores the scene's current screen as parentScreen and hides it; update relies on that before it
 * closes, drops references, clears the sprite pool, saves through scene.saveSlot when enabled and
 * shows parentScreen again.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Reward screen: it grants gold and shared exp when built, shows one row per hero, and closes on a
 * key once onMessage(-1) has arrived.
 */
public final class RewardScreen extends Screen {
    private Character[] heroes;
    private FrameAnimation[] heroSprites;
    private FrameAnimation[] levelUpBadges;
    private FrameAnimation badgeTemplate;
    private boolean exitReady;

    private final Image nameImage = GameConfig.loadImage("name");
    private final Image levelImage = GameConfig.loadImage("lv");
    private final Image barImage = GameConfig.loadImage("btiao");
    /**
     * Counters stop growing below 0x7FFFFFFD, so adding 2 cannot pass Integer.MAX_VALUE.
     */
    private int[] animCounters;

    public RewardScreen(Widget parent) {
        // The parent is hidden and kept as parentScreen, which is then cleared and set again
        // only by onMessage.
        parent.setVisible(false);
        openChild(parent);
        badgeTemplate = new FrameAnimation(Util.resource((byte) 1, "ls", (byte) 1), Util.resource((byte) 1, "ls", (byte) 0));
        scene.open(new GameScreen(), false);
        parentScreen = null;
        setBounds(2, 2, GameConfig.screenWidth - 4, GameConfig.screenHeight - 4);
        heroes = GameData.party.getActiveCharacters();
        heroSprites = new FrameAnimation[heroes.length];
        levelUpBadges = new FrameAnimation[heroes.length];
        GameConfig.gold += GameData.rewardGold;
        // A negative faction index means no reputation reward; e.g. 2950 plus 100 is capped to
        // 3000.
        int faction = GameData.rewardReputation[0];
        if (faction >= 0)
            GameData.reputations[faction] = Math.min(3000, GameData.reputations[faction] + GameData.rewardReputation[1]);

        animCounters = new int[heroes.length];
        int barX = GameConfig.screenWidth - 100;

        for (int i = 0; i < heroes.length; i++) {
            heroSprites[i] = GameData.spritePool.getSprite(heroes[i].spriteId);
            byte levelBefore = heroes[i].level;
            // Taken before the exp is granted, so the bar animation starts from the hero's earlier
            // exp.
            animCounters[i] = Util.clamp(barX, heroes[i].getExpToNext(), heroes[i].exp);

            // Integer division drops the remainder: 100 exp over 3 heroes gives 33 each.
            heroes[i].gainExpWithLevelUp(GameData.rewardExp / heroes.length);

            // Only heroes whose level rose get a badge, a copy of the shared template with
            // repeatCount 0; the others keep null, which paint checks.
            if (heroes[i].level > levelBefore) {
                levelUpBadges[i] = new FrameAnimation(badgeTemplate);
                levelUpBadges[i].repeatCount = 0;
            }
        }
    }

    public final void onMessage(byte eventType, int param) {
        if (eventType == -1) {
            exitReady = true;
            parentScreen = scene.getCurrent();
            parentScreen.setVisible(false);
        }
    }

    public final void update() {
        if (exitReady && GameCanvas.isKeyTapped(16777215)) {
            close();
            heroSprites = null;
            heroes = null;
            badgeTemplate = null;
            levelUpBadges = null;

            // References are dropped before the pool is cleared and System.gc is requested, so
            // this screen no longer holds the sprites.
            GameData.spritePool.clear();
            if (scene.saveSlot.enabled) {
                // parentScreen is the screen stored by onMessage(-1); it is saved before being
                // made visible again.
                scene.saveSlot.save(parentScreen);
            }
            System.gc();
            parentScreen.setVisible(true);
            return;
        }
    }

    public final void paint(Painter painter) {
        WindowUtil.drawFrame(painter, this.x, this.y, this.width, this.height, false);

        layout.setFrame(10);
        int cellW = layout.getWidth(3);
        int cellH = layout.getHeight(3);

        // After the loop rowY is the last row's top, so the text goes below it: e.g. cellH 40 and
        // three heroes put the last row at 110 and the text at 170.
        int rowY = 10;
        for (int i = 0; i < heroes.length; i++) {
            rowY = 10 + i * (cellH + 10);
            Character hero = heroes[i];

            painter.fillRect(10, rowY, cellW, cellH);
            WindowUtil.drawFrame(painter, 10, rowY, cellW, cellH, false);
            // The clip is saved and restored so the sprite and badge are cut to the cell but later
            // drawing is not.
            int savedClipX = painter.getClipX();
            int savedClipY = painter.getClipY();
            int savedClipW = painter.getClipWidth();
            int savedClipH = painter.getClipHeight();

            painter.setClip(10, rowY, cellW, cellH);

            heroSprites[i].setPosition(10 + cellW / 2, rowY + cellH - 5);
            heroSprites[i].draw(painter);
            if (levelUpBadges[i] != null) {
                levelUpBadges[i].setPosition(10 + cellW / 2, rowY + cellH / 2);
                levelUpBadges[i].draw(painter);
            }

            painter.setClip(savedClipX, savedClipY, savedClipW, savedClipH);

            int nameX = 10 + cellW + 5;
            int barX = GameConfig.screenWidth - 100;

            painter.drawFrame(nameImage, nameX, rowY + 5, 38, 13, 0, hero.nameFrame - 1, 0);

            int textY = rowY + 17;
            int iconX = nameX + nameImage.getWidth();

            painter.drawImage(levelImage, iconX, textY, 36);
            WindowUtil.drawTiledRow(painter, BaseItem.digitImage, hero.level, 11, iconX + levelImage.getWidth(), textY, 36);

            layout.setFrame(36);
            layout.setPosition(nameX, rowY + 20);
            layout.draw(painter);
            WindowUtil.drawTiledRowCentered(painter, BaseItem.digitImage, hero.exp, 10, hero.getExpToNext(), nameX + 65, rowY + 20 + layout.getCurrentHeight() / 2, 11,
                    3);

            textY = rowY + 22 + layout.getCurrentHeight();

            WindowUtil.drawBarFramed(painter, barImage, barX, hero.exp, hero.getExpToNext(), nameX, textY, true, animCounters[i], false);

            if (animCounters[i] < 0x7FFFFFFD) {
                animCounters[i] = animCounters[i] + 2;
            }
        }

        int textY = rowY + (cellH + 20);

        if (GameData.rewardExp > 0) {
            painter.drawText("获得" + GameData.rewardExp + "经验", this.x + this.width / 2, textY, 17, 16776960, 1990798);
            // The gold line moves down only when the exp line was drawn.
            textY += Util.lineHeight;
        }

        if (GameData.rewardGold > 0) {
            painter.drawText("获得" + GameData.rewardGold + "金币", this.x + this.width / 2, textY, 17, 16776960, 1990798);
        }

        if (exitReady) {
            layout.setFrame(53);
            // Anchors the exit prompt to the bottom-right corner inside the screen bounds.
            layout.setPosition(this.x + this.width - layout.getCurrentWidth() - 1, this.y + this.height - layout.getCurrentHeight());
            layout.draw(painter);
        }
    }
}
