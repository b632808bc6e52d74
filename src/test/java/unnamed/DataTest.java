/*
 * Loads every packaged record through the game's own readers and checks that the ids each record
 * names exist: maps, skills, actor templates, items, boss scripts, quests and actors. setUp starts
 * one game for the whole class and keeps the map reader and the boss pack in statics that the
 * tests share. Each test walks every id of one pack and asserts that the record reads whole and
 * that its references resolve.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.CoreTest.field;

import java.io.*;
import java.util.*;
import java.util.regex.*;

import org.junit.*;

/** What tools/gendata.py writes is what the game's readers take, and its ids meet. */
public class DataTest {
    static ResourceReader maps;
    static final BossLookup bosses = new BossLookup();

    static boolean has(BossLookup pack, int id) {
        // A pack knows an id when getData returns non-null for it.
        return pack.getData(id) != null;
    }

    static void assertSprite(String name) {
        // A sprite needs both its data, resource kind 1, and its image, kind 0.
        assertNotNull(name, Util.loadData(Util.resource((byte) 1, name, (byte) 1)));
        assertNotNull(name, Util.loadImage(Util.resource((byte) 1, name, (byte) 0)));
    }

    static int count(String pack) throws Exception {
        // The first short of a pack's .dat file is its record count.
        return Util.openStream(Util.loadData("/res/script/" + pack + ".dat")).readShort();
    }

    @BeforeClass
    public static void setUp() {
        TestGame.start();
        GameData.newGame();
        maps = (ResourceReader) GameData.mapSource;
        bosses.load("/res/script/boss.dat");
    }

    @Test
    public void everyMapLoadsWithSpawnsEdgeExitsAndItsRegionPoint() throws Exception {
        for (int id : maps.ids) {
            Viewport view = new Viewport();
            TileMap map = TileMap.loadMap(id, view, maps);
            assertTrue(map.getName().length() > 0);
            // A map with null spawnGroups has no spawns to check.
            for (int i = 0; map.mapInfo.spawnGroups != null && i < map.mapInfo.spawnGroups.length; i++)
                assertTrue(has(GameData.actorPool, map.mapInfo.spawnGroups[i]));
            Vector exits = (Vector) field(map, "overlays");
            for (int i = 0; i < exits.size(); i++) {
                SendCommand exit = (SendCommand) exits.elementAt(i);
                DataBuffer b = exit.buffer;
                assertTrue(has(maps, exit.mapId) && (exit.hintId == 0 || GameConfig.getString(exit.hintId).length() > 0));
                // The gap between an exit and each map edge, indexed by exit.direction: 0 bottom,
                // 1 top, 2 left, 3 right. An exit with direction 2, for example, must have b.x
                // equal to 0.
                int[] edge = { b.y + b.h - view.mapHeight, b.y, b.x, b.x + b.w - view.mapWidth };
                assertEquals("map " + id + ": an exit off the edge it leaves by", 0, edge[exit.direction]);
            }
            boolean pointed = false;
            for (Tooltip p : GameData.mapData.getPoints(map.mapType)) {
                assertTrue(has(maps, p.mapId) && p.x < ScreenSize.mapWidth && p.y < ScreenSize.mapHeight);
                // The map must be named, by id and name, by one of the points for its region type.
                pointed |= p.mapId == id && p.text.equals(map.getName());
            }
            assertTrue("map " + id + " has no region point", pointed);
        }
    }

    @Test
    public void everySkillRecordReadsWholeWithItsEffectSprite() throws Exception {
        BossLookup pack = new BossLookup();
        pack.load("/res/script/skill.dat");
        for (int id : pack.ids) {
            DataInputStream in = pack.openStream(id);
            Skill skill = Skill.read(in);
            assertEquals(id, skill.id);
            // Nothing left over means Skill.read used exactly the record's bytes.
            assertEquals("skill " + id + " left bytes", 0, in.available());
            if (skill.power > 0)
                assertSprite("eff" + skill.power);
        }
    }

    @Test
    public void everyTemplateGivesACharacterWithSpritesSkillsAndDrops() {
        for (int id : GameData.actorPool.ids) {
            Character c = GameData.actorPool.create(id);
            assertTrue(c.getStat("hp") > 0);
            assertSprite("role" + c.spriteId);
            for (Skill skill : c.loadSkills())
                assertNotNull("template " + id + " skill", skill);
            for (int i = 0; c.dropTable != null && i < c.dropTable.length; i++) {
                short[] drop = c.dropTable[i];
                // Drop kind 0 must name a known item and kind 4 a known flag pair; other kinds are
                // not checked.
                assertTrue(drop[0] != 0 || Inventory.findItemById(drop[1]) != null);
                assertTrue(drop[0] != 4 || Inventory.findItemsByFlags(drop[1], drop[2]) != null);
            }
            // A template with no drop table must have 9 equipment slots.
            assertTrue(c.dropTable != null || c.equipSlots.length == 9);
        }
    }

    @Test
    public void everyItemReadsWholeWithItsSkillAndIcon() throws Exception {
        DataInputStream in = Util.openStream(Util.loadData("/res/script/item.dat"));
        // Icons are 16 pixels wide in one strip, so the image width divided by 16 gives the icon
        // count.
        int icons = Util.loadImage("/res/ui/items.png").getWidth() / 16;
        for (int n = in.readShort(); n > 0; n--) {
            Item item = new Item();
            item.load(in);
            assertNotNull(Inventory.findItemById(item.id));
            assertTrue(item.iconId < icons && item.description.length() > 0);
            // Type 1 items need a linked skill and bit 2 set in typeFlags. A required level is
            // allowed only when useFlags is 0.
            assertTrue("consumable " + item.id, item.type != 1 || item.linkedSkill != null && (item.typeFlags & 2) != 0);
            assertTrue("level " + item.requiredLevel + " item on sale", item.requiredLevel == 0 || item.useFlags == 0);
        }
        // No bytes remain after the counted records.
        assertEquals(0, in.available());
    }

    @Test
    public void everyBossSpawnsKnownTemplatesAndGivesKnownItems() {
        for (int id : bosses.ids) {
            Interpreter boss = new Interpreter();
            ScriptTest.Recorder natives = new ScriptTest.Recorder();
            boss.addNative(natives);
            boss.load(bosses.openStream(id));
            // Runs functions 1000 and 1001 with a Recorder catching native calls; at least one
            // call to 101 is required.
            assertTrue(boss.runFunction(1000) && boss.runFunction(1001));
            assertTrue(natives.log.indexOf("101(") >= 0);
            // Calls are logged as number(args. For 101 the second argument must be a template id;
            // for 107 with a first argument of 0 it must be an item id.
            Matcher call = Pattern.compile("(101|107)\\((\\d+),(\\d+)").matcher(natives.log);
            while (call.find()) {
                int b = Integer.parseInt(call.group(3));
                if (call.group(1).equals("101"))
                    assertTrue("boss spawns " + b, has(GameData.actorPool, b));
                else if (call.group(2).equals("0"))
                    assertNotNull("boss gives " + b, Inventory.findItemById(b));
            }
        }
    }

    @Test
    public void everyQuestNamesKnownActorsMapsTargetsAndTexts() throws Exception {
        Vector monsters = new Vector();
        // Boxed monster ids of every template, for the contains checks below.
        for (int id : GameData.actorPool.ids)
            monsters.addElement(new Integer(GameData.actorPool.create(id).monsterId));
        for (int q = 1, n = count("quest"); q <= n; q++) {
            MenuModel quest = GameData.questLog.getQuest(q);
            assertTrue(quest.text.length() > 0 && has(maps, quest.typeId) && quest.nextQuest <= n);
            assertTrue(GameCanvas.scene.findActor(quest.startId) instanceof EventList);
            assertTrue(GameCanvas.scene.findActor(quest.npcId) instanceof EventList);
            for (short map : quest.targetTypes)
                assertTrue(has(maps, map));
            for (Objective o : quest.objectives == null ? new Objective[0] : quest.objectives)
                assertTrue(o.kind == 1 ? monsters.contains(new Integer(o.targetId)) : Inventory.findItemById(o.targetId) != null);
            for (int i = 0; quest.rewardItems != null && i < quest.rewardItems.length; i++)
                assertNotNull(quest.rewardItems[i]);
            // Success and take messages live in the settings under "miss" plus their number.
            assertTrue(quest.successEvent == 0 || GameConfig.getText("miss" + quest.successEvent).length() > 0);
            assertTrue(quest.takeMessage == 0 || GameConfig.getText("miss" + quest.takeMessage).length() > 0);
        }
    }

    @Test
    public void everyActorLoadsWithNameWalkerAndMenu() throws Exception {
        int n = count("actor");
        for (int id = 1; id <= n; id++) {
            BattleActor actor = GameCanvas.scene.findActor(id);
            assertTrue("actor " + id, actor.getName().length() > 0);
            actor.syncPosition();
            assertNotNull(actor.cell.image);
            if (!(actor instanceof EventList) || ((EventList) actor).greeting == null)
                continue; // kinds 0 and 3 (kind 3 as an EventList: see the ignored test)
            Vector items = ((EventList) actor).getItems();
            assertFalse(items.isEmpty());
            for (int i = 0; i < items.size(); i++) {
                // Read by reflection: null when the item has no such field, a boxed Integer when
                // it does.
                Object map = field(items.elementAt(i), "destMap"), boss = field(items.elementAt(i), "bossLevel");
                assertTrue(((MenuItem) items.elementAt(i)).text.length() > 0);
                assertTrue("travel to " + map, map == null || has(maps, ((Integer) map).intValue()));
                assertTrue("fight " + boss, boss == null || has(bosses, ((Integer) boss).intValue()));
            }
        }
        // An item record that starts with byte 7 reads as null.
        assertNull(EventList.readItem(new DataInputStream(new ByteArrayInputStream(new byte[] { 7 }))));
        // Actor ids run from 1 to n, so n + 1 finds nothing.
        assertNull(GameCanvas.scene.findActor(n + 1));
        // The settings' "player" id must resolve to the very object GameData holds as the player.
        assertSame(GameCanvas.scene.findActor(GameConfig.getInt("player")), GameData.player);
        assertEquals(2, GameData.party.getActiveCharacters().length);
    }

}
