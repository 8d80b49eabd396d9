/*
 * Builds the options popup with four image buttons: settings, global scores, tips and replays.
 * Each button opens another activity through the inherited launcher. createMenu adds a listener
 * that ties the selected state of the reported button to whether the popup is expanded, then adds
 * the items and sets the popup animation. The user name given at construction is forwarded to the
 * global scores and replay screens, and only global scores refuses a null name.
 */
package lennon.fingermaze.game;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import lennon.fingermaze_game.R;
import lennon.popup.PopupMenu;
import lennon.popup.PopupMenuItem;

public class OptionsMenu extends OptionsHolder
{
	private View.OnClickListener onGlobalScores = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Only null is rejected here; an empty name still launches, unlike the stricter check
			// in the play menu.
			if(userName != null)
				launcher.launchActivity(InternetUsersActivity.class, "readParams", userName);
			else
			{
				String szMessage = context.getResources().getString(R.string.please_load_profile);
				Toast.makeText(context, szMessage, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private View.OnClickListener onSettings = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Unlike the other items, this one is started for a result under the SETTINGS_ACTIVITY
			// request code.
			launcher.launchActivityForResult(SettingsActivity.class, SettingsActivity.SETTINGS_ACTIVITY, "");
		}
	}; 
	
	private View.OnClickListener onTipsShow = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			launcher.launchActivity(TipActivity.class, "");
		}
	}; 
	
	private View.OnClickListener onReplays = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The user name is forwarded as is, even when it is null.
			launcher.launchActivity(ReplayActivity.class, "readParams", userName);
		}
	};
	
	public OptionsMenu(Activity context, String userName)
	{
		super(context, userName);
	}

	private void initButtons(PopupMenu menu)
	{
		PopupMenuItem globalScores = new PopupMenuItem(createButtonData(R.drawable.button_globalscores),
				R.layout.options_menu, 
				onGlobalScores,
				butonHolder);
		
		PopupMenuItem settings = new PopupMenuItem(createButtonData(R.drawable.button_settings),
				R.layout.options_menu, 
				onSettings,
				butonHolder);
		
		PopupMenuItem tips = new PopupMenuItem(createButtonData(R.drawable.button_tips),
				R.layout.options_menu, 
				onTipsShow,
				butonHolder);
		
		PopupMenuItem replays = new PopupMenuItem(createButtonData(R.drawable.button_replays),
				R.layout.options_menu, 
				onReplays,
				butonHolder);

		// The menu receives the items in this order, settings first and replays last, which
		// differs from the order they were built in.
		menu.addMenuItem(settings);
		menu.addMenuItem(globalScores);
		menu.addMenuItem(tips);
		menu.addMenuItem(replays);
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
				// The view the popup reports must be a Button; its selected state follows expand,
				// true while open and false once collapsed.
				Button b = (Button)v;
				b.setSelected(expand);
			}
		});
		initButtons(optionsMenu);
		optionsMenu.setWindowAnimator(R.style.Animation_Popup);
		return optionsMenu;
	}
}
