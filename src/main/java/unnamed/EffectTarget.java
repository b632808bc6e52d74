package unnamed;

/**
 * What a spell effect flies to and reports its arrival to.
 */
public interface EffectTarget {
    byte kind();

    void onArrive();

    int getX();

    int getY();

    void cancel();
}
