/*
 * Deletes recordings in bulk from a date-grouped, checkable list. The "Fragment" extra picks the
 * table: 0 for the call log, 1 for saved calls. A row is marked by checking the box in its child
 * view, or all rows by the select-all box. The delete button then removes those rows and their
 * files. The list reloads in the background, so every count is awaited.
 */
package com.welneren.quickcallrecorder;

import static com.welneren.quickcallrecorder.TestHost.addCall;
import static com.welneren.quickcallrecorder.TestHost.idleUntil;
import static com.welneren.quickcallrecorder.fragment.CallLogFragmentTest.noonDaysAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.welneren.quickcallrecorder.provider.CallLogProvider;
import com.welneren.quickcallrecorder.provider.CallLogSavedProvider;
import com.welneren.quickcallrecorder.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/** Deleting recordings, from the call log or the saved calls. */
@RunWith(RobolectricTestRunner.class)
public class DeleteActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private DeleteActivity activity;
	private ExpandableListAdapter adapter;

	/**
	 * setup() shows the activity before the expandable adapter is read.
	 */
	private void open(int fragment) {
		activity = Robolectric.buildActivity(DeleteActivity.class,
				new Intent(app, DeleteActivity.class).putExtra("Fragment", fragment)).setup().get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.delete_layout_explistview);
		adapter = list.getExpandableListAdapter();
	}

	private View child(int group, int child) {
		// A fresh child view is built with no parent or reused view; checking its box is enough
		// for the delete to include that row.
		return adapter.getChildView(group, child, false, null, null);
	}

	private int rows(Uri table) {
		return app.getContentResolver().query(table, null, null, null, null).getCount();
	}

	@Test
	public void deletesCheckedCallsAndTheirFiles() throws IOException {
		File ann = File.createTempFile("ann", ".3gpp");
		File bob = File.createTempFile("bob", ".3gpp");
		File cid = File.createTempFile("cid", ".3gpp");
		// Ann and Bob fall on today, Ann one minute later, and Cid falls a day earlier, which
		// gives two groups.
		addCall(CallLogProvider.contentUri, "Ann", "5550001", noonDaysAgo(0) + 60_000, ann.getPath());
		addCall(CallLogProvider.contentUri, "Bob", "5550002", noonDaysAgo(0), bob.getPath());
		addCall(CallLogProvider.contentUri, "Cid", "5550003", noonDaysAgo(1), cid.getPath());
		open(0);
		idleUntil(() -> adapter.getGroupCount() == 2);
		// Group 0 is today, headed "Today" plus today's date.
		assertEquals("Today " + AppUtils.getTodayDate(),
				((TextView) adapter.getGroupView(0, true, null, null)).getText().toString());
		assertEquals(2, adapter.getChildrenCount(0));

		// With nothing checked, the button only shows a toast and no row is removed.
		activity.findViewById(R.id.delete_layout_deletebtn_img).performClick();
		assertEquals("Select to delete", ShadowToast.getTextOfLatestToast());
		assertEquals(3, rows(CallLogProvider.contentUri));

		((CheckBox) child(0, 1).findViewById(R.id.delele_layout_checbox)).setChecked(true);
		// Child 1 of today is Bob, as the later rows show: after the delete, child 0 is still Ann.
		activity.findViewById(R.id.delete_layout_deletebtn_img).performClick();
		assertEquals(2, rows(CallLogProvider.contentUri));
		assertFalse(bob.exists());
		idleUntil(() -> adapter.getChildrenCount(0) == 1);
		assertEquals("Ann", ((TextView) child(0, 0).findViewById(R.id.delele_layout_person_name_txt)).getText().toString());

		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		((EditText) menu.findItem(R.id.delete_menu_search).getActionView()).setText("Cid");
		idleUntil(() -> adapter.getGroupCount() == 1);
		((CheckBox) activity.findViewById(R.id.delete_layout_selectall_checkbox)).setChecked(true);
		activity.findViewById(R.id.delete_layout_deletebtn_img).performClick();
		assertEquals(1, rows(CallLogProvider.contentUri));
		assertFalse(cid.exists());
		assertTrue(ann.exists());
	}

	@Test
	public void savedCallsAreDeletedFromTheirOwnTable() throws IOException {
		File saved = File.createTempFile("saved", ".3gpp");
		// Dee is in the saved table and Eve in the call log. Extra 1 must show and delete only
		// Dee.
		addCall(CallLogSavedProvider.contentUri, "Dee", "5550004", noonDaysAgo(3), saved.getPath());
		addCall(CallLogProvider.contentUri, "Eve", "5550005", noonDaysAgo(3), "/none");
		open(1);
		idleUntil(() -> adapter.getGroupCount() == 1);
		((CheckBox) activity.findViewById(R.id.delete_layout_selectall_checkbox)).setChecked(true);
		activity.findViewById(R.id.delete_layout_deletebtn_img).performClick();
		assertEquals(0, rows(CallLogSavedProvider.contentUri));
		assertEquals(1, rows(CallLogProvider.contentUri));
		assertFalse(saved.exists());
	}
}
