/*
 * Applies a typeface loaded from the app's assets to a view and, through applyTree, to every
 * descendant. Typefaces are cached by asset path in a static map shared by all calls, so each font
 * file is decoded once per process and then reused. For list and grid views whose adapter is an
 * OptionAdapter, the view held for each item is also walked, in addition to the list's current
 * child views.
 */
package lennon.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import lennon.optionadapter.OptionAdapter;

public class FontAssigner {
	
	/**
	 * Keyed by asset path; entries are never removed and access is not synchronized.
	 */
	private static Map<String, Typeface> fonts = new HashMap<String, Typeface>();
	
	public static Typeface readFont(AssetManager assets, String fontFile) {
		Typeface font = fonts.get(fontFile);
		if (font == null) {
			font= Typeface.createFromAsset(assets, fontFile);
			fonts.put(fontFile, font);

		}
		return font;
	}
	
	public static void apply(View v, String fontFile) {
		// Requires a non-null view, since the asset manager comes from its context; the font is
		// cached even if the view gets no typeface.
		Typeface font = readFont(v.getContext().getAssets(), fontFile);
		if (v instanceof TextView) {
			((TextView)v).setTypeface(font);
		} else if (v instanceof EditText) {
			((EditText)v).setTypeface(font);
		} else if (v instanceof Button) {
			((Button)v).setTypeface(font);
		} else if (v instanceof ListView) {
			
			ListView list = (ListView)v;
			// The cast assumes a BaseAdapter; the instanceof check below also rejects a null
			// adapter.
			BaseAdapter baseAdapter = ((BaseAdapter)list.getAdapter());
			
			if (baseAdapter instanceof OptionAdapter) {
				OptionAdapter adapter = (OptionAdapter)list.getAdapter();
				
				for (int i = 0; i < adapter.getCount(); ++i) {
					// Each item's data is assumed to be a ViewData wrapping the row view, which is
					// then walked recursively.
					OptionAdapter.ViewData viewData = (OptionAdapter.ViewData)adapter.getItemData(i);
					applyTree(viewData.getView(), fontFile);
				}
			}
			
		} else if (v instanceof GridView) {
			GridView list = (GridView)v;
			BaseAdapter baseAdapter = ((BaseAdapter)list.getAdapter());
			if (baseAdapter instanceof OptionAdapter) {
				OptionAdapter adapter = (OptionAdapter)list.getAdapter();
				
				for (int i = 0; i < adapter.getCount(); ++i) {
					OptionAdapter.ViewData viewData = (OptionAdapter.ViewData)adapter.getItemData(i);
					applyTree(viewData.getView(), fontFile);
				}
			}
		}
	}
	
	/**
	 * Applies to v first, then recurses depth-first into children; returns v unchanged so the call
	 * can be chained.
	 */
	public static View applyTree(View v, String fontFile) {
		apply(v, fontFile);
		if ((v != null) && (v instanceof ViewGroup)) {
			ViewGroup viewGroup = (ViewGroup)v;
			for (int i = 0; i < viewGroup.getChildCount(); ++i){
				applyTree(viewGroup.getChildAt(i), fontFile);
			}
		}
		return v;
	}
}
