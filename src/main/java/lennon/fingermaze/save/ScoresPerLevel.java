/*
 * Keeps static tables filled once in the static initializer. One is a score value per level, keyed
 * by level folder name; the others are lists of standard and Hell level paths. Level counts come
 * from the score map's keys. Stars scale a level's total against that level's score value.
 */
package lennon.fingermaze.save;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static utility class converting map levels to scores.
 * Stores score for each level of the game.
 */
public class ScoresPerLevel {
	public static int STARS_PER_LEVEL = 3;
	
	/**
	 * Keys equal the folder names that LevelScores.getLevelNumber extracts, e.g. "Level3Hell" from
	 * "Data/Levels/Level3Hell/level.i2dmp".
	 */
	private static Map<String, Integer> scores = new HashMap<String, Integer>();
	public static List<String> listedLevels = new ArrayList<String>();
	public static List<String> listedHellLevels = new ArrayList<String>();
	
	static {
		scores.put("Level1", 100);
		scores.put("Level2", 200);
		scores.put("Level3", 300);
		scores.put("Level4", 300);
		scores.put("Level5", 200);
		scores.put("Level6", 400);
		scores.put("Level7", 400);
		scores.put("Level8", 280);
		scores.put("Level9", 450);
		scores.put("Level10", 800);
		scores.put("Level1Hell", 300);
		scores.put("Level2Hell", 400);
		scores.put("Level3Hell", 500);
		scores.put("Level4Hell", 700);
		scores.put("Level5Hell", 900);
		
		// The lists keep insertion order, Level1 first, then through Level10 and Level5Hell.
		listedLevels.add("Data/Levels/Level1/level.i2dmp");
		listedLevels.add("Data/Levels/Level2/level.i2dmp");
		listedLevels.add("Data/Levels/Level3/level.i2dmp");
		listedLevels.add("Data/Levels/Level4/level.i2dmp");
		listedLevels.add("Data/Levels/Level5/level.i2dmp");
		listedLevels.add("Data/Levels/Level6/level.i2dmp");
		listedLevels.add("Data/Levels/Level7/level.i2dmp");
		listedLevels.add("Data/Levels/Level8/level.i2dmp");
		listedLevels.add("Data/Levels/Level9/level.i2dmp");
		listedLevels.add("Data/Levels/Level10/level.i2dmp");
		listedHellLevels.add("Data/Levels/Level1Hell/level.i2dmp");
		listedHellLevels.add("Data/Levels/Level2Hell/level.i2dmp");
		listedHellLevels.add("Data/Levels/Level3Hell/level.i2dmp");
		listedHellLevels.add("Data/Levels/Level4Hell/level.i2dmp");
		listedHellLevels.add("Data/Levels/Level5Hell/level.i2dmp");
	}
	
	/**
	 * Returns number of active Hell levels.
	 */
	public static int getHellLevelsCount() {
		int ret = 0;
		// Counts score-map keys that contain "Hell", not entries of listedHellLevels; with the
		// shown entries the result is 5.
		for(Map.Entry<String, Integer> e : scores.entrySet())
			if(e.getKey().indexOf("Hell") != -1) ret++;
		return ret;
	}
	
	public static int getStarsForLevel(long totalScores, String szLevel) {
		// Example: a total of 150 on Level2 (score 200) gives 150*3/200 = 2.25, which rounds to 2.
		// A total of 200 on Level1 gives 6, since nothing caps the result at STARS_PER_LEVEL. An
		// unknown level divides by a score of 0.
		return (int)(Math.round((double)totalScores * ScoresPerLevel.STARS_PER_LEVEL / ScoresPerLevel.getScores(szLevel)));
	}
	
	/**
	 * Returns number of active standard levels.
	 */
	public static int getStandardLevelsCount() {
		int ret = 0;
		// Counts keys without "Hell"; with the shown entries the result is 10.
		for(Map.Entry<String, Integer> e : scores.entrySet())
			if(e.getKey().indexOf("Hell") == -1) ret++;
		return ret;
	}
	
	/**
	 * Returns scores assigned to the level, 0 if the level is unknown.
	 */
	public static int getScores(String szLevel) {
		// The lookup is exact and case-sensitive, so a full path finds nothing and yields 0.
		Integer result = scores.get(szLevel);
		return (result != null ? result : 0);
	}
}
