/*
 * Covers the Call Log tab of MainActivity, whose ExpandableListView groups the calls in
 * CallLogProvider by day. Rows go in through TestHost.addCall before or after the tab opens. The
 * loaders run on their own threads, so each check waits with idleUntil on the adapter's counts.
 * Fragments are found by the pager's tag "android:switcher:<pager id>:<position>": page 0 is Call
 * Log and page 1 the Contact tab. The tests cover search, row clicks, the options menu, loader
 * reset, the empty text, and recreation of the activity.
 */
package com.welneren.quickcallrecorder.fragment;

import static com.welneren.quickcallrecorder.TestHost.addCall;
import static com.welneren.quickcallrecorder.TestHost.idleUntil;
import static com.welneren.quickcallrecorder.TestHost.listContact;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.welneren.quickcallrecorder.CallLogDetailsActivity;
import com.welneren.quickcallrecorder.DeleteActivity;
import com.welneren.quickcallrecorder.MainActivity;
import com.welneren.quickcallrecorder.R;
import com.welneren.quickcallrecorder.provider.CallLogProvider;
import com.welneren.quickcallrecorder.util.AppConstants;
import com.welneren.quickcallrecorder.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The Call Log tab. */
@RunWith(RobolectricTestRunner.class)
public class CallLogFragmentTest {
	private MainActivity activity;
	private ExpandableListView list;

	/**
	 * Noon keeps the time well inside the day, so adding a minute or two never crosses midnight.
	 * Day 0 falls in the Today group, day 1 in Yesterday, and day 10 in a dated group.
	 */
	public static long noonDaysAgo(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -days);
		day.set(Calendar.HOUR_OF_DAY, 12);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTimeInMillis();
	}

	/**
	 * Must run before the page or row helpers, since they read the activity and list fields it
	 * sets.
	 */
	private void openTab() {
		activity = Robolectric.setupActivity(MainActivity.class);
		list = (ExpandableListView) page(0).findViewById(R.id.play_file_list);
	}

	private Fragment fragment(int position) {
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	/**
	 * If the pager has not created that page, fragment returns null and this throws.
	 */
	private View page(int position) {
		return fragment(position).getView();
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the group's view afresh from the adapter, so it works whether or not the list has
	 * laid out any rows.
	 */
	private String groupTitle(int group) {
		return ((TextView) list.getExpandableListAdapter().getGroupView(group, true, null, list)).getText().toString();
	}

	private String childName(int group, int child) {
		return text(list.getExpandableListAdapter().getChildView(group, child, false, null, list), R.id.person_name_txt);
	}

	@Test
	public void listsCallsByDayNewestFirst() {
		addCall(CallLogProvider.contentUri, "Bob", "5550002", noonDaysAgo(0), "/b");
		addCall(CallLogProvider.contentUri, "Ann", "5550001", noonDaysAgo(0) + 60_000, "/a");
		addCall(CallLogProvider.contentUri, "Cid", "5550003", noonDaysAgo(1), "/c");
		addCall(CallLogProvider.contentUri, "Dee", "5550004", noonDaysAgo(10), "/d");
		openTab();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Four calls on three days give three groups; Bob and Ann share today.
		idleUntil(() -> adapter.getGroupCount() == 3);

		assertEquals("Today " + AppUtils.getTodayDate(), groupTitle(0));
		assertEquals("Yesterday " + AppUtils.getYesterdayDate(), groupTitle(1));
		assertEquals(AppConstants.fullDateFormat.format(noonDaysAgo(10)), groupTitle(2));
		assertEquals(2, adapter.getChildrenCount(0));
		// Ann's call is a minute later than Bob's, so newest-first order puts her at child 0.
		assertEquals("Ann", childName(0, 0));
		assertEquals("Bob", childName(0, 1));
		View row = adapter.getChildView(0, 0, false, null, list);
		assertEquals("5550001", text(row, R.id.call_number_txt));
		// The time column shows call_time formatted with timeFormat, here noon plus one minute.
		assertEquals(AppConstants.timeFormat.format(noonDaysAgo(0) + 60_000), text(row, R.id.call_time_txt));
		assertEquals("00:00:42", text(row, R.id.call_length_txt));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.call_log_noitem_txt).getVisibility());

		// Inserted after the tab has loaded. The list picks it up without reopening, and as
		// today's newest call it moves to the top.
		addCall(CallLogProvider.contentUri, "Eve", "5550005", noonDaysAgo(0) + 120_000, "/e");
		idleUntil(() -> adapter.getChildrenCount(0) == 3);
		assertEquals("Eve", childName(0, 0));

		// A MenuBuilder passed to onCreatePanelMenu stands in for the action bar, so the search
		// view and the menu items can be reached.
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		EditText search = (EditText) menu.findItem(R.id.menu_search).getActionView();
		// Filtering by name leaves only Cid's day; clearing the text brings back all three groups.
		search.setText("Cid");
		idleUntil(() -> adapter.getGroupCount() == 1);
		assertEquals("Cid", childName(0, 0));
		search.setText("");
		idleUntil(() -> adapter.getGroupCount() == 3);

		// With the first group expanded, flat position 1 is its first child, Eve's call. The
		// details intent carries her call_time, and "Database" names the CallLog table.
		list.performItemClick(null, 1, 0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(CallLogDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(String.valueOf(noonDaysAgo(0) + 120_000), details.getStringExtra("call_time"));
		assertEquals("CallLog", details.getStringExtra("Database"));

		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_delete));
		Intent delete = shadowOf(activity).getNextStartedActivity();
		assertEquals(DeleteActivity.class.getName(), delete.getComponent().getClassName());
		// The Fragment extra 0 tells the delete screen which tab asked.
		assertEquals(0, delete.getIntExtra("Fragment", -1));
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_fb));
		// The fb item starts an intent whose data URI has the scheme "fb".
		assertEquals("fb", shadowOf(activity).getNextStartedActivity().getData().getScheme());

		// Destroying loader 0 resets it, and the adapter must then drop its rows.
		fragment(0).getLoaderManager().destroyLoader(0);
		assertEquals("a reset loader empties the list", 0, list.getCount());
	}

	@Test
	public void showsEmptyTextWithoutCalls() {
		openTab();
		View empty = activity.findViewById(R.id.call_log_noitem_txt);
		// With no rows, the finished load shows the empty-list text.
		idleUntil(() -> empty.getVisibility() == View.VISIBLE);
	}

	/**
	 * Reads through the current activity's pager, so it is called again after each recreation.
	 */
	private void showsListedContact() {
		ListAdapter contacts = ((ListView) page(1).findViewById(R.id.list_contact_layout_listview)).getAdapter();
		idleUntil(() -> contacts.getCount() == 1);
		assertEquals("Bob", ((TextView) contacts.getView(0, null, null)
				.findViewById(R.id.list_contact_layout_listview_row_contactname_txt)).getText().toString());
	}

	/** After a turn on the Call Log or the Contact tab, the rebuilt fragments reach their own activity and both lists stay filled. */
	@Test
	public void tabsStillWorkAfterRecreation() {
		addCall(CallLogProvider.contentUri, "Ann", "5550001", noonDaysAgo(0), "/a");
		// Record mode 1 shows the Record list, so Bob's "Record" entry appears on page 1.
		AppUtils.setRecMode(RuntimeEnvironment.getApplication(), 1);
		listContact("Bob", "222", "Record");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		showsListedContact();
		// recreate yields a new activity whose views are new too, so the activity and list fields
		// are read again from it.
		activity = controller.recreate().get();
		list = (ExpandableListView) page(0).findViewById(R.id.play_file_list);
		idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		list.performItemClick(null, 1, 0);
		assertEquals(CallLogDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		showsListedContact();

		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		activity = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		View contactTab = page(1);
		((Spinner) contactTab.findViewById(R.id.list_contact_recordlayout_blockmode_spinner)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, contactTab.findViewById(R.id.list_contact_layout_listview).getVisibility());
		assertEquals(activity.getString(R.string.list_contact_layout_add_contact_to_record),
				((TextView) contactTab.findViewById(R.id.list_contact_layout_addcontact_btn)).getText().toString());
		showsListedContact();
		// With no row checked, delete only shows the toast.
		contactTab.findViewById(R.id.list_contact_layout_delete_imgbtn).performClick();
		assertEquals("Select to delete", ShadowToast.getTextOfLatestToast());
		// The rebuilt Call Log page must still load Ann's call after all the Contact-tab actions.
		list = (ExpandableListView) page(0).findViewById(R.id.play_file_list);
		idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals("Ann", childName(0, 0));
	}
}
