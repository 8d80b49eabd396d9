/*
 * One leaderboard row with login, position and total score, as returned by getUsers and
 * getUserScores. The no-argument constructor builds an empty instance whose fields are set
 * afterwards.
 */
package lennon.fingermaze.globalscores;

public class User
{
    public String login;
    public long position;
    public long totalScores;    
    public boolean isLastUser;
    
    public User()
    {
        
    }
    
    public User(String login, long position, long totalScores, boolean isLastUser)
    {
        this.login = login;
        this.position = position;
        this.totalScores = totalScores;
        this.isLastUser = isLastUser;
    }    
}
