/*
 * Covers the Contact tab, page 1 of MainActivity's pager, whose spinner chooses one of five record
 * modes read back through AppUtils.getRecMode. Modes 0, 2 and 4 show only a summary and hide the
 * list. Mode 1 lists "Record" contacts and mode 3 lists "NoRecord" contacts, each with its own
 * add-button text. The helpers read the tab and adapter fields, which the test sets once, and
 * assertNames waits for the loader before comparing rows in order. Searching, loader reset,
 * deleting checked rows, select-all and the add button are checked along the way.
 */
package com.welneren.quickcallrecorder.fragment;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.welneren.quickcallrecorder.AddingContactActivity;
import com.welneren.quickcallrecorder.MainActivity;
import com.welneren.quickcallrecorder.R;
import com.welneren.quickcallrecorder.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Contact tab, its record modes and their lists. */
@RunWith(RobolectricTestRunner.class)
public class ListContactRecordFragmentTest {
	private MainActivity activity;
	private View tab;
	private ListAdapter adapter;

	/**
	 * The spinner's selection is handled on the main looper, so the test idles before reading the
	 * saved mode.
	 */
	private void chooseMode(int mode) {
		((Spinner) tab.findViewById(R.id.list_contact_recordlayout_blockmode_spinner)).setSelection(mode);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(mode, AppUtils.getRecMode(activity));
	}

	private String name(int position) {
		View row = adapter.getView(position, null, null);
		return ((TextView) row.findViewById(R.id.list_contact_layout_listview_row_contactname_txt)).getText().toString();
	}

	private void assertNames(String... names) {
		// Waits on the count alone. With no names it waits for an empty list, which is how deletes
		// are confirmed.
		idleUntil(() -> adapter.getCount() == names.length);
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], name(i));
		}
	}

	private String shown(int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	@Test
	public void modesShowTheirSummaryOrTheirList() {
		activity = Robolectric.setupActivity(MainActivity.class);
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		tab = fragment.getView();
		adapter = ((ListView) tab.findViewById(R.id.list_contact_layout_listview)).getAdapter();
		listContact("Bob", "222", "Record");
		listContact("Ann", "111", "Record");
		// Cid is on the NoRecord list, so he shows only in mode 3.
		listContact("Cid", "333", "NoRecord");
		Spinner spinner = (Spinner) tab.findViewById(R.id.list_contact_recordlayout_blockmode_spinner);
		assertEquals(5, spinner.getAdapter().getCount());

		// Indexed by mode. The zeros stand at modes 1 and 3, which show a list instead of a
		// summary and are never read here.
		int[] summaries = { R.string.record_all_summary, 0, R.string.record_non_contact, 0, R.string.ignore_all_summary };
		for (int mode : new int[] { 0, 2, 4 }) {
			chooseMode(mode);
			assertEquals(activity.getString(summaries[mode]), shown(R.id.list_contact_recordlayout_blockmode_summarytext_txt));
			assertEquals(View.INVISIBLE, tab.findViewById(R.id.list_contact_layout_listview).getVisibility());
		}

		chooseMode(1);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.list_contact_layout_listview).getVisibility());
		assertEquals(activity.getString(R.string.list_contact_layout_add_contact_to_record),
				shown(R.id.list_contact_layout_addcontact_btn));
		// Ann comes before Bob although Bob was added first, so the list is ordered by name.
		assertNames("Ann", "Bob");
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		EditText search = (EditText) menu.findItem(R.id.list_contact_menu_search).getActionView();
		// "Bo" is only part of a name and still matches Bob.
		search.setText("Bo");
		assertNames("Bob");
		search.setText("");
		assertNames("Ann", "Bob");
		// Resetting loader 0 must empty the list view without touching the stored contacts.
		fragment.getLoaderManager().destroyLoader(0);
		assertEquals("a reset loader empties the list", 0, ((ListView) tab.findViewById(R.id.list_contact_layout_listview)).getCount());

		chooseMode(3);
		assertEquals(activity.getString(R.string.list_contact_layout_add_contact_to_ignore),
				shown(R.id.list_contact_layout_addcontact_btn));
		assertNames("Cid");
		// With nothing checked, delete only shows a toast and removes nothing.
		tab.findViewById(R.id.list_contact_layout_delete_imgbtn).performClick();
		assertEquals("Select to delete", ShadowToast.getTextOfLatestToast());
		((CheckBox) adapter.getView(0, null, null).findViewById(R.id.list_contact_layout_listview_row_checkbox_img)).setChecked(true);
		tab.findViewById(R.id.list_contact_layout_delete_imgbtn).performClick();
		assertNames();

		chooseMode(1);
		// Back in mode 1, the list loads again from the provider and both Record contacts are
		// still there, since the earlier loader reset deleted no rows.
		assertNames("Ann", "Bob");
		// Select-all checks both rows, so one delete removes them both.
		tab.findViewById(R.id.list_contact_layout_selectall_imgbtn).performClick();
		tab.findViewById(R.id.list_contact_layout_delete_imgbtn).performClick();
		assertNames();

		((Button) tab.findViewById(R.id.list_contact_layout_addcontact_btn)).performClick();
		Intent add = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddingContactActivity.class.getName(), add.getComponent().getClassName());
	}
}
