/*
 * Holds one player's level statistics (deaths, elapsed seconds, longest drawn line, wall touches,
 * draw count) and a replay recorder as plain mutable fields behind getters and setters. The
 * handlers and CPlayerWayDraw reach it through the static CPlayerNode.m_PlayerScores, and
 * LevelTimer adds to the seconds.
 */
package lennon.fingermaze.engine.player;

import lennon.fingermaze.engine.recorder.CPlayerReplayRecorder;

public class CPlayerScores
{
	private int deathes;
	private long levelTimeSeconds;
	private float longestLine;
	private long wallTouches;
	private int drawTimes;
	
	/**
	 * Created with each scores object, so handlers call isRecording() on it without a null check.
	 */
	public CPlayerReplayRecorder replayData = new CPlayerReplayRecorder();
	
	public CPlayerScores() 
	{	
	}
	
	public CPlayerScores(int deathes, long levelTimeSeconds, float longestLine, long wallTouches, int drawTimes) 
	{
		this.deathes = deathes;
		this.levelTimeSeconds = levelTimeSeconds;
		this.longestLine = longestLine;
		this.wallTouches = wallTouches;
		this.drawTimes = drawTimes;
	}
	
	/**
	 * Deaths and replayData are left alone, so the death total keeps growing across calls while
	 * the other counters restart from zero.
	 */
	public void clearExceptDeath()
	{
		levelTimeSeconds = 0;
		longestLine = 0;
		wallTouches = 0;
		drawTimes = 0;
	}
	
	
	// setters
	public void setDrawTimes(int drawTimes) {
		this.drawTimes = drawTimes;
	}
	
	
	public int getDrawTimes() {
		return drawTimes;
	}

	public int getDeathes() {
		return deathes;
	}

	public void setDeathes(int deathes) {
		this.deathes = deathes;
	}

	public long getLevelTimeSeconds() {
		return levelTimeSeconds;
	}

	public void setLevelTimeSeconds(long levelTimeSeconds) {
		this.levelTimeSeconds = levelTimeSeconds;
	}

	public float getLongestLine() {
		return longestLine;
	}

	public void setLongestLine(float longestLine) {
		this.longestLine = longestLine;
	}

	public long getWallTouches() {
		return wallTouches;
	}

	public void setWallTouches(long wallTouches) {
		this.wallTouches = wallTouches;
	}
}
