package unnamed;

/**
 * A map region that does something when the player walks into it.
 */
public interface Overlay {
    DataBuffer getBuffer();

    void execute();
}
