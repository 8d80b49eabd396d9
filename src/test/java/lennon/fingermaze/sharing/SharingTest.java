/*
 * Drives the game's sharing end to end under Robolectric. Each test opens the menu, the
 * achievements or the level complete screen and clicks a share control. It then follows the
 * started intent into the VK or Facebook sharing activity and waits for the post to appear in the
 * static lists Api.posts or Facebook.posts. Those lists and Facebook.signInError are shared static
 * state, so they are reset before every test, and every controller opened is torn down after it.
 * Posting runs off the main thread, so awaitPost polls the list and then idles the main looper
 * until the sharing screen finishes.
 */
package lennon.fingermaze.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.perm.kate.api.Api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import lennon.fingermaze.Play;
import lennon.fingermaze.Start;
import lennon.fingermaze.engine.player.CPlayerNode;
import lennon.fingermaze.engine.player.CPlayerScores;
import lennon.fingermaze.game.AchievmentsActivity;
import lennon.fingermaze.game.ActivityLauncher;
import lennon.fingermaze.game.FingerMazeActivity;
import lennon.fingermaze.game.LevelCompleteActivity;
import lennon.fingermaze_game.R;

/** Sharing to VK and Facebook (through their stand-ins) from the main menu, the achievements and the level complete screens. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {
	/**
	 * Every controller opened through open or menu, kept so close can pause, stop and destroy each
	 * one after the test.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void clearPosts() {
		// These are static, so a post or error left by an earlier test would shift the counts that
		// awaitPost waits for.
		Api.posts.clear();
		Facebook.posts.clear();
		Facebook.signInError = null;
	}

	@org.junit.After
	public void close() {
		for (ActivityController<?> c : opened)
			c.pause().stop().destroy();
	}

	private <T extends Activity> T open(Class<T> cl, Intent intent) {
		ActivityController<T> c = Play.open(cl, intent);
		opened.add(c);
		return c.get();
	}

	/** Waits for the posting thread to reach the stand-in, then runs what it posted back. */
	private static <T> T awaitPost(List<T> posts, int count, Activity sharing) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about five seconds, for the background post; the
		// assertion then fails if the count never arrives or is overshot.
		for (int i = 0; i < 500 && posts.size() < count; i++)
			Thread.sleep(10);
		assertEquals(count, posts.size());
		// The answer to the post reaches the activity through the main looper, so the looper is
		// idled repeatedly, for up to about a second, until the screen finishes; the latest post
		// sits at index count - 1.
		for (int i = 0; i < 100 && !sharing.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(sharing.isFinishing());
		return posts.get(count - 1);
	}

	/** The main menu's share buttons in layout order: VK, then Facebook. */
	private static View shareButton(Activity menu, int index) {
		ArrayList<View> found = new ArrayList<View>();
		// Both share buttons carry the same content description, so they are found by it and told
		// apart only by their index.
		menu.getWindow().getDecorView().findViewsWithText(found, menu.getString(R.string.share_with_friends),
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return found.get(index);
	}

	private static Intent click(Activity from, View v) {
		// Drains intents started earlier, so the one read after the click is the one this click
		// started, or null if it started none.
		while (shadowOf(from).getNextStartedActivity() != null)
			;
		v.performClick();
		// The click's effects may be queued on the main looper, so it is idled before the started
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(from).getNextStartedActivity();
	}

	private FingerMazeActivity menu() {
		ActivityController<FingerMazeActivity> c = Start.launch();
		opened.add(c);
		// Launching the menu may start other activities; draining them keeps later click calls
		// seeing only their own intents.
		while (shadowOf(c.get()).getNextStartedActivity() != null)
			;
		return c.get();
	}

	/** VK's sign-in page opened by the share screen redirects with the given answer. */
	private void signIn(VKSharingActivity vk, String answer) {
		Intent loginIntent = shadowOf(vk).getNextStartedActivity();
		assertEquals(VKLoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		VKLoginActivity login = open(VKLoginActivity.class, loginIntent);
		WebView web = (WebView) login.findViewById(R.id.vkontakteview);
		// Hands the WebView client the redirect address with the answer as its fragment, as the
		// sign-in page does on its way back; the login screen must finish from that call alone
		// before its result is passed back to the VK screen.
		shadowOf(web).getWebViewClient().onPageStarted(web, VKLoginActivity.REDIRECT_URL + answer, null);
		assertTrue(login.isFinishing());
		Play.giveResult(login, vk, loginIntent);
	}

	/** Play, then Achievements in its popup menu. */
	private AchievmentsActivity openAchievements(Activity menu) {
		// Item 2 of the popup opened from button4 is taken as Achievements.
		return open(AchievmentsActivity.class, click(menu, Play.popupItem(menu, R.id.button4, 2)));
	}

	private static View achievementsShareRow(AchievmentsActivity a) {
		ListView list = (ListView) a.findViewById(R.id.listView1);
		// Row 0 holds the share buttons; these tests use button1 for VK and button2 for Facebook.
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void vkFromMainMenuSignsInThenAchievementsPostWithTheSavedToken() throws Exception {
		FingerMazeActivity menu = menu();
		VKSharingActivity vk = open(VKSharingActivity.class, click(menu, shareButton(menu, 0)));
		// expires_in is 86400 seconds, one day, and user_id 42 becomes the post's owner.
		signIn(vk, "#access_token=tok42&expires_in=86400&user_id=42");
		Api.WallPost post = awaitPost(Api.posts, 1, vk);
		assertEquals("tok42", post.token);
		assertEquals(42, post.ownerId);
		assertEquals(menu.getString(R.string.sharing_text), post.text);
		assertEquals(4, post.attachments.size());
		assertEquals(menu.getString(R.string.post_added), ShadowToast.getTextOfLatestToast());

		// The share saved the profile's record: the next start of the menu earns its achievement,
		// and the achievements screen shares it to VK at once with the saved token.
		FingerMazeActivity again = menu();
		String caption = menu.getString(R.string.stroked_developer_caption);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(caption));
		AchievmentsActivity achievements = openAchievements(again);
		View row = achievementsShareRow(achievements);
		VKSharingActivity vk2 = open(VKSharingActivity.class, click(achievements, row.findViewById(R.id.button1)));
		// No login intent is started, because the token saved by the first share is used directly.
		assertNull(shadowOf(vk2).getNextStartedActivity());
		post = awaitPost(Api.posts, 2, vk2);
		assertEquals("tok42", post.token);
		assertEquals(menu.getString(R.string.achievements_sharing_caption) + "\n- " + caption, post.text);
	}

	@Test
	public void facebookFromMainMenuSignsInThenAchievementsPostWithTheSavedSession() throws Exception {
		FingerMazeActivity menu = menu();

		FBSharingActivity fb = open(FBSharingActivity.class, click(menu, shareButton(menu, 1)));
		// Facebook's authorize signs in at once, so unlike VK there is no login screen to drive
		// before the post.
		Bundle post = awaitPost(Facebook.posts, 1, fb);
		assertEquals("me/feed", post.getString("graph_path"));
		assertEquals("POST", post.getString("method"));
		assertEquals(menu.getString(R.string.sharing_text), post.getString("message"));
		assertEquals("http://cs310120.vk.me/v310120836/64c/Jlr74foVEkU.jpg", post.getString("picture"));
		assertEquals("https://play.google.com/store/apps/details?id=lennon.fingermaze_game", post.getString("link"));
		assertEquals(menu.getString(R.string.post_added), ShadowToast.getTextOfLatestToast());
		// Kept to show that the second share reuses the saved session instead of signing in again.
		String token = post.getString("access_token");

		FingerMazeActivity again = menu();
		String caption = menu.getString(R.string.stroked_developer_caption);
		AchievmentsActivity achievements = openAchievements(again);
		View row = achievementsShareRow(achievements);
		FBSharingActivity fb2 = open(FBSharingActivity.class, click(achievements, row.findViewById(R.id.button2)));
		post = awaitPost(Facebook.posts, 2, fb2);
		assertEquals(token, post.getString("access_token"));
		assertEquals(menu.getString(R.string.achievements_sharing_caption) + "\n- " + caption, post.getString("message"));
	}

	/**
	 * A saved Facebook session whose expiry has passed, or whose token never expires (0) but is
	 * refused by the service, signs in again before the post.
	 */
	@Test
	public void facebookSignsInAgainWhenTheSavedSessionExpiredOrIsRefused() throws Exception {
		FingerMazeActivity menu = menu();
		// The first expiry lies one second in the past, so isSessionValid is false; 0 means the
		// session never expires, but "old" was never issued, so request refuses it. Either way a
		// new token must be fetched, and the count grows to i + 1.
		long[] expiries = {System.currentTimeMillis() - 1000, 0};
		for (int i = 0; i < expiries.length; i++) {
			// Written with commit so the saved session is in place before the share screen reads
			// it.
			RuntimeEnvironment.getApplication().getSharedPreferences(FBSharingActivity.class.getName(), Context.MODE_PRIVATE).edit()
					.putString("access_token", "old").putLong("access_expires", expiries[i]).commit();
			Bundle post = awaitPost(Facebook.posts, i + 1, open(FBSharingActivity.class, click(menu, shareButton(menu, 1))));
			assertNotEquals("old", post.getString("access_token"));
			assertEquals(menu.getString(R.string.post_added), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void levelCompleteSharesItsResultsToVkAndFacebook() throws Exception {
		FingerMazeActivity menu = menu();
		// Cleared first so scores from earlier play cannot change the expected text.
		CPlayerNode.clearScores();
		CPlayerScores scores = CPlayerNode.getPlayerScores();
		scores.setDeathes(1);
		scores.setLevelTimeSeconds(20);
		scores.setLongestLine(60f);
		scores.setWallTouches(3);
		scores.setDrawTimes(2);
		new ActivityLauncher(menu).launchActivityForResult(LevelCompleteActivity.class, LevelCompleteActivity.LEVEL_COMPLETE_ACTIVITY,
				"readParams", 500L, "player", "Data/Levels/Level1/level.i2dmp", "Data/Levels/Level2/level.i2dmp");
		LevelCompleteActivity done = open(LevelCompleteActivity.class, shadowOf(menu).getNextStartedActivity());
		// The longest line of 60f is expected with two decimals, as 60.00.
		String text = "I finished level Level1 of Finger Maze! Deaths: 1, longest line: 60.00, wall touches: 3, time: 20 s, draw count: 2, total: 475.";

		// The handlers are called directly with a null view instead of through a click.
		done.onPostVK(null);
		VKSharingActivity vk = open(VKSharingActivity.class, shadowOf(done).getNextStartedActivity());
		signIn(vk, "#access_token=tok7&expires_in=86400&user_id=7");
		Api.WallPost wall = awaitPost(Api.posts, 1, vk);
		assertEquals(text, wall.text);
		// A single attachment string joins the photo id and the store link with a comma.
		assertEquals(Arrays.asList("photo100000_100001,https://play.google.com/store/apps/details?id=lennon.fingermaze_game"), wall.attachments);

		done.onPostFB(null);
		FBSharingActivity fb = open(FBSharingActivity.class, shadowOf(done).getNextStartedActivity());
		Bundle feed = awaitPost(Facebook.posts, 1, fb);
		assertEquals(text, feed.getString("message"));
		assertEquals("http://images.example/fingermaze/level1.jpg", feed.getString("picture"));
	}

	@Test
	public void refusedVkSignInAndFailedFacebookSignInPostNothing() throws Exception {
		FingerMazeActivity menu = menu();
		VKSharingActivity vk = open(VKSharingActivity.class, click(menu, shareButton(menu, 0)));
		// An error fragment instead of a token must make the VK screen finish with the
		// not_authorized toast and no post.
		signIn(vk, "#error=access_denied&error_reason=user_denied");
		assertTrue(vk.isFinishing());
		assertEquals(menu.getString(R.string.not_authorized), ShadowToast.getTextOfLatestToast());

		// With this set, authorize reports the error through onFacebookError instead of signing
		// in.
		Facebook.signInError = new FacebookError("Login failed");
		FBSharingActivity fb = open(FBSharingActivity.class, click(menu, shareButton(menu, 1)));
		assertTrue(fb.isFinishing());
		assertEquals(menu.getString(R.string.post_exception), ShadowToast.getTextOfLatestToast());
		// Both lists staying empty shows neither failed path posted anything.
		assertTrue(Api.posts.isEmpty() && Facebook.posts.isEmpty());
	}
}
