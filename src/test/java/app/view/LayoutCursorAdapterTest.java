/*
 * Robolectric test of LayoutCursorAdapter. It uses a two-row cursor and a bindView that writes the
 * name column into the row's TextView. It checks that getView and getDropDownView each inflate the
 * given layout and bind the row at the requested position.
 */
package app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutCursorAdapterTest {

    @Test
    public void eachRowInflatesTheLayoutInTheListAndTheDropDownAndIsBoundToIt() {
        Context context = RuntimeEnvironment.getApplication();
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "name"});
        cursor.addRow(new Object[] {1, "Klondike"});
        cursor.addRow(new Object[] {2, "Spider"});
        // autoRequery is false. The root of simple_list_item_1 is a TextView with id text1, and
        // the casts and id checks rely on that.
        LayoutCursorAdapter adapter = new LayoutCursorAdapter(context, android.R.layout.simple_list_item_1, cursor, false) {
            @Override
            public void bindView(View view, Context context, Cursor c) {
                ((TextView) view).setText(c.getString(1));
            }
        };
        FrameLayout parent = new FrameLayout(context);

        View first = adapter.getView(0, null, parent);
        View second = adapter.getView(1, null, parent);
        assertEquals(android.R.id.text1, first.getId());
        assertEquals("Klondike", ((TextView) first).getText().toString());
        assertEquals("Spider", ((TextView) second).getText().toString());
        // A null convertView forces a fresh inflation, so the two rows get distinct views.
        assertNotSame(first, second);
        // Position 1 in the drop-down must bind the second row through the same layout.
        View dropDown = adapter.getDropDownView(1, null, parent);
        assertEquals(android.R.id.text1, dropDown.getId());
        assertEquals("Spider", ((TextView) dropDown).getText().toString());
    }
}
