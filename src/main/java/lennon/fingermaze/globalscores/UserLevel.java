/*
 * Level name with a total score, as listed by getUserLevels.
 */
package lennon.fingermaze.globalscores;

public class UserLevel
{
    public String level;
    public long totalScores;
}
