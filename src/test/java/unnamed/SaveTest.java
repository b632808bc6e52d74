/*
 * Saves through the system menu, changes the avatar's position, gold and first bag slot, returns
 * to the title and loads the save back, checking that each change is undone. Before that, the same
 * test tries an empty slot. The second test checks that winning a battle writes into the slot last
 * used and that the slot list shows the new name.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.MenuTest.*;

import org.junit.Test;

public class SaveTest {
    @Test
    public void aSavedGameLoadsBackFromTheTitleAndAnEmptySlotDoesNothing() {
        fresh();
        // Moves to map 2 first, so the load can be told apart from a new game on map 1.
        talk(4, ((EventList) GameCanvas.scene.findActor(4)).getItems().elementAt(1)); // 前往荒野
        assertEquals(2, GameConfig.mapId);
        keys(STAR, DOWN, FIRE, DOWN, FIRE);
        assertEquals("已存档!", message());
        keys(FIRE, RSOFT, RSOFT);
        assertNull(top());
        int gold = GameConfig.gold, x = GameData.player.getX(), y = GameData.player.getY();
        Item potion = GameData.inventory.slots[0].item;

        // Holding RIGHT for three frames moves the avatar, so a restored position is observable
        // after loading.
        TestGame.canvas.keyPressed(RIGHT);
        TestGame.frames(3);
        TestGame.canvas.keyReleased(RIGHT);
        TestGame.frame();
        assertNotEquals(x, GameData.player.getX());
        GameConfig.gold = 1;
        GameData.inventory.slots[0].item = null;
        keys(STAR, UP, FIRE, FIRE);
        assertTrue(GameCanvas.scene.getCurrent() instanceof MainMenuScreen);

        // Picks slot 3, which is empty, so the title menu stays current; UP then FIRE loads the
        // saved slot instead.
        keys(DOWN, FIRE, DOWN, DOWN, FIRE);
        assertTrue("slot 3 is empty", top() instanceof SaveSlotScreen);
        assertTrue(GameCanvas.scene.getCurrent() instanceof MainMenuScreen);
        keys(UP, FIRE);
        assertTrue(GameCanvas.scene.getCurrent() instanceof GameScreen);
        assertEquals(2, GameConfig.mapId);
        assertEquals(gold, GameConfig.gold);
        assertEquals(x, GameData.player.getX());
        assertEquals(y, GameData.player.getY());
        Item loaded = GameData.inventory.slots[0].item;
        assertEquals(potion.id, loaded.id);
        assertEquals(potion.stackCount, loaded.stackCount);
    }

    @Test
    public void aWonBattleSavesIntoTheSlotInUseAndTheSlotListShowsIt() throws Exception {
        fresh();
        keys(STAR, DOWN, FIRE, DOWN, FIRE);
        assertEquals("已存档!", message());
        // buildSaveName is read right after saving and again after the win; the two must differ,
        // and loadNames()[1] must match the newer one.
        String saved = Util.buildSaveName();
        keys(FIRE, RSOFT, RSOFT);
        BattleTest.winOverAWolf();
        String won = Util.buildSaveName();
        assertNotEquals(saved, won);
        assertEquals(won, GameCanvas.scene.loadNames()[1]);

        keys(STAR, DOWN, DOWN, FIRE);
        // slotNames is private, so reflection reads what the slot list screen shows.
        java.lang.reflect.Field names = SaveSlotScreen.class.getDeclaredField("slotNames");
        names.setAccessible(true);
        assertEquals(won, ((String[]) names.get(top()))[1]);
    }
}
