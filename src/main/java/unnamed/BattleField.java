package unnamed;

public final class BattleField {
    public Hero[] units = new Hero[0];
    public final void setup() { }
    public final Object addUnit(byte camp, int template, int level, boolean active) { return null; }
    public final void start() { }
    public final Hero[] getUnits(byte camp) { return null; }
    public final Hero getUnit(int index) { return null; }
    public final boolean isSideEliminated(byte camp) { return false; }
    public final void finishActions() { }
    public final void endRound() { }
    public final void prepareRound() { }
    public final Hero[] findTargets(short targetType, Hero hero) { return null; }
    public final Hero[] findTargets(Hero hero, short targetType, byte chosenNo, byte damageType) { return null; }
    public final void register(Hero hero) { }
    public final void clear() { }
    public final void draw(Painter g) { }
    public final Hero find(byte camp, int template, int index, boolean any) { return null; }
}
