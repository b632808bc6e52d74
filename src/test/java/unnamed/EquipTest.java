/*
 * Drives the equipment tab through the key helpers from MenuTest and checks what equipping does to
 * the first hero's stats and to the bag. The same file also checks three other behaviours: where a
 * new member lands in the party slots, a template's level-up growth, and refusal of an item above
 * the hero's level. Each test calls fresh() first, so no state carries between tests; bar(0) opens
 * the equipment tab and two FIRE taps act on its first entry.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.MenuTest.*;

import org.junit.Test;

/** The equipment tab: the weapon slot of the first hero (selected when the tab opens). */
public class EquipTest {
    /**
     * Stat id passed to getStatById; the tests read it before and after equipping to measure the
     * item's bonus.
     */
    private static final int ACT = 12;

    /**
     * Scans every bag slot and skips empty ones (null item); returns true on the first slot
     * holding the id, false when none does.
     */
    private static boolean inBag(int itemId) {
        InventorySlot[] bag = GameData.inventory.slots;
        for (int i = 0; i < bag.length; i++)
            if (bag[i].item != null && bag[i].item.id == itemId)
                return true;
        return false;
    }

    @Test
    public void equippingAddsTheItemsBonusAndUnequippingRestoresTheStats() {
        fresh();
        Character hero = GameData.party.getActiveCharacters()[0];
        GameData.inventory.addItem(3);
        int act = hero.getStatById(ACT);
        // The expected bonus comes from the item definition's first bonus entry, so the stat after
        // equipping should read act + bonus.
        int bonus = Item.attrValue(Inventory.findItemById(3).bonuses[0]);
        bar(0);
        keys(FIRE, FIRE);
        assertEquals(3, hero.equipSlots[0].item.id);
        assertEquals(act + bonus, hero.getStatById(ACT));
        assertFalse(inBag(3));
        keys(FIRE, FIRE); // 卸载 heads the list
        assertNull(hero.equipSlots[0].item);
        assertEquals(act, hero.getStatById(ACT));
        assertTrue(inBag(3));
        // tryStack is called directly on the emptied slot, bypassing the menu; after the second
        // call the stat must still hold the bonus once, not twice.
        hero.equipSlots[0].tryStack(Inventory.findItemById(3).copy());
        hero.equipSlots[0].tryStack(Inventory.findItemById(3).copy()); // the first one's bonus goes
        assertEquals(act + bonus, hero.getStatById(ACT));
    }

    @Test
    public void aNewMemberTakesTheFirstEmptyPartySlot() {
        fresh();
        BattleActor[] slots = GameData.party.getActiveSlots();
        BattleActor second = slots[1], newcomer = GameCanvas.scene.findActor(1);
        // Emptying slot 0 while slot 1 stays filled checks that add fills the gap rather than
        // appending after slot 1.
        GameData.party.unequip(slots[0]);
        GameData.party.add(newcomer);
        assertSame(newcomer, slots[0]);
        assertSame(second, slots[1]);
    }

    @Test
    public void aTemplateLevelsUpWithItsGrowth() {
        fresh();
        Character knight = GameData.actorPool.create(1);
        int hp = knight.getMaxHp(), act = knight.getStat("act");
        // Giving exactly getExpToNext must return one level gained, add 15 max hp and 3 act, and
        // refill hp to the new maximum.
        assertEquals(1, knight.gainExpWithLevelUp(knight.getExpToNext()));
        assertEquals(2, knight.level);
        assertEquals(hp + 15, knight.getMaxHp());
        assertEquals(act + 3, knight.getStat("act"));
        assertEquals(knight.getMaxHp(), knight.hp);
    }

    @Test
    public void anItemAboveTheHerosLevelIsRefused() {
        fresh();
        Character hero = GameData.party.getActiveCharacters()[0];
        GameData.inventory.addItem(10);
        int act = hero.getStatById(ACT);
        bar(0);
        keys(FIRE, FIRE);
        // message() reads the ItemInfoScreen text; the refused item must stay in the bag and the
        // stat must not change.
        assertEquals("等级不足", message());
        assertNull(hero.equipSlots[0].item);
        assertEquals(act, hero.getStatById(ACT));
        assertTrue(inBag(10));
    }

    @Test
    public void unequippingIntoAFullBagKeepsTheItem() {
        fresh();
        Character hero = GameData.party.getActiveCharacters()[0];
        GameData.inventory.addItem(3);
        bar(0);
        keys(FIRE, FIRE);
        // Adds item 5 until addItem reports failure, leaving no free slot; the loop body is empty
        // on purpose.
        while (GameData.inventory.addItem(5))
            ;
        // Unequipping with a full bag must leave item 3 in the weapon slot and show the full-bag
        // dialog.
        keys(FIRE, FIRE);
        assertEquals(3, hero.equipSlots[0].item.id);
        assertEquals("背包已满!", message());
    }
}
