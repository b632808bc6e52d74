/*
 * A start and stop pair of callbacks that an implementer provides.
 */
package unnamed;

public interface Lifecycle {
	public void start();

	public void stop();
}
