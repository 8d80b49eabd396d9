package lennon.fingermaze;

import static org.junit.Assert.*;
import static lennon.fingermaze.Play.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import lennon.display.ShadowDisplaySurface;
import lennon.fingermaze.engine.CAutoPlayerNode;
import lennon.fingermaze.engine.multiplayer.BluetoothContext;
import lennon.fingermaze.engine.multiplayer.GameProtocol;
import lennon.fingermaze.game.ActivityLauncher;
import lennon.fingermaze.game.BluetoothClientActivity;
import lennon.fingermaze.game.BluetoothDrawActivity;
import lennon.fingermaze.game.BluetoothGameActivity;
import lennon.fingermaze.game.BluetoothServerActivity;
import lennon.fingermaze.game.CSurfaceGame;
import lennon.fingermaze.game.FingerMazeActivity;
import lennon.fingermaze.game.LobbyActivity;
import lennon.fingermaze.game.SettingsActivity;
import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.stubs.BluetoothLink;
import lennon.fingermaze_game.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {BluetoothLink.Adapter.class, BluetoothLink.ServerSocket.class, BluetoothLink.Socket.class})
public class BluetoothGameTest {
	/** Idles the main looper until the check holds (work from the link's threads), at most 5 s. */
	static void await(BooleanSupplier check) throws InterruptedException {
		poll(true, check);
	}

	static void poll(boolean idle, BooleanSupplier check) throws InterruptedException {
		for (int i = 0; i < 250 && !check.getAsBoolean(); i++) {
			Thread.sleep(20);
			if (idle)
				idle();
		}
		assertTrue(check.getAsBoolean());
	}

	/** The next activity started (by any screen) of the given class, waited for; others are skipped. */
	static Intent started(Class<?> target) throws InterruptedException {
		Intent[] found = new Intent[1];
		await(() -> {
			for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
				if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName()))
					found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	static String name(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.textView2)).getText().toString();
	}

	/** Types the name into the name dialog and presses OK. */
	static void enterName(String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) shadowOf(dialog).getView();
		input.setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Main menu -> Play -> Bluetooth, then the activity of the given tab. */
	static <T extends Activity> ActivityController<T> openTab(ActivityController<FingerMazeActivity> menu, String tag, Class<T> tab) {
		Play.popupItem(menu.get(), R.id.button4, 0).performClick();
		ActivityController<BluetoothGameActivity> game = Robolectric.buildActivity(BluetoothGameActivity.class,
				shadowOf(menu.get()).getNextStartedActivity()).setup();
		// Robolectric's TabHost keeps the tab specs without starting their activities.
		ShadowTabHost tabs = shadowOf(game.get().getTabHost());
		Intent intent = shadowOf(tabs.getSpecByTag(tag)).getContentAsIntent();
		game.pause().stop().destroy();
		return Robolectric.buildActivity(tab, intent).setup();
	}

	private final List<ActivityController<?>> opened = new ArrayList<>();

	<T extends Activity> ActivityController<T> open(ActivityController<T> c) {
		opened.add(0, c);
		return c;
	}

	/** Closes the link (the client first, whose listeners go before its socket), then the screens. */
	@After
	public void close() {
		BluetoothContext.closeClient();
		BluetoothContext.closeServer();
		for (ActivityController<?> c : opened)
			c.pause().stop().destroy();
	}

	private ActivityController<FingerMazeActivity> menu;
	private BluetoothServerActivity server;
	private BluetoothClientActivity client;
	private ActivityController<LobbyActivity> lobby;

	/** Alice hosts the level from the server tab: she names herself, starts, selects the level. */
	void host(String levelPath) throws Exception {
		// No player's name yet: it is asked at the first start, then kept in the settings.
		SettingsActivity.getSettings().setBluetoothName("");
		menu = open(Start.launch());
		server = open(openTab(menu, "Server", BluetoothServerActivity.class)).get();
		enterName("Alice");
		Button startServer = (Button) server.findViewById(R.id.button1);
		assertTrue(startServer.isEnabled());
		startServer.performClick();
		ShadowActivity.IntentForResult select = shadowOf(server).getNextStartedActivityForResult();
		assertEquals(801, select.requestCode);
		// The level as SelectLevelActivity returns it.
		Intent level = new Intent();
		level.putExtra("paramsCount", 1);
		level.putExtra("0", levelPath);
		shadowOf(server).receiveResult(select.intent, Activity.RESULT_OK, level);
		idle();
		assertEquals("Stop server", startServer.getText().toString());
		assertFalse(server.findViewById(R.id.button2).isEnabled());
		client = open(openTab(menu, "Client", BluetoothClientActivity.class)).get();
		assertEquals("Your name: Alice", ((TextView) client.findViewById(R.id.textView2)).getText().toString());
	}

	/** Bob, in the client tab, changes the name (a click on it), scans and chooses the device found. */
	void join(String name) throws Exception {
		client.findViewById(R.id.textView2).performClick();
		enterName(name);
		client.findViewById(R.id.button1).performClick();
		idle();
		ListView devices = (ListView) client.findViewById(R.id.listView1);
		assertEquals(1, devices.getAdapter().getCount());
		assertEquals("Start scanning", ((Button) client.findViewById(R.id.button1)).getText().toString());
		devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
	}

	/** Alice hosts, Bob joins: both see each other in the lobby. */
	void hostAndJoin(String levelPath) throws Exception {
		host(levelPath);
		join("Bob");
		lobby = open(Robolectric.buildActivity(LobbyActivity.class, started(LobbyActivity.class)).setup());
		assertEquals(levelPath, ((TextView) lobby.get().findViewById(R.id.textView2)).getText().toString());
		ListView players = (ListView) lobby.get().findViewById(R.id.listView1);
		await(() -> players.getAdapter().getCount() == 1);
		assertEquals("Alice", name(players, 0));
		await(() -> server.findViewById(R.id.button2).isEnabled());
		ListView joined = (ListView) server.findViewById(R.id.listView1);
		assertEquals("Bob", name(joined, 0));
	}

	/** Alice starts the game: gives the two game screens' intents, the host's first. */
	Intent[] start() throws Exception {
		server.findViewById(R.id.button2).performClick();
		idle();
		Intent one = started(BluetoothDrawActivity.class), two = started(BluetoothDrawActivity.class);
		return ActivityLauncher.readExtras(one.getExtras())[0].equals(true) ? new Intent[] {one, two} : new Intent[] {two, one};
	}

	/** Host, scan and join, the lobby, start: both sides open the game on the host's level. */
	@Test
	public void hostJoinAndStart() throws Exception {
		hostAndJoin(TestLevel.LEVEL1);
		Intent[] games = start();
		// Each side plays the level against the other player: the host's flag is true.
		assertArrayEquals(new Object[] {true, TestLevel.LEVEL1, "Bob"}, ActivityLauncher.readExtras(games[0].getExtras()));
		assertArrayEquals(new Object[] {false, TestLevel.LEVEL1, "Alice"}, ActivityLauncher.readExtras(games[1].getExtras()));
		Start.draw(server, "bluetooth_host");
		Start.draw(lobby.get(), "bluetooth_lobby");
	}

	/** The game screen once the level is loaded and both players are ready. */
	static CSurfaceGame surface(BluetoothDrawActivity game) throws InterruptedException {
		View[] content = new View[1];
		await(() -> (content[0] = Play.content(game)) instanceof CSurfaceGame
				&& ((ShadowDisplaySurface) Shadow.extract(content[0])).getPostedFrames() > 0);
		return (CSurfaceGame) content[0];
	}

	/** How many dialogs now showing have a text view with this text. */
	static int dialogsShowing(String text) {
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			ArrayList<View> found = new ArrayList<>();
			dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (dialog.isShowing() && !found.isEmpty())
				count++;
		}
		return count;
	}

	/** Both play the level: routes go to the other side, a death is told, the first to finish wins. */
	@Test
	public void playRoutesDeathAndWin() throws Exception {
		TestLevel.room().player(60, 160).finish(300, 166).enemy(66, 250).install(TestLevel.LEVEL1);
		hostAndJoin(TestLevel.LEVEL1);
		Intent[] games = start();
		BluetoothDrawActivity alice = open(Robolectric.buildActivity(BluetoothDrawActivity.class, games[0]).setup()).get();
		BluetoothDrawActivity bob = open(Robolectric.buildActivity(BluetoothDrawActivity.class, games[1]).setup()).get();
		CSurfaceGame aliceView = surface(alice), bobView = surface(bob);
		// Alice's route runs into the enemy below her ball: Bob's copy of her ball follows it, and
		// he is told of her death.
		Play.confirmRoute(aliceView, 60, 160, 60, 320, 520, 250);
		await(() -> "Alice is dead :)".equals(ShadowToast.getTextOfLatestToast()));
		// Bob's route passes the finish: he wins, and Alice sees who won.
		Play.confirmRoute(bobView, 60, 160, 470, 160, 440, 0);
		CAutoPlayerNode bobOnAlice = ((Map<String, CAutoPlayerNode>) ReflectionHelpers.getField(alice, "playersMap")).get("Bob");
		await(() -> bobOnAlice.getPosition().fX > 100);
		// Bob's game runs on for some frames after his ball meets the finish before his main
		// thread shows the win, as on a busy phone.
		CNode bobBall = ReflectionHelpers.getField(bob, "m_Player");
		ShadowDisplaySurface bobScreen = Shadow.extract(bobView);
		poll(false, () -> bobBall.getPosition().fX >= 276);
		int frames = bobScreen.getPostedFrames();
		poll(false, () -> bobScreen.getPostedFrames() > frames + 10);
		await(() -> dialogsShowing("You win!") > 0 && dialogsShowing("Bob is a winner!") > 0);
		// The finish is met once: one win told, one dialog each.
		assertEquals(1, dialogsShowing("You win!"));
		assertEquals(1, dialogsShowing("Bob is a winner!"));
		((ShadowDisplaySurface) Shadow.extract(aliceView)).savePng(new File("target/start/bluetooth_game.png"));
	}

	/** After an earlier visit to the server tab, only the open server screen hears the server: one game screen each. */
	@Test
	public void hostingAgainStartsOneGameScreen() throws Exception {
		openTab(open(Start.launch()), "Server", BluetoothServerActivity.class).pause().stop().destroy();
		hostAndJoin(TestLevel.LEVEL1);
		Intent[] games = start();
		assertEquals(false, ActivityLauncher.readExtras(games[1].getExtras())[0]);
		Thread.sleep(200);
		idle();
		Intent more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNull(more == null ? null : more.getComponent().getClassName());
	}

	/** The host stopping the server is told in the lobby, which closes on OK. */
	@Test
	public void hostLeavingTheLobby() throws Exception {
		hostAndJoin(TestLevel.LEVEL1);
		server.findViewById(R.id.button1).performClick();
		assertEquals("Start server", ((Button) server.findViewById(R.id.button1)).getText().toString());
		assertEquals(0, ((ListView) server.findViewById(R.id.listView1)).getAdapter().getCount());
		await(() -> dialogsShowing("Server disconnected") == 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(lobby.get().isFinishing());
	}

	/** A player leaving the game makes the other the winner. */
	@Test
	public void guestLeavingTheGame() throws Exception {
		TestLevel.room().player(60, 160).finish(300, 166).install(TestLevel.LEVEL1);
		hostAndJoin(TestLevel.LEVEL1);
		Intent[] games = start();
		BluetoothDrawActivity alice = open(Robolectric.buildActivity(BluetoothDrawActivity.class, games[0]).setup()).get();
		BluetoothDrawActivity bob = open(Robolectric.buildActivity(BluetoothDrawActivity.class, games[1]).setup()).get();
		surface(alice);
		surface(bob);
		// Bob leaves: on his phone the game closes its client (onPause). Here both roles share
		// BluetoothContext, so only the client is closed.
		BluetoothContext.closeClient();
		await(() -> dialogsShowing("You win!") == 1);
	}

	/** A packet head that the stream delivers over two reads is read whole. */
	@Test
	public void aHeadSplitOverTwoReads() throws Exception {
		GameProtocol.Head head = new GameProtocol.Head();
		head.ident = 273;
		head.bodyLength = 300;
		byte[] bytes = head.toByte();
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		PipedOutputStream feeder = shadowOf(socket).getInputStreamFeeder();
		feeder.write(bytes, 0, 3);
		Thread rest = new Thread(() -> {
			try {
				Thread.sleep(100);
				feeder.write(bytes, 3, 4);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		rest.start();
		GameProtocol.Head read = GameProtocol.readHead(socket);
		assertNotNull(read);
		assertEquals(300, read.bodyLength);
	}

	/** A name has 3 to 9 letters; a name already in the game is refused on joining. */
	@Test
	public void playerNames() throws Exception {
		host(TestLevel.LEVEL1);
		client.findViewById(R.id.textView2).performClick();
		enterName("Bo");
		assertEquals(1, dialogsShowing("The name is too short"));
		client.findViewById(R.id.textView2).performClick();
		enterName("Bobbington");
		assertEquals(1, dialogsShowing("The name is too long"));
		join("Alice");
		await(() -> dialogsShowing("This name is already exist") == 1);
	}
}
