/*
 * Builds the schema of one SQLite file in onCreate, which SQLiteOpenHelper runs only when the file
 * does not exist yet, so later schema changes never reach an installed database through this
 * class.
 */
package com.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The one database "callogdb" that CallLogProvider, CallLogSavedProvider and RecordContactProvider
 * share. Whichever provider opens the file first creates all three tables.
 */
public class BaseDatabaseHelper extends SQLiteOpenHelper {

	public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// One column list serves both call tables, so CallLog and CallLogSaved always have the
		// same columns and a change here alters both.
		String callColumns = "(_id integer primary key autoincrement, call_number text, call_name text, "
				+ "call_type text, call_date text, call_time text, call_duration text, call_filePath text, "
				+ "call_note text, photouri text)";
		db.execSQL("CREATE TABLE CallLog " + callColumns);
		db.execSQL("CREATE TABLE CallLogSaved " + callColumns);
		// This table's key column is id, not _id, unlike the two call tables.
		db.execSQL("CREATE TABLE RecordContact (id integer primary key autoincrement, number text, "
				+ "contactname text, contactsetting text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
