/*
 * Checked exception AngryFaceScores throws when a reply lacks a status or the expected users.
 */
package lennon.fingermaze.globalscores;

public class IncorrectResponseException extends Exception
{
    private static final long serialVersionUID = 2741962076514926673L;

    public IncorrectResponseException(String msg) 
    {
        super(msg);
    }
}
