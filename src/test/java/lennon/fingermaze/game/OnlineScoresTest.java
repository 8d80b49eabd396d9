/*
 * Runs the online score screens against a ScoreServerStandIn started for each test, with
 * AngryFaceScores.HOST pointed at it and restored afterwards. Activities are opened through menu()
 * and open(), which record each controller so tearDown can close all of them, even after a failure
 * midway. Flows are chained like a device would run them. next() reads the intent an activity
 * started, the test opens that activity and acts in it, and returnResult() hands its result back
 * to the starter. The static logined flag is reset before and after each test because screens and
 * tests share it.
 */
package lennon.fingermaze.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import lennon.fingermaze.Play;
import lennon.fingermaze.Start;
import lennon.fingermaze.engine.player.CPlayerScores;
import lennon.fingermaze.globalscores.AngryFaceScores;
import lennon.fingermaze.globalscores.PostScores;
import lennon.fingermaze.globalscores.ScoreServerStandIn;
import lennon.fingermaze.save.LevelScores;
import lennon.fingermaze_game.R;

/** Online scores against the score server's stand-in, entered from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class OnlineScoresTest {
	private ScoreServerStandIn server;
	/**
	 * Read when the instance is built, before setUp replaces HOST, so it keeps the host from
	 * before the test for tearDown to restore.
	 */
	private final String host = AngryFaceScores.HOST;
	private final List<ActivityController<?>> controllers = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = ScoreServerStandIn.start();
		AngryFaceScores.HOST = server.host;
		// Starts logged out, so the score screens go to the login screen first.
		FingerMazeApplication.logined = false;
	}

	@After
	public void tearDown() {
		// Closes every controller opened through menu() or open(), in the order they were opened.
		for (ActivityController<?> c : controllers)
			c.pause().stop().destroy();
		server.stop();
		// Restores the host, so later tests in the same run do not point at the stopped server.
		AngryFaceScores.HOST = host;
		FingerMazeApplication.logined = false;
	}

	private FingerMazeActivity menu() {
		ActivityController<FingerMazeActivity> c = Start.launch();
		controllers.add(c);
		return c.get();
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Play.open(type, intent);
		controllers.add(c);
		return c.get();
	}

	/** The next activity {@code from} started of the given class (skips others, e.g. rate the app). */
	private static Intent next(Activity from, Class<?> type) {
		// Consumes queued intents until one targets the given class. If none does,
		// getNextStartedActivity gives null and the loop ends in a NullPointerException.
		Intent intent;
		do
			intent = shadowOf(from).getNextStartedActivity();
		while (!intent.getComponent().getClassName().equals(type.getName()));
		return intent;
	}

	/** Hands the result a finished activity set to the activity that started it. */
	private static void returnResult(Activity from, Intent started, Activity to) {
		// The result is only handed over once the activity has finished itself.
		assertTrue(from.isFinishing());
		Play.giveResult(from, to, started);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * The message of the most recent alert dialog shown.
	 */
	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void newPlayerRegistersAndPostsAFinishedLevel() {
		FingerMazeActivity menu = menu();
		Play.saveLevel(Play.user(), new LevelScores("Data/Levels/Level1/level.i2dmp", 90, new CPlayerScores(2, 35, 120.5f, 3, 4)), null);

		// Item 1 of the button4 popup is the one that starts ScoresActivity.
		Play.popupItem(menu, R.id.button4, 1).performClick();
		ScoresActivity scores = open(ScoresActivity.class, next(menu, ScoresActivity.class));
		ListView rows = (ListView) scores.findViewById(R.id.listView1);
		// Posting row 0 while logged out sends the player to the login screen first.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.button1).performClick();
		Intent toLogin = next(scores, LoginActivity.class);
		LoginActivity login = open(LoginActivity.class, toLogin);
		login.findViewById(R.id.button2).performClick();
		Intent toRegister = next(login, NewLoginActivity.class);
		NewLoginActivity register = open(NewLoginActivity.class, toRegister);
		type(register, R.id.login, "ann");
		type(register, R.id.password, "secret");
		// Mismatched passwords give a dialog and no registration; the retry with matching
		// passwords logs the player in.
		type(register, R.id.password_again, "secrte");
		register.findViewById(R.id.button1).performClick();
		assertEquals("passwords do not match", dialogMessage());
		type(register, R.id.password_again, "secret");
		register.findViewById(R.id.button1).performClick();
		assertTrue(FingerMazeApplication.logined);
		// Results go back along the chain in reverse: registration to login, then login to scores,
		// after which the scores screen posts and shows its toast.
		returnResult(register, toRegister, login);
		returnResult(login, toLogin, scores);

		assertEquals("Scores posted successful!", ShadowToast.getTextOfLatestToast());
		// The server keys stored posts by user and then by level name, so the path
		// Data/Levels/Level1/level.i2dmp is stored as "Level1".
		PostScores posted = server.scores.get("ann").get("Level1");
		assertEquals("2 35 120.5 3 4 90", posted.death + " " + posted.levelTime + " " + posted.longestLine + " "
				+ posted.wallTouches + " " + posted.drawTimes + " " + posted.totalScores);
	}

	@Test
	public void globalScoresShowTopUsersTheirLevelsAndALevelsNumbers() throws Exception {
		// Seeds the server through the client: bob gets 150 + 100 = 250 and ann gets 90, which
		// gives the ranking checked below.
		AngryFaceScores client = new AngryFaceScores(AngryFaceScores.HOST);
		for (String[] user : new String[][] { { "bob", "Level1", "150" }, { "bob", "Level2", "100" }, { "ann", "Level1", "90" } }) {
			client.registerUser(user[0], "pw");
			client.login(user[0], "pw");
			PostScores post = new PostScores();
			post.level = user[1];
			post.totalScores = Long.parseLong(user[2]);
			post.death = 2;
			post.longestLine = 120.5f;
			post.wallTouches = 3;
			client.addScores(post);
		}

		FingerMazeActivity menu = menu();
		Play.popupItem(menu, R.id.button13, 1).performClick();
		InternetUsersActivity users = open(InternetUsersActivity.class, next(menu, InternetUsersActivity.class));
		// The users screen sends a logged-out player straight to login.
		Intent toLogin = next(users, LoginActivity.class);
		LoginActivity login = open(LoginActivity.class, toLogin);
		assertEquals("Please log in", Play.text(login.getWindow().getDecorView(), R.id.messageText));
		type(login, R.id.login, "ann");
		type(login, R.id.password, "wrong");
		login.findViewById(R.id.button1).performClick();
		// A wrong password shows the server's refusal in a dialog and leaves the login screen open
		// for a retry.
		assertEquals("Server respond: Wrong login or password", dialogMessage());
		type(login, R.id.password, "pw");
		login.findViewById(R.id.button1).performClick();
		returnResult(login, toLogin, users);

		// After logging in as ann, these header fields show 2 and 90, matching her row in the
		// ranking list.
		assertEquals("2 90", Play.text(users.getWindow().getDecorView(), R.id.textView4) + " " + Play.text(users.getWindow().getDecorView(), R.id.textView2));
		ListView list = (ListView) users.findViewById(R.id.listView1);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			shown.append(Play.text(row, R.id.textView5)).append(' ').append(Play.text(row, R.id.textView2)).append(' ').append(Play.text(row, R.id.textView4)).append(';');
		}
		// Rows are ranked by total points, highest first: 250 before 90.
		assertEquals("1 bob 250;2 ann 90;", shown.toString());

		// Row 0 is bob's; the item click is made with a null view.
		list.performItemClick(null, 0, 0);
		InternetUserLevelActivity levels = open(InternetUserLevelActivity.class, next(users, InternetUserLevelActivity.class));
		ListView levelList = (ListView) levels.findViewById(R.id.listView1);
		assertEquals(2, levelList.getCount());
		View second = levelList.getAdapter().getView(1, null, levelList);
		// The header names the chosen user, and row 1 is Level2 with its 100 points.
		assertEquals("bob Level2 100", Play.text(levels.getWindow().getDecorView(), R.id.textView2) + " " + Play.text(second, R.id.textView2) + " " + Play.text(second, R.id.textView4));

		levelList.performItemClick(null, 1, 1);
		InternetLevelScoreActivity level = open(InternetLevelScoreActivity.class, next(levels, InternetLevelScoreActivity.class));
		View screen = level.getWindow().getDecorView();
		assertEquals("Deaths: 2|Longest line: 120.50|Wall touches: 3|Total: 100", Play.text(screen, R.id.deathID) + "|"
				+ Play.text(screen, R.id.longestlineID) + "|" + Play.text(screen, R.id.touchedwallID) + "|" + Play.text(screen, R.id.totalscoresID));
		// These controls are hidden on this screen.
		for (int id : new int[] { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.ratingBar1, R.id.textView1, R.id.textView8 })
			assertEquals(View.INVISIBLE, screen.findViewById(id).getVisibility());
	}

	@Test
	public void refusalsAndAMissingServerShowTheirDialogs() throws Exception {
		// Registers ann first, so that the first host refuses the same login.
		new AngryFaceScores(server.host).registerUser("ann", "pw");
		ScoreServerStandIn gone = ScoreServerStandIn.start();
		gone.stop();
		// Each host pairs with the message at the same index: a taken login, a path the server
		// lacks, and no server at all.
		String[] hosts = { server.host, server.host + "/missing", gone.host };
		String[] messages = { "Server responde: Login 'ann' is already taken",
				"Problem with communication to server.\nPlease try again or try some later, this may help.",
				"Error while trying to read from server or can't connect to server." };
		for (int i = 0; i < hosts.length; i++) {
			AngryFaceScores.HOST = hosts[i];
			// A fresh registration screen is opened for each host and recorded for teardown.
			NewLoginActivity register = open(NewLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewLoginActivity.class));
			type(register, R.id.login, "ann");
			type(register, R.id.password, "pw");
			type(register, R.id.password_again, "pw");
			register.findViewById(R.id.button1).performClick();
			assertEquals(messages[i], dialogMessage());
			assertFalse(FingerMazeApplication.logined);
		}
	}
}
