/*
 * Checks how the settings file is read, how the scene manager's screen stack behaves as GameCanvas
 * frames drive it, what state a new game starts with, and the Util and FixedMath helpers. Probe
 * counts update calls and reload messages to show which screens run. field and top read private
 * state by reflection. Each test starts from the title and a new game through TestGame.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.*;

import org.junit.*;

/** Settings, the scene manager as GameCanvas's frames drive it, Util's rules. */
public class CoreTest {
    /** A screen that counts what the scene manager gives it. */
    static final class Probe extends Screen {
        /**
         * updates counts update calls; reloads counts only messages of type -1.
         */
        int updates, reloads;

        public void update() { updates++; }
        public void onMessage(byte type, int value) { reloads += type == -1 ? 1 : 0; }
    }

    /** A private field (of the class or a superclass), for what the player sees but code hides. */
    static Object field(Object owner, String name) throws Exception {
        // Walks from the owner's class up through its superclasses, so inherited private fields
        // are found too. The first match wins, subclass before superclass, and an unknown name
        // gives null.
        for (Class c = owner.getClass(); c != null; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f.get(owner);
                }
        return null;
    }

    /** The screen on top of the scene, null for none. */
    static Object top() throws Exception {
        Vector screens = (Vector) field(GameCanvas.scene, "screens");
        return screens.isEmpty() ? null : screens.lastElement();
    }

    static void hold(int key, int frames) {
        TestGame.canvas.keyPressed(key);
        TestGame.frames(frames);
        TestGame.canvas.keyReleased(key);
        // One more frame after the release lets the game see the key come up.
        TestGame.frame();
    }

    /** A new game's field, from the title. */
    @Before
    public void newField() {
        TestGame.start();
        // The title opens only if it is not already current, so TestGame.newGame starts from the
        // same screen every time.
        if (!(GameCanvas.scene.getCurrent() instanceof TitleScreen))
            GameCanvas.scene.open(new TitleScreen(), true);
        TestGame.newGame();
    }

    @Test
    public void theSettingsFileGivesIntsFlagsAndMultiLineText() {
        GameConfig.init();
        // Reads an int, two flags and the help text. Escaped line breaks in the text come out as
        // real newlines with no backslash left.
        assertEquals(80, GameConfig.getInt("tick"));
        assertTrue(GameConfig.isEnabled("stringMiaobian"));
        assertFalse(GameConfig.isEnabled("openDuck"));
        assertTrue(GameConfig.getText("help").startsWith("\u3010\u64cd\u4f5c\u3011\n\u65b9\u5411\u952e"));
        assertEquals(-1, GameConfig.getText("help").indexOf('\\'));
        assertEquals("\u4e91\u98de", GameConfig.getString(1));
    }

    @Test
    public void aScreenOverTheFieldTakesTheKeysUntilItCloses() throws Exception {
        BattleActor avatar = GameData.player;
        TestGame.tap(49); // key 1: the new game's hint
        assertTrue(top() instanceof HintDialog);
        int x = avatar.getX();
        // While the dialog is open, holding right moves nothing. Once it closes, the same 5 frames
        // move the avatar 20, that is 4 per frame.
        hold(-4, 5);
        assertEquals("the field walked under the dialog", x, avatar.getX());
        TestGame.tap(-7);
        assertNull(top());
        hold(-4, 5);
        assertEquals(x + 20, avatar.getX());
    }

    @Test
    public void onlyTheTopScreenRunsAndOpeningASceneKeepsOrDropsTheScreens() throws Exception {
        Widget field = GameCanvas.scene.getCurrent();
        Probe under = new Probe(), over = new Probe();
        // Both probes open over the field. over opened last and is on top, so only it updates.
        under.openChild(field);
        over.openChild(field);
        TestGame.frames(2);
        assertEquals(0, under.updates);
        assertEquals(2, over.updates);
        over.close();
        TestGame.frame();
        // Once over closes, under is on top and runs on the next frame.
        assertEquals(1, under.updates);

        over.openChild(field);
        // Opening a scene with false keeps the stack. The reload message reaches each screen only
        // on the following frames, once per screen.
        GameCanvas.scene.open(new GameScreen(), false);
        assertEquals(0, over.reloads);
        TestGame.frames(2);
        assertEquals(1, under.reloads);
        assertEquals(1, over.reloads);
        assertSame(over, top());

        // Opening a scene with true drops the stack: top is null, over stops updating, and the
        // field walks again, 8 in 2 frames.
        GameCanvas.scene.open(new GameScreen(), true);
        int updates = over.updates;
        assertNull(top());
        int x = GameData.player.getX();
        hold(-4, 2);
        assertEquals(updates, over.updates);
        assertEquals(x + 8, GameData.player.getX());
    }

    @Test
    public void aNewGameStartsFromTheSettingsEvenAfterPlaying() {
        // Zeroes the gold and hint, empties the bag, moves quest 1 on and adds exp, so newGame has
        // to reset all of it from the settings.
        GameConfig.gold = GameConfig.hintId = 0;
        GameData.inventory.clear();
        GameData.questLog.getQuest(1).state = 4;
        GameData.party.getActiveCharacters()[0].gainExpWithLevelUp(1000);
        GameData.newGame();
        // Gold, map and hint are compared as one string, so a failure shows all three.
        assertEquals(200 + "/1/20", GameConfig.gold + "/" + GameConfig.mapId + "/" + GameConfig.hintId);
        Item potions = GameData.inventory.slots[0].item, ether = GameData.inventory.slots[1].item;
        assertEquals("1x5 2x3", potions.id + "x" + potions.stackCount + " " + ether.id + "x" + ether.stackCount);
        assertEquals(3, GameData.storage.size);
        assertEquals(1, GameData.party.getActiveCharacters()[0].level);
        MenuModel quest = GameData.questLog.getQuest(1);
        assertEquals(1, quest.state);
        // Quest 1 is back at state 1 and its start actor offers it again.
        assertTrue(((EventList) GameCanvas.scene.findActor(quest.startId)).getItems().contains(quest));
    }

    @Test
    public void utilIndexWrapsAndOverlapExcludesTouchingEdges() {
        // From these cases: direction 0 steps back and direction 1 steps forward, with wrapping. 0
        // of 3 goes back to 2, 2 goes forward to 0, and a count of 0 gives 0.
        assertEquals(2, Util.wrapIndex(0, 3, 0));
        assertEquals(0, Util.wrapIndex(2, 3, 1));
        assertEquals(1, Util.wrapIndex(2, 3, 0));
        assertEquals(0, Util.wrapIndex(0, 0, 1));
        assertTrue(Util.rectsOverlap(0, 0, 10, 10, 9, 9, 5, 5));
        // Rectangles are x, y, w, h. One starting at x 10 only touches the first one's right edge,
        // 0 + 10, and that is not an overlap.
        assertFalse(Util.rectsOverlap(0, 0, 10, 10, 10, 0, 5, 5));
        assertFalse(Util.rectsOverlap(0, 0, 10, 10, 0, 10, 10, 10));
        DataBuffer region = new DataBuffer();
        // The region spans x 10 to 40 and y 20 to 25. A box at x 39 overlaps it, while boxes at x
        // 40 or y 25 only touch it.
        region.setBounds(10, 20, 30, 5);
        assertTrue(Util.regionOverlaps(region, 39, 24, 4, 4));
        assertFalse(Util.regionOverlaps(region, 40, 20, 4, 4));
        assertFalse(Util.regionOverlaps(region, 10, 25, 4, 4));
    }

    @Test
    public void atan2GivesTheAngleInEachHalfPlane() {
        // Angles are in FixedMath's fixed point, with one as 1 shifted left. Results within 40
        // pass for the diagonals; straight down must come out exactly -PI/2.
        int pi = FixedMath.PI, one = FixedMath.shiftLeft(1);
        assertEquals(3 * pi / 4, FixedMath.atan2(one, -one), 40);
        assertEquals(-3 * pi / 4, FixedMath.atan2(-one, -one), 40);
        assertEquals(-pi / 2, FixedMath.atan2(-one, 0));
    }
}
