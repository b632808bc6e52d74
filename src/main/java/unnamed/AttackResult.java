package unnamed;

/**
 * A follow-up that a skill script hands to its target (native 29): the rule group it belongs to,
 * the flags an immunity effect tests, a stat, and how many rounds it lasts.
 */
public final class AttackResult {
    public final int groupId;
    public final int flags;
    public final int attr;
    public int delay;
    public final boolean parabolic;

    public AttackResult(int groupId, int flags, int attr, int delay, boolean parabolic) {
        this.groupId = groupId;
        this.flags = flags;
        this.attr = attr;
        this.delay = delay;
        this.parabolic = parabolic;
    }
}
