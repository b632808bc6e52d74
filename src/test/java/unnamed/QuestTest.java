/*
 * Takes, completes, hands in and abandons the hunter's quests through the talk menu and
 * QuestLog.reportKills, reading each quest's state after every step. The asserts pin the states
 * this code sees: 1 while offered, 2 once taken, 3 when the kill goal is met, 4 after hand-in, and
 * back to 1 after abandoning. The second test opens the quest list and map marker screen by key
 * codes and checks that a done quest is not handed in from there.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.MenuTest.*;

import org.junit.Test;

/** Quest 1 (kill 3 of monster 11) and quest 2, both from the hunter, actor 7. */
public class QuestTest {
    private static final int HUNTER = 7;

    /**
     * The quest object itself is the hunter's menu item, so list membership tells whether it is
     * still offered.
     */
    private static boolean offered(MenuModel quest) {
        return ((EventList) GameCanvas.scene.findActor(HUNTER)).getItems().contains(quest);
    }

    /**
     * One helper serves take, hand-in and abandon: the quest's current state decides what the
     * confirming FIRE does; dismiss then reads through any dialogue.
     */
    private static void take(MenuModel quest) throws InterruptedException {
        talk(HUNTER, quest);
        assertTrue(top() instanceof MenuScreen);
        keys(FIRE);
        dismiss();
    }

    @Test
    public void aQuestIsTakenDoneHandedInAndTheNextOneAbandoned() throws InterruptedException {
        fresh();
        MenuModel quest = GameData.questLog.getQuest(1), next = GameData.questLog.getQuest(2);
        assertEquals(1, quest.state);
        take(quest);
        assertEquals(2, quest.state);
        assertTrue(GameData.questLog.getTasks().contains(quest));
        // With a goal of 3 kills of monster 11, two kills leave state 2 and the third moves it to
        // 3.
        GameData.questLog.reportKills(new int[] { 11, 11 });
        assertEquals(2, quest.state);
        GameData.questLog.reportKills(new int[] { 11 });
        assertEquals(3, quest.state);
        GameData.questLog.reportKills(new int[] { 11, 11 });
        assertEquals("a done quest counts no more", 3, quest.objectives[0].count);

        // Gold and slot 0's stack count are captured before hand-in so the reward can be checked
        // as a difference.
        int gold = GameConfig.gold, potions = GameData.inventory.slots[0].item.stackCount;
        take(quest);
        assertEquals(4, quest.state);
        assertEquals(gold + quest.rewardGold, GameConfig.gold);
        assertEquals(potions + 1, GameData.inventory.slots[0].item.stackCount);
        assertFalse(GameData.questLog.getTasks().contains(quest));
        assertFalse(offered(quest));
        assertEquals(1, next.state);

        take(next);
        assertEquals(2, next.state);
        take(next); // 放弃
        assertEquals(1, next.state);
        assertTrue(offered(next));
        assertFalse(GameData.questLog.getTasks().contains(next));
        GameData.questLog.reportKills(new int[] { 12, 12 });
        assertEquals("an offered quest counts nothing", 0, next.objectives[0].count);
    }

    @Test
    public void theQuestListShowsADoneQuestWithoutHandingItInAndOpensItsMap() throws InterruptedException {
        fresh();
        // Key code 55 opens the map marker screen and 51 the quest list, as the asserts after each
        // show.
        keys(55);
        assertTrue(top() instanceof MapMarkerScreen);
        keys(RSOFT);
        MenuModel quest = GameData.questLog.getQuest(1);
        take(quest);
        // Four kills reported in one call must stop the count at the goal of 3.
        GameData.questLog.reportKills(new int[] { 11, 11, 11, 11 });
        assertEquals("one battle counts up to the goal", 3, quest.objectives[0].count);
        keys(51);
        assertTrue(top() instanceof TaskDialog);
        keys(FIRE, FIRE);
        assertTrue(top() instanceof MenuScreen);
        assertEquals("handed in only at its NPC", 3, quest.state);
        keys(55);
        assertTrue(top() instanceof MapMarkerScreen);
        keys(RSOFT, RSOFT);
        assertTrue(top() instanceof TaskDialog);
        keys(RSOFT);
        assertNull(top());
    }
}
