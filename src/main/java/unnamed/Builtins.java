package unnamed;

import java.util.Vector;

/**
 * The native every Interpreter searches first. The game's scripts need no built-in functions, so
 * it claims no id and leaves every call to the natives added after it (19-31 and 209 for skills,
 * 100-149, 207 and 501 for boss battles).
 */
public final class Builtins implements NativeFunction {

    public Builtins() {
    }

    public final boolean matches(int id) {
        return false;
    }

    public final Object call(Vector args, int id) {
        return null;
    }
}
