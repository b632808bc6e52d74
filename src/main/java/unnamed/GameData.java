package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The scene manager and the game state. One widget is the current scene; screens opened over it
 * (Screen.openChild) are drawn above it in order, and only the top one takes the keys.
 */
public final class GameData {
    public static BattleActor player;
    public static final Viewport viewport = new Viewport();
    public static final MapLoader mapSource = ResourceReader.open(Util.resource((byte) 5, "map", (byte) 2));
    public static final ScreenSize mapData = new ScreenSize();
    /** The name of the map the player is on. */
    public static String mapName = "";
    public static final SpritePool spritePool = new SpritePool();
    public static final ActorPool actorPool = new ActorPool();
    private static final BossLookup skills = new BossLookup();

    static {
        skills.load(Util.resource((byte) 5, "skill", (byte) 2));
    }

    private static final String ITEMS = Util.resource((byte) 5, "item", (byte) 2);
    /** The item table, also the shops' stock. */
    public static final Inventory itemList = Inventory.load(ITEMS);
    /** The bag. */
    public static Inventory inventory = itemList;
    /** The loot of the last battle. */
    public static final ObjectList loot = new ObjectList();
    /** The warehouse. */
    public static final ObjectList storage = new ObjectList();
    public static final EquipmentSlots party = new EquipmentSlots();
    public static final BattleField field = new BattleField();
    public static QuestLog questLog = new QuestLog();
    public static final Progress progress = new Progress();
    public static final Connection connection = new Connection();
    public static int difficulty = 1;
    public static int[] reputations = new int[4];
    public static boolean cheatsEnabled;
    public static int rewardGold;
    public static int rewardExp;
    /** The reputation reward of the last battle: faction (-1 none) and amount. */
    public static final int[] rewardReputation = { -1, 0 };

    /** Every actor of the game, and the map each stands on (0 for none). */
    private static final Vector actors = new Vector();
    private static int[] actorMaps = new int[0];
    /** The direction of travel through the last exit, -1 when none is pending. */
    private static int arrival = -1;

    public final SceneState sceneState = new SceneState();
    public final SaveSlot saveSlot = new SaveSlot();
    private Widget current;
    private final Vector screens = new Vector(4, 2);
    private boolean loadedPending;

    public final void start() {
        open(new TitleScreen(), true);
    }

    /** Keys go to the top screen, or to the current scene when no screen is open. */
    public final void update() {
        if (loadedPending) {
            loadedPending = false;
            for (int i = 0; i < screens.size(); i++)
                ((Widget) screens.elementAt(i)).onMessage((byte) -1, 0);
        }
        if (screens.size() > 0)
            ((Widget) screens.lastElement()).update();
        else if (current != null)
            current.update();
    }

    public final void render(Painter g) {
        if (current != null)
            current.paint(g);
        for (int i = 0; i < screens.size(); i++)
            ((Widget) screens.elementAt(i)).paint(g);
    }

    /**
     * Replaces the current scene. With closeScreens the open screens go too; otherwise they stay
     * and hear onMessage(-1) at the next update. The avatar keeps its position across the old
     * map's release.
     */
    public final void open(Widget scene, boolean closeScreens) {
        boolean keep = player != null && player.cell != null;
        int px = keep ? player.getX() : 0, py = keep ? player.getY() : 0;
        if (current != null)
            current.release();
        if (keep)
            player.setPosition(px, py);
        if (closeScreens)
            screens.removeAllElements();
        else
            loadedPending = screens.size() > 0;
        current = scene;
        scene.init();
        scene.shown = true;
    }

    public final Widget getCurrent() {
        return current;
    }

    /** Back to the title menu. */
    public final void close() {
        open(new MainMenuScreen(), true);
    }

    public final void addScreen(Screen screen) {
        if (!screens.contains(screen))
            screens.addElement(screen);
    }

    public final void removeScreen(Screen screen) {
        screens.removeElement(screen);
    }

    public static final BattleActor findActor(int id) {
        for (int i = 0; i < actors.size(); i++)
            if (((BattleActor) actors.elementAt(i)).id == id)
                return (BattleActor) actors.elementAt(i);
        return null;
    }

    /** Keeps the field's actors in priority order. */
    public final void reorder(BattleActor actor) {
        Vector sprites = GameScreen.sprites;
        if (!sprites.removeElement(actor))
            return;
        int i = 0;
        while (i < sprites.size() && ((BattleActor) sprites.elementAt(i)).priority <= actor.priority)
            i++;
        sprites.insertElementAt(actor, i);
    }

    /**
     * Puts the avatar (at an exit's arrival side when one is pending) and this map's actors on the
     * map and in sprites.
     */
    public final void placeActors(TileMap map, Vector sprites) {
        mapName = map.getName();
        if (arrival >= 0) {
            int inset = 2 * 16;
            switch (arrival) {
            case 0:
                player.setPosition(player.getX(), inset + 16);
                break;
            case 1:
                player.setPosition(player.getX(), viewport.mapHeight - inset);
                break;
            case 2:
                player.setPosition(viewport.mapWidth - inset - 8, player.getY());
                break;
            case 3:
                player.setPosition(inset + 8, player.getY());
                break;
            }
            player.action = (byte) arrival;
            arrival = -1;
        }
        player.syncPosition();
        for (int i = 0; i < actors.size(); i++) {
            if (actorMaps[i] != GameConfig.mapId)
                continue;
            BattleActor actor = (BattleActor) actors.elementAt(i);
            actor.syncPosition();
            map.addObject(actor);
            sprites.addElement(actor);
        }
        questLog.refreshMarks();
    }

    /** An NPC's dialogue line, with its speaker's name. */
    public final void showLine(int line, String speaker) {
        showDialog(current, speaker + "\uff1a" + GameConfig.getString(line));
    }

    /** A message of the given table, e.g. "miss" for quests. */
    public final void showMessage(int id, String table) {
        showDialog(current, GameConfig.getText(table + id));
    }

    public static final void showMessage(Widget owner, String text) {
        new ItemInfoScreen(owner, text).openChild(owner);
    }

    /** The dialogue panel at the bottom of the screen. */
    public static final void showDialog(Widget owner, String text) {
        new TaskListPanel(new Mission[] { new Mission(new Font2(text), -1, null) }).openChild(owner);
    }

    /**
     * A battle dialogue with a portrait (0-5, -1 none), pointing at unit heroIdx (1-based) or,
     * for 0 or less, at the first unit of camp.
     */
    public static final void showDialog(Widget owner, String text, int portrait, int camp, int heroIdx, boolean pointAtUnit) {
        Marker marker = null;
        if (pointAtUnit) {
            if (heroIdx > 0) {
                marker = field.getUnit(heroIdx - 1);
            } else {
                Hero[] units = field.getUnits((byte) camp);
                marker = units.length > 0 ? units[0] : null;
            }
        }
        new TaskListPanel(new Mission[] { new Mission(new Font2(text), portrait, marker) }).openChild(owner);
    }

    /** A fresh copy of the skill, since owners and levels are set per copy. */
    public static final Skill getSkill(int id) {
        try {
            return Skill.read(skills.openStream(id));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final Effect2 createEffect(int type, int value, int direction, int amount, boolean lasting) {
        Effect2 effect = new Effect2();
        effect.type = (byte) type;
        effect.value = value;
        effect.direction = direction;
        effect.amount = amount;
        effect.duration = (short) (lasting ? 1 : 0);
        return effect;
    }

    public static final AttackResult createAction(int groupId, int flags, int attr, int delay, boolean parabolic) {
        return new AttackResult(groupId, flags, attr, delay, parabolic);
    }

    /**
     * The state of a new game, from the data files and the settings: actors, party, bag,
     * warehouse, quests, map and gold.
     */
    public static final void newGame() {
        GameConfig.gold = GameConfig.getInt("gold");
        GameConfig.points = 0;
        GameConfig.mapId = GameConfig.getInt("startMap");
        GameConfig.hintId = GameConfig.getInt("hint");
        reputations = new int[4];
        cheatsEnabled = false;
        arrival = -1;
        progress.clear();
        loadActors();
        player = findActor(GameConfig.getInt("player"));
        party.reset();
        String[] ids = Util.split(GameConfig.getText("party"), ',');
        for (int i = 0; i < ids.length; i++)
            party.add(findActor(Util.toInt(ids[i])));
        inventory = Inventory.load(ITEMS);
        String[] items = Util.split(GameConfig.getText("items"), ',');
        for (int i = 0; i < items.length; i++) {
            String[] pair = Util.split(items[i], ':');
            inventory.addItem(Util.toInt(pair[0]), Util.toInt(pair[pair.length - 1]));
        }
        storage.clear();
        items = Util.split(GameConfig.getText("storage"), ',');
        for (int i = 0; i < items.length; i++) {
            String[] pair = Util.split(items[i], ':');
            Item item = Inventory.findItemById(Util.toInt(pair[0]));
            if (item == null)
                continue;
            item = item.copy();
            item.stackCount = (byte) Util.toInt(pair[pair.length - 1]);
            storage.add(item);
        }
        loot.clear();
        questLog = new QuestLog();
        questLog.offerStartQuests();
        GameCanvas.scene.saveSlot.use(0);
    }

    private static final void loadActors() {
        actors.removeAllElements();
        DataInputStream in = Util.openStream(Util.loadData(Util.resource((byte) 5, "actor", (byte) 2)));
        try {
            actorMaps = new int[in.readShort()];
            for (int i = 0; i < actorMaps.length; i++) {
                short id = in.readShort();
                actorMaps[i] = in.readShort();
                BattleActor actor = BattleActor.readFrom(in);
                actor.id = id;
                actors.addElement(actor);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The slot labels; "无存档" for an empty slot. */
    public final String[] loadNames() {
        String[] names = { "\u65e0\u5b58\u6863", "\u65e0\u5b58\u6863", "\u65e0\u5b58\u6863" };
        byte[] data = readRecord("names");
        if (data != null) {
            DataInputStream in = Util.openStream(data);
            try {
                for (int i = 0; i < names.length; i++)
                    names[i] = in.readUTF();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return names;
    }

    public final void storeNames(String[] names) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (int i = 0; i < names.length; i++)
                out.writeUTF(names[i]);
        } catch (IOException e) {
            e.printStackTrace();
        }
        writeRecord("names", bytes.toByteArray());
    }

    /** Saves the game into slot 1-3. */
    public final void saveGame(int slot) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(GameConfig.gold);
            out.writeInt(GameConfig.points);
            out.writeByte(difficulty);
            out.writeInt(GameConfig.mapId);
            out.writeInt(GameConfig.hintId);
            for (int i = 0; i < reputations.length; i++)
                out.writeInt(reputations[i]);
            progress.write(out);
            for (int i = 0; i < actors.size(); i++)
                ((BattleActor) actors.elementAt(i)).save(out);
            party.write(out);
            inventory.save(out);
            out.writeShort(storage.size);
            for (int i = 0; i < storage.size; i++)
                Item.write((Item) storage.get(i), out);
            questLog.write(out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        writeRecord("save" + slot, bytes.toByteArray());
        saveSlot.use(slot);
    }

    /**
     * Loads slot 1-3 over a new game's state; actors are read before the party, which refers to
     * them.
     */
    public final void loadGame(int slot) {
        byte[] data = readRecord("save" + slot);
        if (data == null)
            return;
        newGame();
        DataInputStream in = Util.openStream(data);
        try {
            GameConfig.gold = in.readInt();
            GameConfig.points = in.readInt();
            difficulty = in.readByte();
            GameConfig.mapId = in.readInt();
            GameConfig.hintId = in.readInt();
            for (int i = 0; i < reputations.length; i++)
                reputations[i] = in.readInt();
            progress.read(in);
            for (int i = 0; i < actors.size(); i++)
                ((BattleActor) actors.elementAt(i)).load(in);
            party.reset();
            party.read(in);
            inventory.clear();
            inventory.read(in);
            storage.clear();
            for (int n = in.readShort(); n > 0; n--)
                storage.add(Item.read(in));
            questLog.read(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        saveSlot.use(slot);
    }

    private static final byte[] readRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static final void writeRecord(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() > 0)
                store.setRecord(1, data, 0, data.length);
            else
                store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Set during a scripted scene, which hides the actors' marks and keeps the camera still. */
    public static final class SceneState {
        public boolean loaded;
    }

    /** Saving after each won battle into the slot last saved or loaded, when the setting allows. */
    public final class SaveSlot {
        public boolean enabled;
        private int slot;

        final void use(int slot) {
            this.slot = slot;
            enabled = slot > 0 && GameConfig.isEnabled("autoSave");
        }

        /** Saves as SaveSlotScreen does: the slot's label, then the game. */
        public final void save(Widget screen) {
            String[] names = loadNames();
            names[slot - 1] = Util.buildSaveName();
            storeNames(names);
            saveGame(slot);
        }
    }

    /** Story flags set by finished quests. */
    public static final class Progress {
        private final boolean[] flags = new boolean[64];

        public final void setFlag(int id, boolean value) {
            flags[id] = value;
        }

        final void clear() {
            for (int i = 0; i < flags.length; i++)
                flags[i] = false;
        }

        final void write(DataOutputStream out) throws IOException {
            for (int i = 0; i < flags.length; i++)
                out.writeBoolean(flags[i]);
        }

        final void read(DataInputStream in) throws IOException {
            for (int i = 0; i < flags.length; i++)
                flags[i] = in.readBoolean();
        }
    }

    /** A map exit: the next map and the side the player arrives from. */
    public static final class Connection {
        /** The keys held while walking into the exit are dropped. */
        public final void flush() {
            GameCanvas.clearInput();
        }

        public final void send(byte mapId, byte direction) {
            GameConfig.mapId = mapId;
            arrival = direction;
        }
    }
}
