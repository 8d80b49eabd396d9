/*
 * Checked exception that only passes its message to Exception.
 */
package lennon.fingermaze.i2dengine;

public class CIncorrectFileHeader extends Exception 
{
	private static final long serialVersionUID = 6201750261480729671L;
	
	public CIncorrectFileHeader(String message) 
	{
		super(message);	
	}
}
