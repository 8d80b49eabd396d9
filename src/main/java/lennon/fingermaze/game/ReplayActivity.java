/*
 * Lists saved replay files, oldest first, and opens the chosen one for playback. onCreate sets up
 * a full-screen window, reads the launch parameters into userName, fills an OptionAdapter with one
 * ReplayData per file and attaches it to the list. holder then binds name, date and size into each
 * row. Tapping a row starts DrawActivity with the user name, an empty string and the file's
 * absolute path, then closes this screen.
 */
package lennon.fingermaze.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

import lennon.fingermaze.engine.CReplayManager;
import lennon.fingermaze_game.R;
import lennon.optionadapter.IViewHolder;
import lennon.optionadapter.OptionAdapter;
import lennon.utils.FontAssigner;

public class ReplayActivity extends Activity
{
	private String userName;	
	private ListView listView = null;
	private OptionAdapter adapter = null;
	
	/**
	 * Row model filled in loadReplays; absolutePath is used only when launching, and the other
	 * fields are displayed.
	 */
	private static class ReplayData
	{
		String replayFile;
		String dateCreated;
		long fileSize;
		String absolutePath;
	}
	
	private ActivityLauncher launcher = new ActivityLauncher(this);
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> list, View v, int position, long id)
		{
			OptionAdapter adapter = (OptionAdapter)listView.getAdapter();
			final ReplayData data = (ReplayData)adapter.getItem(position);
			launcher.launchActivity(DrawActivity.class, "readParams", userName, "", data.absolutePath);
			finish();			
		}		
	};
	
	private IViewHolder holder = new IViewHolder()
	{
		@Override
		public void hold(View v, Object data, int position)
		{	
			ReplayData pdata = (ReplayData)data;
			TextView fileView = (TextView)v.findViewById(R.id.textView2);
			TextView dateView = (TextView)v.findViewById(R.id.textView4);
			TextView sizeView = (TextView)v.findViewById(R.id.textView6);
			
			fileView.setText(pdata.replayFile);
			dateView.setText(pdata.dateCreated);
			
			// The size is shown as the raw byte count from File.length, with no unit.
			sizeView.setText(String.valueOf(pdata.fileSize));
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);        
        // requestWindowFeature comes before setContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.replay);
        findViewById(R.id.backgroundLayout).setBackgroundDrawable(FingerMazeActivity.backGround);
        // userName must be set here because the click handler forwards it to DrawActivity.
        launcher.readActivityParams(this);
        listView = (ListView)findViewById(R.id.listView1);
        adapter = new OptionAdapter(this);
        loadReplays();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        FontAssigner.applyTree(getWindow().getDecorView(), "fonts/evochronfontRU.ttf");
    }
    
    public void readParams(Object[] args)
    {
    	userName = (String)args[0];
    }
    
    private void loadReplays()
    {
    	// The manager is built with null arguments and used here just to list the replay files.
    	CReplayManager mgr = new CReplayManager(null, null);
    	File[] files = mgr.listReplays();
    	Arrays.sort(files, new Comparator<File>()
		{
			@Override
			public int compare(File object1, File object2)
			{
				// Ascending by modification time: a file changed at 1000 ms sorts before one at
				// 2000 ms, so the newest replay is last.
				return Long.valueOf(object1.lastModified()).compareTo(object2.lastModified());
			}
		});
	    for (File file : files)
	    {
	    	Calendar c = Calendar.getInstance();
	    	c.setTimeInMillis(file.lastModified());
	    	
        	ReplayData data = new ReplayData();
        	data.absolutePath = file.getAbsolutePath();
        	// The displayed date is the modification time formatted in GMT, not in local time.
        	data.dateCreated = c.getTime().toGMTString();
        	data.replayFile = file.getName();
        	data.fileSize = file.length();
        	
        	adapter.addItem(holder, R.layout.replay_list_item, data);
	    }
    }
}
