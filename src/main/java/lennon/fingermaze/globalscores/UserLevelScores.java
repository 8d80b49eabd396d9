/*
 * Per-level statistics, sent by addScores and returned by getUserLevelScores.
 */
package lennon.fingermaze.globalscores;

public class UserLevelScores
{
    public int death;
    public int levelTime;
    public float longestLine;
    public int wallTouches;
    public int drawTimes;
}
