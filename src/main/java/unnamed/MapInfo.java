package unnamed;

/**
 * A map's record in the map-info pack.
 */
public final class MapInfo {
    public final String name;
    /** The map file, under /res/map/. */
    public final String path;
    /** The region the region map shows for this map. */
    public byte type;
    /** Monster templates met in random battles; null for none. */
    public int[] spawnGroups;
    public byte minSpawn;
    public byte maxSpawn;
    public byte entryCount;

    public MapInfo(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
