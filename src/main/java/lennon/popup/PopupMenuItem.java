/*
 * Describes one popup menu entry: the layout to inflate, an optional click listener, optional data
 * and an optional holder that binds that data to the inflated view. The shorter constructors leave
 * whatever they omit as null, and the setters let the menu pick up changes on its next update.
 */
package lennon.popup;

import android.view.View;

public class PopupMenuItem {
	public interface IMenuItemHolder {
		void hold(View view, Object object);
	}
	private Object itemData;
	private View.OnClickListener onClick;
	private int layoutID;
	/**
	 * PopupMenu calls it only when both holder and item data are non-null, passing the item's
	 * inflated view.
	 */
	private IMenuItemHolder holder;

	public PopupMenuItem(Object itemData, int layoutID, View.OnClickListener onClick, IMenuItemHolder holder) {
		super();
		this.itemData = itemData;
		this.onClick = onClick;
		this.layoutID = layoutID;
		this.holder = holder;
	}
	public PopupMenuItem(Object itemData, int layoutID, View.OnClickListener onClick) {
		this(itemData, layoutID, onClick, null);
	}
	public PopupMenuItem(Object itemData, int layoutID, IMenuItemHolder holder) {
		this(itemData, layoutID, null, holder);
	}
	/**
	 * Gives a bare entry: only the layout, no data, listener or holder.
	 */
	public PopupMenuItem(int layoutID) {
		this(null, layoutID, null, null);
	}
	public View.OnClickListener getOnClick() {
		return onClick;
	}
	public void setOnClick(View.OnClickListener onClick) {
		this.onClick = onClick;
	}
	public Object getItemData() {
		return itemData;
	}
	public void setItemData(Object itemData) {
		this.itemData = itemData;
	}
	public int getLayoutID() {
		return layoutID;
	}
	public IMenuItemHolder getHolder() {
		return holder;
	}
	public void setHolder(IMenuItemHolder holder) {
		this.holder = holder;
	}
	
}
