/*
 * Saves a call's note through the note screen and checks that only the targeted row, in the
 * targeted table, changes. The call_time and "Database" extras select the row. The Save menu item
 * returns the new text as the "CallNote" result.
 */
package com.welneren.quickcallrecorder;

import static com.welneren.quickcallrecorder.TestHost.addCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;

import com.android.internal.view.menu.MenuBuilder;
import com.welneren.quickcallrecorder.provider.CallLogProvider;
import com.welneren.quickcallrecorder.provider.CallLogSavedProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Editing a call's note. */
@RunWith(RobolectricTestRunner.class)
public class CallNoteActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** Opens the note of the call at that time, types the text and picks Save. */
	private CallNoteActivity save(String table, String time, String text) {
		Intent intent = new Intent(app, CallNoteActivity.class).putExtra("call_time", time)
				.putExtra("Database", table).putExtra("CurrentCallNote", "old");
		CallNoteActivity activity = Robolectric.buildActivity(CallNoteActivity.class, intent).setup().get();
		EditText field = (EditText) activity.findViewById(R.id.call_note_content_edt);
		assertEquals("old", field.getText().toString());
		field.setText(text);
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		MenuItem item = menu.getItem(0);
		assertEquals("Save", item.getTitle().toString());
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(text, shadowOf(activity).getResultIntent().getStringExtra("CallNote"));
		return activity;
	}

	private String note(Uri table, String time) {
		// Reads the first row with that call_time. The row is assumed to exist, since moveToFirst
		// is not checked.
		Cursor row = app.getContentResolver().query(table, null, "call_time=?", new String[] { time }, null);
		row.moveToFirst();
		return row.getString(row.getColumnIndex("call_note"));
	}

	@Test
	public void savesTheNoteOfThatCallInItsTable() {
		// addCall returns the call_time string of the row it added, which then serves as the key.
		String first = addCall(CallLogProvider.contentUri, "Ann", "5550001", 1000, "/a");
		String second = addCall(CallLogProvider.contentUri, "Bob", "5550002", 2000, "/b");
		save("CallLog", first, "call back");
		assertEquals("call back", note(CallLogProvider.contentUri, first));
		// A call whose note was never saved reads back null, not empty.
		assertEquals(null, note(CallLogProvider.contentUri, second));

		// Saving empty text stores "" rather than clearing the value to null.
		save("CallLog", first, "");
		assertEquals("", note(CallLogProvider.contentUri, first));

		// This row has the same time, 1000, as the first call, but only the saved table changes,
		// so the first note stays "".
		String saved = addCall(CallLogSavedProvider.contentUri, "Cid", "5550003", 1000, "/c");
		save("CallLogSaved", saved, "kept");
		assertEquals("kept", note(CallLogSavedProvider.contentUri, saved));
		assertEquals("", note(CallLogProvider.contentUri, first));
	}
}
