/*
 * Main screen with three swipeable tabs: call log, contacts and settings. onCreate initialises
 * StartAppSDK, cancels two notifications, attaches a TabsAdapter to the ViewPager and links the
 * tab indicator to it. The back key is intercepted to show an exit dialog, which finishes the
 * activity only through its quit button. The fragments can store tags in this activity through the
 * public setters.
 */
package com.welneren.quickcallrecorder;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.welneren.quickcallrecorder.util.AppConstants;
import com.welneren.quickcallrecorder.fragment.CallLogFragment;
import com.welneren.quickcallrecorder.fragment.ContactSettingFragment;
import com.welneren.quickcallrecorder.fragment.ListContactRecordFragment;
import com.startapp.android.publish.StartAppSDK;
import com.viewpagerindicator.TabPageIndicator;

public class MainActivity extends SherlockFragmentActivity {
	private ViewPager viewPager;
	private TabsAdapter adapter;
	private String callLogTag;
	private String contactListTag;
	private TabPageIndicator indicator;
	private String settingTag;
	private int tabIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);

		// Get the notification manager
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancel the notifications with ids 1 and 2
		mNotificationManager.cancel(1);
		mNotificationManager.cancel(2);

		viewPager = (ViewPager) findViewById(R.id.pager);
		adapter = new TabsAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
	}

	/**
	 * Public so fragments holding this activity can record their tags; only the contact list tag
	 * has a getter.
	 */
	public void setCallLogTag(String callLogTag) {
		this.callLogTag = callLogTag;
	}

	public void setSettingTag(String settingTag) {
		this.settingTag = settingTag;
	}

	public void setContactListTag(String contactListTag) {
		this.contactListTag = contactListTag;
	}

	public String getContactListTag() {
		return contactListTag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Every back press opens the dialog and is consumed, so back never leaves this
				// screen directly.
				showExitDialog();
				handled = true;
				break;

			default:
				handled = super.onKeyDown(keyCode, event);
				break;
		}
		return handled;
	}

	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// With setCancelable(false) the dialog closes only through one of its two buttons.
		builder.setMessage(getResources().getString(R.string.dialog_exit_message_rated))
				.setCancelable(false)
				.setTitle(getResources().getString(R.string.app_name))
				.setIcon(R.drawable.icon)
				.setPositiveButton(getResources().getString(R.string.dialog_quite_btn),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						})
				.setNegativeButton(getResources().getString(R.string.dialog_cancel_btn),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		builder.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * An inner class, so getItem can pass the enclosing activity to each fragment factory.
	 */
	class TabsAdapter extends FragmentPagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return instantiateFragment(container, position);
		}

		public TabsAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Casts the base class result to Fragment; instantiateItem delegates here.
		 */
		public Fragment instantiateFragment(ViewGroup container,
				int position) {

			return (Fragment) super.instantiateItem(container, position);
		}

		/**
		 * Builds the fragment for a tab position. Positions 0 to 2 map to call log, contacts and
		 * settings, and any other position returns null.
		 */
		@Override
		public Fragment getItem(int index) {
			Fragment fragment = null;
			switch (index) {
				case 0:
					fragment = CallLogFragment.newInstance(MainActivity.this);
					break;
				case 1:
					fragment = ListContactRecordFragment.newInstance(MainActivity.this);
					break;
				case 2:
					fragment = ContactSettingFragment.newInstance(MainActivity.this);
					break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			// The tab count follows the length of AppConstants.tabTitles, while the titles come
			// from string resources by position.
			return AppConstants.tabTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;
			switch (position) {
				case 0:
					title = getString(R.string.call_log);
					break;
				case 1:
					title = getString(R.string.contact);
					break;
				case 2:
					title = getString(R.string.setting);
					break;
				// Unknown positions fall back to the call log title.
				default:
					title = getString(R.string.call_log);
					break;
			}

			return title;
		}
	}
}
