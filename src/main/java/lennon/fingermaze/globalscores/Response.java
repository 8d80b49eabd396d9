/*
 * Server reply; each AngryFaceScores method reads status plus at most one other field.
 */
package lennon.fingermaze.globalscores;

import java.util.List;

public class Response
{
    public List<User> users;
    public List<UserLevel> levelList;
    public UserLevelScores levelScores;
    public Status status;
}
