/*
 * Exposes the RecordContact table of the "callogdb" SQLite database through a content provider
 * with one authority. A URI ending in RecordContact addresses the whole table (match code 1), and
 * RecordContact/<number> addresses one row by id (code 2). Each operation matches the URI first
 * and throws IllegalArgumentException for any other URI. onCreate opens a single writable database
 * that every other method shares. Writes notify observers of the URI whenever they change rows.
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

import com.database.helper.BaseDatabaseHelper;

public class RecordContactProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.welneren.quickcallrecorder.provider.recordcontact/RecordContact");
    /**
     * Match codes: 1 is the whole table, 2 is a single row. The "#" pattern only matches a purely
     * numeric last segment, so code 2 always carries a digits-only id.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase database = null;

    static {
        URI_MATCHER.addURI("com.welneren.quickcallrecorder.provider.recordcontact", "RecordContact", 1);
        URI_MATCHER.addURI("com.welneren.quickcallrecorder.provider.recordcontact", "RecordContact/#", 2);
    }

    public interface RecordContactColumns extends BaseColumns {
        /**
         * "id as _id" exposes the table's id column under the _id name that BaseColumns declares
         * and that CursorAdapter requires.
         */
        String[] PROJECTION = {"id as _id", "number", "contactname", "contactsetting"};
        Uri CONTENT_URI = RecordContactProvider.CONTENT_URI;
    }

    public class DatabaseHelper extends BaseDatabaseHelper {
        public DatabaseHelper(Context context) {
            super(context, "callogdb", null, 1);
        }
    }

    @Override
    public boolean onCreate() {
        boolean handled;
        // A read-only database is closed and the field is left null. Returning false in both
        // failure cases reports that the provider could not start.
        this.database = new DatabaseHelper(getContext()).getWritableDatabase();
        if (this.database == null) {
            handled = false;
        } else if (this.database.isReadOnly()) {
            this.database.close();
            this.database = null;
            handled = false;
        } else {
            handled = true;
        }
        return handled;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("RecordContact");
        // A null or empty sort order falls back to ascending id.
        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = "id ASC";
        }
        switch (URI_MATCHER.match(uri)) {
            case 1:
                break;
            case 2:
                // The digits-only id goes into the WHERE clause. SQLiteQueryBuilder ANDs it with
                // the caller's selection, so a selection can only narrow the result to that row.
                queryBuilder.appendWhere("id = " + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        try {
            // A SQLiteException from the query makes the method return null instead of throwing.
            // Setting the notification URI makes the cursor see the notifyChange calls that the
            // write methods send for this URI.
            cursor = queryBuilder.query(this.database, projection, selection, selectionArgs, null, null, sortOrder);
            try {
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            } catch (SQLiteException e) {
                e.printStackTrace();
                return cursor;
            }
        } catch (SQLiteException e) {
            cursor = null;
            e.printStackTrace();
            return cursor;
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        switch (URI_MATCHER.match(uri)) {
            case 1:
                count = this.database.delete("RecordContact", selection, selectionArgs);
                break;
            case 2:
                // For example, .../RecordContact/5 with selection "number=?" becomes "id = 5 AND
                // (number=?)". The selectionArgs still bind only the caller's placeholders.
                String idSelection = "id = " + uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    idSelection = idSelection + " AND (" + selection + ")";
                }
                count = this.database.delete("RecordContact", idSelection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // Observers are told only when at least one row was actually removed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Directory type for the table URI, item type for a single-row URI.
        String type = "";
        switch (URI_MATCHER.match(uri)) {
            case 1:
                type = "vnd.android.cursor.dir/vnd.autocallrecorder.recordcontact";
                break;
            case 2:
                type = "vnd.android.cursor.item/vnd.autocallrecorder.recordcontact";
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Inserts are accepted only on the table URI. SQLiteDatabase.insert returns -1 on failure,
        // so any rowId of 0 or less is turned into a SQLException.
        if (URI_MATCHER.match(uri) != 1) {
            throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }
        long rowId = this.database.insert("RecordContact", null, contentValues);
        if (rowId <= 0) {
            throw new SQLException("Problem while inserting into RecordContact, uri: " + uri);
        }
        // The returned and notified URI is the item URI of the new row, for example
        // .../RecordContact/7.
        uri = ContentUris.withAppendedId(uri, rowId);
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int count;
        switch (URI_MATCHER.match(uri)) {
            case 1:
                count = this.database.update("RecordContact", contentValues, selection, selectionArgs);
                break;
            case 2:
                // Builds the same id-plus-selection clause as delete, so an item update can only
                // touch that row.
                String idSelection = "id = " + uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    idSelection = idSelection + " AND (" + selection + ")";
                }
                count = this.database.update("RecordContact", contentValues, idSelection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
