/*
 * Kinds of replay entries; save and load store them by name.
 */
package lennon.fingermaze.engine.recorder;

public enum RecordType {
	WAIT_TIME,
	MOVEMENT,
	SPEED;
}
