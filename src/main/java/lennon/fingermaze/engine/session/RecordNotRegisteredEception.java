/*
 * Thrown by SessionManager for an id with no registered callback; the message names the id.
 */
package lennon.fingermaze.engine.session;

public final class RecordNotRegisteredEception extends Exception {
	private static final long serialVersionUID = -6971645557899564491L;

	public RecordNotRegisteredEception(String id) {
		super(String.format("record '%s' was not registered", id));
	}
}
