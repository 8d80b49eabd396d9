/*
 * Base for popup menus made of image buttons: subclasses build the menu in createMenu, wrap each
 * drawable with createButtonData, and bind it through the shared butonHolder. The constructor
 * keeps the activity and user name and creates the launcher that the subclasses' click handlers
 * use.
 */
package lennon.fingermaze.game;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import lennon.fingermaze_game.R;
import lennon.popup.PopupMenu;
import lennon.popup.PopupMenuItem;

public abstract class OptionsHolder
{
	protected Activity context;
	protected String userName;
	protected ActivityLauncher launcher = null;
	
	protected static class ButtonItemData
	{
		BitmapDrawable image;
	}
	
	protected PopupMenuItem.IMenuItemHolder butonHolder = new PopupMenuItem.IMenuItemHolder()
	{
		@Override
		public void hold(View v, Object data)
		{
			// Binding puts the item's decoded image into the imageView1 of its inflated layout.
			ButtonItemData pdata = (ButtonItemData)data;
			ImageView button = (ImageView)v.findViewById(R.id.imageView1);
			button.setImageDrawable(pdata.image);
		}
	};
	
	public OptionsHolder(Activity context, String userName)
	{
		this.context = context;
		this.userName = userName;
		launcher = new ActivityLauncher(context);
	}
	
	protected ButtonItemData createButtonData(int resID)
	{
		ButtonItemData data = new ButtonItemData();
		// The resource is decoded on every call, so each menu build makes new bitmaps instead of
		// reusing earlier ones.
		data.image = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), resID));
		return data;
	}
	
	public abstract PopupMenu createMenu(View anchor);
}
