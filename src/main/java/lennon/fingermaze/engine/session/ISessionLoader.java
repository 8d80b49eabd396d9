/*
 * Callback that receives a stored value and its kind when a record loads.
 */
package lennon.fingermaze.engine.session;

public interface ISessionLoader {
	void load(Object data, RecordType type);
}
