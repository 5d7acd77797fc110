package com.welneren.quickcallrecorder.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.i;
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

/**
 * Shows contacts stored with a recording setting and switches the screen between modes. The
 * spinner position is the record mode, kept through AppUtils. Modes 1 and 3 show an editable
 * contact list. Modes 0, 2 and 4 show only a summary text.
 */
public class ListContactRecordFragment extends com.actionbarsherlock.app.a implements i.a<Cursor>, TextWatcher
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
	private int recordMode = 0;
	private ContentResolver contentResolver;
	private boolean  allSelected = false;
	private String searchText = null;
	private String contactSetting = "";
	
	public static final ListContactRecordFragment newInstance(SherlockFragmentActivity activity) 
	{
		ListContactRecordFragment f = new ListContactRecordFragment();
		f.activity = activity;
		return f;
	}

	@Override
	public void c(Bundle savedInstanceState) 
	{
		super.c(savedInstanceState);

		contentResolver = c().getContentResolver();
		// Descendant URIs are included. The observer is unregistered in p(), so these two calls
		// must stay paired.
		contentResolver.registerContentObserver(RecordContactProvider.CONTENT_URI, true, observer);

		adapter = new ContactListAdapter(c());		
	}

	@Override
	public void d(Bundle savedInstanceState)
	{
		super.d(savedInstanceState);	
		i().a(0, null, this);
	}

	@Override
	public void a(Activity activity)
	{
		super.a(activity);
		b(true);
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) 
	{
		String contactName = b();
		((MainActivity) c()).setContactName(contactName);

		rootView = inflater.inflate(R.layout.list_contact_record_layout, container, false);

		summaryText = (TextView) rootView.findViewById(R.id.list_contact_recordlayout_blockmode_summarytext_txt);
		modeSpinner = (Spinner) rootView.findViewById(R.id.list_contact_recordlayout_blockmode_spinner);
		modeAdapter = new ArrayAdapter<CharSequence>(c(),
				R.layout.spinner_item_layout, d().getStringArray(R.array.recording_mode_title));
		modeSpinner.setAdapter(modeAdapter);
		recordMode = AppUtils.getRecMode(c());
		Log.d("ListContactRecordFragment", "Record Mode = " + recordMode);
		modeSpinner.setSelection(recordMode);
		modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
			{
				recordMode = position;
				AppUtils.setRecMode(c(), recordMode);
				Log.d("ListContactRecordFragment", "RecordMode After = " + AppUtils.getRecMode(c()));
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
				// The mode is read again at click time so deletes target the list currently shown.
				recordMode = AppUtils.getRecMode(c());
				contactSetting = modeToSetting(recordMode);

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
						// Each delete also matches the current setting, so an id checked under one
						// mode cannot remove a row stored under the other. Ids are deleted one
						// call at a time.
						String where = "contactsetting='" + contactSetting + "'" + " AND " + "id = " + deleteIds.get(j);
						int rows = ListContactRecordFragment.this.c().getContentResolver().delete(RecordContactProvider.CONTENT_URI, where, null);
						Log.d("BlockedListFragment", "Row efftected = " + rows);
					}
				}
				else
				{
					// With nothing checked, nothing is deleted and only a toast appears.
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
				// A single flag drives select-all. The icon shows that flag, not whether every row
				// is still checked.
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
				Intent intent = new Intent(c(), AddingContactActivity.class);
				ListContactRecordFragment.this.a(intent, 104);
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

		// The stored mode is applied here so the screen matches it right away, without waiting for
		// the spinner's listener.
		recordMode = AppUtils.getRecMode(C());
		applyMode(recordMode);

		return rootView;
	}

	@Override
	public void a(com.actionbarsherlock.a.d menu, com.actionbarsherlock.a.e inflater)
	{
		inflater.a(R.menu.listcontact_menu, menu);
		final EditText searchEdit = (EditText) menu.a(R.id.list_contact_menu_search).h();
		searchEdit.addTextChangedListener(this);
		// Losing focus clears the text. That sends afterTextChanged an empty string, which drops
		// the filter.
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if (!hasFocus) 
				{
					searchEdit.setText("");
				}
			}
		});
	}

	@Override
	public android.support.v4.content.c<Cursor> a(int id, Bundle args)
	{
		recordMode = AppUtils.getRecMode(C());
		contactSetting = modeToSetting(recordMode);

		String constraint;

		if(searchText == null)
		{
			// Without a search, rows must match the setting and have a non-empty number. For
			// example, mode 1 gives contactsetting='Record'.
			constraint = "((" + "contactsetting='" + contactSetting + "'" + ") AND " + "(number != '' " + "))";
		}
		else
		{
			// Single quotes are doubled so the search stays inside the SQL literal: it's becomes
			// it''s.
			constraint = "((contactname LIKE '%" + searchText.replace("'", "''") + "%') AND (" + "contactsetting='" + contactSetting + "'" + "))"; 
		}

		// COLLATE LOCALIZED orders names by the device locale rather than by raw character codes.
		return new android.support.v4.content.b(c(), RecordContactProvider.CONTENT_URI, RecordContactProvider.RecordContactColumns.PROJECTION, constraint, null, "contactname COLLATE LOCALIZED ASC");
	}

	@Override
	public void a(android.support.v4.content.c<Cursor> loader, Cursor cursor) 
	{
		// A closed cursor is skipped rather than read.
		if((cursor != null) && !cursor.isClosed())
			adapter.loadFromCursor(cursor);
	}

	@Override
	public void a(android.support.v4.content.c<Cursor> cl) 
	{
		adapter.loadFromCursor(null);
	}

	@Override
	public void afterTextChanged(Editable s) 
	{
		// Empty text is stored as null, so the next query uses the unfiltered selection.
		searchText = !TextUtils.isEmpty(s.toString()) ? s.toString() : null;
		i().b(0, null, this);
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
	public void p() 
	{
		contentResolver.unregisterContentObserver(observer);
		super.p();	
	}

	class RecordContactObserver extends ContentObserver
	{
		public RecordContactObserver(Handler handler)
		{
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications()
		{
			return true;
		}

		@Override
		public void onChange(boolean selfChange) 
		{
			Log.d("ListContactRecordFragment", "CallLogObserver.onChange(" + selfChange + ") in CallLogTable");
			i().b(0, null, ListContactRecordFragment.this);					
			super.onChange(selfChange);
		}
	}

	/**
	 * The Handler is created when the fragment is constructed, so onChange runs on the looper of
	 * that thread.
	 */
	RecordContactObserver observer = new RecordContactObserver(new Handler());

	/**
	 * Only modes 1 and 3 change the button text, and other modes keep the old label. Visibility is
	 * not reapplied here.
	 */
	public void refresh()
	{
		recordMode = AppUtils.getRecMode(c());
		switch (recordMode) 
		{
		case 1:
			addContactButton.setText(activity.getResources().getString(R.string.list_contact_layout_add_contact_to_record));
			break;
		case 3:
			addContactButton.setText(activity.getResources().getString(R.string.list_contact_layout_add_contact_to_ignore));
			break;
		}

		i().b(0, null, this);				 
	}

	/**
	 * The position follows the order of R.array.recording_mode_title. Values outside 0 to 4 leave
	 * every view as it was.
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
			summaryText.setText(d().getString(R.string.record_all_summary));
			break;
		case 1:
			selectAllButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			addContactButton.setVisibility(View.VISIBLE);
			summaryText.setVisibility(View.INVISIBLE);
			// If setting the string resource throws, an English literal is used instead.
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
			summaryText.setText(d().getString(R.string.record_non_contact));
			break;
		case 3:
			selectAllButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			addContactButton.setVisibility(View.VISIBLE);
			summaryText.setVisibility(View.INVISIBLE);
			// Same fallback as in mode 1, with the ignore label.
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
			summaryText.setText(d().getString(R.string.ignore_all_summary));
			break;
		}
	}

	/**
	 * Mode 1 gives Record and mode 3 gives NoRecord. Every other mode gives an empty string.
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
