/*
 * Shows two tabs, client first and server second, each hosting its own activity that receives a
 * copy of this activity's launch extras, so either role starts with the same data. The window
 * stays on, drops its title and applies the game font to every view.
 */
package lennon.fingermaze.game;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import lennon.fingermaze_game.R;
import lennon.utils.FontAssigner;

@SuppressWarnings("deprecation")
public class BluetoothGameActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		// Requested before setContentView, as the window API requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.bluetooth_game);

		Intent info = getIntent();
		Bundle extras = info.getExtras();

		TabHost tabHost = getTabHost();

		// Client tab
		TabSpec clientspec = tabHost.newTabSpec("Client");
		clientspec.setIndicator(getResources().getString(R.string.client_tab));
		Intent clientIntent = new Intent(this, BluetoothClientActivity.class);
		clientIntent.putExtras(extras);
		clientspec.setContent(clientIntent);
		// Server tab
		TabSpec serverspec = tabHost.newTabSpec("Server");
		serverspec.setIndicator(getResources().getString(R.string.server_tab));
		Intent serverIntent = new Intent(this, BluetoothServerActivity.class);
		serverIntent.putExtras(extras);
		serverspec.setContent(serverIntent);

		tabHost.addTab(clientspec);
		tabHost.addTab(serverspec);

		// Applied after the tabs exist, so the font reaches the tab labels too.
		FontAssigner.applyTree(getWindow().getDecorView(), "fonts/evochronfontRU.ttf");

	}
}
