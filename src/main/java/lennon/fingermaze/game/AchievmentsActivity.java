/*
 * Shows the achievements for the player named in the launch extras, marking each as earned or not,
 * with a count of earned items and a row of buttons for sharing the earned list. onCreate reads
 * the name through ActivityLauncher, then setupAchievments builds one AchievmentData per entry of
 * Achievments.achievmentCaption, asks the AchievmentManager to load results and fills the
 * OptionAdapter. The manager reports back through achievmentListener, which sets the achieved flag
 * on the matching entry. The row holders render from those same entries, and the sharing handlers
 * build their text from them.
 */
package lennon.fingermaze.game;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lennon.fingermaze.engine.achievments.Achievment;
import lennon.fingermaze.engine.achievments.AchievmentManager;
import lennon.fingermaze.engine.achievments.IAchievmentListener;
import lennon.fingermaze.sharing.FBSharingActivity;
import lennon.fingermaze.sharing.VKSharingActivity;
import lennon.fingermaze_game.R;
import lennon.optionadapter.IViewHolder;
import lennon.optionadapter.OptionAdapter;
import lennon.utils.Achievments;
import lennon.utils.FontAssigner;

public class AchievmentsActivity extends Activity {
	/**
	 * Row model for one achievement; achieved starts false and is changed only by the manager's
	 * check results.
	 */
	private static class AchievmentData {
		String id;
		String caption;
		String description;
		boolean achieved;
	}
	

	/**
	 * Icons decoded once in onCreate and shared by every achievement row, picked by the row's
	 * achieved flag.
	 */
	private Bitmap enabled;
	private Bitmap disabled;
	/**
	 * Player name taken from the first launch extra by readParams; stays null if reading the
	 * extras failed.
	 */
	private String userName;

	
	private ListView listView = null;
	private TextView status = null;
	private OptionAdapter adapter = null;
	private List<AchievmentData> dataList = new ArrayList<AchievmentData>();
	private AchievmentManager achievmentManager = null;
	private ActivityLauncher launcher = new ActivityLauncher(this);
	
	/**
	 * Receives per-achievement check results; ids not present in dataList are ignored, and any
	 * result other than the two handled cases leaves the flag unchanged.
	 */
	private IAchievmentListener achievmentListener = new IAchievmentListener() {
		
		@Override
		public void onCheckResult(Achievment achievment, CheckResult checkResult) {
			AchievmentData data = findAchivmentData(achievment.getId());
			if(data != null) {
				switch(checkResult) {
				case ACHIEVED:
					data.achieved = true;
					break;
				case NOT_ACHIEVED:
					data.achieved = false;
					break;
				}
			}
		}
	};
	
	private View.OnClickListener onVKSharing = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String attach = "photo8225836_302713303,https://play.google.com/store/apps/details?id=lennon.fingermaze_game";
			launcher.launchActivity(VKSharingActivity.class, "readParams", getAchievementSharingText(), "Achievements", attach );
		}
	};
	
	/**
	 * Linear search by id over dataList that returns the first match or null, so entries must be
	 * built before results arrive.
	 */
	private AchievmentData findAchivmentData(String id){
		AchievmentData result = null;
		for(AchievmentData data: dataList){
			if(data.id.equals(id)){
				result = data;
				break;
			}
		}
		return result;
	}
	
	private View.OnClickListener onFBSharing = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Nothing is shared while the list is empty.
			if(!dataList.isEmpty()){
				String[] params = lennon.fingermaze.sharing.FBSharingActivity.makeParams("Achievements", getAchievementSharingText(), "http://cs310120.vk.me/v310120836/64c/Jlr74foVEkU.jpg");
				launcher.launchActivity(FBSharingActivity.class, "readParams", (Object[])params);
			}
		}
	};
	
	/**
	 * Binds one achievement row: the enabled or disabled icon chosen by the achieved flag, plus
	 * the caption and description text.
	 */
	private IViewHolder holder = new IViewHolder() {

		@Override
		public void hold(View v, Object data, int position) {
			AchievmentData adata = (AchievmentData)data;
			
			ImageView image = (ImageView)v.findViewById(R.id.imageView1);
			if(adata.achieved) {
				image.setImageBitmap(enabled);	
			} else {
				image.setImageBitmap(disabled);
			}
			TextView caption = (TextView)v.findViewById(R.id.textView1);
			TextView description = (TextView)v.findViewById(R.id.textView2);
			caption.setText(adata.caption);
			description.setText(adata.description);
		}
		
	};
	
	
	/**
	 * Binds the single sharing row; it ignores its data object and only wires the two buttons.
	 */
	private IViewHolder sharingHolder = new IViewHolder() {

		@Override
		public void hold(View v, Object data, int position) {
			Button vk = (Button)v.findViewById(R.id.button1);
			Button fb = (Button)v.findViewById(R.id.button2);
			fb.setOnClickListener(onFBSharing);
			vk.setOnClickListener(onVKSharing);
		}
	};
	
	/**
	 * Starts with the sharing caption resource and appends one "- caption" line per earned
	 * achievement in list order; with A and B earned the text is the caption, then "\n- A", then
	 * "\n- B". With nothing earned only the caption remains.
	 */
	private String getAchievementSharingText(){
		StringBuilder text = new StringBuilder(getResources().getString(R.string.achievements_sharing_caption));
		for(AchievmentData data: dataList){
			if(data.achieved){
				text.append("\n");
				text.append("- ");
				text.append(data.caption);
			}
		}
		return text.toString();
	}
	
	private void setupAchievments(){
		int achievmentsTotal = 0;
		int achieved = 0;
		AchievmentData data;
 		for(Map.Entry<Achievments.Achievment, Achievments.ResourceIdentifier> e: Achievments.achievmentCaption.entrySet()){
			data = new AchievmentData();
			data.id = e.getKey().getId();
			data.achieved = false;
			data.caption = getResources().getString(e.getValue().caption);
			data.description = getResources().getString(e.getValue().description);
			dataList.add(data);
		}
		
		// Called after dataList is filled so that results reported through achievmentListener can
		// find their entries; the counts below read the flags as they stand when this call
		// returns.
		achievmentManager.loadAchievments(userName, this);

		// The sharing row is added first, so it sits above every achievement row.
		adapter.addItem(sharingHolder, R.layout.achievements_item_sharing, new Object());
		for(AchievmentData item:dataList){
			adapter.addItem(holder, R.layout.achievments_list_item, item);
			achievmentsTotal++;
			if(item.achieved)
				achieved++;
			
		}
		
		// The status format receives the earned count and then the total; for example, 3 earned
		// out of 10 entries passes 3 and 10.
		status.setText(String.format(getResources().getString(R.string.achevments_status), achieved, achievmentsTotal));
	}
	
	
	/**
	 * Target of the reflective call from ActivityLauncher.readActivityParams, named by the
	 * "readParams" extra; expects a String as the first value.
	 */
	public void readParams(Object[] args) {
		userName = (String)args[0];
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// Android requires requestWindowFeature to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		setContentView(R.layout.achievments);
		
	
		this.findViewById(R.id.backgroundLayout).setBackgroundDrawable(FingerMazeActivity.backGround);
		
		achievmentManager = Achievments.createAchievmentManager(achievmentListener);
		
		 listView = (ListView) findViewById(R.id.listView1);
		 status = (TextView) findViewById(R.id.textView1);
		
		 adapter = new OptionAdapter(this);
		 listView.setAdapter(adapter);
		 
		 enabled = BitmapFactory.decodeResource(getResources(), R.drawable.achievment_enabled);
		 disabled =  BitmapFactory.decodeResource(getResources(), R.drawable.achievment_disabled);
		 
	
		// Reading the extras must come before setupAchievments, which passes userName to the
		// manager; a failure here is only logged.
		try {
			launcher.readActivityParams(this);
		} catch (Exception e){
			Log.e("error", "", e);
		}
		
		
		setupAchievments();
		FontAssigner.applyTree(this.getWindow().getDecorView(), "fonts/evochronfontRU.ttf");
	}
	
	
	
}
