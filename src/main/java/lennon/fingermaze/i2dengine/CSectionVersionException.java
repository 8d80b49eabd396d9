/*
 * Checked exception that only passes its message to its superclass.
 */
package lennon.fingermaze.i2dengine;

public class CSectionVersionException extends Exception
{
	private static final long serialVersionUID = -5602880682084505850L;

	public CSectionVersionException(String message)
	{
		super(message);
	}
}
