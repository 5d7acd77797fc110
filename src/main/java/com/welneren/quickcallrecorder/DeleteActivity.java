/*
 * Hosts one of two delete fragments, chosen by the integer "Fragment" extra: 0 gives the call-log
 * fragment and any other value gives the saved-call-log fragment.
 */
package com.welneren.quickcallrecorder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.welneren.quickcallrecorder.fragment.DeleteCallLogFragment;
import com.welneren.quickcallrecorder.fragment.DeleteSavedCallLogFragment;

public class DeleteActivity extends SherlockFragmentActivity {

	private int themeId;
	/**
	 * Static and public, so the value is shared by all instances and stays set after the activity
	 * ends.
	 */
	public static int fragmentType;

	public DeleteActivity() {
		themeId = R.style.Theme_Sherlock;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(themeId);

		Intent intent = getIntent();
		FragmentManager fm = getSupportFragmentManager();

		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Bundle.getInt returns 0 when the key is absent, which selects the call-log
				// fragment.
				fragmentType = bundle.getInt("Fragment");
				// The fragment manager restores its fragment when the activity is recreated, so a
				// fragment is added only when the content container holds none.
				Fragment fragment = fm.findFragmentById(android.R.id.content);
				if (fragment == null) {
					if (fragmentType == 0) {
						fragment = new DeleteCallLogFragment();
						fm.beginTransaction().add(android.R.id.content, fragment).commit();
					}
					else {
						fragment = new DeleteSavedCallLogFragment();
						fm.beginTransaction().add(android.R.id.content, fragment).commit();
					}
				}
			}
		}
	}
}
