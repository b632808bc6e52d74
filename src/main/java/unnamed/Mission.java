package unnamed;

/**
 * One text of the dialogue panel: the text, the speaker's portrait (0-5, -1 none) and the point the
 * panel follows (null for none).
 */
public final class Mission {
    public final Font2 font;
    public final int portrait;
    public final Marker marker;

    public Mission(Font2 font, int portrait, Marker marker) {
        this.font = font;
        this.portrait = portrait;
        this.marker = marker;
    }
}
