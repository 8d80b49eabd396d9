/*
 * Builds the play popup with three image buttons, for a bluetooth game, scores and achievements,
 * each opening an activity through the inherited launcher with the user name as its parameter.
 * createMenu takes the same steps as the options menu: selection listener, items, animation. Only
 * the bluetooth item checks for a profile first.
 */
package lennon.fingermaze.game;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import lennon.fingermaze_game.R;
import lennon.popup.PopupMenu;
import lennon.popup.PopupMenuItem;

public class PlayMenu extends OptionsHolder
{
	private View.OnClickListener onAchievements = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// No profile check here; a null name is forwarded to the activity.
			launcher.launchActivity(AchievmentsActivity.class, "readParams", userName);
		}
	};
	
	private View.OnClickListener onScores = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			launcher.launchActivity(ScoresActivity.class, "readParams", userName);		
		}
	}; 
	
	private View.OnClickListener onBluetooth = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// A non-empty name is required: both null and "" show the load-profile toast instead
			// of launching.
			if(userName !=null && userName.length() > 0)
				launcher.launchActivity(BluetoothGameActivity.class, "readParams", userName);
			else
			{
				String szMessage = context.getResources().getString(R.string.please_load_profile);				
				Toast.makeText(context, szMessage, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	public PlayMenu(Activity context, String userName)
	{
		super(context, userName);
	}

	private void initButtons(PopupMenu menu)
	{
		PopupMenuItem achievements = new PopupMenuItem(createButtonData(R.drawable.button_achievement),
				R.layout.options_menu, 
				onAchievements,
				butonHolder);
		
		PopupMenuItem scores = new PopupMenuItem(createButtonData(R.drawable.button_scores),
				R.layout.options_menu, 
				onScores,
				butonHolder);
		
		PopupMenuItem bluetooth = new PopupMenuItem(createButtonData(R.drawable.button_bluetooth),
				R.layout.options_menu, 
				onBluetooth,
				butonHolder);		

		// The items are added as bluetooth, scores, achievements, the reverse of the order they
		// were built in.
		menu.addMenuItem(bluetooth);
		menu.addMenuItem(scores);
		menu.addMenuItem(achievements);
	}
	
	@Override
	public PopupMenu createMenu(View anchor)
	{
		PopupMenu optionsMenu = new PopupMenu(context, anchor);
		optionsMenu.setPopupMenuListener(new PopupMenu.IPopupMenuListener()
		{			
			@Override
			public void onMenuClick(View v, boolean expand)
			{
				// Same cast-and-select listener as the options menu; the reported view must be a
				// Button.
				Button b = (Button)v;
				b.setSelected(expand);
			}
		});
		initButtons(optionsMenu);
		optionsMenu.setWindowAnimator(R.style.Animation_Popup);
		return optionsMenu;
	}
}
