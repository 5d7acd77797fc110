/*
 * Shows, filters and deletes the stored contacts for the current record mode, and switches the
 * screen between a list and a summary text by mode. The mode comes from AppUtils and is changed
 * with the spinner. modeToSetting maps it to the contactsetting value that selects rows in
 * RecordContactProvider. One CursorLoader with id 0 runs that query, narrowed by the action-bar
 * search text, and fills ContactListAdapter. A provider change, a search edit or a call to
 * refresh() restarts that loader. The fragment stores its tag in MainActivity so
 * ContactSettingFragment can find it and call refresh().
 */
package com.welneren.quickcallrecorder.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.welneren.quickcallrecorder.AddingContactActivity;
import com.welneren.quickcallrecorder.MainActivity;
import com.welneren.quickcallrecorder.R;
import com.welneren.quickcallrecorder.adapter.ContactListAdapter;
import com.welneren.quickcallrecorder.util.AppUtils;
import com.welneren.quickcallrecorder.provider.RecordContactProvider;

import java.util.ArrayList;

public class ListContactRecordFragment extends com.actionbarsherlock.app.SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>, TextWatcher
{
	private View rootView;
	private TextView summaryText;
	private Spinner modeSpinner;
	private ArrayAdapter<CharSequence> modeAdapter;
	private ProgressBar progressBar;
	private ImageButton deleteButton;
	private ImageButton selectAllButton;
	private Button addContactButton;
	private ListView listView;
	private ContactListAdapter adapter;
	private SherlockFragmentActivity activity;
	/**
	 * Spinner position and stored mode share this number. Modes 1 and 3 show the contact list, and
	 * modes 0, 2 and 4 show only a summary text.
	 */
	private int recordMode = 0;
	private ContentResolver contentResolver;
	private boolean  allSelected = false;
	/**
	 * Null means no name filter. afterTextChanged turns empty input into null.
	 */
	private String searchText = null;
	/**
	 * Last result of modeToSetting. It is empty for every mode except 1 and 3.
	 */
	private String contactSetting = "";
	
	/**
	 * The activity set here is replaced in onAttach by the activity the fragment is attached to.
	 */
	public static final ListContactRecordFragment newInstance(SherlockFragmentActivity activity) 
	{
		ListContactRecordFragment f = new ListContactRecordFragment();
		f.activity = activity;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		contentResolver = getActivity().getContentResolver();
		// Descendant URIs are included. The observer is unregistered in onDestroy(), so these two calls
		// must stay paired.
		contentResolver.registerContentObserver(RecordContactProvider.CONTENT_URI, true, observer);

		// Created before any view exists, so onCreateView can attach it and loader results have a
		// target even before the list is shown.
		adapter = new ContactListAdapter(getActivity());		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);	
		// Every later restartLoader call reuses id 0, so it replaces this query instead of adding
		// a second one.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.activity = (SherlockFragmentActivity) activity;
		// Without this, onCreateOptionsMenu is not called and the search field never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) 
	{
		((MainActivity) getActivity()).setContactListTag(getTag());

		rootView = inflater.inflate(R.layout.list_contact_record_layout, container, false);

		summaryText = (TextView) rootView.findViewById(R.id.list_contact_recordlayout_blockmode_summarytext_txt);
		modeSpinner = (Spinner) rootView.findViewById(R.id.list_contact_recordlayout_blockmode_spinner);
		modeAdapter = new ArrayAdapter<CharSequence>(getActivity(),
				R.layout.spinner_item_layout, getResources().getStringArray(R.array.recording_mode_title));
		modeSpinner.setAdapter(modeAdapter);
		// Spinner positions match the mode numbers, so the stored mode can select the item
		// directly.
		recordMode = AppUtils.getRecMode(getActivity());
		Log.d("ListContactRecordFragment", "Record Mode = " + recordMode);
		modeSpinner.setSelection(recordMode);
		modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
			{
				recordMode = position;
				AppUtils.setRecMode(getActivity(), recordMode);
				Log.d("ListContactRecordFragment", "RecordMode After = " + AppUtils.getRecMode(getActivity()));
				ListContactRecordFragment.this.applyMode(recordMode);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
			}
		});

		progressBar = (ProgressBar) rootView.findViewById(R.id.listcontact_record_layout_progressbar);
		progressBar.setVisibility(ProgressBar.GONE);

		deleteButton = (ImageButton) rootView.findViewById(R.id.list_contact_layout_delete_imgbtn);
		deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The mode is read again at click time so the delete only hits rows of the current
				// setting. For example, mode 3 and id 7 give "contactsetting='NoRecord' AND id =
				// 7".
				recordMode = AppUtils.getRecMode(getActivity());
				contactSetting = modeToSetting(recordMode);

				// Checked ids are gathered first, then deleted one row at a time. The list is
				// reloaded through the content observer, not here.
				ArrayList<Integer> deleteIds = new ArrayList<Integer>();
				for(int i = 0; i < adapter.getCount(); i++)
				{
					if(adapter.getContact(i).isChecked())
					{
						deleteIds.add(adapter.getContact(i).getId());
					}
				}
				if(deleteIds.size() > 0)
				{
					for(int j = 0; j < deleteIds.size(); j++)
					{
						String where = "contactsetting='" + contactSetting + "'" + " AND " + "id = " + deleteIds.get(j);
						int rows = ListContactRecordFragment.this.getActivity().getContentResolver().delete(RecordContactProvider.CONTENT_URI, where, null);
						Log.d("BlockedListFragment", "Row efftected = " + rows);
					}
				}
				else
				{
					Toast.makeText(activity, "Select to delete", Toast.LENGTH_LONG).show();
				}
			}
		});

		selectAllButton = (ImageButton) rootView.findViewById(R.id.list_contact_layout_selectall_imgbtn);
		selectAllButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				// The flag only flips on each press. The adapter is told the new state and the
				// button image shows it.
				allSelected = !allSelected;
				adapter.setAllChecked(allSelected);
				selectAllButton.setImageResource(allSelected? R.drawable.btn_radio_on_focused_holo_dark : R.drawable.btn_radio_off_disabled_holo_dark);
			}
		});

		addContactButton = (Button) rootView.findViewById(R.id.list_contact_layout_addcontact_btn);
		addContactButton.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), AddingContactActivity.class);
				ListContactRecordFragment.this.startActivityForResult(intent, 104);
			}
		});

		listView = (ListView) rootView.findViewById(R.id.list_contact_layout_listview);
		if(adapter != null)
			listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				 
			}
		});

		// applyMode uses every widget found above, so it must run after all findViewById calls.
		recordMode = AppUtils.getRecMode(getSherlockActivity());
		applyMode(recordMode);

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater)
	{
		inflater.inflate(R.menu.listcontact_menu, menu);
		// The search item's action view is an EditText, and each edit reaches afterTextChanged
		// through this fragment.
		final EditText searchEdit = (EditText) menu.findItem(R.id.list_contact_menu_search).getActionView();
		searchEdit.addTextChangedListener(this);
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				// Clearing the text on focus loss fires afterTextChanged with empty text, which
				// resets the filter and reloads the full list.
				if (!hasFocus) 
				{
					searchEdit.setText("");
				}
			}
		});
	}

	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// The mode is read fresh on each create or restart, so a changed mode picks the matching
		// rows.
		recordMode = AppUtils.getRecMode(getSherlockActivity());
		contactSetting = modeToSetting(recordMode);

		String constraint;

		if(searchText == null)
		{
			// With no search, the query keeps rows of this setting that have a non-empty number.
			constraint = "((" + "contactsetting='" + contactSetting + "'" + ") AND " + "(number != '' " + "))";
		}
		else
		{
			// Single quotes are doubled so the text stays inside one SQL literal. For example,
			// O'Neil becomes LIKE '%O''Neil%'. The non-empty number condition is not used in this
			// branch.
			constraint = "((contactname LIKE '%" + searchText.replace("'", "''") + "%') AND (" + "contactsetting='" + contactSetting + "'" + "))"; 
		}

		// Rows are sorted by name using the localized collation.
		return new android.support.v4.content.CursorLoader(getActivity(), RecordContactProvider.CONTENT_URI, RecordContactProvider.RecordContactColumns.PROJECTION, constraint, null, "contactname COLLATE LOCALIZED ASC");
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) 
	{
		// A closed cursor is skipped.
		if((cursor != null) && !cursor.isClosed())
			adapter.loadFromCursor(cursor);
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> cl) 
	{
		// The adapter gets null in place of the cursor that the loader is releasing.
		adapter.loadFromCursor(null);
	}

	@Override
	public void afterTextChanged(Editable s) 
	{
		// Empty text becomes null so onCreateLoader takes the unfiltered branch.
		searchText = !TextUtils.isEmpty(s.toString()) ? s.toString() : null;
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) 
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}
	

	@Override
	public void onDestroy() 
	{
		contentResolver.unregisterContentObserver(observer);
		super.onDestroy();	
	}

	/**
	 * Listens on the provider URI and its descendants, and restarts loader 0 after every reported
	 * change.
	 */
	class RecordContactObserver extends ContentObserver
	{
		public RecordContactObserver(Handler handler)
		{
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications()
		{
			// Returning true also accepts notifications marked as self changes.
			return true;
		}

		@Override
		public void onChange(boolean selfChange) 
		{
			Log.d("ListContactRecordFragment", "CallLogObserver.onChange(" + selfChange + ") in CallLogTable");
			getLoaderManager().restartLoader(0, null, ListContactRecordFragment.this);					
			super.onChange(selfChange);
		}
	}

	/**
	 * Built when the fragment object is created, before onCreate registers it. The Handler binds
	 * to the looper of the constructing thread.
	 */
	RecordContactObserver observer = new RecordContactObserver(new Handler());

	public void refresh()
	{
		// Only modes 1 and 3 relabel the add button. For other modes the label stays as it was,
		// and the list is still reloaded.
		recordMode = AppUtils.getRecMode(getActivity());
		switch (recordMode) 
		{
		case 1:
			addContactButton.setText(activity.getResources().getString(R.string.list_contact_layout_add_contact_to_record));
			break;
		case 3:
			addContactButton.setText(activity.getResources().getString(R.string.list_contact_layout_add_contact_to_ignore));
			break;
		}

		getLoaderManager().restartLoader(0, null, this);				 
	}

	/**
	 * Takes a spinner position from 0 to 4. Any other value leaves the widgets unchanged.
	 */
	private void applyMode(int position)
	{
		switch (position) 
		{
		case 0:
			selectAllButton.setVisibility(View.INVISIBLE);
			deleteButton.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.INVISIBLE);
			addContactButton.setVisibility(View.INVISIBLE);
			summaryText.setVisibility(View.VISIBLE);
			summaryText.setText(getResources().getString(R.string.record_all_summary));
			break;
		case 1:
			selectAllButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			addContactButton.setVisibility(View.VISIBLE);
			summaryText.setVisibility(View.INVISIBLE);
			// If setting the text resource throws, the catch below sets a fixed English label
			// instead.
			try
			{
				addContactButton.setText(R.string.list_contact_layout_add_contact_to_record);
			}
			catch (Exception e) 
			{
				addContactButton.setText("Add contact to record");
			}
			break;
		case 2:
			selectAllButton.setVisibility(View.INVISIBLE);
			deleteButton.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.INVISIBLE);
			addContactButton.setVisibility(View.INVISIBLE);
			summaryText.setVisibility(View.VISIBLE);
			summaryText.setText(getResources().getString(R.string.record_non_contact));
			break;
		case 3:
			selectAllButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			addContactButton.setVisibility(View.VISIBLE);
			summaryText.setVisibility(View.INVISIBLE);
			try
			{
				addContactButton.setText(R.string.list_contact_layout_add_contact_to_ignore);
			}
			catch (Exception e) 
			{
				addContactButton.setText("Add contact to ignore");
			}

			break;
		case 4:
			selectAllButton.setVisibility(View.INVISIBLE);
			deleteButton.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.INVISIBLE);
			addContactButton.setVisibility(View.INVISIBLE);
			summaryText.setVisibility(View.VISIBLE);
			summaryText.setText(getResources().getString(R.string.ignore_all_summary));
			break;
		}
	}

	/**
	 * Maps 1 to "Record" and 3 to "NoRecord". Any other mode, such as 0, returns "", and queries
	 * then match contactsetting=''.
	 */
	public static String modeToSetting(int mode)
	{
		String setting = "";
		switch (mode) 
		{
		case 1:
			setting = "Record";
			break;
		case 3:
			setting = "NoRecord";
			break;
		}
		return setting;
	}
}
