/*
 * Callback that fills an inflated row view with the row's data and position.
 */
package lennon.optionadapter;

import android.view.View;

public interface IViewHolder {
	void hold(View view, Object data, int position);
}
