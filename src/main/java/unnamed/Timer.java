package unnamed;

/**
 * Moves a point in a straight line from an origin to a target in a set number of steps.
 */
public final class Timer {
    private int originX;
    private int originY;
    private int targetX;
    private int targetY;
    private int steps = 1;
    private int done;

    public final void setOrigin(int x, int y) {
        originX = x;
        originY = y;
        done = 0;
    }

    public final void setTarget(int x, int y) {
        targetX = x;
        targetY = y;
    }

    public final void setSteps(int steps) {
        this.steps = steps < 1 ? 1 : steps;
        done = 0;
    }

    public final void step() {
        if (done < steps)
            done++;
    }

    public final int getX() {
        return originX + (targetX - originX) * done / steps;
    }

    public final int getY() {
        return originY + (targetY - originY) * done / steps;
    }
}
