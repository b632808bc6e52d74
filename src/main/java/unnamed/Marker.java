package unnamed;

/**
 * A point on screen that a panel can point at.
 */
public interface Marker {

    int getX();

    int getY();
}
