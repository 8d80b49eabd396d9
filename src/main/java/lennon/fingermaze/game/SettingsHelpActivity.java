/*
 * Shows the help text for one setting on a screen without a title. The string resource id comes in
 * as the first activity parameter and is shown in the text view only if it was given, then the app
 * font is applied to the whole layout.
 */
package lennon.fingermaze.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import lennon.fingermaze_game.R;
import lennon.utils.FontAssigner;

/**
 * Shows the help text of one setting; SettingsActivity passes its string id.
 */
public class SettingsHelpActivity extends Activity {
	private ActivityLauncher launcher = new ActivityLauncher(this);
	private int helpId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_help);
		launcher.readActivityParams(this);
		// -1 means readParams has not set an id, so the layout's own text stays.
		if (helpId != -1)
			((TextView) findViewById(R.id.textView1)).setText(helpId);
		FontAssigner.applyTree(findViewById(R.id.backgroundLayout), FingerMazeApplication.FONT);
	}

	public void readParams(Object[] params) {
		helpId = (Integer) params[0];
	}
}
