/*
 * Holds one level's path, its CPlayerScores and its total score. It also derives two facts from
 * the path: the folder name between Levels and level.i2dmp, and whether the path marks a Hell
 * level.
 */
package lennon.fingermaze.save;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lennon.fingermaze.engine.player.CPlayerScores;

/**
 * Class responsible for storing scores for one level.
 */
public class LevelScores {
	private String level;
	private CPlayerScores scores;
	private long totalScores;
	
	public LevelScores(String level, long totalScores, CPlayerScores scores) {
		this.level = level;
		this.scores = scores;
		this.totalScores = totalScores;
	}
	
	public CPlayerScores getScores() { return this.scores; }
	
	public String getLevel() { return this.level; }
	
	public long getTotalScores() { return this.totalScores; }
	
	public String getLevelNumber() {
		return LevelScores.getLevelNumber(this.level);
	}
	
	public boolean isHellLevel() {
		return LevelScores.isHellLevel(this.level);
	}
	
	public static boolean isHellLevel(String level) {
		return level.indexOf("Hell") != -1;
	}
	
	public static String getLevelNumber(String level) {
		String szRet = "";
		// Accepts either slash kind. Example: "Data/Levels/Level2Hell/level.i2dmp" gives group 4
		// "Level2Hell"; a path that does not match returns the empty string.
		Pattern pattern = Pattern.compile("((/|\\\\)Levels(/|\\\\))(.*)((/|\\\\)level\\.i2dmp)");
		Matcher matcher = pattern.matcher(level);
		if(matcher.find()) {
			szRet = matcher.group(4);
		}
		return szRet;
	}
}
