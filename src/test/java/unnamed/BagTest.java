/*
 * Drives the bag tab and a shop through MenuTest's key helpers, then checks the slots and the gold
 * after each step. Each test starts from fresh(), so the stacks in slots 0 and 1 are known. bag()
 * returns the game's live slot array, so assigning to it changes the real inventory the keys then
 * act on.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.MenuTest.*;

import org.junit.Test;

/** The bag tab (drag and drop) and a shop. At a new game the bag holds 5 of item 1, then 3 of item 2. */
public class BagTest {
    private static final InventorySlot[] bag() {
        return GameData.inventory.slots;
    }

    /**
     * Copies the catalogue record so that changing the count and kind here leaves the shared item
     * untouched; the casts match the game's byte fields.
     */
    private static Item stack(int id, int count, int kind) {
        Item item = Inventory.findItemById(id).copy();
        item.stackCount = (byte) count;
        item.kind = (byte) kind;
        return item;
    }

    @Test
    public void dragMovesAnItemAndMergesStacksUpToTheirMax() {
        fresh();
        Item potion = bag()[0].item;
        bar(1);
        keys(FIRE, RIGHT, RIGHT, FIRE);
        assertNull(bag()[0].item);
        assertSame(potion, bag()[2].item);
        // Slot 3 gets 8 of item 1. Dropping it onto slot 2's 5 fills that stack to 10 and leaves 3
        // behind, so 10 is the most a stack holds here.
        bag()[3].item = stack(1, 8, 0);
        keys(RIGHT, FIRE, LEFT, FIRE);
        assertEquals(10, bag()[2].item.stackCount);
        assertEquals(3, bag()[3].item.stackCount);
        // Picking a stack up and dropping it on its own slot changes nothing.
        keys(RIGHT, FIRE, FIRE);
        assertEquals("put back where it was", 3, bag()[3].item.stackCount);
        keys(FIRE, RSOFT, 55);
        assertSame(bag()[3].item, ((ItemInfoScreen) top()).item);
        keys(RSOFT, RSOFT);
        assertNull(top());
        assertEquals(3, bag()[3].item.stackCount);
        Item rest = bag()[3].item;
        bag()[0].exchange(bag()[3]); // an empty slot takes a stack
        assertSame(rest, bag()[0].item);
        assertNull(bag()[3].item);
    }

    @Test
    public void kindTwoItemsSwapInsteadOfStacking() {
        fresh();
        // Both stacks are item 1 with kind 2. Dragging slot 0 onto slot 1 swaps the 2 and the 3
        // instead of merging them.
        bag()[0].item = stack(1, 2, 2);
        bag()[1].item = stack(1, 3, 2);
        bar(1);
        keys(FIRE, RIGHT, FIRE);
        assertEquals(3, bag()[0].item.stackCount);
        assertEquals(2, bag()[1].item.stackCount);
    }

    private static void shop() {
        talk(5, ((EventList) GameCanvas.scene.findActor(5)).getItems().elementAt(0)); // 购买药品
        assertTrue(top() instanceof Request);
    }

    @Test
    public void buyingAStackCostsQuantityTimesPriceWithinTheGold() {
        fresh();
        int price = Inventory.findItemById(1).getPrice();
        int gold = GameConfig.gold;
        shop();
        // Two UPs raise the quantity from 1 to 3, and the 5 potions already held plus 3 make 8.
        keys(FIRE, UP, UP, FIRE);
        assertEquals(gold - 3 * price, GameConfig.gold);
        assertEquals(8, bag()[0].item.stackCount);
        assertFalse(Item.selling);
        // With gold for two and a half items, asking for more ends with 2 bought. That leaves half
        // a price of gold and a full stack of 10.
        GameConfig.gold = 2 * price + price / 2;
        keys(FIRE, UP, UP, UP, UP, FIRE);
        assertEquals(price / 2, GameConfig.gold);
        assertEquals(10, bag()[0].item.stackCount);
        keys(FIRE, RSOFT);
        assertTrue(top() instanceof Request);
        assertFalse(Item.selling);
    }

    @Test
    public void tooLittleGoldOrAFullBagRefusesTheSale() {
        fresh();
        shop();
        GameConfig.gold = 1;
        keys(FIRE);
        assertEquals("余额不足!", message());
        keys(FIRE);
        GameConfig.gold = 1000;
        // addItem(5) fills empty slots until it returns false, so the next purchase meets a full
        // bag.
        while (GameData.inventory.addItem(5))
            ;
        keys(FIRE);
        assertEquals("背包已满!", message());
        // A refused sale takes no gold.
        assertEquals(1000, GameConfig.gold);
    }
}
