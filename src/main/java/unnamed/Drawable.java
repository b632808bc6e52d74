/*
 * Contract for elements that expose position and side, draw themselves, reset and follow a
 * viewport.
 */
package unnamed;

public interface Drawable {

    int getSide();

    int getX();

    int getY();

    void draw(Painter g);

    boolean isVisible();
    
    void reset();

    void updateOnScreen(Viewport viewport);

}
