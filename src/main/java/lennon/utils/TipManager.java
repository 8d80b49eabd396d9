/*
 * Pages through a list of tips, decoding only the shown tip's bitmap: moving to another tip
 * recycles the current bitmap before the next is decoded. Tips are added with addTip, then
 * loadFirst starts the paging; readNextTip and readPreviousTip stay put at either end and return
 * the current tip. destroy releases the last decoded bitmap.
 */
package lennon.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class TipManager {
	
	private List<TipData> tipsList = new ArrayList<TipData>();
	private int currentId = 0;
	private TipData currentTip = null;
	private Context context = null;
	
	public TipManager(Context context) {
		this.context = context;
	}
	
	private void loadTipData(TipData data) {
		data.loadedTip = BitmapUtils.decodeSampledBitmapFromResource(context.getResources(), data.bitmapId, data.imgWidth, data.imgHeight);
		data.description = context.getResources().getString(data.descriptionId);
		// The counter is 1-based, for example index 0 of 5 gives "Tips 1/5", so currentId must
		// already point at this tip.
		data.tipCount = String.format("Tips %d/%d", currentId + 1, tipsList.size());
	}
	
	public TipData loadFirst() {
		
		if (currentTip != null) {
			// Closing first frees the previous bitmap when loadFirst is called again.
			currentTip.close();
		}
		
		currentId = 0;
		// Throws IndexOutOfBoundsException if no tips were added.
		currentTip = tipsList.get(0);
		loadTipData(currentTip);
		
		return currentTip;
	}
	
	public void addTip(TipData tip) {
		tipsList.add(tip);
	}
	
	public boolean hasNext() {
		return currentId + 1 < tipsList.size();
	}
	
	public boolean hasPrevious() {
		return currentId > 0;
	}
	
	
	public TipData readPreviousTip() {
		if (currentId > 0) {
			--currentId;
			if (currentTip != null) {
				currentTip.close();
			}
			
			currentTip = tipsList.get(currentId);
			loadTipData(currentTip);
		}
		return currentTip;
	}
	
	public TipData readNextTip() {
		if (currentId + 1 < tipsList.size()) {
			++currentId;
			if (currentTip != null) {
				currentTip.close();
			}
			
			currentTip = tipsList.get(currentId);
			loadTipData(currentTip);
		}
		return currentTip;
	}
	
	public void destroy() {
		if (currentTip != null) {
			currentTip.close();
		}
	}
	
	public static class TipData {
		public Bitmap loadedTip = null;
		public String description;
		public String tipCount;
		
		private int bitmapId;
		private int descriptionId;
		private int imgWidth;
		private int imgHeight;
		
		public TipData(int bitmapId, int descriptionId, int imgWidth, int imgHeight) {
			this.bitmapId = bitmapId;
			this.descriptionId = descriptionId;
			this.imgWidth = imgWidth;
			this.imgHeight = imgHeight;
		}
		
		/**
		 * Nulling the field after recycling means a second close, or closing a tip never loaded,
		 * does nothing.
		 */
		protected void close() {
			if (loadedTip != null && !loadedTip.isRecycled()) {
				loadedTip.recycle();
				loadedTip = null;
			}
		}
	}
}
