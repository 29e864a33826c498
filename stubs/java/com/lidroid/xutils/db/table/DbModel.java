// Stand-in for xUtils 2 (com.lidroid.xutils): one row of DbUtils.findDbModelAll, read by column name.
package com.lidroid.xutils.db.table;

import java.util.HashMap;

import android.database.Cursor;

public class DbModel {

	private final HashMap<String, String> values = new HashMap<String, String>();

	/** Copies the cursor's current row. */
	public DbModel(Cursor cursor) {
		int count = cursor.getColumnCount();
		for (int i = 0; i < count; i++) {
			values.put(cursor.getColumnName(i), cursor.isNull(i) ? null : cursor.getString(i));
		}
	}

	/** The value of that column in this row, or null. */
	public String getString(String columnName) {
		return values.get(columnName);
	}
}
