package unnamed;

/**
 * Pairs a count with a capacity. No relation between them is enforced here.
 */
public interface Marker {

    int getCount();

    int getCapacity();
}
