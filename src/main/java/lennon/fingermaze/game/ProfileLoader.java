/*
 * Reads every user's saved progress in one query and groups the joined rows into one UserData per
 * user name. The query left-joins storage and values and orders by name, so a user's rows arrive
 * together. loadUsers starts a new entry whenever the name changes, then adds a level score or
 * sets the next level from each row that has both an id and a value. Users with no stored data
 * still get an entry with an empty score list.
 */
package lennon.fingermaze.game;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lennon.fingermaze.engine.player.CPlayerScores;
import lennon.fingermaze.engine.session.SessionStorage;
import lennon.fingermaze.save.LevelScores;
import lennon.fingermaze.save.RegisteredRecord;
import lennon.fingermaze.save.SessionData;

public class ProfileLoader extends SessionStorage
{
	public static class UserData
	{
		private String userName;
		private SessionData sessionData;
		
		private UserData()
		{}
		
		public UserData(String userName, SessionData sessionData)
		{
			this.userName = userName;
			this.sessionData = sessionData;
		}
		
		public String getUserName()
		{
			return userName;
		}
		
		public SessionData getSessionData()
		{
			return sessionData;
		}
	}
	
	private static final String PROFILE_QUERY = "SELECT users.name, storage.id, data_storage.value\n" +
												"FROM users\n" +
												"LEFT JOIN storage ON storage.user_aa_id = users.aa_id\n" + 
												"LEFT JOIN data_storage ON data_storage.storage_aa_id = storage.aa_id\n" + 
												"ORDER BY users.name";

	public ProfileLoader(Context context)
	{
		super(context);
	}

	public List<UserData> loadUsers()
	{		
		List<UserData> result = new ArrayList<UserData>();
		Cursor cursor = fetch(PROFILE_QUERY);		
		String lastName = null;
		// Placeholder only: lastName starts as null, so the first row always counts as a new name
		// and replaces this object before it is used.
		UserData data = new UserData();
		while(cursor.moveToNext())
		{
			String userName = cursor.getString(0);
			String id = cursor.getString(1);
			String value = cursor.getString(2);
			if(!userName.equals(lastName))
			{
				data = new UserData();
				data.userName = userName;
				data.sessionData = new SessionData();
				data.sessionData.levelScores = new ArrayList<LevelScores>();
				result.add(data);				
			}
			if(id != null && value != null)
			{
				if(id.equals(RegisteredRecord.LEVELS_SCORES.getRegisteredRecord()))
				{
					// Groups: 1 level, 2 deaths, 3 seconds, 4 longest line, 5 wall touches, 6 draw
					// count, 7 total score, which may be negative, e.g. "totalScores=-40" gives
					// -40.
					Pattern p = Pattern.compile("level=(.*);deathes=(.*);levelTimeSeconds=(\\d*);longestLine=(\\d*.\\d*);wallTouches=(\\d*);drawTimes=(\\d*);totalScores=(-?\\d*)");
					Matcher m = p.matcher(value);
					m.find();
					
					CPlayerScores sc = new CPlayerScores();
					sc.setDeathes(Integer.parseInt(m.group(2)));
					sc.setLevelTimeSeconds(Long.parseLong(m.group(3)));
					// A comma decimal separator, which the pattern's wildcard accepts, is turned
					// into a dot so that "3,5" parses as 3.5.
					sc.setLongestLine(Float.parseFloat(m.group(4).replace(',','.')));
					sc.setWallTouches(Long.parseLong(m.group(5)));
					sc.setDrawTimes(Integer.parseInt(m.group(6)));
					data.sessionData.levelScores.add(new LevelScores(m.group(1),
							Long.parseLong(m.group(7)),
							sc));					
				}
				else if(id.equals(RegisteredRecord.LEVEL_MAP.getRegisteredRecord()))
				{
					data.sessionData.nextLevel = value;
				}
			}
			lastName = userName;
		}
		cursor.close();
		return result;
	}
}
