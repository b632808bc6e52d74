package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * One term of a script expression. type: 0 token, 1 local variable, 2 int, 3 string, 4 nested
 * call, 5 boolean, 6 global variable. value holds the int, the token code, the variable id or the
 * index of the nested call among the enclosing frame's sub-frames.
 */
public final class ScriptValue {
    public byte type;
    public int value;
    public boolean flag;
    /**
     * Tokens only: 1 binds tightest (* / %), then 2 (-) and 3 (+); 0 for all other tokens.
     */
    public byte precedence;
    /**
     * Types 1 and 6: one return frame per index expression, empty for a plain variable.
     */
    public Vector indices = new Vector();
    public String text;

    public ScriptValue() {
    }

    public ScriptValue(int value) {
        this.type = 2;
        this.value = value;
    }

    public ScriptValue(boolean flag) {
        this.type = 5;
        this.flag = flag;
    }

    public ScriptValue(String text) {
        this.type = 3;
        this.text = text;
    }

    /**
     * Applies this arithmetic token to a and b. Dividing by zero throws ArithmeticException, and a
     * token that is not arithmetic throws IllegalArgumentException.
     */
    public final int compute(int a, int b) {
        switch (value) {
            case 1:
                return a + b;
            case 2:
                return a - b;
            case 3:
                return a * b;
            case 4:
                return a / b;
            case 7:
                return a % b;
        }
        throw new IllegalArgumentException("not arithmetic: " + value);
    }

    /**
     * Comparison and logic tokens. Arithmetic and parenthesis tokens must answer false, or
     * Interpreter.evalTerm sends integer expressions to the logic path.
     */
    public final boolean isOperator() {
        return isComparison() || type == 0 && (value == 11 || value == 12 || value == 13);
    }

    /**
     * The comparisons, whose two sides are folded to ints before the logic fold.
     */
    public final boolean isComparison() {
        return type == 0 && (value == 5 || value == 6 || value == 8 || value == 9 || value == 10 || value == 16);
    }

    private final static String[] SYMBOLS = { "?", "+", "-", "*", "/", ">", "<", "%", ">=", "<=", "!=", "!", "&&", "||", "(", ")", "==" };

    /**
     * Strings, ints and booleans give their script text; concatenation and natives rely on it.
     */
    public final String toString() {
        switch (type) {
            case 0:
                return value > 0 && value < SYMBOLS.length ? SYMBOLS[value] : "?" + value;
            case 1:
                return "local" + value;
            case 2:
                return Integer.toString(value);
            case 3:
                return text == null ? "" : text;
            case 4:
                return "call" + value;
            case 5:
                return flag ? "true" : "false";
            case 6:
                return "global" + value;
        }
        return "?";
    }

    /**
     * Layout: byte type, then 0: byte code, byte precedence | 1, 6: short id, byte k, k Frames |
     * 2: int | 3: UTF | 4: short sub-frame index | 5: boolean. An unknown type throws.
     */
    public final void load(DataInputStream dis) throws IOException {
        type = dis.readByte();
        switch (type) {
            case 0:
                value = dis.readByte();
                precedence = dis.readByte();
                break;
            case 1:
            case 6: {
                value = dis.readShort();
                int k = dis.readUnsignedByte();
                for (int i = 0; i < k; i++) {
                    Frame f = new Frame();
                    f.read(dis);
                    indices.addElement(f);
                }
                break;
            }
            case 2:
                value = dis.readInt();
                break;
            case 3:
                text = dis.readUTF();
                break;
            case 4:
                value = dis.readShort();
                break;
            case 5:
                flag = dis.readBoolean();
                break;
            default:
                throw new IOException("bad value type " + type);
        }
    }
}
