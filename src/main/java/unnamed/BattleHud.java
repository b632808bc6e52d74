package unnamed;

public final class BattleHud {
    public final BattleScreen battle;
    public Hero current;
    public BattleHud(BattleScreen battle) { this.battle = battle; }
    public final void setMode(byte mode) { }
    public final void refresh() { }
    public final void draw(Painter g) { }
    public final void useItem(BaseItem item, int index) { }
}
