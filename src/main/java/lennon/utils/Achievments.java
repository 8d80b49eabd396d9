/*
 * Gathers the game's achievements in one place: each enum constant carries a string id and maps to
 * caption and description string resources. createAchievment builds the matching engine
 * achievement object, and createAchievmentManager registers one per constant with a shared
 * listener. The checkAchievement variants call loadAchievments and then checkAchievments for a
 * user and keep only results reported as ACHIEVED_NOW. The checkAchievments entry points turn that
 * list into one message and show it as a long toast on the UI thread when it is not empty.
 */
package lennon.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lennon.fingermaze.engine.achievments.AchievmentManager;
import lennon.fingermaze.engine.achievments.AcrobatAchievment;
import lennon.fingermaze.engine.achievments.AdaptiveAchievment;
import lennon.fingermaze.engine.achievments.AmazingAchievment;
import lennon.fingermaze.engine.achievments.DamnFastAchievment;
import lennon.fingermaze.engine.achievments.DeamonAchievment;
import lennon.fingermaze.engine.achievments.DiabolicallyPersistentAchievment;
import lennon.fingermaze.engine.achievments.DogfaceAchievment;
import lennon.fingermaze.engine.achievments.GamerAchievment;
import lennon.fingermaze.engine.achievments.GodAchievment;
import lennon.fingermaze.engine.achievments.HackerAchievment;
import lennon.fingermaze.engine.achievments.HandymanAchievment;
import lennon.fingermaze.engine.achievments.HellConquerorAchievment;
import lennon.fingermaze.engine.achievments.IAchievmentListener;
import lennon.fingermaze.engine.achievments.OneStepAchievment;
import lennon.fingermaze.engine.achievments.PaladinAchievment;
import lennon.fingermaze.engine.achievments.ProGamerAchievment;
import lennon.fingermaze.engine.achievments.SargeAchievment;
import lennon.fingermaze.engine.achievments.SquaddieAchievment;
import lennon.fingermaze.engine.achievments.StrokedDeveloperAchievment;
import lennon.fingermaze.engine.achievments.ThankfulAchievment;
import lennon.fingermaze.engine.achievments.WarlockAchievment;
import lennon.fingermaze.engine.session.SessionManager;
import lennon.fingermaze.game.FingerMazeApplication;
import lennon.fingermaze.save.DataDeliverer;
import lennon.fingermaze.save.SessionData;
import lennon.fingermaze_game.R;

public class Achievments {
	
	/**
	 * Pair of string resource ids, resolved through Resources.getString in createAchievment for
	 * the caption and the description.
	 */
	public static class ResourceIdentifier {
		public int caption, description;
		public ResourceIdentifier(int caption, int description) {
			this.caption = caption;
			this.description = description;
		}
	}
	
	/**
	 * Each constant carries the string id handed to its engine object; the declaration order here
	 * is not the order used for registration.
	 */
	public enum Achievment {
		ONE_STEP("oneStep"),
		DEAMON("deamon"),
		ADAPTIVE("adaptive"),
		CONQUEROR_OF_HELL("conquerorOfHell"),
		HANDYMAN("handyman"),
		GAMER("gamer"),
		GOD("god"),
		ACROBAT("acrobat"),
		STROKED_DEVELOPER("strokedDeveloper"),
		DIABOLICALLY_PERSISTENT("diabolicallyPersistent"),
		THANKFUL("thankful"),
		DAMN_FAST("damnFast"),
		WARLOCK("warlock"),
		HACKER("hacker"),
		AMAZING("amazing"),
		SQUADDIE("squaddie"),
		SARGE("sarge"),
		DOGFACE("dogface"),
		PRO_GAMER("proGamer"),
		/**
		 * Ids are passed to the engine objects exactly as written, so editing one changes the
		 * identifier that object carries.
		 */
		PALADIN_OF_80_LVL("paladingOf80")
		;
		
		private String id;
		private Achievment(String id) {
			this.id = id;
		}
		public String getId() {
			return id;
		}
	}
	

	
	/**
	 * Filled once by the static block; each of the 20 constants has an entry there, which
	 * createAchievment needs, since a missing entry leaves ident null and reading its fields
	 * throws.
	 */
	public static Map<Achievment, ResourceIdentifier> achievmentCaption = new HashMap<Achievment, ResourceIdentifier>();
	
	static {
		achievmentCaption.put(Achievment.ACROBAT, new ResourceIdentifier(R.string.acrobat_caption, R.string.acrobat_description) );
		achievmentCaption.put(Achievment.ADAPTIVE, new ResourceIdentifier(R.string.adaptive_caption, R.string.adaptive_description) );
		achievmentCaption.put(Achievment.AMAZING, new ResourceIdentifier(R.string.amazing_caption, R.string.amazing_description) );
		achievmentCaption.put(Achievment.CONQUEROR_OF_HELL, new ResourceIdentifier(R.string.conqueror_of_hell_caption, R.string.conqueror_of_hell_description) );
		achievmentCaption.put(Achievment.DAMN_FAST, new ResourceIdentifier(R.string.damn_fast_caption, R.string.damn_fast_description) );
		achievmentCaption.put(Achievment.DEAMON, new ResourceIdentifier(R.string.deamon_caption, R.string.deamon_description) );
		achievmentCaption.put(Achievment.DIABOLICALLY_PERSISTENT, new ResourceIdentifier(R.string.diabolically_persistent_caption, R.string.diabolically_persistent_description) );
		achievmentCaption.put(Achievment.DOGFACE, new ResourceIdentifier(R.string.dogface_caption, R.string.dogface_description) );
		achievmentCaption.put(Achievment.GAMER, new ResourceIdentifier(R.string.gamer_caption, R.string.gamer_description) );
		achievmentCaption.put(Achievment.GOD, new ResourceIdentifier(R.string.god_caption, R.string.god_description) );
		achievmentCaption.put(Achievment.HACKER, new ResourceIdentifier(R.string.hacker_caption, R.string.hacker_description) );
		achievmentCaption.put(Achievment.HANDYMAN, new ResourceIdentifier(R.string.handyman_caption, R.string.handyman_description) );
		achievmentCaption.put(Achievment.ONE_STEP, new ResourceIdentifier(R.string.one_step_caption, R.string.one_step_description) );
		achievmentCaption.put(Achievment.PALADIN_OF_80_LVL, new ResourceIdentifier(R.string.paladin_of_80_lvl_caption, R.string.paladin_of_80_lvl_description) );
		achievmentCaption.put(Achievment.PRO_GAMER, new ResourceIdentifier(R.string.pro_gamer_caption, R.string.pro_gamer_description) );
		achievmentCaption.put(Achievment.SARGE, new ResourceIdentifier(R.string.sarge_caption, R.string.sarge_description) );
		achievmentCaption.put(Achievment.SQUADDIE, new ResourceIdentifier(R.string.squaddie_caption, R.string.squaddie_description) );
		achievmentCaption.put(Achievment.STROKED_DEVELOPER, new ResourceIdentifier(R.string.stroked_developer_caption, R.string.stroked_developer_description) );
		achievmentCaption.put(Achievment.THANKFUL, new ResourceIdentifier(R.string.thankful_caption, R.string.thankful_description) );
		achievmentCaption.put(Achievment.WARLOCK, new ResourceIdentifier(R.string.warlock_caption, R.string.warlock_description) );
	}
	
	/**
	 * Resolves the caption and description for type, then chooses the concrete engine class in the
	 * switch and passes it the constant's id and both strings. type must be non-null, because the
	 * map lookup for null finds no entry.
	 */
	public static lennon.fingermaze.engine.achievments.Achievment createAchievment(Achievment type, AchievmentManager mgr) {
		ResourceIdentifier ident = achievmentCaption.get(type);
		// Strings come from the application context held by FingerMazeApplication, not from the
		// caller, so neither mgr nor the caller has to supply a context.
		String caption = FingerMazeApplication.getContext().getResources().getString(ident.caption);
		String description = FingerMazeApplication.getContext().getResources().getString(ident.description); 
		lennon.fingermaze.engine.achievments.Achievment achievment = null;
		// Each of the 20 constants has a case; a constant with no case here leaves achievment null
		// and null is returned.
		switch (type) {
		case ACROBAT:
			achievment = new AcrobatAchievment(type.getId(), caption, description);
			break;
		case ADAPTIVE:
			achievment = new AdaptiveAchievment(type.getId(), caption, description);
			break;
		case AMAZING:
			achievment = new AmazingAchievment(type.getId(), caption, description);
			break;
		case CONQUEROR_OF_HELL:
			achievment = new HellConquerorAchievment(type.getId(), caption, description);
			break;
		case DAMN_FAST:
			achievment = new DamnFastAchievment(type.getId(), caption, description);
			break;
		case DEAMON:
			achievment = new DeamonAchievment(type.getId(), caption, description);
			break;
		case DIABOLICALLY_PERSISTENT:
			achievment = new DiabolicallyPersistentAchievment(type.getId(), caption, description);
			break;
		case DOGFACE:
			achievment = new DogfaceAchievment(type.getId(), caption, description);
			break;
		case GAMER:
			achievment = new GamerAchievment(type.getId(), caption, description);
			break;
		case GOD:
			achievment = new GodAchievment(type.getId(), caption, description);
			break;
		case HACKER:
			achievment = new HackerAchievment(type.getId(), caption, description);
			break;
		case HANDYMAN:
			achievment = new HandymanAchievment(type.getId(), caption, description);
			break;
		case ONE_STEP:
			achievment = new OneStepAchievment(type.getId(), caption, description);
			break;
		case PALADIN_OF_80_LVL:
			// The only class given mgr. In createAchievmentManager it is the 14th of 20
			// registrations, so it receives the manager while registration is still in progress.
			achievment = new PaladinAchievment(type.getId(), caption, description, mgr);
			break;
		case PRO_GAMER:
			achievment = new ProGamerAchievment(type.getId(), caption, description);
			break;
		case SARGE:
			achievment = new SargeAchievment(type.getId(), caption, description);
			break;
		case SQUADDIE:
			achievment = new SquaddieAchievment(type.getId(), caption, description);
			break;
		case STROKED_DEVELOPER:
			achievment = new StrokedDeveloperAchievment(type.getId(), caption, description);
			break;
		case THANKFUL:
			achievment = new ThankfulAchievment(type.getId(), caption, description);
			break;
		case WARLOCK:
			achievment = new WarlockAchievment(type.getId(), caption, description);
			break;
		}
		return achievment;
	}
	
	/**
	 * Creates the manager first so it can be passed into createAchievment, then registers one
	 * achievement per constant, 20 in all, in this fixed order, each with the same listener.
	 */
	public static AchievmentManager createAchievmentManager(IAchievmentListener listener) {
		AchievmentManager mgr = new AchievmentManager();
		mgr.registerAchievment(createAchievment(Achievment.ACROBAT, mgr), listener);
		mgr.registerAchievment(createAchievment(Achievment.ADAPTIVE, mgr), listener);
		mgr.registerAchievment(createAchievment(Achievment.AMAZING, mgr), listener);
		mgr.registerAchievment(createAchievment(Achievment.CONQUEROR_OF_HELL, mgr), listener);
		mgr.registerAchievment(createAchievment(Achievment.DAMN_FAST, mgr), listener);
		mgr.registerAchievment(createAchievment(Achievment.DEAMON, mgr), listener);
		mgr.registerAchievment(createAchievment(Achievment.DIABOLICALLY_PERSISTENT, mgr), listener);
		mgr.registerAchievment(createAchievment(Achievment.DOGFACE, mgr), listener);
		mgr.registerAchievment(createAchievment(Achievment.GAMER, mgr), listener);
		mgr.registerAchievment(createAchievment(Achievment.GOD, mgr), listener);
		mgr.registerAchievment(createAchievment(Achievment.HACKER, mgr), listener);
		mgr.registerAchievment(createAchievment(Achievment.HANDYMAN, mgr), listener);
		mgr.registerAchievment(createAchievment(Achievment.ONE_STEP, mgr), listener);
		mgr.registerAchievment(createAchievment(Achievment.PALADIN_OF_80_LVL, mgr), listener);
		mgr.registerAchievment(createAchievment(Achievment.PRO_GAMER, mgr), listener);
		mgr.registerAchievment(createAchievment(Achievment.SARGE, mgr), listener);
		mgr.registerAchievment(createAchievment(Achievment.SQUADDIE, mgr), listener);
		mgr.registerAchievment(createAchievment(Achievment.STROKED_DEVELOPER, mgr), listener);
		mgr.registerAchievment(createAchievment(Achievment.THANKFUL, mgr), listener);
		mgr.registerAchievment(createAchievment(Achievment.WARLOCK, mgr), listener);
		return mgr;
	}
	
	/**
	 * Loads the user's session through sessionMgr and checks every achievement. The DataDeliverer
	 * that links sessionMgr to saveData is activated before loadUser is called, and saveData is
	 * then the object handed to the check.
	 */
	public static List<lennon.fingermaze.engine.achievments.Achievment> checkAchievement(SessionManager sessionMgr, String userName, Context context) {
		final List<lennon.fingermaze.engine.achievments.Achievment> ret = new ArrayList<lennon.fingermaze.engine.achievments.Achievment>();
		SessionData saveData = new SessionData();
		DataDeliverer loader = new DataDeliverer(sessionMgr, saveData);
		loader.activate();
		sessionMgr.loadUser(userName);
		// The listener adds only results equal to ACHIEVED_NOW and ignores every other result; ret
		// is final so the anonymous class can add to it.
		AchievmentManager achievmentMgr = createAchievmentManager(new IAchievmentListener() {
			@Override
			public void onCheckResult(lennon.fingermaze.engine.achievments.Achievment achievment, CheckResult result) {
				if (result == CheckResult.ACHIEVED_NOW)
					ret.add(achievment);
			}
		});
		// loadAchievments runs before checkAchievments; results reach ret only through the
		// listener during the check.
		achievmentMgr.loadAchievments(userName, context);
		achievmentMgr.checkAchievments(saveData, userName, context);
		return ret;
	}
	
	/**
	 * Starts from the new_achievments string, appends each name followed by ", " and then deletes
	 * the last two characters. Example: names A and B give the prefix followed by "A, B". With an
	 * empty list those two characters come off the prefix itself; callers build the text before
	 * testing the list but show it only when the list is non-empty.
	 */
	public static String getAchievementString(Context context, List<lennon.fingermaze.engine.achievments.Achievment> list) {
		StringBuilder builder = new StringBuilder(context.getResources().getString(R.string.new_achievments));
		for (lennon.fingermaze.engine.achievments.Achievment a : list) {
			builder.append(a.getName());
			builder.append(", ");
		}
		builder.delete(builder.length()-2, builder.length());
		return builder.toString();
	}
	
	/**
	 * Same flow as the other checkAchievement, but it checks session data the caller already holds
	 * instead of loading it through a SessionManager.
	 */
	public static List<lennon.fingermaze.engine.achievments.Achievment> checkAchievement(Context context, SessionData data, String userName) {
		final List<lennon.fingermaze.engine.achievments.Achievment> ret = new ArrayList<lennon.fingermaze.engine.achievments.Achievment>();
		AchievmentManager achievmentMgr = createAchievmentManager(new IAchievmentListener() {
			@Override
			public void onCheckResult(lennon.fingermaze.engine.achievments.Achievment achievment, CheckResult result) {
				if (result == CheckResult.ACHIEVED_NOW)
					ret.add(achievment);
			}
		});
		achievmentMgr.loadAchievments(userName, context);
		achievmentMgr.checkAchievments(data, userName, context);
		return ret;
	}

	/**
	 * Checks against the given session data and, if anything was achieved now, shows a long toast
	 * listing the names; runOnUiThread puts the toast on the UI thread whichever thread calls
	 * this.
	 */
	public static void checkAchievments(final Activity activity, String userName, SessionData data) {
		List<lennon.fingermaze.engine.achievments.Achievment> list = Achievments.checkAchievement(activity, data, userName);
		// text is final so the Runnable can capture it.
		final String text = Achievments.getAchievementString(activity, list);
		if (list.isEmpty() == false) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	/**
	 * Makes a SessionManager for the activity and lets checkAchievement load the user's session
	 * through it before checking, then shows the same toast.
	 */
	public static void checkAchievments(final Activity activity, String userName) {
		SessionManager mgr = new SessionManager(activity);
		List<lennon.fingermaze.engine.achievments.Achievment> list = Achievments.checkAchievement(mgr, userName, activity);
		final String text = Achievments.getAchievementString(activity, list);
		if (list.isEmpty() == false) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
