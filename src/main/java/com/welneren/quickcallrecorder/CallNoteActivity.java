/*
 * Edits the note of one call row and writes it back. onCreate reads the call time, the source
 * provider name and the current note from the extras and shows the note. Choosing the Save menu
 * item updates call_note in the provider named by source, returns the text under "CallNote" with
 * RESULT_OK, and closes the screen.
 */
package com.welneren.quickcallrecorder;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.app.SherlockActivity;
import com.welneren.quickcallrecorder.provider.CallLogProvider;
import com.welneren.quickcallrecorder.provider.CallLogSavedProvider;

public class CallNoteActivity extends SherlockActivity {

	private EditText noteEditText;
	private String callTime;
	private String callNote;
	private String source;
	private int themeId;

	public CallNoteActivity() {
		// callNote starts empty so the editor has text even when no extras arrive.
		themeId = R.style.Theme_Sherlock;
		callNote = "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied before setContentView so the layout is inflated with this theme.
		setTheme(themeId);
		this.setContentView(R.layout.call_note_layout);

		noteEditText = (EditText) findViewById(R.id.call_note_content_edt);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				callTime = bundle.getString("call_time");
				source = bundle.getString("Database");
				callNote = bundle.getString("CurrentCallNote");
			}
		}

		noteEditText.setText(callNote);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The title "Save" is also the key that onMenuItemSelected matches on.
		menu.add("Save")
				.setIcon(R.drawable.save_menu)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Any other item does nothing, yet the method still reports it as handled.
		if ("Save".equals(item.getTitle().toString().trim())) {

			callNote = noteEditText.getEditableText().toString();
			if (source.compareTo("CallLog") == 0) {
				// An empty note is written too, so clearing the text clears the stored note and the
				// result below matches it.
				String selectionClause = "call_time=?";
				ContentValues cv = new ContentValues();
				cv.put("call_note", callNote);
				getContentResolver().update(CallLogProvider.contentUri, cv, selectionClause,
						new String[] { String.valueOf(callTime) });
			}
			else if (source.compareTo("CallLogSaved") == 0) {
				String selectionClause = "call_time=?";
				ContentValues cv = new ContentValues();
				cv.put("call_note", callNote);
				getContentResolver().update(CallLogSavedProvider.contentUri, cv,
						selectionClause,
						new String[] { String.valueOf(callTime) });
			}

			// The launching intent is reused as the result; CallLogDetailsActivity reads CallNote
			// from it when the request code is 110.
			Intent data = getIntent();
			data.putExtra("CallNote", callNote);
			setResult(RESULT_OK, data);
			finish();

			Toast.makeText(this, "Save!", Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	@Override
	public void finish() {
		super.finish();
	}

}
