/*
 * Ties the fields of one SessionData object to named records of the session manager. activate
 * registers a loader and saver pair for each record name taken from RegisteredRecord. Loaders
 * write incoming values into the SessionData and savers read from it. The level-scores pair turns
 * each LevelScores into a semicolon-separated key=value string on save, and parses it back with a
 * regular expression on load. The rated and shared flags load from integers, and their savers
 * return null.
 */
package lennon.fingermaze.save;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lennon.fingermaze.engine.player.CPlayerScores;
import lennon.fingermaze.engine.session.ISessionLoader;
import lennon.fingermaze.engine.session.ISessionSaver;
import lennon.fingermaze.engine.session.RecordType;
import lennon.fingermaze.engine.session.SessionManager;

/**
 * Connects session data fields with records of the session manager.
 */
public class DataDeliverer {
	/**
	 * The single SessionData instance that all four loaders fill and the two savers read; loaders
	 * overwrite its fields in place.
	 */
	private SessionData data;
	private SessionManager mgr;
	
	public DataDeliverer(SessionManager mgr, SessionData data) {
		this.data = data;
		this.mgr = mgr;
	}
	
	/**
	 * Activates registration for data transfer.
	 */
	public void activate() {
		// The loader and saver fields below are set by field initializers, which run before the
		// constructor body, so they are non-null by the time activate is called.
		mgr.registerRecord(RegisteredRecord.LEVEL_MAP.getRegisteredRecord(), levelLoader, levelSaver);
		mgr.registerRecord(RegisteredRecord.LEVELS_SCORES.getRegisteredRecord(), levelScoreLoader, levelScoreSaver);
		mgr.registerRecord(RegisteredRecord.APP_RATED.getRegisteredRecord(), new ISessionLoader() {

			@Override
			public void load(Object data, RecordType type) {
				// Unboxes the record as Integer, so only 1 gives true and any other number gives
				// false; a non-Integer value throws ClassCastException.
				boolean rated = (Integer)data == 1;
				DataDeliverer.this.data.appRated = rated;
			}
			
		}, new ISessionSaver() {

			@Override
			public Value save() {
				// not saved from here
				return null;
			}
		});
		mgr.registerRecord(RegisteredRecord.SHARED_SOCIAL.getRegisteredRecord(), new ISessionLoader() {

			@Override
			public void load(Object data, RecordType type) {
				boolean shared = (Integer)data == 1;
				DataDeliverer.this.data.sharedSocial = shared;
			}
			
		}, new ISessionSaver() {

			@Override
			public Value save() {
				// not saved from here
				return null;
			}
		});
	}
	
	private ISessionLoader levelLoader = new ISessionLoader() {
		@Override
		public void load(Object data, RecordType type) {
			// level loader.
			DataDeliverer.this.data.nextLevel = (String)data;
		}
	};
	
	/**
	 * Saver of level load method.
	 */
	private ISessionSaver levelSaver = new ISessionSaver() {
		@Override
		public Value save() {
			// Returns null instead of a Value while no next level is set.
			return DataDeliverer.this.data.nextLevel != null ? new Value(DataDeliverer.this.data.nextLevel, RecordType.STRING) : null;
		}
	};
	
	private ISessionLoader levelScoreLoader = new ISessionLoader() {
		@Override
		public void load(Object data, RecordType type) {
			// Only LIST_OF_STRING records are read; any other type leaves levelScores unchanged.
			// Clearing first makes a load replace the list rather than append to it.
			if(type == RecordType.LIST_OF_STRING) {
				DataDeliverer.this.data.levelScores.clear();

				@SuppressWarnings("unchecked")
				List<String> arrayList = (List<String>)data;
				Iterator<String> iter = arrayList.iterator();
				while(iter.hasNext()) {
					String szLevel = iter.next();
					
					// Groups are 1 level, 2 deaths, 3 seconds, 4 longest line, 5 wall touches, 6
					// draw times and 7 total, which may be negative. In group 4 the unescaped dot
					// matches any character, so a comma decimal written by the saver's %f also
					// matches.
					Pattern pattern = Pattern.compile("level=(.*);deathes=(.*);levelTimeSeconds=(\\d*);longestLine=(\\d*.\\d*);wallTouches=(\\d*);drawTimes=(\\d*);totalScores=(-?\\d*)");
					Matcher matcher = pattern.matcher(szLevel);
					// The result of find is not checked; if an entry does not match, the group
					// calls below throw IllegalStateException.
					matcher.find();
					
					CPlayerScores sc = new CPlayerScores();
					sc.setDeathes(Integer.parseInt(matcher.group(2)));
					sc.setLevelTimeSeconds(Long.parseLong(matcher.group(3)));
					// The comma swap lets a locale-formatted value parse, e.g. "12,500000" becomes
					// "12.500000" and then 12.5.
					sc.setLongestLine(Float.parseFloat(matcher.group(4).replace(',', '.')));
					sc.setWallTouches(Long.parseLong(matcher.group(5)));
					sc.setDrawTimes(Integer.parseInt(matcher.group(6)));
					
					LevelScores levelSc = new LevelScores(matcher.group(1), Long.parseLong(matcher.group(7)), sc);
					
					// scores of level.
					DataDeliverer.this.data.levelScores.add(levelSc);
				}
			}
		}
	};
	
	/**
	 * Saves all stored scores.
	 */
	private ISessionSaver levelScoreSaver = new ISessionSaver() {
		@Override
		public Value save() {
			List<String> levelsList = new ArrayList<String>();
			for(LevelScores score : DataDeliverer.this.data.levelScores) {
				CPlayerScores sc = score.getScores();
				
				// Must stay in step with the pattern in the loader. Example entry:
				// "level=Data/Levels/Level1/level.i2dmp;deathes=2;levelTimeSeconds=40;longestLine=12.500000;wallTouches=3;drawTimes=5;totalScores=80",
				// where %f always writes six decimals in the default locale.
				String szFormat = "level=%s;deathes=%s;levelTimeSeconds=%d;longestLine=%f;wallTouches=%d;drawTimes=%d;totalScores=%d";
				levelsList.add(String.format(szFormat, score.getLevel(), sc.getDeathes(), sc.getLevelTimeSeconds(), sc.getLongestLine(), sc.getWallTouches(), sc.getDrawTimes(), score.getTotalScores()));
			}
			// A Value is returned even when there are no scores, holding an empty list.
			return new Value(levelsList, RecordType.LIST_OF_STRING);
		}
	};
}
