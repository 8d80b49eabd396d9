/*
 * Backs an Android list whose rows each carry their own holder, layout id, data and one view,
 * inflated once when the row is added. getView hands back the row's own stored view, tagged with
 * its ViewData, and lets the row's holder fill it. addItem, removeItem and clear each change the
 * row list and then call notifyDataSetChanged so the list redraws.
 */
package lennon.optionadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class OptionAdapter extends BaseAdapter {
	public static class ViewData {
		public ViewData(IViewHolder viewHolder, int layoutID, Object data, View view) {
			super();
			this.viewHolder = viewHolder;
			this.layoutID = layoutID;
			this.data = data;
			this.view = view;
		}
		private IViewHolder viewHolder;
		private int layoutID;
		private Object data;
		private View view;
		public IViewHolder getViewHolder() {
			return viewHolder;
		}
		public int getLayoutID() {
			return layoutID;
		}
		public Object getData() {
			return data;
		}
		public View getView() {
			return view;
		}
	}
	private List<ViewData> items = new ArrayList<ViewData>();
	private LayoutInflater mInflater;
	
	public OptionAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}
	public void addItem(IViewHolder holder, int layoutID, Object data) {
		// The view is inflated here with no parent and kept, so the same view object is returned
		// for this row every time getView runs.
		items.add(new ViewData(holder, layoutID, data, mInflater.inflate(layoutID, null)));
		notifyDataSetChanged();
	}
	public void removeItem(int id) {
		items.remove(id);
		notifyDataSetChanged();
	}
	
	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewData data = items.get(position);
		if (convertView != null) {
			ViewData tagData = (ViewData)convertView.getTag();
			// A recycled view tagged with a different row is not reused; it is swapped for this
			// row's own stored view and tagged again.
			if (tagData != data) {
				convertView = data.view;
				convertView.setTag(data);
			}
			data.getViewHolder().hold(convertView, data.getData(), position);
		}
		else {
			convertView = data.view;
			convertView.setTag(data);
			data.getViewHolder().hold(convertView, data.getData(), position);
		}
		return convertView;
	}
	public Object getItemData(int position) {
		// Returns the whole ViewData record, while getItem returns only its data object.
		return items.get(position);
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position).data;
	}

	@Override
	public long getItemId(int position) {
		// The item id is the row's layout resource id, so rows sharing a layout also share an id.
		return items.get(position).layoutID;
	}
	
}
