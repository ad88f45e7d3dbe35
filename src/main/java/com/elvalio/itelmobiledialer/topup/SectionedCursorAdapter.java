/*
 * Interleaves header positions with cursor rows, computed once in the constructor by walking the
 * whole cursor. A row's cursor position is its list position minus its headerOffsets value, so
 * position 4 with offset 2 is cursor row 2. Subclasses supply getView for both view types.
 */
package com.elvalio.itelmobiledialer.topup;

import android.database.Cursor;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.BaseAdapter;

import java.text.DateFormat;
import java.util.Date;

/**
 * Lists a cursor's rows with a header before each new day of a time column (ms). headers holds
 * the headers by list position, headerOffsets each row's count of headers before it.
 */
public abstract class SectionedCursorAdapter extends BaseAdapter {
	protected final Cursor cursor;
	protected final SparseArray<String> headers = new SparseArray<>();
	protected final SparseIntArray headerOffsets = new SparseIntArray();

	public SectionedCursorAdapter(Cursor cursor, String sectionHeaderColumn) {
		this.cursor = cursor;
		DateFormat dayFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
		int column = cursor.getColumnIndex(sectionHeaderColumn);
		String lastDay = null;
		for (int row = 0; cursor.moveToPosition(row); row++) {
			// The day comes from the default locale and time zone, so rows are grouped by local
			// calendar day.
			String day = dayFormat.format(new Date(cursor.getLong(column)));
			if (!day.equals(lastDay)) {
				// Each key adds the headers counted so far, including one just put. For rows on
				// days A, A, B this puts headers at 0 and 3 and rows at 1, 2 and 4, for a count of
				// 3 + 2 = 5.
				headers.put(row + headers.size(), day);
				lastDay = day;
			}
			headerOffsets.put(row + headers.size(), headers.size());
		}
	}

	@Override
	public int getCount() {
		return cursor.getCount() + headers.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return headers.indexOfKey(position) >= 0 ? 1 : 0;
	}
}
