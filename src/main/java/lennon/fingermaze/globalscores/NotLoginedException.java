/*
 * Checked exception AngryFaceScores throws when a scores call comes before a successful login().
 */
package lennon.fingermaze.globalscores;

public class NotLoginedException extends Exception
{
    private static final long serialVersionUID = 4468531821370107367L;

    public NotLoginedException(String msg) 
    {
        super(msg);
    }

}
