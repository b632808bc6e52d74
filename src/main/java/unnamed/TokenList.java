/*
 * Reads a signed byte count and then that many ScriptValues from a stream into items, in stream
 * order; Interpreter.resolveArgs walks items. An IOException is printed, keeping the values
 * already read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class TokenList {
    public final Vector items = new Vector();
    
    private final void addItem(ScriptValue v) {
        items.addElement(v);
    }

    public final void load(DataInputStream dis) {
        try {
            byte args = dis.readByte();
            for (int i = 0; i < args; i++) {
                ScriptValue value = new ScriptValue();
                value.load(dis);
                addItem(value);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
