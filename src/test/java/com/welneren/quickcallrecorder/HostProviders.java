package com.welneren.quickcallrecorder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Small stand-ins for the phone's own contacts and call-log providers, which belong to the host.
 * Both keep their rows in an in-memory database and answer the queries the app makes.
 */
public abstract class HostProviders extends ContentProvider {
	SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, name TEXT, number TEXT, date TEXT, type TEXT)");
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, number TEXT)");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	/** The phone's call log: CallLog.Calls rows. */
	public static class Calls extends HostProviders {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query("calls", projection, selection, args, null, null, order);
		}

		public static Calls register() {
			return Robolectric.setupContentProvider(Calls.class, CallLog.AUTHORITY);
		}

		public void add(String name, String number, long date, int type) {
			ContentValues values = new ContentValues();
			values.put(CallLog.Calls.CACHED_NAME, name);
			values.put(CallLog.Calls.NUMBER, number);
			values.put(CallLog.Calls.DATE, String.valueOf(date));
			values.put(CallLog.Calls.TYPE, String.valueOf(type));
			db.insert("calls", null, values);
		}
	}

	/** The phone's contacts: a contact by id, its phones, and the lookup of a number. */
	public static class Contacts extends HostProviders {
		/** Every cursor handed out, so a test can check that the app closed them. */
		public final List<Cursor> cursors = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			Cursor cursor = find(uri, args);
			cursors.add(cursor);
			return cursor;
		}

		private Cursor find(Uri uri, String[] args) {
			String path = uri.getPath();
			if (path.startsWith("/phone_lookup/")) {
				return db.rawQuery("SELECT _id, display_name FROM contacts WHERE number = ?",
						new String[] { uri.getLastPathSegment() });
			} else if (path.startsWith("/contacts/")) {
				return db.rawQuery("SELECT _id, display_name FROM contacts WHERE _id = ?",
						new String[] { uri.getLastPathSegment() });
			} else if (path.equals("/data/phones")) {
				return db.rawQuery("SELECT number AS data1 FROM contacts WHERE _id = ?", args);
			}
			return new MatrixCursor(new String[] { "_id" });
		}

		public static Contacts register() {
			return Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		}

		public long add(String name, String number) {
			ContentValues values = new ContentValues();
			values.put("display_name", name);
			values.put("number", number);
			return db.insert("contacts", null, values);
		}
	}
}
