/*
 * Applies and reverts one stat or status effect on a Hero, chosen by the type code, with value,
 * direction, duration and amount as its parameters. setOwner must run first, since the effect
 * branches dereference owner or the cached ownerStats. applyPhase routes phase 1 to apply, 2 to
 * applyStatus and 3 to applyLate. apply and undo change the same Character fields by the same
 * amounts with opposite signs, so undo after apply restores them. applyStatus and applyLate roll
 * Util.chance(direction) and write Hero fields that undo does not touch.
 */
package unnamed;

public class Effect2 {
    /**
     * Type 0 or below leaves the effect inert: applyPhase returns at once.
     */
    public byte type = 0;
    public int value;
    public int direction;
    public short duration;
    public int amount;

    public Hero owner;
    public Character ownerStats;

    public final void setOwner(Hero owner) {
        // The stats object is cached from owner.character. A null owner clears both fields.
        this.ownerStats = (owner == null ? null : owner.character);
        this.owner = owner;
    }

    public final void applyPhase(byte phase) {
        if (type <= 0) {
            return;
        }
        switch (phase) {
            case 1:
                apply();
                return;
            case 2:
                applyStatus();
                return;
            case 3:
                applyLate();
                break;
            default:
                break;
        }
    }

    /**
     * Reverses apply for the same type; for type 1 the attribute found by id value gets minus
     * delta, e.g. amount 5 with direction 1 was +5, so undo adds -5.
     */
    public void undo() {
        switch (type) {
            case 1:
                // Direction 1 raises the attribute and any other direction lowers it, e.g. amount
                // 4 with direction 0 gives -4.
                int delta = direction == 1 ? amount : -amount;

                if (value > 0) {
                    ownerStats.findAttribute(value).add(-delta);
                    return;
                }
                break;
            case 5:
                ownerStats.faceId -= 1;
                break;
            case 7:
                ownerStats.stance -= (value > 0 ? 1 : 0);
                ownerStats.race -= (direction > 0 ? 1 : 0);
                return;
            case 8:
                // A parameter counts as 1 when positive or exactly -1 and as 0 otherwise, e.g.
                // value -1 takes 1 from camp but value -2 takes nothing.
                ownerStats.camp -= ((value <= 0) && (value != -1) ? 0 : 1);
                ownerStats.rank -= ((direction <= 0) && (direction != -1) ? 0 : 1);
                return;
            case 9:
                ownerStats.job -= ((value <= 0) && (value != -1) ? 0 : 1);
                ownerStats.sex -= ((direction <= 0) && (direction != -1) ? 0 : 1);
                return;
            default:
                break;
        }
    }

    public void apply() {
        switch (type) {
            case 1:
                int delta = direction == 1 ? amount : -amount;

                if (value > 0) {
                    ownerStats.findAttribute(value).add(delta);
                    return;
                }
                break;
            case 5:
                ownerStats.faceId += 1;
                return;
            case 7:
                ownerStats.stance += (value > 0 ? 1 : 0);
                ownerStats.race += (direction > 0 ? 1 : 0);
                return;
            case 8:
                ownerStats.camp += ((value <= 0) && (value != -1) ? 0 : 1);
                ownerStats.rank += ((direction <= 0) && (direction != -1) ? 0 : 1);
                return;
            case 9:
                ownerStats.job += ((value <= 0) && (value != -1) ? 0 : 1);
                ownerStats.sex += ((direction <= 0) && (direction != -1) ? 0 : 1);
                break;
            default:
                break;
        }
    }

    public final void applyStatus() {
        Hero h = owner;

        switch (type) {
            case 2:
                return;

            case 3:
                // Skipped when the hero already has more than one action; the byte cast below
                // keeps only the low 8 bits of amount.
                if (h.actionCount > 1) {
                    return;
                }
                if (Util.chance(direction)) {
                    h.actionCount = (byte) amount;
                    if (duration > 0) {
                        h.extraEffectId = duration;
                        return;
                    }
                }
                break;

            case 4:
                if (Util.chance(direction)) {

                    // Unlike type 3, extra hp stacks on every successful roll.
                    h.extraHp += amount;

                    if (duration > 0) {
                        h.extraEffectId = duration;
                    }
                }
                break;

            default:
                break;
        }
    }


    /**
     * value is a bit mask: value 5 and flags 4 share the bit worth 4, so this returns true.
     */
    public final boolean matchesFlags(AttackResult ar) {
        return ((value & ar.flags) != 0);
    }

    public final boolean matchesId(int id) {
        // direction -1 is a wildcard that matches any id.
        if (direction == -1) {
            return true;

        }

        if (direction == id) {
            return true;
        }
        return false;
    }


    public final void applyLate() {
        switch (type) {
            case 6:
                if (Util.chance(direction)) {
                    owner.extraHp += amount;

                    if (duration > 0) {
                        owner.extraEffectId = duration;
                    }
                }
                break;
            default:
                break;
        }
    }
}
