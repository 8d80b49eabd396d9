/*
 * Shows one user's per-level scores, each with a star rating, plus a grand total, and posts a
 * chosen level's scores to an online scoreboard. onCreate builds the list, activates the data
 * deliverer and reads the launch parameters. readParams then stores the user name and calls
 * loadScores, so the list is filled during onCreate. Posting needs a logged-in session: otherwise
 * LoginActivity is started for a result, and the pending row is posted from onActivityResult
 * unless the login was cancelled.
 */
package lennon.fingermaze.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lennon.fingermaze.engine.session.SessionManager;
import lennon.fingermaze.globalscores.AngryFaceScores;
import lennon.fingermaze.globalscores.PostScores;
import lennon.fingermaze.save.DataDeliverer;
import lennon.fingermaze.save.LevelScores;
import lennon.fingermaze.save.ScoresPerLevel;
import lennon.fingermaze.save.SessionData;
import lennon.fingermaze_game.R;
import lennon.optionadapter.IViewHolder;
import lennon.optionadapter.OptionAdapter;
import lennon.utils.FontAssigner;

public class ScoresActivity extends Activity
{
	private String userName;
	private ListView listView = null;
	private TextView totalScores = null;
	private ActivityLauncher launcher = new ActivityLauncher(this);
	private SessionManager sessionMgr = new SessionManager(this);
	private SessionData sessionData = new SessionData();
	private DataDeliverer dataDeliverer = new DataDeliverer(sessionMgr, sessionData);
	private AngryFaceScores scores = new AngryFaceScores(AngryFaceScores.HOST);	
	/**
	 * Holds the row whose post button was pressed while the login screen is open; onActivityResult
	 * posts it.
	 */
	private LevelScores postingScores = null;
	
	private String getLevelNumber(String level)
	{
		String szRet = "";		
        // Group 4 is the text between a Levels directory and level.i2dmp, e.g.
        // "/data/Levels/12/level.i2dmp" gives "12"; either slash works, and no match gives "".
        Pattern pattern = Pattern.compile("((/|\\\\)Levels(/|\\\\))(.*)((/|\\\\)level\\.i2dmp)");
    	Matcher m = pattern.matcher(level);
    	if(m.find())
    	{
    		szRet = m.group(4);
    	}
    	
    	return szRet;
	}
	
	private IViewHolder scoreItemHolder = new IViewHolder()
	{

		private String format(String text, Object...args)
		{
			return String.format(text, args);
		}
		
		@Override
		public void hold(View v, Object data, int position)
		{
			LevelScores scores = (LevelScores)data;
		
			TextView level = (TextView)v.findViewById(R.id.level);
			TextView levelTime = (TextView)v.findViewById(R.id.level_time);
			TextView longestLine = (TextView)v.findViewById(R.id.longest_line);
			TextView deathes = (TextView)v.findViewById(R.id.Deathes);
			TextView wallTouches = (TextView)v.findViewById(R.id.wall_touches);
			TextView totalScores = (TextView)v.findViewById(R.id.total_score);
			TextView drawTimes = (TextView)v.findViewById(R.id.draw_times);
			Button postScorse = (Button)v.findViewById(R.id.button1);			
			RatingBar rating = (RatingBar)v.findViewById(R.id.ratingBar1);
			// The post button carries its row's LevelScores so onPostScores knows which level to
			// send.
			postScorse.setTag(scores);
			
			String szLevel = getLevelNumber(scores.getLevel());
			
			// An empty level number leaves the label blank rather than showing the prefix alone.
			if(szLevel.length() > 0)
				level.setText(format("%s: %s", getResources().getString(R.string.level2), szLevel));
			else
				level.setText("");
			
			levelTime.setText(format("%s: %d", getResources().getString(R.string.level_time), scores.getScores().getLevelTimeSeconds()));
			longestLine.setText(format("%s: %1.2f", getResources().getString(R.string.longest_line), scores.getScores().getLongestLine()));
			deathes.setText(format("%s: %d", getResources().getString(R.string.deathes), scores.getScores().getDeathes()));
			wallTouches.setText(format("%s: %d", getResources().getString(R.string.wall_touches), scores.getScores().getWallTouches()));
			totalScores.setText(format("%s: %d", getResources().getString(R.string.total_scores), scores.getTotalScores()));
			drawTimes.setText(format("%s: %d", getResources().getString(R.string.draw_times), scores.getScores().getDrawTimes()));
			long mapScores = ScoresPerLevel.getScores(szLevel);
			// Stars scale the row's total against the level's value from ScoresPerLevel: with 5
			// stars, 300 out of 600 gives round(2.5) = 3.
			int startsNum = (int)Math.round(((double)scores.getTotalScores() * rating.getNumStars()) / (double)mapScores);
			rating.setRating(startsNum);
		}		
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {    	
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setContentView(R.layout.scores);
        findViewById(R.id.backgroundLayout).setBackgroundDrawable(FingerMazeActivity.backGround);
        listView = (ListView)findViewById(R.id.listView1);
        totalScores = (TextView)findViewById(R.id.textView2);
        listView.setAdapter(new OptionAdapter(this));        
        // The deliverer over sessionData is activated before readActivityParams, because
        // readParams loads the user right away.
        dataDeliverer.activate();
        
        try
        {
        	launcher.readActivityParams(this);
        }
        catch (Exception e)
        {
			Log.e("error", "onCreate - readActivityParams", e);
		}
        FontAssigner.applyTree(getWindow().getDecorView(), "fonts/evochronfontRU.ttf");
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	switch(requestCode)
    	{
    	case LoginActivity.LOGIN_ACTIVITY:    		
    		// Any result other than a cancel counts as a successful login.
    		if(resultCode != RESULT_CANCELED)
    		{    			
    			postScores(postingScores);
    		}
    		break;    			
    	}
    }
    
    private void postScores(LevelScores score)
    {
    	PostScores post = new PostScores();    						    			
		
		post.death = score.getScores().getDeathes();
		post.drawTimes = score.getScores().getDrawTimes();
		post.level = getLevelNumber(score.getLevel());
		// Level time and wall touches are narrowed from long to int for the post.
		post.levelTime = (int)score.getScores().getLevelTimeSeconds();
		post.longestLine = score.getScores().getLongestLine();
		post.wallTouches = (int)score.getScores().getWallTouches();
		post.totalScores = score.getTotalScores();
		
		try
		{
			// Logs in with the app-wide credentials on every post, then adds the scores; any
			// failure goes to the internet exception handler and skips the success toast.
			scores.login(FingerMazeApplication.login, FingerMazeApplication.password);
			scores.addScores(post);
			Toast.makeText(getApplicationContext(), "Scores posted successful!", Toast.LENGTH_SHORT).show();
		}		
   		catch(Exception ex)
   		{
   			InternetExceptionHandler.handleException(this, ex);   			
   		}
    }
    
    public void onPostScores(View v)
    {
    	postingScores = (LevelScores)((Button)v).getTag();
    	if(!FingerMazeApplication.logined)
    	{
    		// The login screen gets the user name and a prompt message; the post resumes in
    		// onActivityResult.
    		launcher.launchActivityForResult(LoginActivity.class, LoginActivity.LOGIN_ACTIVITY, "readParams", userName, "Please login to post scores");
    	}
    	else
    	{
    		postScores(postingScores);
    	}
    }
    
    private static Comparator<LevelScores> comparator = new Comparator<LevelScores>()
	{
		@Override
		public int compare(LevelScores lhs, LevelScores rhs)
		{
			// Levels are sorted by path as text, so ".../Levels/10/..." comes before
			// ".../Levels/2/...".
			return lhs.getLevel().compareTo(rhs.getLevel());
		}
	};
    
    private void loadScores(String userName)
    {
    	long lCount = 0;
    	OptionAdapter adapter = (OptionAdapter)listView.getAdapter();
    	// Loading fills sessionData; if levelScores stays null, the list stays empty and the total
    	// shows 0.
    	sessionMgr.loadUser(userName);  		
		if(sessionData.levelScores != null)
		{			
			Collections.sort(sessionData.levelScores, comparator);
			for(LevelScores scores: sessionData.levelScores)
			{
				// The total sums every row, including negative scores, e.g. 120 and -40 give 80.
				lCount += scores.getTotalScores();
				adapter.addItem(scoreItemHolder, R.layout.scores_list_item, scores);
			}
		}
    	totalScores.setText(String.valueOf(lCount));
    }
    
    public void readParams(Object[] params)
    {
    	// The first launch parameter is the user name, and the list is loaded as soon as it
    	// arrives.
    	userName = (String)params[0];
    	loadScores(userName);
    }
}
