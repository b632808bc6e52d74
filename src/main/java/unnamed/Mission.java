package unnamed;

/**
 * One text of the dialogue panel: the text, the speaker's portrait (0-5, -1 none) and the point the
 * panel follows (null for none).
 */
public final class Mission {
    public final Font2 font;
    public final int level;
    public final Marker marker;

    public Mission(Font2 font, int level, Marker marker) {
        this.font = font;
        this.level = level;
        this.marker = marker;
    }
}
