/*
 * Feeds three calls into a fake phone call log and checks how the picking screen shows them,
 * filters them and returns one. The list fills in the background, so the test waits on adapter
 * counts before each check.
 */
package com.welneren.quickcallrecorder;

import static com.welneren.quickcallrecorder.TestHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.CallLog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.welneren.quickcallrecorder.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Picking a number from the phone's call log. */
@RunWith(RobolectricTestRunner.class)
public class CallLogActivityTest {
	/**
	 * 86,400,000 ms, one day.
	 */
	private static final long DAY = 86_400_000L;

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int icon(View row) {
		ImageView view = (ImageView) row.findViewById(R.id.pick_calllog_call_type_icon_img);
		// Compares the drawable resource id that the icon came from, not the pixels.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsFiltersAndReturnsTheTappedCall() {
		HostProviders.Calls calls = HostProviders.Calls.register();
		// A fixed timestamp keeps the expected date and time strings the same on every run.
		long now = 1_400_000_000_000L;
		calls.add("Ann", "5550001", now - DAY, CallLog.Calls.INCOMING_TYPE);
		// A call with an empty name should be listed as "No name".
		calls.add("", "5550002", now, CallLog.Calls.OUTGOING_TYPE);
		calls.add("Cid", "5550003", now - 2 * DAY, CallLog.Calls.MISSED_TYPE);
		Activity activity = Robolectric.setupActivity(CallLogActivity.class);
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Loading happens in the background, so the check runs only after all three rows have
		// arrived.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		ListAdapter adapter = list.getAdapter();

		// Newest first: position 0 is the call at now, 1 is Ann at now minus a day, 2 is Cid at
		// now minus two days, as the icons checked below confirm.
		View newest = adapter.getView(0, null, list);
		assertEquals("No name", text(newest, R.id.pick_calllog_call_name_txt));
		assertEquals("5550002", text(newest, R.id.pick_calllog_phone_number_txt));
		assertEquals(AppConstants.dateFormat.format(now), text(newest, R.id.pick_calllog_call_date_txt));
		assertEquals(AppConstants.timeFormat.format(now), text(newest, R.id.pick_calllog_call_time_txt));
		assertEquals(R.drawable.out_call_small, icon(newest));
		assertEquals(R.drawable.in_call_small, icon(adapter.getView(1, null, list)));
		assertEquals(R.drawable.missed_call_ic, icon(adapter.getView(2, null, list)));

		MenuBuilder menu = new MenuBuilder(activity);
		// The options menu is built by hand so the search field's action view can be reached.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		((EditText) menu.findItem(R.id.menu_pickcallog_search).getActionView()).setText("Ci");
		// "Ci" should leave only Cid's row.
		idleUntil(() -> list.getAdapter().getCount() == 1);

		// Tapping a row returns its name and number with RESULT_OK and closes the screen.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("Cid", shadowOf(activity).getResultIntent().getStringExtra("name"));
		assertEquals("5550003", shadowOf(activity).getResultIntent().getStringExtra("number"));
	}
}
