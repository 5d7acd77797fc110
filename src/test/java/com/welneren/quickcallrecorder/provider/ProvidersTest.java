/*
 * Checks the three content providers, CallLogProvider, CallLogSavedProvider and
 * RecordContactProvider, through the ContentResolver. checkTableAndRow runs the same insert,
 * query, update and delete cycle on each one, reaching the table by its base URI and a single row
 * by the URI that insert returns. The other tests expect IllegalArgumentException for an unknown
 * path and for an insert aimed at a row URI. They also open the database file "callogdb" directly
 * to find one row in each table.
 */
package com.welneren.quickcallrecorder.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The three providers, on their table and on one row, over the one database. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private static ContentValues call(String number) {
		ContentValues values = new ContentValues();
		values.put("call_number", number);
		values.put("call_time", "1000");
		return values;
	}

	private static ContentValues contact(String number) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("contactsetting", "Record");
		return values;
	}

	/** Inserts two rows, then reads, changes and deletes one of them through its row URI. */
	private void checkTableAndRow(Uri table, ContentValues first, ContentValues second, String column) {
		// The URI returned by insert serves as the row URI, so the provider must return one that
		// carries the new row's id.
		Uri row = resolver.insert(table, first);
		resolver.insert(table, second);
		assertEquals(2, resolver.query(table, null, null, null, null).getCount());

		ContentValues changed = new ContentValues();
		changed.put(column, "999");
		// An update through the row URI touches only the first inserted row, so the count is 1
		// even though the table holds two.
		assertEquals(1, resolver.update(row, changed, null, null));
		Cursor cursor = resolver.query(row, null, null, null, null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("999", cursor.getString(cursor.getColumnIndex(column)));
		// A selection given with the row URI is still applied: the row now holds "999", not "0",
		// so nothing is updated.
		assertEquals(0, resolver.update(row, changed, column + "=?", new String[] { "0" }));

		assertEquals(1, resolver.delete(row, null, null));
		assertEquals(0, resolver.query(row, null, null, null, null).getCount());
		// After the row delete only the second row remains, so the table-wide delete counts 1 and
		// leaves the table empty.
		assertEquals(1, resolver.delete(table, null, null));
	}

	@Test
	public void eachProviderServesItsTableAndOneRow() {
		// Both call-log providers take the same column names, so they share the call helper.
		checkTableAndRow(CallLogProvider.contentUri, call("1"), call("2"), "call_number");
		checkTableAndRow(CallLogSavedProvider.contentUri, call("1"), call("2"), "call_number");
		checkTableAndRow(RecordContactProvider.CONTENT_URI, contact("1"), contact("2"), "number");
	}

	@Test
	public void unknownUrisAreRefused() {
		// A known authority with a path no provider maps; query, delete and update must all refuse
		// it.
		Uri other = Uri.parse("content://com.welneren.quickcallrecorder.provider.calllog/Other");
		assertThrows(IllegalArgumentException.class, () -> resolver.query(other, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.delete(other, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.update(other, call("1"), null, null));
		Uri savedRow = ContentUris.withAppendedId(CallLogSavedProvider.contentUri, 1);
		// Row URIs accept query, update and delete but not insert, for both providers checked
		// here.
		assertThrows(IllegalArgumentException.class, () -> resolver.insert(savedRow, call("1")));
		Uri contactRow = ContentUris.withAppendedId(RecordContactProvider.CONTENT_URI, 1);
		assertThrows(IllegalArgumentException.class, () -> resolver.insert(contactRow, contact("1")));
	}

	@Test
	public void allThreeShareOneDatabase() {
		resolver.insert(CallLogProvider.contentUri, call("1"));
		// Inserts through the URI held by the nested CallLogSavedColumns class, which must land in
		// the CallLogSaved table checked below.
		resolver.insert(CallLogSavedProvider.CallLogSavedColumns.contentUri, call("2"));
		resolver.insert(RecordContactProvider.CONTENT_URI, contact("3"));
		// Opening the file read-only under the app's database path shows that all three providers
		// write the one database "callogdb".
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("callogdb").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		for (String table : new String[] { "CallLog", "CallLogSaved", "RecordContact" }) {
			Cursor rows = db.rawQuery("SELECT * FROM " + table, null);
			// One row in each table shows that each insert went to its own table.
			assertEquals(table, 1, rows.getCount());
		}
	}
}
