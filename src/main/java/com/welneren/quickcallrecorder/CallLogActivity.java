/*
 * Shows the device call log as a searchable list and returns the tapped entry's name and number to
 * the activity that started it. The activity only hosts CallLogFragment, which loads call-log rows
 * through a CursorLoader with id 0 and restarts that loader whenever the search text changes. On a
 * tap it re-queries the chosen row by id, sets the result intent with the "name" and "number"
 * extras and finishes.
 */
package com.welneren.quickcallrecorder;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.welneren.quickcallrecorder.adapter.PickCallLogCursorAdapter;

public class CallLogActivity extends SherlockFragmentActivity {
	private static final Uri callLogUri = CallLog.Calls.CONTENT_URI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fm = getSupportFragmentManager();

		// After recreation the restored fragment is already in the content container, so a new one
		// is added only on first creation.
		if (fm.findFragmentById(android.R.id.content) == null) {
			CallLogFragment fragment = new CallLogFragment();
			fm.beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	public static class CallLogFragment extends SherlockListFragment
	implements LoaderManager.LoaderCallbacks<Cursor>, TextWatcher {

		PickCallLogCursorAdapter callLogAdapter;

		/**
		 * Current search text, which onCreateLoader builds its selection from; null means no name
		 * filter.
		 */
		String filterText;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			setEmptyText("No phone numbers");
			setHasOptionsMenu(true);
			
			callLogAdapter = new PickCallLogCursorAdapter(getActivity(), null, false);
			setListAdapter(callLogAdapter);
			getListView().setFastScrollEnabled(true);
			
			// The list stays hidden behind the progress indicator until onLoadFinished delivers
			// the first cursor.
			setListShown(false);
			getLoaderManager().initLoader(0, null, this);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			inflater.inflate(R.menu.pick_call_log_menu, menu);

			MenuItem searchItem = menu.findItem(R.id.menu_pickcallog_search);
			final EditText searchEditText = (EditText) searchItem.getActionView();
			searchEditText.addTextChangedListener(this);
			searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Clearing the box when it loses focus fires afterTextChanged, which resets
					// filterText to null and reloads the unfiltered list.
					if (!hasFocus) {
						searchEditText.setText("");
					}
				}
			});
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			// id is the _ID of the tapped row in the adapter's cursor, so this query returns that
			// single call-log entry.
			String selection = Calls._ID + " = " + id;
			Cursor cursor = getActivity().getContentResolver().query(
					CallLog.Calls.CONTENT_URI, null, selection, null, null);
			cursor.moveToFirst();
			String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
			String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
			cursor.close();
			if (TextUtils.isEmpty(name)) {
				name = "No name";
			}

			// The extras are placed on the intent that launched this activity, and that intent is
			// handed back as the result.
			Intent intent = getActivity().getIntent();
			intent.putExtra("name", name);
			intent.putExtra("number", number);
	    	getActivity().setResult(Activity.RESULT_OK, intent);
	    	getActivity().finish();
		}

		@Override
		public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
			String where = "";
			String[] whereArgs = null;
			// With no filter, only rows with a non-empty number are kept. Text such as "ann"
			// becomes the pattern "%ann%" on the name column, while a filter of exactly one
			// apostrophe adds no condition and no arguments.
			if (filterText == null) {
				where = "((number != '' ))";
			} else if (filterText.compareTo("'") != 0) {
				where = "((name LIKE ?) AND (number != '' ))";
				whereArgs = new String[] { "%" + filterText + "%" };
			}

			// Rows are sorted by date in descending order, so the newest calls come first.
			return new android.support.v4.content.CursorLoader(getActivity(), 
					callLogUri, null, where, whereArgs, "date COLLATE LOCALIZED DESC");
		}

		@Override
		public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, 
				Cursor data) {
			// Whether the fragment is resumed decides between the animated show and the plain one.
			if (!data.isClosed()) {
				callLogAdapter.swapCursor(data);
				Log.d("CallLogActivity", "Number of call log = " + callLogAdapter.getCount());

				if (isResumed()) {
					setListShown(true);
				} else {
					setListShownNoAnimation(true);
				}
			}
		}

		@Override
		public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
			// Drops the adapter's reference to the cursor that the loader is about to release.
			callLogAdapter.swapCursor(null);
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!TextUtils.isEmpty(s.toString())) {
				filterText = s.toString();
			} else {
				filterText = null;
			}

			// Restarting loader 0 discards the previous query and runs onCreateLoader again with
			// the new filterText.
			getLoaderManager().restartLoader(0, null, this);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
}
