/*
 * Shows an online leaderboard: the signed-in user's own position and total scores in a header, and
 * a list of users with their place, login and total scores. On creation it reads its launch
 * parameters and then either asks LoginActivity for a result, when the app-wide logged-in flag is
 * false, or loads the list at once. After a login that is not cancelled, onActivityResult loads
 * the list; a cancelled login closes this screen. Tapping a row opens InternetUserLevelActivity
 * with that row's login.
 */
package lennon.fingermaze.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collection;
import java.util.Iterator;

import lennon.fingermaze.globalscores.AngryFaceScores;
import lennon.fingermaze.globalscores.User;
import lennon.fingermaze_game.R;
import lennon.optionadapter.IViewHolder;
import lennon.optionadapter.OptionAdapter;
import lennon.utils.FontAssigner;

public class InternetUsersActivity extends Activity {

	private ActivityLauncher launcher = new ActivityLauncher(this);

	private User userScores;
	private String localAccount;

	private AngryFaceScores scores = new AngryFaceScores(AngryFaceScores.HOST);;

	/**
	 * Default bounds of the user range requested from the server; the instance fields from and to
	 * start with these values and are what listUsers receives.
	 */
	private static final int FROM = 0;
	private static final int TO = 100;

	private int from = FROM, to = TO;

	private ListView listView = null;

	private OptionAdapter adapter = null;

	/**
	 * The row's User comes back from the adapter by position; listUsers filled the adapter with
	 * User objects, so the cast holds.
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> list, View v, int position,
				long id) {
			OptionAdapter adapter = (OptionAdapter) listView.getAdapter();
			User data = (User) adapter.getItem(position);
			launcher.launchActivity(InternetUserLevelActivity.class,
					"readParams", data.login);
		}
	};
	/**
	 * Binds one User to a row inflated from internetuser_item: place, login and total scores, with
	 * the numbers converted to text.
	 */
	private IViewHolder userItemHolder = new IViewHolder() {
		public void hold(View v, Object data, int position) {
			User pdata = (User) data;
			TextView place = (TextView) v.findViewById(R.id.textView5);
			TextView user = (TextView) v.findViewById(R.id.textView2);
			TextView scores = (TextView) v.findViewById(R.id.textView4);

			place.setText(String.valueOf(pdata.position));
			user.setText(pdata.login);
			scores.setText(String.valueOf(pdata.totalScores));
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		setContentView(R.layout.internetusers);
		findViewById(R.id.backgroundLayout).setBackgroundDrawable(
				FingerMazeActivity.backGround);
		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(itemClickListener);
		adapter = new OptionAdapter(this);
		listView.setAdapter(adapter);

		// Launch parameters are read before the login check because localAccount, set by
		// readParams, is forwarded to LoginActivity.
		try {
			launcher.readActivityParams(this);
			if (FingerMazeApplication.logined == false) {
				String szMessage = getResources().getString(
						R.string.please_login);
				launcher.launchActivityForResult(LoginActivity.class,
						LoginActivity.LOGIN_ACTIVITY, "readParams",
						localAccount, szMessage);
			} else
				listUsers(from, to);
		} catch (Exception e) {
			Log.e("error", e.getMessage());
		}
		FontAssigner.applyTree(getWindow().getDecorView(),
				"fonts/evochronfontRU.ttf");
	}

	/**
	 * Signs in again with the stored app-wide credentials, fills the header from the user's own
	 * record, then appends one row per user in the from..to range. Rows are appended without
	 * clearing the adapter. Any failure goes to InternetExceptionHandler, so if the user list
	 * fails the header may already be filled.
	 */
	private void listUsers(long from, long to) {
		try {
			scores.login(FingerMazeApplication.login,
					FingerMazeApplication.password);
			userScores = scores.getUserScores(FingerMazeApplication.login);
			TextView textPosition = (TextView) findViewById(R.id.textView4);
			TextView textScores = (TextView) findViewById(R.id.textView2);
			textScores.setText(String.valueOf(userScores.totalScores));
			textPosition.setText(String.valueOf(userScores.position));
			Collection<User> users = scores.getUsers(from, to);
			Iterator<User> iterator = users.iterator();
			while (iterator.hasNext()) {
				User user = iterator.next();
				adapter.addItem(userItemHolder, R.layout.internetuser_item,
						user);
			}
		} catch (Exception ex) {
			InternetExceptionHandler.handleException(this, ex);
		}
	}

	/**
	 * Only the login request is handled: any result other than RESULT_CANCELED means the
	 * credentials are now stored, so the list can be loaded.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case LoginActivity.LOGIN_ACTIVITY:
			if (resultCode != RESULT_CANCELED) {
				listUsers(from, to);
				FontAssigner.applyTree(getWindow().getDecorView(),
						"fonts/evochronfontRU.ttf");
			} else
				finish();
			break;
		}
	}

	/**
	 * params[0] is the local account name, kept only to pass on to LoginActivity.
	 */
	public void readParams(Object[] params) {
		localAccount = (String) params[0];
	}
}
