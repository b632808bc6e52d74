package unnamed;

/**
 * A character's stat: a base value, a growth per level above 1, and the bonus that equipment and
 * effects add.
 */
public final class Attribute {
    public final int id;
    /** The growth per level. */
    public byte growth;
    private int base;
    private int bonus;
    private int level = 1;

    public Attribute(int id) {
        this.id = id;
    }

    public final void reset() {
        base = 0;
        bonus = 0;
    }

    public final void setValue(int value) {
        base = value;
    }

    public final int getValue() {
        return base + growth * (level - 1) + bonus;
    }

    /** Changes the base. */
    public final void addValue(int amount) {
        base += amount;
    }

    /** Changes the bonus, which levelling keeps. */
    public final void adjust(int amount) {
        bonus += amount;
    }

    public final void add(int amount) {
        adjust(amount);
    }

    public final void notifyLevel(int level) {
        this.level = level;
    }
}
