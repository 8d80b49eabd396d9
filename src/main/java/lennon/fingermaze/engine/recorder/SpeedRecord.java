/*
 * Holds a speed and its start and end times in milliseconds.
 */
package lennon.fingermaze.engine.recorder;

public class SpeedRecord {
	public float speed;
	public long timeToBegin;
	public long timeToEnd;
}
