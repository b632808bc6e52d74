package unnamed;

/**
 * The owner of a sprite: told when the playing action reaches its hit step and when it ends.
 */
public interface AnimationListener {
    void onHitStep();

    void finish();
}
