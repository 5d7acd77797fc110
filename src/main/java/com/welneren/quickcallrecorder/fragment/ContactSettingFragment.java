package com.welneren.quickcallrecorder.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.welneren.quickcallrecorder.MainActivity;
import com.welneren.quickcallrecorder.R;

public class ContactSettingFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private Context context;

	public static final ContactSettingFragment newInstance(Context context) 
	{
		ContactSettingFragment f = new ContactSettingFragment();
		f.context = context;
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		((MainActivity) getActivity()).setSettingTag(getTag());

		// Preferences are loaded only once, so the entries are not added twice. The file name is
		// set first so they read and write CallRecorderPref.
		if(getPreferenceScreen() == null)
		{
			getPreferenceManager().setSharedPreferencesName("CallRecorderPref");
			addPreferencesFromResource(R.xml.userpreferences);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{		
		setUserVisibleHint(false);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		// This is paired with the registration in onResume(). Changes made while unregistered are not
		// seen. The record mode is kept in its own file by AppUtils.setRecMode.
		getActivity().getSharedPreferences("CallRecorderRecMode", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		getActivity().getSharedPreferences("CallRecorderRecMode", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{
		// Only contact_setting affects the list. The list fragment is found by the tag it stored
		// in MainActivity, then refreshed.
		if(key.compareTo("contact_setting") == 0)
		{
			String contactListTag = ((MainActivity) getActivity()).getContactListTag();
			ListContactRecordFragment fragment = (ListContactRecordFragment) getActivity().getSupportFragmentManager().findFragmentByTag(contactListTag);
			fragment.refresh();
		}
	}
}
