/*
 * Lists saved call-log records from CallLogSavedProvider with checkboxes, so chosen rows and their
 * recorded files can be deleted together. A CursorLoader with id 0 queries the provider,
 * optionally filtered by the name typed in the action-bar search field. Each search edit or
 * provider change notification restarts that loader through a ContentObserver that lives from
 * onCreate to onDestroy. The select-all box forwards its state to the adapter. The delete button
 * asks the adapter which children are checked, then deletes each row and file in turn.
 */
package com.welneren.quickcallrecorder.fragment;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.welneren.quickcallrecorder.R;
import com.welneren.quickcallrecorder.adapter.DeleteLogExpAdapter;
import com.welneren.quickcallrecorder.provider.CallLogSavedProvider;
import com.welneren.quickcallrecorder.util.AppUtils;

import java.util.ArrayList;

public class DeleteSavedCallLogFragment extends com.actionbarsherlock.app.SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>, TextWatcher {

	private ExpandableListView expandableList;

	private DeleteLogExpAdapter adapter;

	private CheckBox selectAllCheckBox;

	private ImageView deleteButton;

	private boolean selectAllChecked = false;

	private ContentResolver resolver;

	private String searchText = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created empty so the view can bind it at once; rows arrive in onLoadFinished.
		adapter = new DeleteLogExpAdapter(getActivity(), null);
		resolver = getActivity().getContentResolver();
		// Pairs with the unregister in onDestroy(). The observer field is built during construction,
		// before this runs.
		resolver.registerContentObserver(CallLogSavedProvider.contentUri, true, observer);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader id 0 is shared with the search and observer restarts.
		getLoaderManager().initLoader(0, null, this);
		// Needed for the framework to call onCreateOptionsMenu and show the search field.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.delete_layout, container, false);
		expandableList = (ExpandableListView) rootView.findViewById(R.id.delete_layout_explistview);
		if (adapter != null) {
			expandableList.setAdapter(adapter);
		}
		deleteButton = (ImageView) rootView.findViewById(R.id.delete_layout_deletebtn_img);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collect the ids and files of all checked entries, then delete them
				ArrayList<Integer> idsToBeDeleted = new ArrayList<Integer>();
				ArrayList<String> filesToBeDeleted = new ArrayList<String>();
				// Visits each group and child position, appending id and file path side by side so
				// both lists stay index-aligned.
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					for (int j = 0; j < adapter.getGroupItem(i).getItems().size(); j++) {
						if (adapter.isChildChecked(i, j)) {
							idsToBeDeleted.add(adapter.getGroupItem(i).getItems().get(j).getId());
							filesToBeDeleted.add(adapter.getGroupItem(i).getItems().get(j).getFilePath());
						}
					}
				}
				if (idsToBeDeleted.size() > 0) {
					for (int i = 0; i < idsToBeDeleted.size(); i++) {
						// Each checked row gets its own delete, for example id 7 gives "_id = 7";
						// a provider change notification then reloads the list through the
						// observer.
						String deleteWhere = "_id = " + idsToBeDeleted.get(i);
						int count =getActivity().getContentResolver().delete(CallLogSavedProvider.contentUri, deleteWhere, null);
						// The file is deleted whether or not delete reported an affected row.
						AppUtils.deleteFile(filesToBeDeleted.get(i));
						Log.d("BlockedListFragment", "Row efftected = " + count);
					}
				} else {
					// With no checked entries nothing is removed and a hint appears instead.
					Toast.makeText(getActivity(), "Select to delete", Toast.LENGTH_LONG).show();
				}
			}
		});

		selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.delete_layout_selectall_checkbox);
		selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Selection lives only in the adapter; the checkbox state is handed to it
				// directly.
				adapter.setAllChecked(isChecked);
			}
		});

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first keeps only the delete menu's items.
		menu.clear();
		inflater.inflate(R.menu.delete_menu, menu);
		final EditText searchEdit = (EditText) menu.findItem(R.id.delete_menu_search).getActionView();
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
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		String where;
		String[] whereArgs;
		// For example, "sam" becomes "%sam%" for the LIKE match; rows with an empty call_number
		// are excluded either way, and without a search only named rows are kept.
		if (searchText == null) {
			where = "((call_name NOTNULL) AND (call_number != '' ))";
			whereArgs = null;
		} else {
			where = "((call_name LIKE ?) AND (call_number != '' ))";
			whereArgs = new String[] { "%" + searchText + "%" };
		}
		// Uses the saved-call provider's URI and projection; rows are ordered by call_time,
		// descending.
		return new CursorLoader(getActivity(), CallLogSavedProvider.contentUri,
				CallLogSavedProvider.CallLogSavedColumns.projection, where, whereArgs,
				"call_time COLLATE LOCALIZED DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null or closed cursor is skipped and the previous list remains.
		if (cursor != null && !cursor.isClosed()) {
			adapter.loadFromCursor(cursor);
			// Expanding after each load makes every child checkbox visible.
			expandAllGroups();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// A null cursor lets the adapter drop the one the loader is about to close.
		adapter.loadFromCursor(null);
	}

	/**
	 * Expands every group index from 0 to getGroupCount() - 1.
	 */
	private void expandAllGroups() {
		if (adapter != null) {
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				expandableList.expandGroup(i);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Empty text becomes null so the next query is unfiltered; the restarted loader reads
		// searchText in onCreateLoader.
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
	 * Exists before onCreate runs, since field initializers run at construction; its Handler
	 * delivers onChange on the constructing thread.
	 */
	DeleteSavedCallLogObserver observer = new DeleteSavedCallLogObserver(new Handler());

	/**
	 * Reloads the list whenever the saved call log content changes.
	 */
	class DeleteSavedCallLogObserver extends ContentObserver {

		public DeleteSavedCallLogObserver(Handler handler) {
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications() {
			// True so that this app's own deletes also trigger a reload.
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			Log.d("CallLogFragment", "CallLogObserver.onChange(" + selfChange + ") in CallLogTable");
			// The restarted loader keeps the current search filter.
			getLoaderManager().restartLoader(0, null, DeleteSavedCallLogFragment.this);
			super.onChange(selfChange);
		}
	}

	@Override
	public void onDestroy() {
		// Matches the registration in onCreate, so no change notifications reach the destroyed
		// fragment.
		resolver.unregisterContentObserver(observer);
		super.onDestroy();
	}
}
