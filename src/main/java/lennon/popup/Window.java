/*
 * Wraps a PopupWindow with the activity, inflater and touch settings that a popup needs, for
 * subclasses to fill and show. Without a layout id an empty popup is made; with one, the layout is
 * inflated and, when both sizes are FILL_PARENT, measured so the popup takes the content's own
 * size. Closing on outside touch and modality are kept as flags and mirrored onto the popup: the
 * first through its background drawable, the second through its focusability.
 */
package lennon.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class Window {
	/**
	 * One empty drawable shared by every window; setting it as background goes with closing on
	 * outside touch, and null goes with keeping the popup open.
	 */
	private static final BitmapDrawable defaultDrawable = new BitmapDrawable(); 
	protected PopupWindow window = null;
	protected LayoutInflater inflater = null;
	protected Activity context = null;
	private boolean closeOnOutSideTouch = true;
	private boolean modal = false;

	public Window(Activity context, int layoutID, ViewGroup root, int width, int height, boolean focusable) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		if (layoutID == 0)
			this.window = new PopupWindow(context);
		else {
			// FILL_PARENT for both sizes is taken as size to content: the view is measured
			// unconstrained and its measured width and height are used.
			if (width == ViewGroup.LayoutParams.FILL_PARENT && height == ViewGroup.LayoutParams.FILL_PARENT) {
				View view = inflater.inflate(layoutID, root);
				view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				this.window = new PopupWindow(view, view.getMeasuredWidth(), view.getMeasuredHeight(), focusable);
			}
			else
				this.window = new PopupWindow(inflater.inflate(layoutID, root), width, height, focusable);
		}
		// Every window starts with the shared background and touchable both inside and outside,
		// matching closeOnOutSideTouch's starting value of true.
		this.window.setBackgroundDrawable(defaultDrawable);
		this.window.setOutsideTouchable(true);
		this.window.setTouchable(true);
	}

	public Window(Activity context, int layoutID, ViewGroup root) {
		this(context, layoutID, root, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, false);
	}
	
	public Window(Activity context, int layoutID) {
		this(context, layoutID, null, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, false);
	}
	
	public Window(Activity context) {
		this(context, 0, null, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, false);
	}
	/**
	 * Measures the current content unconstrained and sets the popup to that size; PopupMenu.show
	 * calls this first so added or removed items change the size.
	 */
	protected void adjustWindowSize() {
	    View view = window.getContentView();
	    view.measure(MeasureSpec.UNSPECIFIED,
	                        MeasureSpec.UNSPECIFIED);

	    window.setWidth(view.getMeasuredWidth());
	    window.setHeight(view.getMeasuredHeight());
	}
	public void setWindowAnimator(int resourceID) {
		window.setAnimationStyle(resourceID);
	}
	public boolean isCloseOnOutSideTouch() {
		return closeOnOutSideTouch;
	}
	public void setModal(boolean val) {
		modal = val;
		// Modality is applied as the popup's focusability.
		window.setFocusable(val);
	}
	public boolean isModal() {
		return modal;
	}
	public void setCloseOnOutSideTouch(boolean closeOnOutSideTouch) {
		this.closeOnOutSideTouch = closeOnOutSideTouch;
		if (closeOnOutSideTouch)
			window.setBackgroundDrawable(defaultDrawable);
		else
			window.setBackgroundDrawable(null);
	}
	
	public View getContentView() {
		return window.getContentView();
	}
}
