/*
 * Shows one party member's equipment (nine slots around the hero sprite, six stat rows chosen by
 * weapon type, level and an exp bar) and lets the player swap gear from the shared bag. onEnter
 * loads the active party and reloadHero caches the current hero's slot array and sprite, which
 * update and paint then index by selectedSlot. The confirm key fills the ItemGrid inside the popup
 * with matching bag entries and activates it; while it is active, update only drives the popup.
 * start performs the swap for the grid's selected entry and closes the popup, while stop closes it
 * unchanged. paint indexes slots 0 to 8, so each hero's equipSlots needs at least nine entries.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class EquipScreen extends Widget implements Lifecycle {
    private Character[] heroes;
    private InventorySlot[] slots;
    private FrameAnimation heroSprite;
    private Screen parent;
    private ItemGrid inventory;
    private ScrollBarWidget popup;
    private int heroIndex = 0;
    private final Image arrowImage;
    private final Image barImage;
    private final Image negativeNumbersImage;
    private int selectedSlot = 0;
    /**
     * Horizontal spread of the hero-switch arrows; paint steps it by one each frame between 0 and
     * 3.
     */
    private int arrowOffset;
    private boolean arrowMovingOut = true;
    private final Image nameImage = GameConfig.loadImage("name");
    private static final Image positiveNumbersImage = GameConfig.loadImage("shuzi3");
    private final Image levelImage = GameConfig.loadImage("lv");
    // {label id, stat id} for the six stat rows, indexed by hero.weaponType - 1
    private static final byte[][][] statTable = {{{35, 12}, {28, 8}, {29, 1}, {30, 2}, {32, 14}, {33, 16}}, {{27, 9},
            {28, 8}, {29, 1}, {31, 10}, {34, 11}, {33, 16}}};

    public EquipScreen(Screen parent) {
        this.parent = parent;
        // The 3-by-7 grid starts with no entries; update fills it with candidates only when the
        // popup opens.
        inventory = new ItemGrid(parent, 3, 7, new InventorySlot[0]);
        inventory.host = this;
        popup = new ScrollBarWidget(inventory);
        popup.setActive(false);
        arrowImage = Util.loadImage(Util.resource((byte) 1, "s4", (byte) 0));
        barImage = GameConfig.loadImage("btiao");
        negativeNumbersImage = Util.loadImage(Util.resource((byte) 1, "shuzi4", (byte) 0));
    }

    /**
     * Each hero switch starts the cursor at slot 0, so selectedSlot never carries over from the
     * previous hero's slot array.
     */
    private final void reloadHero() {
        selectedSlot = 0;
        slots = heroes[heroIndex].equipSlots;
        heroSprite = GameData.spritePool.getSprite(heroes[heroIndex].spriteId);
    }

    public final void onEnter(boolean entering) {
        super.onEnter(entering);
        heroes = GameData.party.getActiveCharacters();
        reloadHero();
    }

    public final void update() {
        // While the popup is active, this screen only updates the popup and handles no keys.
        if (popup.active) {
            popup.update();
            return;
        } else if (GameCanvas.isKeyTapped(8192)) {
            heroIndex = 0;
            // Leaving resets heroIndex so the next visit starts at the first hero; onEnter itself
            // does not reset it.
            parent.onEnter(false);
        } else if (GameCanvas.isKeyTapped(512)) {
            // Keys 512 and 256 step the selection through the slots in opposite directions,
            // wrapping at both ends via Util.wrapIndex.
            selectedSlot = Util.wrapIndex(selectedSlot, slots.length, 1);
        } else if (GameCanvas.isKeyTapped(256)) {
            selectedSlot = Util.wrapIndex(selectedSlot, slots.length, 0);
        } else if (GameCanvas.isKeyTapped(20480)) {
            InventorySlot slot;
            // A slot with group 0 refuses any equipping, and the popup is not opened.
            if ((slot = slots[selectedSlot]).group == 0) {
                GameData.showMessage(this, "禁止使用装备！");
                return;
            }
            InventorySlot[] candidates;
            // Candidates are bag entries for the slot's group, queried with whether the slot
            // already holds an item; an empty result shows a message and leaves the popup closed.
            if ((candidates = GameData.inventory.findSlotsWithFlag(slot.group, slot.item != null)).length == 0) {
                GameData.showMessage(this, "没有找到对应的物品！");
                return;
            }
            popup.setActive(true);
            inventory.setMode(0);
            inventory.setItems(candidates, 3, 7);
            inventory.setOwner(parent.owner);
        } else if (GameCanvas.isKeyTapped(16)) {
            if (slots[selectedSlot].item != null) {
                new ItemInfoScreen(slots[selectedSlot].item).openChild(parent);
            }
        } else if (GameCanvas.isPointerIn(0, 0, GameConfig.screenWidth, GameConfig.screenHeight) && slots[selectedSlot].item != null) {
            new ItemInfoScreen(slots[selectedSlot].item).openChild(parent);
        }

        if (GameCanvas.isKeyTapped(1024)) {
            heroIndex = Util.wrapIndex(heroIndex, heroes.length, 1);
            // With a single hero nothing is reloaded, so the current sprite and selection stay as
            // they are.
            if (heroes.length > 1) {
                reloadHero();
                return;
            }
        } else if (GameCanvas.isKeyTapped(2048)) {
            heroIndex = (Util.wrapIndex(heroIndex, heroes.length, 0));
            if (heroes.length > 1) {
                reloadHero();
            }
        }
    }

    public final void paint(Painter painter) {
        Character hero = heroes[heroIndex];

        layout.setFrame(10);
        layout.setPosition(GameConfig.centerX, GameConfig.centerY);
        painter.drawFrame(nameImage, layout.getAnchorX(0), layout.getAnchorY(0), 38, 13, 0, hero.nameFrame - 1, 24);
        painter.drawImage(levelImage, layout.getAnchorX(0), layout.getAnchorY(0) + 12, 36);
        WindowUtil.drawTiledRow(painter, BaseItem.digitImage, hero.level, 11, layout.getAnchorX(0) + levelImage.getWidth(), layout.getAnchorY(0) + 12, 36);
        WindowUtil.drawFrame(painter, layout.getLeft(1), layout.getTop(1), layout.getWidth(1),
                layout.getHeight(1) - 5);

        inventory.drawAt(layout.getLeft(1), layout.getTop(1), layout.getWidth(1),
                layout.getHeight(1) - 5);

        if (active && !inventory.hidden) {
            slots[selectedSlot].drawLabel(painter, layout.getLeft(1), layout.getTop(1) - 5,
                    layout.getWidth(1));
        }

        int nameX = layout.getLeft(1);
        int nameY = layout.getTop(1) - 16;

        int gridX = layout.getLeft(2);
        int gridY = layout.getTop(2);
        int gridW = layout.getWidth(2);
        int gridH = layout.getHeight(2);

        painter.setColor(0x0);
        painter.fillRect(gridX, gridY, gridW, gridH);
        if (heroes.length > 1) {
            painter.drawFrame(arrowImage, gridX + gridW / 2 - 1 - arrowOffset, gridY + 3, 13, 11, 0, 0, 40);
            painter.drawFrame(arrowImage, gridX + gridW / 2 + 1 + arrowOffset, gridY + 3, 13, 11, 0, 1, 36);

            // The offset climbs 0, 1, 2, 3 and then falls back to 0, so the arrows pulse outward
            // and in; it only moves while the arrows are drawn.
            if (arrowMovingOut) {

                arrowOffset++;
            } else {
                arrowOffset--;
            }
            if (arrowOffset == 0) {
                arrowMovingOut = true;
            }
            if (arrowOffset == 3) {
                arrowMovingOut = false;
            }
        }

        heroSprite.setPosition(gridX + gridW / 2, gridY + gridH / 2 + 15);
        heroSprite.draw(painter);

        // Slots 0 to 5 sit in two columns on the left and right edges of the black box, even
        // indices on the left, in three rows spaced notchWidth + 2 apart, each centred on its
        // corner by the half-notch shift.
        for (int i = 0; i < 6; i++) {
            int slotX = gridX + ((i % 2 == 0) ? 0 : gridW) - InventorySlot.notchWidth / 2;
            int slotY = gridY - InventorySlot.notchWidth / 2 + (i / 2) * (InventorySlot.notchWidth + 2);

            slots[i].drawSlot(painter, slotX, slotY);
        }

        // Slots 6 to 8 run along the bottom edge, spaced notchWidth + 7 apart.
        for (int i = 0; i < 3; i++) {

            int slotX = gridX - InventorySlot.notchWidth / 2 + i * (InventorySlot.notchWidth + 7);
            int slotY = gridY + gridH - InventorySlot.notchWidth / 2;

            slots[6 + i].drawSlot(painter, slotX, slotY);
        }

        if (active && !inventory.hidden) {
            // The cursor uses the same positions as the slots without the half-notch shift; e.g.
            // slot 3 is odd, so it goes to the right edge at row 3 / 2 = 1.
            if (selectedSlot < 6) {
                int cursorX = gridX + ((selectedSlot % 2 == 0) ? 0 : gridW);
                int cursorY = gridY + (selectedSlot / 2) * (InventorySlot.notchWidth + 2);

                Cursor.cursor.setPosition(cursorX, cursorY);
                Cursor.cursor.draw(painter);
            } else {
                int step = InventorySlot.notchWidth + 7;

                int cursorX = gridX + (selectedSlot - 6) * step;
                int cursorY = gridY + gridH;

                Cursor.cursor.setPosition(cursorX, cursorY);
                Cursor.cursor.draw(painter);
            }
        }

        for (int i = 0; i < 6; i++) {
            // getCurrentHeight here reads the frame set before this row's setFrame: frame 10 for
            // row 0, then the previous row's label frame.
            int statY = gridY - 10 + i * (layout.getCurrentHeight() + 3);
            // statTable has two entries, so weaponType must be 1 or 2.
            int dataTypeIndex = hero.weaponType - 1;
            layout.setFrame(statTable[dataTypeIndex][i][0]);
            layout.setPosition(gridX + gridW + 20, statY);
            layout.draw(painter);
            int attributeValue = hero.getStatById(statTable[dataTypeIndex][i][1]);

            // Negative stat values are drawn with the second digit image loaded in the
            // constructor.
            WindowUtil.drawTiled(painter, attributeValue >= 0 ? positiveNumbersImage : negativeNumbersImage,
                    attributeValue, gridX + gridW + 50, statY + layout.getCurrentHeight(), 36);
        }

        layout.setFrame(36);
        layout.setPosition(nameX, nameY);
        layout.draw(painter);

        int expBarY = nameY + (layout.getCurrentHeight() - barImage.getHeight()) / 2 - 1;
        int expBarX = nameX + layout.getCurrentWidth() + 2;

        int nextLevelExp = hero.getExpToNext();
        int currentExp = hero.exp;

        WindowUtil.drawBar(painter, barImage, 130, currentExp, nextLevelExp, expBarX, expBarY);

        if (popup.active) {
            popup.paint(painter);
        }
    }

    public final void start() {
        InventorySlot slot;
        // For an entry of type 3, the hero's slot is exchanged with the entry before its item is
        // added to the bag; any other entry must pass canEquip for the current hero, and a refusal
        // returns with the popup still open.
        if ((slot = inventory.getSelected()).type == 3) {
            // The unequipped item goes to the bag, so a full bag refuses (it would be lost).
            if (GameData.inventory.countEmpty() == 0) {
                GameData.showMessage(this, "背包已满!");
                return;
            }
            slots[selectedSlot].exchange(slot);
            GameData.inventory.addItem(slot.item);
        } else {
            if (!slot.item.canEquip(this, heroes[heroIndex])) {
                return;
            }
            slot.exchange(slots[selectedSlot]);
        }
        // Only a completed swap closes the popup and cancels the parent owner's drag.
        popup.setActive(false);
        parent.owner.cancelDrag();
    }

    public final void stop() {
        popup.setActive(false);
    }
}
