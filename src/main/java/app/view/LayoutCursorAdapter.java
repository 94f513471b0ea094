/*
 * A cursor adapter that creates its list and drop-down row views by inflating layout resources.
 */
package app.view;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A {@link BaseCursorAdapter} that only inflates a layout resource for its views.
 */
public abstract class LayoutCursorAdapter extends BaseCursorAdapter {
	private int layoutId, dropDownLayoutId;
	private LayoutInflater inflater;

	@Deprecated
	public LayoutCursorAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		// This constructor takes only one layout, so normal and drop-down views start out
		// identical.
		this.layoutId = this.dropDownLayoutId = layout;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Passing false keeps the new view unattached; parent only supplies its layout params.
		return inflater.inflate(layoutId, parent, false);
	}

	@Override
	public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(dropDownLayoutId, parent, false);
	}

}
