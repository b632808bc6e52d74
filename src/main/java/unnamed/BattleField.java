package unnamed;

/**
 * The units of one battle: the party (camp 1) stands at the right, the enemies (camp 2) at the
 * left. units is the acting order; a unit's heroNo is its creation index, which scripts and
 * Hero.setSkill use to name it.
 */
public final class BattleField {
    public Hero[] units = new Hero[0];
    /** Every unit in creation order, so roster[i].heroNo == i. */
    private Hero[] roster = new Hero[0];
    /** The unit playing its attack; it is drawn on top of the others. */
    private Hero attacker;

    /** Drops the last battle's units and puts the party in the field. */
    public final void setup() {
        units = new Hero[0];
        roster = new Hero[0];
        attacker = null;
        Character[] party = GameData.party.getActiveCharacters();
        for (int i = 0; i < party.length; i++) {
            Hero hero = new Hero();
            // The camp comes first: setup mirrors the sprite by it.
            hero.camp = 1;
            add(hero, party[i]);
        }
    }

    /** A unit of the template at the level; the script gets its 1-based number. */
    public final Object addUnit(byte camp, int template, int level, boolean active) {
        Character ch = GameData.actorPool.create(template);
        ch.setLevel(level < 1 ? 1 : level);
        Hero hero = new Hero();
        hero.camp = camp;
        hero.active = active;
        add(hero, ch);
        return new ScriptValue(hero.heroNo + 1);
    }

    private final void add(Hero hero, Character ch) {
        hero.heroNo = (byte) roster.length;
        hero.setup(GameData.spritePool.createFrame(ch.spriteId), ch, 0, 0);
        roster = append(roster, hero);
        units = append(units, hero);
        // The camp's units are spread again over its column, feet between y 125 and 225.
        Hero[] side = getUnits(hero.camp);
        for (int i = 0; i < side.length; i++) {
            int x = hero.camp == 1 ? 184 + i % 2 * 16 : 56 - i % 2 * 16;
            side[i].moveTo(x, side.length == 1 ? 175 : 125 + i * 100 / (side.length - 1));
        }
    }

    private static final Hero[] append(Hero[] list, Hero hero) {
        Hero[] grown = new Hero[list.length + 1];
        System.arraycopy(list, 0, grown, 0, list.length);
        grown[list.length] = hero;
        return grown;
    }

    public final void start() {
        prepareRound();
        sortBySpeed();
    }

    /** All units of the camp, dead or alive, in creation order. */
    public final Hero[] getUnits(byte camp) {
        return select(camp, false);
    }

    private final Hero[] select(byte camp, boolean livingOnly) {
        int n = 0;
        Hero[] found = new Hero[roster.length];
        for (int i = 0; i < roster.length; i++)
            if (roster[i].camp == camp && (!livingOnly || isAlive(roster[i])))
                found[n++] = roster[i];
        Hero[] result = new Hero[n];
        System.arraycopy(found, 0, result, 0, n);
        return result;
    }

    /** The living units of the camp, null when none is left. */
    private final Hero[] living(byte camp) {
        Hero[] list = select(camp, true);
        return list.length == 0 ? null : list;
    }

    public static final boolean isAlive(Hero hero) {
        return hero.actionState != 3 && hero.character.hp > 0;
    }

    private static final byte enemyOf(Hero hero) {
        return hero.camp == 1 ? (byte) 2 : (byte) 1;
    }

    /** The unit whose heroNo is index, or null. */
    public final Hero getUnit(int index) {
        return index >= 0 && index < roster.length ? roster[index] : null;
    }

    public final boolean isSideEliminated(byte camp) {
        for (int i = 0; i < roster.length; i++)
            if (roster[i].camp == camp && isAlive(roster[i]))
                return false;
        return true;
    }

    /** Fastest first; units of equal speed keep their order. */
    public final void sortBySpeed() {
        for (int i = 1; i < units.length; i++) {
            Hero hero = units[i];
            int j = i;
            for (; j > 0 && units[j - 1].getSpeed() < hero.getSpeed(); j--)
                units[j] = units[j - 1];
            units[j] = hero;
        }
    }

    public final void endRound() {
        for (int i = 0; i < units.length; i++)
            units[i].tickCooldowns();
    }

    public final void prepareRound() {
        for (int i = 0; i < units.length; i++)
            units[i].reset();
    }

    /** The AI's candidates: 0/1 the living enemies, 2/3 the living allies, 4 the unit itself. */
    public final Hero[] findTargets(short targetType, Hero hero) {
        switch (targetType) {
        case 0:
        case 1:
            return living(enemyOf(hero));
        case 2:
        case 3:
            return living(hero.camp);
        case 4:
            return new Hero[] { hero };
        }
        return null;
    }

    /**
     * The units a skill hits. A single target that is dead or of the wrong camp gives way to the
     * first living unit of the right camp; null when nobody is left.
     */
    public final Hero[] findTargets(Hero hero, short targetType, byte chosenNo, byte damageType) {
        switch (targetType) {
        case 0:
        case 2:
            byte camp = targetType == 0 ? enemyOf(hero) : hero.camp;
            Hero chosen = getUnit(chosenNo);
            if (chosen != null && chosen.camp == camp && isAlive(chosen))
                return new Hero[] { chosen };
            Hero[] list = living(camp);
            return list == null ? null : new Hero[] { list[0] };
        case 1:
            return living(enemyOf(hero));
        case 3:
            return living(hero.camp);
        case 4:
            return new Hero[] { hero };
        }
        return null;
    }

    public final void register(Hero hero) {
        attacker = hero;
    }

    public final void clear() {
        attacker = null;
    }

    /** Units further down are drawn later; the attacker last. */
    public final void draw(Painter g) {
        Hero[] list = new Hero[roster.length];
        for (int i = 0; i < list.length; i++) {
            Hero hero = roster[i];
            int j = i;
            for (; j > 0 && list[j - 1].gridY > hero.gridY; j--)
                list[j] = list[j - 1];
            list[j] = hero;
        }
        Hero top = attacker;
        for (int i = 0; i < list.length; i++)
            if (list[i] != top)
                list[i].draw(g);
        if (top != null)
            top.draw(g);
    }

    /** The index-th unit (from 0) of the camp whose monster id is template; any counts the dead. */
    public final Hero find(byte camp, int template, int index, boolean any) {
        for (int i = 0; i < roster.length; i++) {
            Hero hero = roster[i];
            if (hero.camp == camp && hero.character.monsterId == template && (any || isAlive(hero)) && index-- == 0)
                return hero;
        }
        return null;
    }
}
