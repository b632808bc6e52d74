package unnamed;

import java.util.Vector;

/**
 * A set of script functions implemented in Java. The Interpreter asks each native in the order
 * they were added and calls the first whose matches(id) is true. args holds the evaluated
 * arguments reversed, so Interpreter.popLast returns them in script order, and null once they run
 * out. A null result gives the script no value.
 */
public interface NativeFunction {
    boolean matches(int id);

    Object call(Vector args, int id);
}
