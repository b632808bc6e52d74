package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ResourceReader extends ResourcePack implements MapLoader {

    private ResourceReader() {
    }

    public static final ResourceReader open(String fileName) {
        ResourceReader reader = new ResourceReader();
        reader.load(fileName, false);
        return reader;
    }

    /**
     * On a read error the trace is printed and null is returned, so callers must handle null.
     */
    public final String readString(int idx) {
        try {
            DataInputStream dis = Util.openDataStream(getData(idx));
            return dis.readUTF();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fields are read in stored order. Tile mode and step exist only when the index count is
     * positive.
     */
    public final MapInfo readRecord(int idx, TileMap tmap) {
        try {
            DataInputStream dis = Util.openDataStream(getData(idx));
            MapInfo meta = new MapInfo(dis.readUTF(), dis.readUTF());

            meta.layerIndex = dis.readByte();
            // Counts are signed bytes, so at most 127 entries. A byte of 0x80 or more reads as
            // negative and skips the loop.
            byte nIndices = dis.readByte();
            if (nIndices > 0) {
                meta.tiles = new int[nIndices];
                for (int i = 0; i < nIndices; i++)
                    meta.tiles[i] = dis.readShort();
                meta.tileMode = dis.readByte();
                meta.tileStep = dis.readByte();
            }
            meta.entryCount = dis.readByte();

            byte nScripts = dis.readByte();
            for(int i = 0; i < nScripts; i++) {
                SendCommand evt = new SendCommand();
                evt.buffer.setBounds(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());
                evt.argument = dis.readShort();
                evt.typeId = dis.readByte();
                evt.subId = dis.readByte();
                // Commands go into tmap as they are read, so a failure partway leaves earlier ones
                // added while null is returned.
                tmap.addCommand(evt);
            }

            return meta;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
