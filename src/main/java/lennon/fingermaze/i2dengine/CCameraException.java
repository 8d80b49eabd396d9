/*
 * Checked exception in the engine package that carries only a message string.
 */
package lennon.fingermaze.i2dengine;

public class CCameraException extends Exception
{
    private static final long serialVersionUID = -2700606150456161892L;

    public CCameraException(String msg) 
    {
        super(msg);
    }
}
