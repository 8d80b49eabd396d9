package lennon.fingermaze;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What a player does in tests: starts the next screen, waits for the game's threads, touches. */
public class Play {
	/** Runs posted work until the condition holds (at most 20 s of real time). */
	public static void until(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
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

	/** A straight route from (x0,y0) to (x1,y1) in steps of about 5 px. */
	public static float[] line(float x0, float y0, float x1, float y1) {
		int n = Math.max(2, (int) (Math.hypot(x1 - x0, y1 - y0) / 5));
		float[] xy = new float[2 * (n + 2)];
		for (int i = 0; i <= n; i++) {
			xy[2 * i] = x0 + (x1 - x0) * i / n;
			xy[2 * i + 1] = y0 + (y1 - y0) * i / n;
		}
		xy[2 * n + 2] = x1;
		xy[2 * n + 3] = y1;
		return xy;
	}
}
