/*
 * Lists recorded calls from CallLogProvider in an expandable list, loaded through a CursorLoader
 * with id 0 and narrowed by a name search typed in the action bar. Each search edit stores the
 * text in searchText and restarts that loader, and onCreateLoader turns the text into a LIKE
 * filter. A ContentObserver registered in onCreate restarts the same loader whenever the provider
 * reports a change, and it is unregistered in onDestroy. onLoadFinished hands the cursor to the
 * adapter, toggles the empty-state text and expands every group. Clicking a child opens a details
 * screen keyed by that record's call time.
 */
package com.welneren.quickcallrecorder.fragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.welneren.quickcallrecorder.CallLogDetailsActivity;
import com.welneren.quickcallrecorder.DeleteActivity;
import com.welneren.quickcallrecorder.MainActivity;
import com.welneren.quickcallrecorder.R;
import com.welneren.quickcallrecorder.adapter.CallLogExpAdapter2;
import com.welneren.quickcallrecorder.provider.CallLogProvider;

/**
 * Fragment showing the list of recorded call logs, searchable by name.
 */
public class CallLogFragment extends com.actionbarsherlock.app.SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>, TextWatcher,
		ExpandableListView.OnChildClickListener {

	private ExpandableListView expandableList;

	private CallLogExpAdapter2 adapter;

	private MainActivity mainActivity;

	private View rootView;

	private TextView noItemText;

	private ContentResolver resolver;

	/**
	 * Current name filter, where null means unfiltered; afterTextChanged stores null rather than
	 * an empty string, so clearing the field brings back the unfiltered query branch.
	 */
	private String searchText = null;

	/**
	 * Only this factory sets mainActivity; onChildClick uses the attached activity instead, so a
	 * fragment that the FragmentManager rebuilds still opens details.
	 */
	public static final CallLogFragment newInstance(MainActivity activity) {
		CallLogFragment callLogFragment = new CallLogFragment();
		callLogFragment.mainActivity = activity;
		return callLogFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag the framework never calls onCreateOptionsMenu for this fragment, so
		// the search field and menu items would not appear.
		setHasOptionsMenu(true);
		resolver = getActivity().getContentResolver();
		// Pairs with the unregister in onDestroy(). The observer field is already built during
		// construction, so it is never null here.
		resolver.registerContentObserver(CallLogProvider.contentUri, true, observer);
		// Starts with no data so that onCreateView, which runs after onCreate, always finds a
		// non-null adapter; onLoadFinished fills it.
		adapter = new CallLogExpAdapter2(getActivity(), null);
	}

	/**
	 * Handler() binds to the Looper of the thread that constructs the fragment, so onChange is
	 * posted to that thread.
	 */
	CallLogObserver observer = new CallLogObserver(new Handler());

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLoader reuses an existing loader with id 0 if one survives, for example across a
		// configuration change; the search and the observer restart this same id.
		getLoaderManager().initLoader(0, null, this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) getActivity()).setCallLogTag(getTag());
		rootView = inflater.inflate(R.layout.call_log, container, false);
		expandableList = (ExpandableListView) rootView.findViewById(R.id.play_file_list);
		expandableList.setOnChildClickListener(this);
		expandableList.setFastScrollEnabled(true);
		if (adapter != null) {
			expandableList.setAdapter(adapter);

		}
		noItemText = (TextView) rootView.findViewById(R.id.call_log_noitem_txt);
		// Stays hidden until the first load result decides whether the list is empty.
		noItemText.setVisibility(View.INVISIBLE);
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops items that the activity or other fragments put in the menu, so only
		// this fragment's items remain.
		menu.clear();
		inflater.inflate(R.menu.calllogfragment_menu, menu);
		// The search item's action view is an EditText, and this fragment watches it as a
		// TextWatcher.
		final EditText searchEdit = (EditText) menu.findItem(R.id.menu_search).getActionView();
		searchEdit.addTextChangedListener(this);
		// Clears the search text when the search field loses focus
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					searchEdit.setText("");
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_fb:
			Uri uri = Uri.parse("fb://page/123456789012345");
			Intent likeIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(likeIntent);
			break;
		case R.id.menu_delete:
			Intent intent = new Intent(getActivity(), DeleteActivity.class);
			intent.putExtra("Fragment", 0);
			startActivityForResult(intent, 106);
			break;
		}
		// Both handled cases fall through to the superclass result instead of returning true.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		setUserVisibleHint(false);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Called after each load so that every group from 0 to getGroupCount() - 1 shows expanded.
	 */
	public void expandAllGroups() {
		if (adapter != null) {
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				expandableList.expandGroup(i);

			}
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
		// Only clicks from the call-log list open details; any other parent id is ignored.
		switch (parent.getId()) {
		case R.id.play_file_list:
			try {
				Intent detailsIntent = new Intent(getActivity(), CallLogDetailsActivity.class);
				// The details screen receives the record's time under "call_time" and the literal
				// "CallLog" under "Database".
				detailsIntent.putExtra("call_time", adapter.getRecord(groupPosition, childPosition).getTime());
				detailsIntent.putExtra("Database", "CallLog");
				startActivityForResult(detailsIntent, 100);
			} catch (Exception e) {
			}
			break;
		}
		// Returning false reports the click as not consumed.
		return false;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		String where;
		String[] whereArgs;
		// For example, searchText "ann" gives the argument "%ann%", which matches any name
		// containing "ann". Both branches also drop rows whose call_number is empty, and the
		// unfiltered branch keeps only rows that have a name.
		if (searchText == null) {
			where = "((call_name NOTNULL) AND (call_number != '' ))";
			whereArgs = null;
		} else {
			where = "((call_name LIKE ?) AND (call_number != '' ))";
			whereArgs = new String[] { "%" + searchText + "%" };
		}
		// Rows come back ordered by call_time, descending.
		return new CursorLoader(getActivity(), CallLogProvider.contentUri,
				CallLogProvider.CallLogColumns.projection, where, whereArgs,
				"call_time COLLATE LOCALIZED DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor result) {
		// A null cursor hides the empty-state text.
		if (result != null && result.getCount() == 0) {
			noItemText.setVisibility(View.VISIBLE);
		} else {
			noItemText.setVisibility(View.INVISIBLE);
		}
		// A null or closed cursor is ignored and the previous list stays.
		if (result != null && !result.isClosed()) {
			adapter.loadFromCursor(result);
			expandAllGroups();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Passing null makes the adapter let go of the cursor the loader is about to close.
		adapter.loadFromCursor(null);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// restartLoader discards the running query and calls onCreateLoader again with the new
		// searchText, so every keystroke runs a fresh query.
		searchText = !TextUtils.isEmpty(s.toString()) ? s.toString() : null;
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Reloads the list whenever the call log content changes.
	 */
	class CallLogObserver extends ContentObserver {

		public CallLogObserver(Handler handler) {
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications() {
			// Returning true also delivers changes made by this app itself, such as deletes done
			// elsewhere in the app.
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			Log.d("CallLogFragment", "CallLogObserver.onChange(" + selfChange + ") in CallLogTable");
			// Restarting id 0 reuses the current searchText, so an active filter survives the
			// reload.
			getLoaderManager().restartLoader(0, null, CallLogFragment.this);
			super.onChange(selfChange);
		}
	}

	@Override
	public void onDestroy() {
		// Mirrors the registration in onCreate; without it the resolver would keep calling into a
		// destroyed fragment.
		resolver.unregisterContentObserver(observer);
		super.onDestroy();
	}

}
