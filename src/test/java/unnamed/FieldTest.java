package unnamed;

import static org.junit.Assert.*;
import static unnamed.CoreTest.*;

import javax.microedition.lcdui.*;

import org.junit.*;

/**
 * The field as a new game opens it. Town (map 1): the avatar's feet start at (152, 208),
 * tile (9, 12); the chief (actor 4) stands at (136, 144); the exit down to map 2 spans x 160-207
 * of the bottom row. The avatar's box is (-7, -14, 14, 22); walls test its top 14 px.
 */
public class FieldTest {
    static void assertAt(int x, int y) {
        assertEquals("x", x, GameData.player.getX());
        assertEquals("y", y, GameData.player.getY());
    }

    /** The colour drawn where an actor's badge (fh frame 0: 16x10, centred 7 px above its box) goes. */
    static int badgePixel(BattleActor actor) {
        Image image = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
        GameCanvas.scene.render(new Painter(image));
        return SpriteTest.pixel(image, actor.getScreenX(), actor.getScreenY() - 7);
    }

    /** Left to x 144, then up into the chief, who stops the avatar at y 160. */
    static void walkToTheChief() {
        hold(-3, 2);
        hold(-1, 20);
        assertAt(144, 160);
    }

    @Before
    public void newField() {
        new CoreTest().newField();
    }

    @Test
    public void theTownLoadsWithItsNameAndTheAvatarWalksFourWays() {
        assertEquals(1, GameConfig.mapId);
        assertEquals("\u9752\u77f3\u6751", GameData.mapName);
        assertAt(152, 208);
        hold(-4, 3);
        assertAt(164, 208);
        hold(-2, 3);
        assertAt(164, 220);
        hold(-3, 5);
        assertAt(144, 220);
        hold(-1, 5);
        assertAt(144, 200);
    }

    @Test
    public void aWallStopsTheBoxNotItsEdge() {
        hold(-2, 50); // feet end on the top edge of the bottom wall (row 23, y 368)
        assertAt(152, 368);
        hold(-3, 40); // box left at 17, one pixel short of the left wall
        assertAt(24, 368);
    }

    @Test
    public void theChiefStopsTheAvatarIsHighlightedAndTalks() throws Exception {
        BattleActor chief = GameCanvas.scene.findActor(4);
        int badge = SpriteTest.pixel(GameConfig.loadImage("fh"), 8, 5);
        assertFalse(badgePixel(chief) == badge);
        walkToTheChief();
        assertEquals(badge, badgePixel(chief));

        TestGame.tap(-5);
        assertTrue(top() instanceof MenuScreen2);
        TestGame.tap(-5); // the first item: talk
        Object panel = top();
        assertTrue(panel instanceof TaskListPanel);
        Mission[] lines = (Mission[]) field(panel, "items");
        assertEquals("\u6751\u957f\uff1a" + GameConfig.getString(10), lines[0].font.toString());
        for (int i = 0; i < 10 && top() != null; i++) { // FIRE closes it once it has been read
            Thread.sleep(60); // the dialogue's page time
            TestGame.tap(-5);
        }
        assertNull(top());
    }

    @Test
    public void theNearerActorIsDrawnLaterAndEveryActorIsTestedAgainstTheViewOnce() throws Exception {
        TileMap map = new TileMap(GameData.viewport);
        BattleActor chief = GameCanvas.scene.findActor(4);
        map.addObject(GameData.player); // feet at y 208
        map.addObject(chief); // y 144, in view
        chief.onScreen = false;
        java.lang.reflect.Method sort = TileMap.class.getDeclaredMethod("sortObjects");
        sort.setAccessible(true);
        sort.invoke(map);
        assertSame(chief, ((Drawable[]) field(map, "objects"))[0]);
        assertTrue(chief.onScreen);
    }

    @Test
    public void theChiefsTravelItemTakesTheAvatarToMap2AtItsTile() throws Exception {
        walkToTheChief();
        TestGame.tap(-5);
        TestGame.tap(-2);
        TestGame.tap(-5); // the second item: travel to map 2, tile (11, 5)
        assertEquals(2, GameConfig.mapId);
        assertEquals("\u57ce\u5916\u8352\u91ce", GameData.mapName);
        assertNull(top());
        assertAt(11 * 16 + 8, 5 * 16 + 16);
        hold(-2, 2);
        assertAt(184, 104);
    }

    @Test
    public void theWarehouseGivesItsItemsToTheBag() throws Exception {
        EventList keeper = (EventList) GameCanvas.scene.findActor(6);
        ((MenuItem) keeper.getItems().elementAt(0)).run(null);
        assertTrue(top() instanceof Request);
        Item first = (Item) GameData.storage.get(0);
        int stored = GameData.storage.size, free = GameData.inventory.countEmpty();
        TestGame.tap(-5);
        assertEquals(stored - 1, GameData.storage.size);
        assertEquals(free - 1, GameData.inventory.countEmpty());
        assertSame(first, GameData.inventory.slots[56 - free].item);
        TestGame.tap(-7);
        assertNull(top());
    }

    @Test
    public void anExitLeadsToTheOtherMapTwoTilesInsideAndLeavesItsHint() throws Exception {
        hold(-4, 4);
        hold(-2, 45);
        assertEquals(2, GameConfig.mapId);
        assertEquals("\u57ce\u5916\u8352\u91ce", GameData.mapName);
        assertAt(168, 2 * 16 + 16);
        assertEquals(21, GameConfig.hintId);
        TestGame.tap(49);
        assertTrue(top() instanceof HintDialog);
    }

    @Test
    public void walkingOnMap2MeetsEnemies() {
        GameConfig.mapId = 2;
        GameData.player.setPosition(168, 144); // row 8, open from x 24 to 456
        GameCanvas.scene.open(new GameScreen(), true);
        TestGame.frames(GameConfig.getInt("waitTime") + 1); // standing still: only the steps gate now
        int frame = 0;
        for (; frame < 4000 && !(GameCanvas.scene.getCurrent() instanceof BattleScreen); frame++) {
            int key = frame / 110 % 2 == 0 ? -4 : -3;
            TestGame.canvas.keyPressed(key);
            TestGame.frame();
            TestGame.canvas.keyReleased(key);
        }
        assertTrue(GameCanvas.scene.getCurrent() instanceof BattleScreen);
        assertTrue("met before the first " + GameConfig.getInt("speed") + " steps", frame > GameConfig.getInt("speed"));
    }
}
