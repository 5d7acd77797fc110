/*
 * Follows the same content-provider pattern as CallLogProvider, applied to the table CallLogSaved
 * under its own authority. URIs match as the whole table (1) or one row by id (2), and other URIs
 * throw IllegalArgumentException. A single writable database opened in onCreate serves every
 * operation. Writes that change rows notify the ContentResolver, so cursors returned by query can
 * refresh.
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

public class CallLogSavedProvider extends ContentProvider {
	/**
	 * Table URI; appending a numeric id forms the single-row URI handled as code 2.
	 */
	public static final Uri contentUri = Uri.parse("content://com.welneren.quickcallrecorder.provider.calllogsaved/CallLogSaved"); 

	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.welneren.quickcallrecorder.provider.calllogsaved", "CallLogSaved", 1);
		uriMatcher.addURI("com.welneren.quickcallrecorder.provider.calllogsaved", "CallLogSaved/#", 2);             //to access a single record with this part in the uri #
	}
	
	/**
	 * Passes the database name callogdb and version 1 to the base helper, the same arguments as
	 * the helper in CallLogProvider.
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
		
		// A missing or read-only database makes onCreate report failure and leaves the field null.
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
		sqliteQueryBuilder.setTables("CallLogSaved");
		String orderBy = "";
		// An empty or null sortOrder falls back to call_time DESC, which puts the newest first.
		orderBy = TextUtils.isEmpty(sortOrder) ? "call_time DESC" : sortOrder;
		
		switch (uriMatcher.match(uri)) {
		case 1:
			break;
		// A row URI adds _id = <last segment> to the WHERE clause alongside any selection the
		// caller passed.
		case 2:
			sqliteQueryBuilder.appendWhere( "_id = " + uri.getLastPathSegment());     //we are accessing one record here (use its id)	
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);    //catches all
		}
		
		Cursor cursor = null;
		// A SQLiteException is printed and leaves the returned cursor null.
		try {
			cursor = sqliteQueryBuilder.query(database, projection, selection, selectionArgs, null, null, orderBy);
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
			// A null selection deletes all rows.
			count = database.delete("CallLogSaved", selection, selectionArgs);
			break;
		case 2:
			// For id 3 and selection call_note=?, the clause becomes _id = 3 AND (call_note=?);
			// the brackets keep the caller's condition inside the one row.
			String stringId = "_id = " + uri.getLastPathSegment();
			if (!TextUtils.isEmpty(selection)) {
				stringId = stringId + " AND (" + selection + ")";
			}
			count = database.delete("CallLogSaved", stringId, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);       //notify observers of the change
		}
		return count;
	}
	
	@Override
	public String getType(Uri uri) {
		// Maps code 1 to the directory MIME type and code 2 to the item type; both end in the
		// calllogsaved suffix.
		switch (uriMatcher.match(uri)) {
    	case 1:    // the uri matches a directory pattern
    		return "vnd.android.cursor.dir/vnd.autocallrecorder.calllogsaved";
    	case 2:
    		return "vnd.android.cursor.item/vnd.autocallrecorder.calllogsaved";
    	default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
    	}
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		long rowId = 0;
		Uri _uri = null;
		
		// Only the table URI takes inserts; a row URI falls to the default branch and is rejected.
		switch (uriMatcher.match(uri)) {
		case 1:
			rowId = database.insert("CallLogSaved", null, contentValues);
			// insert signals failure with -1; a positive id is turned into the new row's URI,
			// which is notified and returned.
			if (rowId > 0) {
				_uri = ContentUris.withAppendedId(uri, rowId);
				getContext().getContentResolver().notifyChange(_uri, null);     //notify did change
				return _uri;
			}
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
		}

		// Reached only when no row id was produced, so callers get an exception rather than a null
		// URI.
		throw new SQLException("Problem while inserting into " + "CallLogSaved" + ", uri: " + uri);
	}
	
	@Override
	public int update(Uri uri, ContentValues contentValues,
			          String selection, String[] selectionArgs) {
		int count = 0;
		switch (uriMatcher.match(uri)) {
			case 1:
				// A null selection applies contentValues to every row.
				count = database.update("CallLogSaved", contentValues, selection, selectionArgs);
				break;
			case 2:
				// Uses the same id-and-selection composition as delete, here for a single-row
				// update.
				String stringId = "_id = " + uri.getLastPathSegment();
				if (!TextUtils.isEmpty(selection)) {
					stringId = stringId + " AND (" + selection + ")";
				}
				count = database.update("CallLogSaved", contentValues, stringId, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
			}

		// No notification is sent when the update touched no rows.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);     //notify observers of the change
		}
		return count;
	}
	
	/**
	 * Shared URI and column names for this table; its ten-column projection matches the one in
	 * CallLogProvider.
	 */
	public interface CallLogSavedColumns extends BaseColumns {
		public static final Uri contentUri = CallLogSavedProvider.contentUri;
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
