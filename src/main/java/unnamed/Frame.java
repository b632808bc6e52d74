package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * One script instruction. type: 0 jump to index when the condition is false, 1 return, 2 declare,
 * 3 assign, 4 call the function or native index, 5 jump to index. Jump targets are absolute
 * positions in the enclosing instruction list.
 */
public final class Frame {
    public byte type;
    public int index;
    /**
     * Source line, only for error messages.
     */
    public int line;
    /**
     * The variable (type 1 local or 6 global) that types 2 and 3 write.
     */
    public ScriptValue target;
    /**
     * TokenLists: types 0-3 use the first as their expression, type 4 has one per argument.
     */
    public final Vector args = new Vector();
    /**
     * Nested calls, referenced by type-4 ScriptValues in args.
     */
    private final Vector frames = new Vector();

    /**
     * Layout: byte type, short index, short line, [types 2 and 3: ScriptValue target], byte
     * argCount, argCount TokenLists, byte subCount, subCount Frames. The two counts are read
     * unsigned.
     */
    public final void read(DataInputStream dis) throws IOException {
        type = dis.readByte();
        index = dis.readShort();
        line = dis.readUnsignedShort();
        if (type == 2 || type == 3) {
            target = new ScriptValue();
            target.load(dis);
        }
        int n = dis.readUnsignedByte();
        for (int i = 0; i < n; i++) {
            TokenList tl = new TokenList();
            tl.load(dis);
            args.addElement(tl);
        }
        n = dis.readUnsignedByte();
        for (int i = 0; i < n; i++) {
            Frame f = new Frame();
            f.read(dis);
            frames.addElement(f);
        }
    }

    public final Frame getFrame(int i) {
        return (Frame) frames.elementAt(i);
    }
}
