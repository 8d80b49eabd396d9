/*
 * Unchecked exception that ActivityLauncher throws when parameters cannot be encoded, found or
 * delivered.
 */
package lennon.fingermaze.game;

public class ActivityLaunchException extends RuntimeException{
	private static final long serialVersionUID = 2989340315748031760L;

	public ActivityLaunchException(String message) {
		super(message);
	}
}
