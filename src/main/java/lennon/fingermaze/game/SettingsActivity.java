/*
 * Shows and edits the game's settings, stored in one private SharedPreferences file through the
 * static Settings object that other code reads with getSettings. The screen lists two rows, game
 * settings then sound settings, each bound by its own view holder from a data object built from
 * the stored values. Checkbox and seek bar listeners update the row's data object and write the
 * new value to storage at once. Help buttons open SettingsHelpActivity with a string resource id,
 * and leaving with Back returns the scale index as an OK result.
 */
package lennon.fingermaze.game;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import lennon.fingermaze_game.R;
import lennon.optionadapter.IViewHolder;
import lennon.optionadapter.OptionAdapter;
import lennon.utils.FontAssigner;

public class SettingsActivity extends Activity {
	public static final int SETTINGS_ACTIVITY = 201;
	/**
	 * Built once when the class is loaded, so the application context must be reachable before the
	 * first use of SettingsActivity.
	 */
	private static final Settings settings = new Settings();

	public static Settings getSettings() {
		return settings;
	}

	public static class Settings {
		/**
		 * Every getter reads this file directly, so a value set through any setter is seen by the
		 * next get.
		 */
		private SharedPreferences prefs = FingerMazeApplication.getContext()
				.getSharedPreferences("lennon.fingermaze.settings0x1123388AAaddFFb",
						Context.MODE_PRIVATE);

		
		public boolean isTipsShown() {
			return prefs.getBoolean("tipsshown", false);
		}

		/**
		 * Each setter uses commit, which writes to storage before returning.
		 */
		public void setTipsShown(boolean val) {
			Editor edit = prefs.edit();
			edit.putBoolean("tipsshown", val);
			edit.commit();
		}

		
		public void setBluetoothName(String name) {
			Editor edit = prefs.edit();
			edit.putString("bluetoothName", name);
			edit.commit();
		}

		/**
		 * An empty string is returned when no name was ever stored.
		 */
		public String getBluetoothName() {
			return prefs.getString("bluetoothName", "");
		}

		
		public boolean isVibration() {
			return prefs.getBoolean("vibration", true);
		}

		public void setVibration(boolean vibration) {
			Editor edit = prefs.edit();
			edit.putBoolean("vibration", vibration);
			edit.commit();
		}

		public void setLineWidth(float width) {
			Editor edit = prefs.edit();
			edit.putFloat("waylinewidth", width);
			edit.commit();
		}

		public float getLineWidth() {
			// Default width 1.5 is shown as 15 on the seek bar.
			return prefs.getFloat("waylinewidth", 1.5f);
		}

		public boolean isAllSound() {
			return prefs.getBoolean("allSound", true);
		}

		public void setAllSound(boolean allSound) {
			Editor edit = prefs.edit();
			edit.putBoolean("allSound", allSound);
			edit.commit();
		}

		public boolean isClickSound() {
			return prefs.getBoolean("clickSound", true);
		}

		public void setClickSound(boolean clickSound) {
			Editor edit = prefs.edit();
			edit.putBoolean("clickSound", clickSound);
			edit.commit();
		}

		public boolean isWallTouchSound() {
			return prefs.getBoolean("wallTouchSound", true);
		}

		public void setWallTouchSound(boolean wallTouchSound) {
			Editor edit = prefs.edit();
			edit.putBoolean("wallTouchSound", wallTouchSound);
			edit.commit();
		}

		public boolean isDeathSound() {
			return prefs.getBoolean("deathSound", true);
		}

		public void setDeathSound(boolean deathSound) {
			Editor edit = prefs.edit();
			edit.putBoolean("deathSound", deathSound);
			edit.commit();
		}
		
		public int getScaleIndex(){
			// The default index 2 is also what the screen returns when none is stored.
			return prefs.getInt("scaleType", 2);
		}
		
		public void setScaleIndex(int idx){
			Editor edit = prefs.edit();
			edit.putInt("scaleType", idx);
			edit.commit();
		}
		
		public boolean isShowFps() {
			return prefs.getBoolean("showFps", false);
		}

		public void setShowFps(boolean showFps) {
			Editor edit = prefs.edit();
			edit.putBoolean("showFps", showFps);
			edit.commit();
		}

		public boolean isDebugInfo() {
			return prefs.getBoolean("debugInfo", false);
		}

		public void setDebugInfo(boolean debugInfo) {
			Editor edit = prefs.edit();
			edit.putBoolean("debugInfo", debugInfo);
			edit.commit();
		}

		public boolean isTouchDebug() {
			return prefs.getBoolean("touchDebug", false);
		}

		public void setTouchDebug(boolean touchDebug) {
			Editor edit = prefs.edit();
			edit.putBoolean("touchDebug", touchDebug);
			edit.commit();
		}
	
	}

	private ListView listView = null;
	private OptionAdapter adapter = null;
	private ActivityLauncher launcher = new ActivityLauncher(this);
	/**
	 * Read once when the activity object is built and returned unchanged on Back.
	 */
	private int selectedScaleIndex = settings.getScaleIndex();
	
	/**
	 * Binds the sound row; the four checkboxes map to all, click, wall touch and death sounds.
	 */
	private final IViewHolder soundHolder = new IViewHolder() {
		// Data and view of the last bound row, used by the listeners to write values and find the
		// dependent checkboxes.
		private SoundGroupData pdata = null;
		private View view = null;
		@Override
		public void hold(View v, Object data, int position) {
			pdata = (SoundGroupData) data;
			view = v;
			CheckBox allSound = (CheckBox) v.findViewById(R.id.checkBox4);
			CheckBox clickSound = (CheckBox) v.findViewById(R.id.checkBox1);
			CheckBox wallSound = (CheckBox) v.findViewById(R.id.checkBox2);
			CheckBox deathSound = (CheckBox) v.findViewById(R.id.checkBox3);
			Button allHelp = (Button) v.findViewById(R.id.button4);
			Button clickHelp = (Button) v.findViewById(R.id.button1);
			Button wallHelp = (Button) v.findViewById(R.id.button2);
			Button deathHelp = (Button) v.findViewById(R.id.button3);
			HelpClick onHelpClick = new HelpClick();
			Check onChecked =  new Check();
			allHelp.setOnClickListener(onHelpClick);
			clickHelp.setOnClickListener(onHelpClick);
			wallHelp.setOnClickListener(onHelpClick);
			deathHelp.setOnClickListener(onHelpClick);
			// States are restored before this binding's listeners are attached, so setting them
			// does not go through this binding's writes.
			allSound.setChecked(pdata.allSound);
			clickSound.setChecked(pdata.clickSound);
			wallSound.setChecked(pdata.wallTouchSound);
			deathSound.setChecked(pdata.deathSound);
			// Click, wall and death checkboxes are usable only while all-sound is on; turning it
			// off disables them but keeps their own stored values.
			clickSound.setEnabled(pdata.allSound);
			wallSound.setEnabled(pdata.allSound);
			deathSound.setEnabled(pdata.allSound);
			allSound.setOnCheckedChangeListener(onChecked);
			clickSound.setOnCheckedChangeListener(onChecked);
			wallSound.setOnCheckedChangeListener(onChecked);
			deathSound.setOnCheckedChangeListener(onChecked);
		}
		class Check implements OnCheckedChangeListener{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				switch(buttonView.getId()){
				// Changing all-sound also enables or disables the three other checkboxes to match
				// the new state.
				case R.id.checkBox4:
					pdata.allSound = isChecked;
					settings.setAllSound(isChecked);
					CheckBox clickSound = (CheckBox) view.findViewById(R.id.checkBox1);
					CheckBox wallSound = (CheckBox) view.findViewById(R.id.checkBox2);
					CheckBox deathSound = (CheckBox) view.findViewById(R.id.checkBox3);
					clickSound.setEnabled(isChecked);
					wallSound.setEnabled(isChecked);
					deathSound.setEnabled(isChecked);
					break;
				case R.id.checkBox1:
					pdata.clickSound = isChecked;
					settings.setClickSound(isChecked);
					break;
				case R.id.checkBox2:
					pdata.wallTouchSound = isChecked;
					settings.setWallTouchSound(isChecked);
					break;
				case R.id.checkBox3:
					pdata.deathSound = isChecked;
					settings.setDeathSound(isChecked);
					break;
				}
			}
			
		}
		class HelpClick implements OnClickListener{

			@Override
			public void onClick(View v) {
				// -1 marks an unknown button; only the four help buttons launch the help screen,
				// passing the text's string resource id.
				int helpId = -1;
				switch(v.getId()){
				case R.id.button4:
					helpId = R.string.all_sound_help;
					break;
				case R.id.button1:
					helpId = R.string.click_sound_help;
					break;
				case R.id.button2:
					helpId = R.string.wall_sound_help;
					break;
				case R.id.button3:
					helpId = R.string.death_sound_help;
					break;
				}
				if (helpId != -1)
					launcher.launchActivity(SettingsHelpActivity.class, "readParams", helpId);
			}
			
		}
	};

	/**
	 * Binds the game row: a vibration checkbox, a line width seek bar and two help buttons.
	 */
	private IViewHolder gameHolder = new IViewHolder()
	{
		private GameGroupData pdata = null;
		@Override
		public void hold(View v, Object data, int position) {
			pdata = (GameGroupData) data;
			CheckBox vibration = (CheckBox) v.findViewById(R.id.checkBox1);
			Button vibrationHelp = (Button) v.findViewById(R.id.button1);
			Button wayHelp = (Button) v.findViewById(R.id.button2);
			SeekBar bar = (SeekBar) v.findViewById(R.id.seekBar1);
			HelpClick onHelpClick = new HelpClick();
			Check onChecked =  new Check();
			// The bar position is the width times 10, truncated: 1.5 becomes 15.
			bar.setProgress((int)(pdata.lineWidth*10));
			bar.setOnSeekBarChangeListener(onSeekBar);
			vibration.setChecked(pdata.vibration);
			vibration.setOnCheckedChangeListener(onChecked);
			vibrationHelp.setOnClickListener(onHelpClick);
			wayHelp.setOnClickListener(onHelpClick);
		}	
		
		class HelpClick implements OnClickListener{

			@Override
			public void onClick(View v) {
				int helpId = -1;
				switch(v.getId()){
				case R.id.button1:
					helpId = R.string.vibration_help;
					break;
				case R.id.button2:
					helpId = R.string.way_line_width_help;
					break;
				}
				if (helpId != -1)
					launcher.launchActivity(SettingsHelpActivity.class, "readParams", helpId);
			}
			
		}
	

		class Check implements OnCheckedChangeListener{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				pdata.vibration = isChecked;
				settings.setVibration(isChecked);
			}
			
		}
		
		private OnSeekBarChangeListener onSeekBar = new OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Position 0 is treated as 1, so the smallest width stored is 0.1; position 15
				// stores 1.5.
				float barPosition = progress == 0? 1: progress;
				pdata.lineWidth = barPosition / 10f;
				// Stored on every progress change, whether it comes from the user or from
				// setProgress.
				settings.setLineWidth(pdata.lineWidth);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.settings);
		findViewById(R.id.backgroundLayout).setBackgroundDrawable(FingerMazeActivity.backGround);
		adapter = new OptionAdapter(this);
		listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		initList();
		// Cancelled is the default result, so only the Back path below reports OK.
		launcher.setActivityResult(Activity.RESULT_CANCELED);
		FontAssigner.applyTree(getWindow().getDecorView(), "fonts/evochronfontRU.ttf");
	}

	@Override
	public void onBackPressed() {
		// Back ends the screen with OK and the scale index as the result.
		launcher.setActivityResult(Activity.RESULT_OK, selectedScaleIndex);
		finish();
	}

	private void initList() {
		// Row order here is the order shown: game settings first, then sounds, each filled from
		// the stored values.
		adapter.addItem(gameHolder, R.layout.setting_game_item, new GameGroupData(settings.isVibration(), settings.getLineWidth()));
		adapter.addItem(soundHolder, R.layout.setting_sound_item, new SoundGroupData(settings.isAllSound(), settings.isClickSound(), settings.isWallTouchSound(), settings.isDeathSound()));
	}

	/**
	 * Holds the sound row's four flags, kept in step with storage by the row's checkbox listener.
	 */
	private static class SoundGroupData {
		boolean allSound = true;
		boolean clickSound = true;
		boolean wallTouchSound = true;
		boolean deathSound = true;

		public SoundGroupData(boolean allSound, boolean clickSound,
				boolean wallTouchSound, boolean deathSound) {
			this.allSound = allSound;
			this.clickSound = clickSound;
			this.wallTouchSound = wallTouchSound;
			this.deathSound = deathSound;
		}
	}

	/**
	 * lineWidth is the stored width, not the bar position. The bar shows it times 10.
	 */
	private static class GameGroupData {
		boolean vibration;
		float lineWidth;

		public GameGroupData(boolean vibration, float lineWidth) {
			this.vibration = vibration;
			this.lineWidth = lineWidth;
		}
	}

}
