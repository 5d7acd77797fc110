/*
 * Exposes the SQLite table CallLog as a content provider. A static UriMatcher sorts URIs into the
 * whole table (code 1) or one row by numeric id (code 2), and rejects anything else with
 * IllegalArgumentException. onCreate opens one writable database that every later operation uses.
 * Query cursors watch their URI, and each write that changes rows calls notifyChange, so open
 * cursors learn of changes.
 */
package com.welneren.quickcallrecorder.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

public class CallLogProvider extends ContentProvider {
	public static final Uri contentUri = Uri.parse("content://com.welneren.quickcallrecorder.provider.calllog/CallLog"); 

	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.welneren.quickcallrecorder.provider.calllog", "CallLog", 1);
		uriMatcher.addURI("com.welneren.quickcallrecorder.provider.calllog", "CallLog/#", 2);             //to access a single record with this part in the uri #
	}
	
	/**
	 * Gives the base helper the database name callogdb and version 1; the helper in
	 * CallLogSavedProvider passes the same two values.
	 */
	public class DatabaseHelper extends com.database.helper.BaseDatabaseHelper {
		public DatabaseHelper(Context context) {
			super(context, "callogdb", null, 1);
		}
	}
	
	private SQLiteDatabase database = null;
	
	
	@Override
	public boolean onCreate() {
		database = new DatabaseHelper(getContext()).getWritableDatabase();
		
		// Reports failure when no database opened or the handle is read-only; a read-only handle
		// is closed and the field is set back to null.
		if (database == null) {
			return false;
		} else {
			if (database.isReadOnly()) {
				database.close();
				database = null;
				return false;
			}     
		}

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			            String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder sqliteQueryBuilder = new SQLiteQueryBuilder();
		sqliteQueryBuilder.setTables("CallLog");
		String orderBy = "";
		// Without a caller sort order, the newest calls come first by call_time.
		orderBy = TextUtils.isEmpty(sortOrder) ? "call_time DESC" : sortOrder;
		
		switch (uriMatcher.match(uri)) {
		case 1:
			break;
		// For CallLog/42 the last segment is 42, so the builder adds _id = 42, which is ANDed with
		// any selection the caller passed.
		case 2:
			sqliteQueryBuilder.appendWhere( "_id = " + uri.getLastPathSegment());     //we are accessing one record here (use its id)	
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);    //catches all
		}
		
		Cursor cursor = null;
		// On SQLiteException the trace is printed and null is returned, without a notification
		// URI.
		try {
			cursor = sqliteQueryBuilder.query(database, projection, selection, selectionArgs, null, null, orderBy);
			// The cursor also hears changes on URIs below the one queried, so insert's
			// notifyChange on an item URI reaches cursors opened on the whole table.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);    //set notification uri on the cursor
		} catch (SQLiteException e) {
			e.printStackTrace();
		} 
		return cursor;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case 1:
			// A null selection removes every row of CallLog.
			count = database.delete("CallLog", selection, selectionArgs);
			break;
		case 2:
			String stringId = "_id = " + uri.getLastPathSegment();
			if (!TextUtils.isEmpty(selection)) {
				// The caller's condition is bracketed so an OR inside it cannot reach beyond the
				// one row. For id 7 and call_type=?, the clause is _id = 7 AND (call_type=?), and
				// selectionArgs fill only the caller's placeholders.
				stringId = stringId + " AND (" + selection + ")";
			}
			count = database.delete("CallLog", stringId, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		// Observers are woken only when at least one row changed.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);       //notify observers of the change
		}
		return count;
	}
	
	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
    	case 1:    // the uri matches a directory pattern
    		return "vnd.android.cursor.dir/vnd.autocallrecorder.calllog";
    	case 2:
    		return "vnd.android.cursor.item/vnd.autocallrecorder.calllog";
    	default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
    	}
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		long rowId = 0;
		Uri _uri = null;
		switch (uriMatcher.match(uri)) {
		case 1:
			rowId = database.insert("CallLog", null, contentValues);
			// SQLiteDatabase.insert returns -1 on failure, so only a positive id counts. The new
			// row's URI, such as .../CallLog/15, is both announced and returned.
			if (rowId > 0) {
				_uri = ContentUris.withAppendedId(uri, rowId);
				getContext().getContentResolver().notifyChange(_uri, null); 
				return _uri;
			}
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
		}

		throw new SQLException("Problem while inserting into " + "CallLog" + ", uri: " + uri);
	}
	
	@Override
	public int update(Uri uri, ContentValues contentValues,
			          String selection, String[] selectionArgs) {
		int count = 0;
		switch (uriMatcher.match(uri)) {
			case 1:
				count = database.update("CallLog", contentValues, selection, selectionArgs);
				break;
			case 2:
				String stringId = "_id = " + uri.getLastPathSegment();
				if (!TextUtils.isEmpty(selection)) {
					stringId = stringId + " AND (" + selection + ")";
				}
				count = database.update("CallLog", contentValues, stringId, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
			}

		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);     //notify observers of the change
		}
		return count;
	}
	
	/**
	 * Shared URI and column names for clients of this table; projection lists the ten columns a
	 * caller can pass to query, with _id aliased to its own name.
	 */
	public interface CallLogColumns extends BaseColumns {
		public static final Uri contentUri = CallLogProvider.contentUri;
		public static final String[] projection = new String[]{"_id as _id",
			                                                   "call_number", 
			                                                   "call_name", 
			                                                   "call_type", 
			                                                   "call_date", 
			                                                   "call_time", 
			                                                   "call_duration", 
			                                                   "call_filePath", 
			                                                   "call_note", 
			                                                   "photouri"};
	}
	
}
