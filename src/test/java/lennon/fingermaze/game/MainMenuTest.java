/*
 * Tests the main menu after Start.launch, which sets a fixed ANDROID_ID and runs the main looper
 * until idle. launch() builds a fresh menu before each test and close() tears it down after. The
 * menu starts RateAppActivity on launch, so tests that inspect later started activities first
 * consume that intent. The tests cover the local profile made on the first start, the two popup
 * menus and the screens their items open, the store links, and logout.
 */
package lennon.fingermaze.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import lennon.fingermaze.Start;
import lennon.fingermaze_game.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuTest {
	private ActivityController<FingerMazeActivity> controller;
	private FingerMazeActivity menu;

	@Before
	public void launch() {
		controller = Start.launch();
		menu = controller.get();
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	@Test
	public void startMakesTheLocalProfileAndAsksForARating() throws Exception {
		String id = Start.ANDROID_ID;
		// The first start makes exactly one local user, named after the device id; the loader is
		// closed before the asserts.
		ProfileLoader loader = new ProfileLoader(menu);
		List<ProfileLoader.UserData> users = loader.loadUsers();
		loader.close();
		assertEquals(1, users.size());
		assertEquals(id, users.get(0).getUserName());
		assertEquals(id, PreferenceManager.getDefaultSharedPreferences(menu).getString("username", null));
		// The rating request is the first activity the menu starts.
		assertEquals(RateAppActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu.findViewById(R.id.button3).isEnabled());
		assertTrue(Start.draw(menu, "main_menu_test").length() > 0);
	}

	/**
	 * Clicks the anchor to show its popup, clicks each item in turn, and records the short class
	 * name of the activity each item started. It then clicks the anchor again to close the popup.
	 * The items are reached by following the first child twice below the popup's content view, so
	 * this depends on how the popup layout nests.
	 */
	private List<String> openEachItem(int anchorId) {
		View anchor = menu.findViewById(anchorId);
		List<String> started = new ArrayList<String>();
		anchor.performClick();
		assertTrue(anchor.isSelected());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup items = (ViewGroup) ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0)).getChildAt(0);
		for (int i = 0; i < items.getChildCount(); i++) {
			items.getChildAt(i).performClick();
			// Each click must start an activity; otherwise getNextStartedActivity gives null and
			// the call on it throws.
			started.add(shadowOf(menu).getNextStartedActivity().getComponent().getShortClassName());
		}
		anchor.performClick();
		assertFalse(popup.isShowing());
		assertFalse(anchor.isSelected());
		return started;
	}

	@Test
	public void popupMenusOpenTheirScreens() {
		// Consumes the rating request so that the next intents come from the popup items.
		shadowOf(menu).getNextStartedActivity();
		assertEquals("[lennon.fingermaze.game.BluetoothGameActivity, lennon.fingermaze.game.ScoresActivity, lennon.fingermaze.game.AchievmentsActivity]",
				openEachItem(R.id.button4).toString());
		assertEquals("[lennon.fingermaze.game.SettingsActivity, lennon.fingermaze.game.InternetUsersActivity, lennon.fingermaze.game.TipActivity, lennon.fingermaze.game.ReplayActivity]",
				openEachItem(R.id.button13).toString());
	}

	@Test
	public void marketLinksAndLogout() {
		shadowOf(menu).getNextStartedActivity();
		menu.onShaker(null);
		Intent shaker = shadowOf(menu).getNextStartedActivity();
		assertEquals("market://details?id=lennon.terebonka", shaker.getDataString());
		menu.onRainbowBubbles(null);
		assertEquals("market://details?id=lennon.bubblerainbow_game", shadowOf(menu).getNextStartedActivity().getDataString());
		// Without an app store on the device, the link says so.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		menu.onRainbowBubbles(null);
		assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());

		// Fills the logged-in state so that logout has something to clear; only logined and login
		// are checked afterwards.
		FingerMazeApplication.login = "someone";
		FingerMazeApplication.password = "secret";
		FingerMazeApplication.logined = true;
		menu.onLogout(null);
		assertFalse(FingerMazeApplication.logined);
		assertEquals("", FingerMazeApplication.login);
	}
}
