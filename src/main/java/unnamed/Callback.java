package unnamed;

/**
 * Told once when an actor's walk reaches its target.
 */
public interface Callback {
    void call();
}
