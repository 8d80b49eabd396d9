/*
 * One level's result to submit: the inherited stats plus the level name and total.
 */
package lennon.fingermaze.globalscores;

public class PostScores extends UserLevelScores
{
    public String level;
    public long totalScores;
}
