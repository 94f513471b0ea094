/*
 * Abstract CursorAdapter base whose constructor hands context, cursor and the auto-requery flag
 * straight to the platform constructor.
 */
package app.view;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorAdapter;

public abstract class BaseCursorAdapter extends CursorAdapter {

	@Deprecated
	public BaseCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}
}
