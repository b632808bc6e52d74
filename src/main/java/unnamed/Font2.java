/*
 * Wraps a plain string so Painter.drawWrapped can read it character by character, with the same
 * white colour reported for every position.
 */
package unnamed;

/**
 * Text for Painter.drawWrapped, in one colour.
 */
public final class Font2 {
    private final String text;

    public Font2(String text) {
        this.text = text;
    }

    public final int length() {
        return text.length();
    }

    public final char charAt(int index) {
        return text.charAt(index);
    }

    public final int colorAt(int index) {
        return 0xFFFFFF;
    }

    public final String toString() {
        return text;
    }
}
