package lennon.fingermaze;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import lennon.fingermaze.engine.session.SessionManager;
import lennon.fingermaze.save.DataDeliverer;
import lennon.fingermaze.save.LevelScores;
import lennon.fingermaze.save.SessionData;

/** What a player does in tests: starts the next screen, waits for the game's threads, touches. */
public class Play {
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The profile the main menu made and keeps in the preferences. */
	public static String user() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("username", null);
	}

	/**
	 * Adds a finished level and the level it leads to (null for none) to the profile as
	 * CGameContext.saveScores keeps them: the profile's SessionData bound by a DataDeliverer, then
	 * SessionManager.saveUser. Gives that data.
	 */
	public static SessionData saveLevel(String user, LevelScores level, String nextLevel) {
		SessionManager sessions = new SessionManager(RuntimeEnvironment.getApplication());
		SessionData data = new SessionData();
		new DataDeliverer(sessions, data).activate();
		sessions.loadUser(user);
		data.nextLevel = nextLevel;
		data.levelScores.add(level);
		sessions.saveUser(user);
		return data;
	}

	/**
	 * Waits for the game's own worker threads (a finish saves the scores and checks achievements on
	 * one) to end, then runs what they posted, so nothing of this test runs into the next.
	 */
	public static void settle() throws InterruptedException {
		until("the game's workers done", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith("lennon.fingermaze.engine.CGameContext$")));
		idle();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Runs posted work until the condition holds (at most 20 s of real time). */
	public static void until(String what, BooleanSupplier condition) throws InterruptedException {
		until(what, () -> condition.getAsBoolean() ? Boolean.TRUE : null);
	}

	/** Runs posted work until the supplier gives a result (at most 20 s of real time), and gives it. */
	public static <T> T until(String what, Supplier<T> result) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = result.get();
			if (value != null) {
				return value;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}

	/** The newest activity the given one started (Robolectric gives the newest first; older ones are dropped), or null. */
	public static Intent started(Activity activity) {
		Intent newest = shadowOf(activity).getNextStartedActivity();
		while (shadowOf(activity).getNextStartedActivity() != null) {
		}
		return newest;
	}

	/** Builds the started activity from its intent, as the system would, and brings it up. */
	public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Hands the finishing activity's result to the one that started it for the request code. */
	public static void giveResult(Activity from, Activity to, Intent request) {
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Opens the popup menu of the menu button and gives its item at the position. */
	public static View popupItem(Activity activity, int button, int position) {
		activity.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ViewGroup items = (ViewGroup) ((ViewGroup) ((ViewGroup) content).getChildAt(0)).getChildAt(0);
		return items.getChildAt(position);
	}

	public static View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** One gesture through the view: down at the first point, moves through the rest, up at the last. */
	public static void drag(View view, float... xy) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(down, down + i, action, xy[i], xy[i + 1], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** Draws a route from the ball through the corners (x,y pairs) and confirms it with the OK button. */
	public static void confirmRoute(View surface, float... corners) {
		drag(surface, route(corners));
		drag(surface, 440, 285, 440, 285);
	}

	/** A finger path through the given points (x,y pairs) in steps of about 5 px, lifted at the last. */
	public static float[] route(float... points) {
		java.util.List<Float> xy = new java.util.ArrayList<>();
		for (int p = 0; p + 3 < points.length; p += 2) {
			float x0 = points[p], y0 = points[p + 1], x1 = points[p + 2], y1 = points[p + 3];
			int n = Math.max(2, (int) (Math.hypot(x1 - x0, y1 - y0) / 5));
			for (int i = p == 0 ? 0 : 1; i <= n; i++) {
				xy.add(x0 + (x1 - x0) * i / n);
				xy.add(y0 + (y1 - y0) * i / n);
			}
		}
		xy.add(points[points.length - 2]);
		xy.add(points[points.length - 1]);
		float[] out = new float[xy.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = xy.get(i);
		}
		return out;
	}
}
