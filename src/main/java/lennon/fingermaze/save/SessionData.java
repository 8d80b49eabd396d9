package lennon.fingermaze.save;

import java.util.ArrayList;
import java.util.List;

/**
 * Data structure class for data handled by DataDeliverer.
 */
public class SessionData {
	public String nextLevel;
	public boolean appRated;
	public boolean sharedSocial;
	public List<LevelScores> levelScores = new ArrayList<LevelScores>();
	
	/**
	 * Finds registered session for specified levelNumber.
	 * @param levelNumber - level number to look for.
	 * @return - scores of the level, or null if not found.
	 */
	public LevelScores findByLevelNumber(String levelNumber) {
		// Returns the first match. Each entry's folder name is compared, for example "Level3".
		LevelScores ret = null;
		for(LevelScores scores : levelScores) {
			if(scores.getLevelNumber().equals(levelNumber)) {
				ret = scores;
				break;
			}
		}
		return ret;
	}

	/**
	 * Clears all the data.
	 */
	public void clear() {
		nextLevel = null;
		// Clears the list in place, so existing references to levelScores stay attached.
		levelScores.clear();
		appRated = false;
		sharedSocial = false;
	}
}
