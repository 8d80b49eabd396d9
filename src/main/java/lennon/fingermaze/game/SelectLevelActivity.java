/*
 * Shows a grid of maze levels for one user and returns the chosen level to the caller as the
 * activity result. readParams takes the user name and fills the grid with normal levels; the Hell
 * button and the Normal button swap the grid between normal and hell levels behind a slide-out and
 * slide-in animation. Each list load makes its own session objects, reads the user's saved scores
 * and computes which levels are locked. LevelItemHolder binds each grid cell and caches level
 * images until onDestroy recycles them.
 */
package lennon.fingermaze.game;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lennon.fingermaze.engine.session.SessionManager;
import lennon.fingermaze.save.DataDeliverer;
import lennon.fingermaze.save.LevelScores;
import lennon.fingermaze.save.ScoresPerLevel;
import lennon.fingermaze.save.SessionData;
import lennon.fingermaze_game.R;
import lennon.optionadapter.IViewHolder;
import lennon.optionadapter.OptionAdapter;
import lennon.utils.BitmapUtils;
import lennon.utils.FontAssigner;

public class SelectLevelActivity extends Activity {
	public static final int SELECT_LEVEL_ACTIVITY = 801;
	private OptionAdapter adapter = null;
	private Button hellButton = null;
	private Button normalButton = null;
	private TextView hint = null;
	private LevelItemHolder levelItemHolder = new LevelItemHolder();
	private ActivityLauncher launcher = new ActivityLauncher(this);
	private GridView grid;
	private String userName;
	/**
	 * Saved level to continue from, set at the end of loadLevels; it stays null until the normal
	 * levels have been loaded once.
	 */
	private String nextLevel;
	private static final int LEVEL_IMG_WIDTH = 70;
	private static final int LEVEL_IMG_HEIGHT = 70;
	/**
	 * Taps on locked cells do nothing; an open cell ends the activity with its level string as the
	 * result.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> list, View v, int position, long id) {
			LevelSelect data = (LevelSelect) adapter.getItem(position);
			if (!data.locked){
				launcher.setActivityResult(Activity.RESULT_OK, data.level);
		        finish();
			}
		}};
		
	/**
	 * Linear scan that returns the first entry whose level equals the given one, or null when the
	 * list has none.
	 */
	private LevelScores findScores(String level, List<LevelScores> list){
		LevelScores scores = null;
		for(LevelScores item : list){
			if (item.getLevel().equals(level)){
				scores = item;
				break;
			}
		}
		return scores;
	}
	
	/**
	 * Builds hell-level cells: a hell level with saved scores is always open, and one without
	 * scores is shown with zero scores and is open only if its normal level earns enough stars.
	 */
	private void loadHellLevels() throws IOException {
		SessionManager sessionMgr = new SessionManager(this);
		SessionData sessionData = new SessionData();
		DataDeliverer dataDeliverer = new DataDeliverer(sessionMgr, sessionData);
		dataDeliverer.activate();
		sessionMgr.loadUser(userName);
	    boolean locked = false;
	    // locked is reset on every pass so one locked level does not carry over to the next.
	    for(String levelFile : ScoresPerLevel.listedHellLevels){
	    	LevelScores scores = findScores(levelFile, sessionData.levelScores);
	    	locked = false;
	    	if (scores == null){
	    		scores = new LevelScores(levelFile, 0L, null);
	    		// a hell level opens once its normal level has at least two of three stars
	    		levelFile = levelFile.replace("Hell", "");
		    	LevelScores normalScores = findScores(levelFile, sessionData.levelScores);
		    	// Stars use the same rounding as the rating bar: with a maximum of 300, a normal
		    	// score of 150 gives round(1.5) = 2 stars and opens the hell level, while 140
		    	// gives round(1.4) = 1 and keeps it locked.
		    	long maxScores = ScoresPerLevel.getScores(LevelScores.getLevelNumber(levelFile));
		    	if (normalScores == null)
		    		locked = true;
		    	else{
		    		int numOfStars =(int)Math.round(normalScores.getTotalScores()*3d/maxScores);
		    		if (numOfStars < 2)
		    			locked = true;
		    	}
	    	}
	    	LevelSelect level = new LevelSelect(scores.getLevel(), scores.getTotalScores(), locked);
	    	adapter.addItem(levelItemHolder, R.layout.selectlevel_item, level);
	    }
	}
	
	/**
	 * Builds normal-level cells; levels with saved scores are open, and among the levels without
	 * scores only the first one in list order is open.
	 */
	private void loadLevels() throws IOException {
		SessionManager sessionMgr = new SessionManager(this);
		SessionData sessionData = new SessionData();
		DataDeliverer dataDeliverer = new DataDeliverer(sessionMgr, sessionData);
		dataDeliverer.activate();
		sessionMgr.loadUser(userName);
	    boolean newLevelOpened = false;
	    boolean locked = false;
	    for(String levelFile : ScoresPerLevel.listedLevels){
	    	LevelScores scores = findScores(levelFile, sessionData.levelScores);
	    	locked = false;
	    	if (scores == null){
	    		scores = new LevelScores(levelFile, 0L, null);
	    		// The first level found without scores is the next one to play, so it opens; every
	    		// later unscored level stays locked.
	    		if (newLevelOpened)
	    			locked = true;
	    		else
	    			newLevelOpened = true;
	    		// for yet not started game
	    		if (sessionData.nextLevel == null){
	    			// With no saved next level and no scores at all, the first level opens and
	    			// nextLevel becomes empty, so later levels stay locked because nextLevel is no
	    			// longer null.
	    			locked = false;
	    			sessionData.nextLevel = "";
	    		}
	    	}
	    	LevelSelect level = new LevelSelect(scores.getLevel(), scores.getTotalScores(), locked);
	    	adapter.addItem(levelItemHolder, R.layout.selectlevel_item, level);
	    }
	    // Kept for onContinue, which returns it as the result.
	    nextLevel = sessionData.nextLevel;
	}
	
	public void onContinue(View v){
		// The result is the saved level to go on with; it is empty for a game not yet started.
		launcher.setActivityResult(Activity.RESULT_OK, nextLevel);
        finish();
	}
	
	/**
	 * The list swap happens in onAnimationEnd, so the old cells stay visible while they slide out
	 * and the hell cells appear only for the slide-in.
	 */
	private void turnPageRight(){
		Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_left);
		slideOut.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				adapter.clear();
				try{
					// Shows the Normal button and the hint and hides the Hell button, the reverse
					// of what turnPageLeft sets.
					hellButton.setVisibility(View.INVISIBLE);
					normalButton.setVisibility(View.VISIBLE);
					hint.setVisibility(View.VISIBLE);
					loadHellLevels();
			        // Reapplies the game font to the window's current view tree after the visible
			        // views change.
			        FontAssigner.applyTree(getWindow().getDecorView(), "fonts/evochronfontRU.ttf");
				}
				catch(IOException ex){
					Log.e("error", "Error while selecting level to play", ex);
				}
				Animation slideIn = AnimationUtils.loadAnimation(SelectLevelActivity.this, R.anim.slide_right);
				findViewById(R.id.backgroundLayout).startAnimation(slideIn);
			}
			});
		    findViewById(R.id.backgroundLayout).startAnimation(slideOut);
	}
	
	/**
	 * Mirror of turnPageRight that reloads the normal levels with the opposite slide animations,
	 * which also refreshes nextLevel.
	 */
	private void turnPageLeft(){
		Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_back_right);
		slideOut.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				try {
					adapter.clear();
					hellButton.setVisibility(View.VISIBLE);
					normalButton.setVisibility(View.INVISIBLE);
					hint.setVisibility(View.INVISIBLE);
					loadLevels();
			        FontAssigner.applyTree(getWindow().getDecorView(), "fonts/evochronfontRU.ttf");
				} catch (IOException ex) {
					Log.e("error", "Error while selecting level to play", ex);
				}
				Animation slideIn = AnimationUtils.loadAnimation(SelectLevelActivity.this, R.anim.slide_back_left);
				findViewById(R.id.backgroundLayout).startAnimation(slideIn);
			}
			});
		    findViewById(R.id.backgroundLayout).startAnimation(slideOut);
	}
	
	public void onHellClick(View v){
		turnPageRight();
	}
	
	public void onNormalClick(View v){
		turnPageLeft();
	}
	
	@Override
	public void onDestroy(){
		// Recycles the cached level bitmaps before the activity is torn down.
		levelItemHolder.unload();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.levelselect);
		findViewById(R.id.backgroundLayout).setBackgroundDrawable(FingerMazeActivity.backGround);
		normalButton = (Button)findViewById(R.id.button2);
		normalButton.setVisibility(View.INVISIBLE);
		hellButton = (Button)findViewById(R.id.button1);
		hint = (TextView)findViewById(R.id.textView2);
		hint.setVisibility(View.INVISIBLE);
		levelItemHolder = new LevelItemHolder();
		grid = (GridView) findViewById(R.id.gridView1);
		grid.setOnItemClickListener(itemClickListener);
		adapter = new OptionAdapter(this);
		grid.setAdapter(adapter);
		try{
			// Reads the parameters the activity was started with; a failure is only logged, which
			// leaves the grid empty.
			launcher.readActivityParams(this);
		}catch(Exception ex){
			Log.e("error", "", ex);
		}
        FontAssigner.applyTree(getWindow().getDecorView(), "fonts/evochronfontRU.ttf");
	}

	/**
	 * The first parameter is the user name; it must be set before loadLevels, which loads that
	 * user's session.
	 */
	public void readParams(Object[] params) {
		userName = (String) params[0];
		try {
			loadLevels();
		} catch (IOException ex) {
			Log.e("error", "", ex);
		}
	}

	/**
	 * Binds one grid cell: level image, level number, score and a star rating scaled to the
	 * level's maximum score.
	 */
	private class LevelItemHolder implements IViewHolder {
		/**
		 * Cache keyed by image path only, so the first bitmap stored for a path is reused for that
		 * path until unload.
		 */
		private Map<String, Bitmap> levelImages = new HashMap<String, Bitmap>();

		public void unload() {
			for(Bitmap bmp : levelImages.values())
				bmp.recycle();
			levelImages.clear();
		}

		/**
		 * Derives the image path by replacing the part from level.i2dmp onward with level.png; a
		 * level string without that text gets no image and null is returned.
		 */
		private Bitmap getLevelImageByLevel(LevelSelect data) throws Exception {
			Bitmap ret = null;
			int idx = data.level.indexOf("level.i2dmp");
			if (idx > -1) {
				String szImg = data.level.substring(0,idx);
				szImg += "level.png";
				ret = levelImages.get(szImg);
				// Open levels load their own picture scaled to 70 by 70; locked levels get the
				// locked drawable stored under the same path key.
				if (ret == null && !data.locked) {
					Bitmap bmp = BitmapUtils.decodeSampledBitmap(
							SelectLevelActivity.this, szImg,
							LEVEL_IMG_WIDTH, LEVEL_IMG_HEIGHT);
					levelImages.put(szImg, bmp);
					ret = bmp;
				} else if (ret == null) {
					Bitmap bmp = BitmapUtils.decodeSampledBitmapFromResource(
							getResources(), R.drawable.locked, LEVEL_IMG_WIDTH,
							LEVEL_IMG_HEIGHT);
					levelImages.put(szImg, bmp);
					ret = bmp;
				}
			}
			return ret;
		}

		@Override
		public void hold(View v, Object data, int position) {
			LevelSelect pdata = (LevelSelect) data;
			TextView level = (TextView) v.findViewById(R.id.level);
			TextView scores = (TextView) v.findViewById(R.id.scores);
			ImageView image = (ImageView) v.findViewById(R.id.imageView1);
			RatingBar rating = (RatingBar) v.findViewById(R.id.ratingBar1);
			try {
				image.setImageBitmap(getLevelImageByLevel(pdata));
			} catch (Exception ex) {
				Log.e("error", "", ex);
			}
			String szLevel = LevelScores.getLevelNumber(pdata.level);
			long maxScores = ScoresPerLevel.getScores(szLevel);
			// Hell level numbers lose their last four characters, the length of "Hell", so a hell
			// cell shows the same number as its normal level.
			if (szLevel.indexOf("Hell") > -1)
				szLevel = szLevel.substring(0, szLevel.length() - 4);
			level.setText(szLevel);
			
			scores.setText(String.valueOf(pdata.scores));
			// Example with a five-star bar: 180 of a maximum 300 gives round(3.0) = 3 stars.
			int startsNum = (int) Math.round((double) pdata.scores * rating.getNumStars()
					/ maxScores);
			rating.setRating(startsNum);
		}
	}

	/**
	 * One grid cell's data: level string, total scores and whether a tap should be ignored.
	 */
	private static class LevelSelect {
		String level;
		long scores;
		boolean locked;

		public LevelSelect(String level, long scores, boolean locked) {
			this.level = level;
			this.scores = scores;
			this.locked = locked;
		}
	}
}
