/*
 * Holds the pause before a movement, in milliseconds.
 */
package lennon.fingermaze.engine.recorder;

public class WaitRecord {
	public long msToWait;
}
