/*
 * Answers ContentResolver queries on the contacts authority from the static PEOPLE rows, so
 * screens that read contacts see a chosen list. register binds the provider, and the writing
 * operations change nothing.
 */
package com.calvilix.express;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/** The phone's contacts provider for tests: one contact list, answered in the columns asked for. */
public class FakeContacts extends ContentProvider {

	/** Rows of { id, name, phone }. */
	public static final java.util.List<String[]> PEOPLE = new java.util.ArrayList<>();

	public static void register() {
		Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		// When no projection is given, a fixed set of column names is used so every column below
		// gets a value.
		String[] columns = projection != null ? projection : new String[] { "_id", "contact_id", "display_name", "has_phone_number", "data1", "number" };
		MatrixCursor cursor = new MatrixCursor(columns);
		// A phone_lookup query keeps only the person whose phone equals the last path segment.
		String filter = uri.getPath().startsWith("/phone_lookup/") ? uri.getLastPathSegment() : null;
		for (String[] p : PEOPLE) {
			boolean phoneQuery = uri.getPath().contains("phones");
			// On paths containing "phones" with a selection, a row stays only when the selection
			// ends with "= " plus its id; for example, "contact_id = 7" keeps id 7.
			if ((filter != null && !p[2].equals(filter)) || (phoneQuery && selection != null && !selection.endsWith("= " + p[0]))) {
				continue;
			}
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				String c = columns[i];
				// Any other column, _id and contact_id included, gets the id. A { 7, A, 123 } row
				// asked for display_name and number gives A and 123.
				row[i] = c.equals("display_name") ? p[1] : c.equals("has_phone_number") ? "1" : c.equals("data1") || c.equals("number") ? p[2] : p[0];
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
