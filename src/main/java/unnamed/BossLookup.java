/*
 * Holds byte blocks keyed by integer id, parsed from one data file. The file holds a short count,
 * then that many pairs of short id and short length, then the blocks in the same order. getData
 * scans the ids in order and returns the first match, or null when none matches. unload drops both
 * arrays.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class BossLookup {
   public int[] ids;
   public byte[][] dataBlocks;

   public final byte[] getData(int key) {
      for(int n = 0; n < this.ids.length; ++n) {
         if(this.ids[n] == key) {
            return this.dataBlocks[n];
         }
      }

      return null;
   }

   public final DataInputStream openStream(int sid) {
      return new DataInputStream(new ByteArrayInputStream(this.getData(sid)));
   }

   public final void load(String name) {
      this.loadFile(name, GameConfig.isEnabled("loadResData"));
   }

   public final void loadFile(String path, boolean useResData) {
      this.parse(Util.loadData(path, useResData));
   }

   /**
    * Null data leaves any previous table in place; a read error is printed after the arrays were
    * already replaced.
    */
   public final void parse(byte[] data) {
      try {
         if(data == null) {
            return;
         }

         DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
         int size = dis.readShort();
         this.ids = new int[size];
         int[] lengths = new int[size];
         this.dataBlocks = new byte[size][];

         int n;
         for(n = 0; n < size; ++n) {
            // ids and lengths are read as signed shorts.
            this.ids[n] = dis.readShort();
            lengths[n] = dis.readShort();
         }

         for(n = 0; n < size; ++n) {
            this.dataBlocks[n] = new byte[lengths[n]];
            dis.read(this.dataBlocks[n], 0, lengths[n]);
         }

         dis.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public final void unload() {
      this.ids = null;
      this.dataBlocks = null;
      Runtime.getRuntime().gc();
   }
}
