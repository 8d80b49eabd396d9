/*
 * Builds a popup menu whose items are inflated views stacked vertically in a scroll view inside
 * the popup. Each added item is kept as a view/item pair in a list, with a map from item to its
 * list position so updates can find its view. removeItem rewrites those positions to keep list,
 * map and layout in step. An optional anchor view toggles the popup on each click and reports the
 * new state to a listener. show sizes the popup to its content and places it above the anchor,
 * shrinking it when there is too little room.
 */
package lennon.popup;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lennon.utils.MapEntry;

public class PopupMenu extends Window {
	private Map<PopupMenuItem, Integer> index = new HashMap<PopupMenuItem, Integer>();
	private List<Map.Entry<View, PopupMenuItem>> items = new ArrayList<Map.Entry<View, PopupMenuItem>>();
	private LinearLayout mainLayout = null;
	private LinearLayout layout = null;
	/**
	 * Flips on every anchor click; true means the last click opened the menu.
	 */
	private boolean anchorClicked = false;
	
	public interface IPopupMenuListener {
		void onMenuClick(View anchor, boolean pressed);
	}
	private IPopupMenuListener listener;
	/**
	 * Opening calls show at the clicked view and closing dismisses; the listener then hears the
	 * new open state.
	 */
	private View.OnClickListener onAnchorClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			anchorClicked = !anchorClicked;
			if (anchorClicked)
				show(view);
			else
				window.dismiss();
			if (listener != null)
				listener.onMenuClick(view, anchorClicked);
		}
	};
	public PopupMenu(Activity context, View anchor, int backgroundLayoutID) {
		super(context);
		if (anchor != null)
			anchor.setOnClickListener(onAnchorClick);
		// Turns off closing on outside touch, which clears the popup's background drawable,
		// leaving the anchor's toggle to open and close the menu.
		setCloseOnOutSideTouch(false);
		initView(backgroundLayoutID);
	}
	
	public PopupMenu(Activity context, View anchor) {
		this(context, anchor, 0);
	}
	
	public PopupMenu(Activity context) {
		this(context, null, 0);
	}
	
	private View createMenuItem(PopupMenuItem item) {
		View v = inflater.inflate(item.getLayoutID(), null);
		if (item.getOnClick() != null)
			v.setOnClickListener(item.getOnClick());
		return v;
	}
	private void initView(int layoutID) {
		mainLayout = new LinearLayout(context);
		// A layout id of 0 means no background layout, so a plain LinearLayout is made; otherwise
		// the inflated root must be a LinearLayout for the cast to succeed.
		if (layoutID == 0)
			layout = new LinearLayout(context);
		else
			layout = (LinearLayout)inflater.inflate(layoutID, null);
		ScrollView scrollView = new ScrollView(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(layout);
		mainLayout.addView(scrollView);
		window.setContentView(mainLayout);
	}
	public void addMenuItem(PopupMenuItem item) {
		View v = createMenuItem(item);
		items.add(new MapEntry<View, PopupMenuItem>(v, item));
		// The new pair is last in the list, so its position is size minus one.
		index.put(item, items.size()-1);
		layout.addView(v);
		// Runs after the pair and its index entry exist, since updateDataForItem finds the view
		// through them.
		updateDataForItem(item);
	}
	
	public PopupMenuItem getItem(int id) {
		return items.get(id).getValue();
	}
	public void removeItem(int id) {
		// List and layout share positions, so the same id removes both the pair and the child view
		// at that index.
		index.remove(items.remove(id).getValue());
		layout.removeViewAt(id);
		// shift the stored positions of the items that followed the removed one
		for (int i = id; i < items.size(); i++)
			index.put(items.get(i).getValue(), i);
	}
	public void removeAll() {
		items.clear();
		index.clear();
		layout.removeAllViews();
	}
	public void setPopupMenuListener(IPopupMenuListener listener) {
		this.listener = listener;
	}
	public void updateDataForItem(PopupMenuItem item) {
		// The item must have been added and not removed; otherwise index.get yields null and
		// unboxing it throws.
		Map.Entry<View, PopupMenuItem> e = items.get(index.get(item));
		// The listener is reset from the item on every call, so a later setOnClick on the item
		// takes effect here, null included.
		e.getKey().setOnClickListener(item.getOnClick());
		if (e.getValue().getItemData() != null && e.getValue().getHolder() != null)
			e.getValue().getHolder().hold(e.getKey(), e.getValue().getItemData());
	}
	/**
	 * Reapplies listener and holder data to every item, in list order.
	 */
	public void updateData() {
		for(Map.Entry<View, PopupMenuItem> item : items)
			updateDataForItem(item.getValue());
	}
	public void show(View v) {
	    adjustWindowSize();
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Only left and top of this rect are read below.
		Rect anchor = new Rect(location[0], location[1], v.getWidth(), v.getHeight());
	    int screenH = context.getWindowManager().getDefaultDisplay().getHeight();
	    int yPos = 0;
	    // screenH - (screenH - anchor.top) equals anchor.top, the room above the anchor. Example:
	    // anchor top 300 and popup 500 tall, so height is cut to 300 and yPos stays 0; popup 200
	    // tall, so yPos is 100 and its bottom meets the anchor's top.
	    if (window.getHeight() > screenH - (screenH - anchor.top))
	    	window.setHeight(screenH - (screenH - anchor.top));
	    else
	    	yPos = (screenH - (screenH - anchor.top)) - window.getHeight();

	    window.showAtLocation(v, Gravity.NO_GRAVITY, anchor.left, yPos);
	}
	
}
