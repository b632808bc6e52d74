package unnamed;

/**
 * Gives a map's info and puts its exit triggers on the map.
 */
public interface MapLoader {
    MapInfo loadInfo(int mapId, TileMap map);
}
