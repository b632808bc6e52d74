/*
 * Reads indexed records from a resource file loaded by open, the only way to build a reader. Each
 * record's data is read through a DataInputStream. readString returns one UTF string. loadInfo
 * parses a map header into MapInfo and adds a SendCommand overlay to the given TileMap for each
 * script entry. Both methods print the stack trace and return null on IOException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ResourceReader extends BossLookup implements MapLoader {

    private ResourceReader() {
    }

    public static final ResourceReader open(String fileName) {
        ResourceReader reader = new ResourceReader();
        reader.loadFile(fileName, false);
        return reader;
    }

    public final String readString(int idx) {
        try {
            DataInputStream dis = Util.openStream(getData(idx));
            return dis.readUTF();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fields are read in stored order. The spawn levels exist only when the spawn group count is
     * positive.
     */
    public final MapInfo loadInfo(int idx, TileMap tmap) {
        try {
            DataInputStream dis = Util.openStream(getData(idx));
            // The two UTF strings come first and go to the MapInfo constructor.
            MapInfo meta = new MapInfo(dis.readUTF(), dis.readUTF());

            meta.type = dis.readByte();
            byte nIndices = dis.readByte();
            if (nIndices > 0) {
                meta.spawnGroups = new int[nIndices];
                for (int i = 0; i < nIndices; i++)
                    meta.spawnGroups[i] = dis.readShort();
                meta.minSpawn = dis.readByte();
                meta.maxSpawn = dis.readByte();
            }
            meta.entryCount = dis.readByte();

            byte nScripts = dis.readByte();
            // Each script entry takes 12 bytes: four shorts for bounds, a short hint, then a map
            // byte and a direction byte.
            for(int i = 0; i < nScripts; i++) {
                SendCommand evt = new SendCommand();
                evt.buffer.setBounds(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());
                evt.hintId = dis.readShort();
                evt.mapId = dis.readByte();
                evt.direction = dis.readByte();
                // Overlays are added as they are read, so an IOException midway still leaves the
                // earlier ones on tmap even though null is returned.
                tmap.addOverlay(evt);
            }

            return meta;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
