package lennon.fingermaze;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import lennon.fingermaze.game.ActivityLauncher;
import lennon.fingermaze.game.BluetoothClientActivity;
import lennon.fingermaze.game.BluetoothDrawActivity;
import lennon.fingermaze.game.BluetoothGameActivity;
import lennon.fingermaze.game.BluetoothServerActivity;
import lennon.fingermaze.game.FingerMazeActivity;
import lennon.fingermaze.game.LobbyActivity;
import lennon.fingermaze.stubs.BluetoothLink;
import lennon.fingermaze_game.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BluetoothLink.Adapter.class, BluetoothLink.ServerSocket.class, BluetoothLink.Socket.class})
public class BluetoothGameTest {
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the check holds (work from the link's threads), at most 5 s. */
	static void await(java.util.function.BooleanSupplier check) throws InterruptedException {
		for (int i = 0; i < 250 && !check.getAsBoolean(); i++) {
			Thread.sleep(20);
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
		menu.get().findViewById(R.id.button4).performClick();
		ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ViewGroup) ((ViewGroup) popup.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
		ActivityController<BluetoothGameActivity> game = Robolectric.buildActivity(BluetoothGameActivity.class,
				shadowOf(menu.get()).getNextStartedActivity()).setup();
		// Robolectric's TabHost keeps the tab specs without starting their activities.
		ShadowTabHost tabs = shadowOf(game.get().getTabHost());
		Intent intent = shadowOf(tabs.getSpecByTag(tag)).getContentAsIntent();
		game.pause().stop().destroy();
		return Robolectric.buildActivity(tab, intent).setup();
	}

	@Test
	public void hostAndJoin() throws Exception {
		ActivityController<FingerMazeActivity> menu = Start.launch();
		ActivityController<BluetoothServerActivity> host = openTab(menu, "Server", BluetoothServerActivity.class);
		enterName("Alice");
		BluetoothServerActivity server = host.get();
		Button startServer = (Button) server.findViewById(R.id.button1);
		Button startGame = (Button) server.findViewById(R.id.button2);
		assertTrue(startServer.isEnabled());
		startServer.performClick();
		ShadowActivity.IntentForResult select = shadowOf(server).getNextStartedActivityForResult();
		assertEquals(801, select.requestCode);
		Intent level = new Intent();
		level.putExtra("paramsCount", 1);
		level.putExtra("0", "Levels/bt.i2dmp");
		shadowOf(server).receiveResult(select.intent, Activity.RESULT_OK, level);
		idle();
		assertEquals("Stop server", startServer.getText().toString());
		assertFalse(startGame.isEnabled());

		ActivityController<BluetoothClientActivity> guest = openTab(menu, "Client", BluetoothClientActivity.class);
		BluetoothClientActivity client = guest.get();
		((TextView) client.findViewById(R.id.textView2)).performClick();
		enterName("Bob");
		client.findViewById(R.id.button1).performClick();
		idle();
		ListView devices = (ListView) client.findViewById(R.id.listView1);
		assertEquals(1, devices.getAdapter().getCount());
		assertEquals("Start scanning", ((Button) client.findViewById(R.id.button1)).getText().toString());
		devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
		ActivityController<LobbyActivity> lobby = Robolectric.buildActivity(LobbyActivity.class, started(LobbyActivity.class)).setup();
		assertEquals("Levels/bt.i2dmp", ((TextView) lobby.get().findViewById(R.id.textView2)).getText().toString());
		ListView players = (ListView) lobby.get().findViewById(R.id.listView1);
		await(() -> players.getAdapter().getCount() == 1);
		assertEquals("Alice", name(players, 0));
		await(() -> startGame.isEnabled());
		ListView joined = (ListView) server.findViewById(R.id.listView1);
		assertEquals("Bob", name(joined, 0));

		startGame.performClick();
		idle();
		Object[] one = ActivityLauncher.readExtras(started(BluetoothDrawActivity.class).getExtras());
		Object[] two = ActivityLauncher.readExtras(started(BluetoothDrawActivity.class).getExtras());
		// Each side plays the level against the other player: the host's flag is true.
		assertArrayEquals(new Object[] {true, "Levels/bt.i2dmp", "Bob"}, one[0].equals(true) ? one : two);
		assertArrayEquals(new Object[] {false, "Levels/bt.i2dmp", "Alice"}, one[0].equals(true) ? two : one);
		for (ActivityController<?> c : new ActivityController<?>[] {lobby, guest, host, menu})
			c.pause().stop().destroy();
	}
}
