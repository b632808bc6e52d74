package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

/** The field's menu bar and the system menu's settings, help and reputation; helpers for the UI tests. */
public class MenuTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RSOFT = -7, STAR = 42;

    /** A new game on the field, from the title or from a running game. */
    static GameScreen fresh() {
        TestGame.start();
        if (GameCanvas.scene.getCurrent() instanceof TitleScreen)
            return TestGame.newGame();
        GameCanvas.scene.close();
        TestGame.frame();
        TestGame.tap(FIRE);
        return (GameScreen) GameCanvas.scene.getCurrent();
    }

    /** The screen on top, or null. GameData has no accessor for it. */
    static Widget top() {
        try {
            Field f = GameData.class.getDeclaredField("screens");
            f.setAccessible(true);
            Vector screens = (Vector) f.get(GameCanvas.scene);
            return screens.isEmpty() ? null : (Widget) screens.lastElement();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void keys(int... codes) {
        for (int code : codes)
            TestGame.tap(code);
    }

    /** The text of the dialog on top, or null when the top is no dialog. */
    static String message() {
        return top() instanceof ItemInfoScreen ? ((ItemInfoScreen) top()).text : null;
    }

    /** The menu bar's entry 0 装备, 1 背包 or 2 系统. */
    static MenuDialog bar(int entry) {
        TestGame.tap(RSOFT);
        TestGame.frames(6);
        for (int i = 0; i < entry; i++)
            TestGame.tap(RIGHT);
        TestGame.tap(FIRE);
        return (MenuDialog) top();
    }

    /** Talks to an NPC and picks one of its menu items. */
    static void talk(int actorId, Object item) {
        EventList npc = (EventList) GameCanvas.scene.findActor(actorId);
        new MenuScreen2(npc).openChild(GameCanvas.scene.getCurrent());
        for (int i = npc.getItems().indexOf(item); i > 0; i--)
            TestGame.tap(DOWN);
        TestGame.tap(FIRE);
    }

    /** Reads through the dialogue panels on top. */
    static void dismiss() throws InterruptedException {
        for (int i = 0; i < 20 && top() instanceof TaskListPanel; i++) {
            Thread.sleep(60);
            TestGame.tap(FIRE);
        }
    }

    @Test
    public void theBarOpensEachTabAndItsBackKeyReturnsToTheField() {
        GameScreen field = fresh();
        for (int entry = 0; entry < 3; entry++) {
            assertEquals(entry + 1, bar(entry).tab);
            TestGame.tap(RSOFT);
            assertNull(top());
        }
        TestGame.tap(STAR);
        assertEquals(3, ((MenuDialog) top()).tab);
        keys(UP, FIRE, RSOFT);
        assertTrue("取消 keeps the game", top() instanceof MenuDialog);
        assertSame(field, GameCanvas.scene.getCurrent());
    }

    @Test
    public void settingsToggleTheSoundAndSetTheDifficulty() {
        fresh();
        boolean sound = GameCanvas.soundEnabled;
        keys(STAR, DOWN, DOWN, DOWN, DOWN, FIRE, FIRE);
        assertEquals(!sound, GameCanvas.soundEnabled);
        keys(FIRE);
        assertEquals(sound, GameCanvas.soundEnabled);
        keys(DOWN, FIRE);
        assertEquals(0, GameData.difficulty);
        keys(FIRE, UP, FIRE);
        assertEquals(2, GameData.difficulty);
        keys(UP, FIRE);
        assertTrue(top() instanceof HelpScreen);
        keys(RSOFT, UP, UP, UP, FIRE);
        assertTrue(top() instanceof ReputationScreen);
        keys(RSOFT, RSOFT);
        assertNull(top());
        GameData.difficulty = 1;
    }
}
