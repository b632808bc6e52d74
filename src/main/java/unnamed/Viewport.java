package unnamed;

/**
 * The camera over the field map: a screen-sized rectangle in map pixels, kept inside the map.
 */
public final class Viewport {
    /** The visible part of the map; actors outside it are not drawn. */
    public final DataBuffer bounds = new DataBuffer();
    public int mapWidth;
    public int mapHeight;

    public Viewport() {
        bounds.setBounds(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    public final void setBounds(int mapWidth, int mapHeight) {
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
    }

    /** Centres the view on the actor as far as the map allows. */
    public final void follow(BattleActor actor) {
        bounds.setBounds(limit(actor.getX() - bounds.w / 2, mapWidth - bounds.w), limit(actor.getY() - bounds.h / 2, mapHeight - bounds.h), bounds.w, bounds.h);
    }

    private static final int limit(int value, int max) {
        return value > max ? Math.max(max, 0) : Math.max(value, 0);
    }

    public final int getX() {
        return bounds.x;
    }

    public final int getY() {
        return bounds.y;
    }

    public final int getWidth() {
        return bounds.w;
    }

    public final int getHeight() {
        return bounds.h;
    }
}
