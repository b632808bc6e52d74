/*
 * Keeps a list of MenuItems for a BattleActor and builds them from a data stream. parseItem reads
 * a type byte and returns an anonymous MenuItem tagged with the given category, whose run shows a
 * dialog line, opens a Request, starts a boss battle, moves the player to another map, or does
 * nothing. getItems exposes the live list only while GameConfig.showAll is set. save stores only
 * the count of category-2 items, load reads that byte back and discards it, and restoreDefaults
 * keeps only category-0 items.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class EventList extends BattleActor {
    /**
     * Starts with room for two items and grows one slot at a time.
     */
    private final Vector items;
    public Font2 greeting;

    public EventList() {
        this.items = new Vector(2, 1);
    }

    /**
     * Null is ignored; the same item can be added more than once.
     */
    public final void addItem(MenuItem item) {
        if (item == null) {
            return;
        }
        items.addElement(item);
    }

    /**
     * Items read here get category 0, the only category restoreDefaults keeps.
     */
    public static final MenuItem readItem(DataInputStream in) throws IOException {
        return parseItem(in, (byte) 0);
    }

    /**
     * Reads a type byte, then that type's fields in stream order: 1 = UTF, short, UTF; 2 = UTF,
     * short; 3 = UTF, short; 4 = UTF, then map, x and y shorts; 5 = one byte; 6 = nothing. Any other type reads
     * nothing further and gives null.
     */
    public static final MenuItem parseItem(DataInputStream in, byte category) throws IOException {

        MenuItem item = null;

        switch (in.readByte()) {
            case 1:
                String dialogName = in.readUTF();
                short index = in.readShort();
                String title = in.readUTF();
                item = new MenuItem(3, dialogName) {
                    // Stream values are copied into final fields when the item is built, so run
                    // does no further reading.
                    private final int dialogIndex = index;
                    private final String dialogTitle = title;
                    public final void run(Object data) {
                        GameCanvas.scene.showLine(dialogIndex,dialogTitle);
                    }
                };
                break;
            case 2:

                String itemMallName = in.readUTF();
                short mallId = in.readShort();
                item = new MenuItem(itemMallName) {
                    private final int itemMallId = mallId;
                    public final void run(Object data) {
                        new Request(itemMallId).openChild(GameCanvas.scene.getCurrent());
                    }
                };
                break;

            case 3:
                String fightName = in.readUTF();
                short level = in.readShort();
                item = new MenuItem(fightName) {
                    private final int bossLevel = level;
                    public final void run(Object data) {
                        BattleScreen.setBossLevel(bossLevel);
                        GameCanvas.scene.open(new BattleScreen(), true);
                    }
                };
                break;

            case 4:
                String travelName = in.readUTF();
                short mapId = in.readShort();
                short targetX = in.readShort();
                short targetY = in.readShort();
                item = new MenuItem(5, travelName) {
                    private final int destMap = mapId;
                    private final int destX = targetX;
                    private final int destY = targetY;
                    public final void run(Object data) {
                        // The map id is set before the player is placed and the new GameScreen is
                        // built.
                        GameConfig.mapId = destMap;
                        GameData.player.placeAtTile(destX, destY);
                        GameCanvas.scene.open(new GameScreen(), true);
                    }
                };
                break;

            case 5:
             String innName= "驿站";
                // This type's extra byte is read only to keep the stream in step; it is not used.
                in.readByte();
                item = new MenuItem(4, innName) {
                    public final void run(Object data) {
                    }
                };
                break;

            case 6:
                String warehouseName="仓库";
                item = new MenuItem(warehouseName) {
                    public final void run(Object data) {
                        new Request((byte) 5).openChild(GameCanvas.scene.getCurrent());
                    }
                };

                break;
            default:
                return null;
        }

        // Category is set only on a non-null item; the default branch returns before this.
        item.category = category;
        return item;
    }

    public final void removeItem(MenuItem item) {
        if (item == null) {
            return;
        }
        // Removes only the first equal element.
        items.removeElement(item);
    }

    public final Vector getItems() {
        if (GameConfig.showAll) {
            return items;
        }
        // When showAll is off, each call returns a fresh empty Vector, so callers cannot change
        // the stored list through it.
        return new Vector();
    }

    public final void load(DataInputStream in) throws IOException {
        super.load(in);

        // Consumes the count byte written by save, so the stream stays aligned for whatever reads
        // next.
        in.readByte();
    }

    public final void save(DataOutputStream out) throws IOException {
        super.save(out);

        int num = 0;
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            if (item.category == 2) {
                num++;
            }
        }
        // writeByte keeps the low 8 bits, so e.g. 257 category-2 items are stored as 1.
        out.writeByte(num);
    }

    public final void restoreDefaults() {
        super.reset();

        // keep only the items of category 0
        Vector kept = new Vector();
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            if (item.category == 0) {
                kept.addElement(item);
            }
        }
        // items is final, so it is emptied and refilled in place, keeping the kept items in their
        // original order.
        items.removeAllElements();
        for (int i = 0; i < kept.size(); i++) {
            items.addElement(kept.elementAt(i));
        }
    }
}
