/*
 * Lists the levels for which a given user has online scores. The user name arrives through
 * readParams, which shows it and fills the list from the score server after logging in with the
 * stored credentials. Each row shows a level name and its total score through the view holder.
 * Tapping a row opens InternetLevelScoreActivity with the user, the level and that row's total.
 */
package lennon.fingermaze.game;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import lennon.fingermaze.globalscores.AngryFaceScores;
import lennon.fingermaze.globalscores.UserLevel;
import lennon.fingermaze_game.R;
import lennon.optionadapter.IViewHolder;
import lennon.optionadapter.OptionAdapter;
import lennon.utils.FontAssigner;

public class InternetUserLevelActivity extends Activity {

	private ActivityLauncher launcher = new ActivityLauncher(this);
	
	private AngryFaceScores scores = new AngryFaceScores(AngryFaceScores.HOST);
	private ListView listView = null;
	private OptionAdapter adapter = null;
	private String selectedUser;

	/**
	 * Reads the tapped item from the list's own adapter; every row is a UserLevel added by
	 * loadLevels, so the cast holds.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> list, View v, int position,
				long id) {
			OptionAdapter adapter = (OptionAdapter) listView.getAdapter();
			UserLevel data = (UserLevel) adapter.getItem(position);
			launcher.launchActivity(InternetLevelScoreActivity.class, "readParams", selectedUser, data.level, data.totalScores);
		}
	};
	
	/**
	 * Binds a UserLevel to a row inflated from internetuserlevels_item, writing the total score as
	 * decimal text.
	 */
	private IViewHolder userLevelItemHolder = new IViewHolder() {

		@Override
		public void hold(View v, Object data, int position) {
			UserLevel pdata = (UserLevel) data;
			TextView level = (TextView) v.findViewById(R.id.textView2);
			TextView scores = (TextView) v.findViewById(R.id.textView4);
			level.setText(pdata.level);
			scores.setText(String.valueOf(pdata.totalScores));
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		setContentView(R.layout.internetuserlevels);


		findViewById(R.id.backgroundLayout).setBackgroundDrawable(FingerMazeActivity.backGround);

		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(itemClickListener);

		// The adapter is attached before the parameters are read, so rows added in loadLevels
		// appear in the visible list.
		adapter = new OptionAdapter(this);
		listView.setAdapter(adapter);

		try {
			launcher.readActivityParams(this);
		} catch (Exception e) {
			Log.e("error", e.toString());
		} 
		
		FontAssigner.applyTree(getWindow().getDecorView(), FingerMazeApplication.FONT);
	}
	
	/**
	 * Rows are appended rather than replaced, so a second call would duplicate them. A failure
	 * part way keeps the rows added so far and shows the error window.
	 */
	private void loadLevels() {
		try {
			scores.login(FingerMazeApplication.login, FingerMazeApplication.password);
			for (UserLevel level : scores.getUserLevels(selectedUser)) {
				adapter.addItem(userLevelItemHolder,
						R.layout.internetuserlevels_item, level);
			}
		} catch (Exception ex) {
			InternetExceptionHandler.handleException(this, ex);
		}
	}
	
	/**
	 * params[0] must be the user name as a String; any other type throws ClassCastException, which
	 * readActivityParams' caller only logs.
	 */
	public void readParams(Object[] params){
		selectedUser = (String) params[0];
		TextView selectedUserView = (TextView) findViewById(R.id.textView2);
		selectedUserView.setText(selectedUser);
		
		loadLevels();
	}
}
