/*
 * Reads one region's map size in pixels and its list of points from a packed data file. The size
 * and the point matching the current map go into static fields for other code to read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The region map: its size in pixels and its points, read from /res/script/point.dat.
 */
public final class ScreenSize {
    public static int mapWidth;
    public static int mapHeight;
    /** The point of the map the player is on. */
    public static int startIndex;

    public final Tooltip[] getPoints(int region) {
        BossLookup pack = new BossLookup();
        pack.load(Util.resource((byte) 5, "point", (byte) 2));
        // The pack is loaded again on every call, and region picks the stream inside it.
        DataInputStream in = pack.openStream(region);
        try {
            mapWidth = in.readShort();
            mapHeight = in.readShort();
            Tooltip[] points = new Tooltip[in.readByte()];
            // Reset so that a region without the current map starts at point 0; if several points
            // match, the last one wins.
            startIndex = 0;
            for (int i = 0; i < points.length; i++) {
                Tooltip point = points[i] = new Tooltip();
                point.x = in.readShort();
                point.y = in.readShort();
                point.mapId = in.readShort();
                point.setText(in.readUTF());
                point.visible = in.readByte();
                if (point.mapId == GameConfig.mapId)
                    startIndex = i;
            }
            return points;
        } catch (IOException e) {
            e.printStackTrace();
            // A read error gives an empty array, and the size fields keep whatever was read before
            // the failure.
            return new Tooltip[0];
        }
    }
}
