/*
 * Server call result: a code that login compares against OK, plus a message.
 */
package lennon.fingermaze.globalscores;

public class Status
{
    public static final int OK = 0;
    public static final int ERROR = 1;
    
    public int code;
    public String message;
}
