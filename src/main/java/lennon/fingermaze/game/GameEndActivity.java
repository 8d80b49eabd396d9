/*
 * Final screen. It renders HTML from a string resource in a WebView with JavaScript enabled and
 * exposes a GoGooglePlay object to the page under the name "GoGoolePlay". Script in the page can
 * call go to open the game's store listing, or goMainMenu to finish this activity and return to
 * whatever screen started it.
 */
package lennon.fingermaze.game;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import lennon.fingermaze_game.R;

public class GameEndActivity extends Activity {
	private WebView view = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		setContentView(R.layout.game_end);

		view = (WebView) findViewById(R.id.webView1);
		GoGooglePlay goGooglePlay = new GoGooglePlay(this);
		view.getSettings().setJavaScriptEnabled(true);
		view.addJavascriptInterface(goGooglePlay, "GoGoolePlay");

		String szHelp = getResources().getString(R.string.game_end_html);
		view.loadDataWithBaseURL(null, szHelp, "text/html", "utf-8", null);
	}

	/**
	 * Bridge object for page scripts. Both methods act on the activity passed to the constructor,
	 * and a missing store app produces a toast rather than an uncaught exception.
	 */
	public static class GoGooglePlay {
		private Activity context = null;

		public GoGooglePlay(Activity context) {
			this.context = context;
		}

		public void go() {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri
					.parse("market://details?id=lennon.fingermaze_game"));
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
			}
		}
		
		public void goMainMenu(){
			context.finish();
		}
	}

}
