/*
 * Something drawn with a Painter that can report when it has finished.
 */
package unnamed;

public interface Effect
{
    void draw(Painter painter);
    boolean isDone();
}
