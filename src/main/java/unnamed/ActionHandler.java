package unnamed;

/**
 * A battle unit's rule state for scripts: flags raised by skills (native 24, queried by 113/114),
 * counters, and the follow-ups (AttackResult) the unit has accepted, which run out after their
 * rounds.
 */
public final class ActionHandler {
    private final Hero hero;
    private final boolean[] flags = new boolean[32];
    private final int[] values = new int[32];
    private final ObjectList results = new ObjectList(2, 2);

    public ActionHandler(Hero hero) {
        this.hero = hero;
    }

    /** Refused when one of the unit's effects makes it immune to the result's flags. */
    public final boolean accepts(AttackResult result) {
        if (hero.hasEffectOn(result))
            return false;
        results.add(result);
        values[result.groupId & 31]++;
        return true;
    }

    public final void react(int id) {
        flags[id & 31] = true;
    }

    public final boolean isSet(int id) {
        return flags[id & 31];
    }

    public final void advance(int id) {
        values[id & 31]++;
    }

    public final int getValue(int id) {
        return values[id & 31];
    }

    /** A round passed: accepted results count down and expire. */
    public final void tick() {
        for (int i = 0; i < results.size; i++) {
            AttackResult result = (AttackResult) results.get(i);
            if (--result.delay <= 0) {
                values[result.groupId & 31]--;
                results.removeAt(i--);
            }
        }
    }

    /** A new exchange starts: the flags raised for the last one are dropped. */
    public final void begin() {
        for (int i = 0; i < flags.length; i++)
            flags[i] = false;
    }

    /** The unit took its hit. */
    public final void finish() {
        advance(0);
    }

    /** The unit fell: everything it held ends. */
    public final void cancel() {
        begin();
        results.clear();
        for (int i = 0; i < values.length; i++)
            values[i] = 0;
    }
}
