/*
 * Holds a rectangle's corner and size as public fields, which setBounds writes together in one
 * call.
 */
package unnamed;

/**
 * A rectangle in map pixels.
 */
public final class DataBuffer {
    public int x;
    public int y;
    public int w;
    public int h;

    public final void setBounds(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }
}
