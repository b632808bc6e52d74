package unnamed;

/**
 * A transition: two black bars close over the screen from the top and the bottom, or open from the
 * middle when opening is set.
 */
public final class ScreenWipe {
    private final boolean opening;
    private final int speed;
    private int covered;

    public ScreenWipe(boolean opening, int speed) {
        this.opening = opening;
        this.speed = speed;
    }

    public final void render(Painter g) {
        int half = GameConfig.screenHeight / 2;
        covered = Math.min(half, covered + speed * 8);
        int bar = opening ? half - covered : covered;
        g.setColor(0);
        g.fillRect(0, 0, GameConfig.screenWidth, bar);
        g.fillRect(0, GameConfig.screenHeight - bar, GameConfig.screenWidth, bar);
    }

    public final boolean isFinished() {
        return covered >= GameConfig.screenHeight / 2;
    }
}
