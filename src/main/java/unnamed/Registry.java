package unnamed;

/**
 * The stat names scripts and data use; a stat's id is its index here.
 */
public final class Registry {
    private static final String[] NAMES = { "level", "hp", "mp", "chp", "cmp", "exp", "cexp", "miss", "def", "hurt", "beilv", "chuantou", "act", "huomian",
            "mingzhong", "kangxing", "sudu", "huihp", "huimp", "liliang", "zhili", "tizhi", "minjie", "yizhi" };

    private Registry() {
    }

    /** One stat per name. */
    public static final void init(ObjectList attributes) {
        for (int i = 0; i < NAMES.length; i++)
            attributes.add(new Attribute(i));
    }

    public static final String nameOf(int id) {
        return NAMES[id];
    }

    /** -1 for an unknown name. */
    public static final int idOf(String name) {
        for (int i = 0; i < NAMES.length; i++)
            if (NAMES[i].equals(name))
                return i;
        return -1;
    }
}
