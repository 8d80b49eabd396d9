/*
 * TimerTask that adds one to the scores' level seconds on each run, so the value counts seconds
 * only when the task is scheduled once per second.
 */
package lennon.fingermaze.engine.player;

import java.util.TimerTask;

public class LevelTimer extends TimerTask
{
	private CPlayerScores scores= null;
	public LevelTimer(CPlayerScores scores)
	{
		this.scores = scores;
	}
	@Override
	public void run() 
	{
		scores.setLevelTimeSeconds(scores.getLevelTimeSeconds() + 1);
	}
	
}
