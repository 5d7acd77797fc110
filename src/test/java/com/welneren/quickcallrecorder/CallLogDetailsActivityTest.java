/*
 * Opens the details screen for one recorded call and checks each action on it. The call row is
 * found by its call_time, passed as a string extra, in the table named by the "Database" extra.
 * The play, share, note, dial and contact actions are checked through the intents they start.
 * Delete is checked through the provider and the file system. The record-setting row is checked
 * against the RecordContact rows in both record modes.
 */
package com.welneren.quickcallrecorder;

import static com.welneren.quickcallrecorder.TestHost.addCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.welneren.quickcallrecorder.provider.CallLogProvider;
import com.welneren.quickcallrecorder.provider.CallLogSavedProvider;
import com.welneren.quickcallrecorder.provider.RecordContactProvider;
import com.welneren.quickcallrecorder.util.AppConstants;
import com.welneren.quickcallrecorder.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/** A recorded call's details and what can be done from there. */
@RunWith(RobolectricTestRunner.class)
public class CallLogDetailsActivityTest {
	/**
	 * Sent as the call_time extra, which identifies the row to show.
	 */
	private static final long TIME = 1_400_000_000_000L;
	private final Context app = RuntimeEnvironment.getApplication();
	private CallLogDetailsActivity activity;

	private void open(String table) {
		Intent intent = new Intent(app, CallLogDetailsActivity.class).putExtra("call_time", String.valueOf(TIME))
				.putExtra("Database", table);
		// setup() runs the activity up to resume, so views are filled from the provider before any
		// assertion.
		activity = Robolectric.buildActivity(CallLogDetailsActivity.class, intent).setup().get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int image(int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private Intent click(int id) {
		activity.findViewById(id).performClick();
		// Returns the intent started by the click, or null when the click starts nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	private int listed(String setting) {
		// Counts rows for the test number under one setting, such as "Record" or "NoRecord".
		return app.getContentResolver().query(RecordContactProvider.CONTENT_URI, null,
				"contactsetting=? AND number=?", new String[] { setting, "5550001" }, null).getCount();
	}

	@Test
	public void showsTheCallAndActsOnIt() throws IOException {
		// A real file, so the share URI can be compared and its deletion observed.
		File file = File.createTempFile("call", ".3gpp");
		addCall(CallLogProvider.contentUri, "Ann", "5550001", TIME, file.getPath());
		ContentValues note = new ContentValues();
		note.put("call_note", "hello");
		// No selection is given, so every row is updated; here there is only the one just added.
		app.getContentResolver().update(CallLogProvider.contentUri, note, null, null);
		// A contact with the call's number lets the contact action resolve to this id.
		long contactId = HostProviders.Contacts.register().add("Ann", "5550001");
		open("CallLog");

		assertEquals("5550001", text(R.id.calldetail_layout_callnumber_txt));
		assertEquals("Ann", text(R.id.calldetail_layout_callname_txt));
		assertEquals(AppConstants.dateTimeFormat.format(TIME), text(R.id.calldetail_layout_calldate_txt));
		assertEquals("00:00:42", text(R.id.calldetail_layout_callduration_txt));
		assertEquals("Note: hello", text(R.id.calldetail_layout_callnote_txt));
		assertEquals(R.drawable.in_call_small, image(R.id.calldetail_layout_calltype_icon_img));
		assertEquals(R.drawable.contact, image(R.id.calldetail_layout_callname_image_img));

		Intent play = click(R.id.call_detail_play_linearlayout);
		assertEquals(PlayRecorFileActivity.class.getName(), play.getComponent().getClassName());
		// The recording's path goes to the player unchanged.
		assertEquals(file.getPath(), play.getStringExtra("call_filePath"));

		Intent share = click(R.id.call_detail_share_linearlayout);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		// The share is a chooser wrapping a send intent whose stream is the file's URI.
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

		Intent edit = click(R.id.call_detail_editnote_linearlayout);
		assertEquals(CallNoteActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("hello", edit.getStringExtra("CurrentCallNote"));
		// The note result is applied to the open screen without reloading it.
		shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("CallNote", "bye"));
		assertEquals("Note: bye", text(R.id.calldetail_layout_callnote_txt));

		Intent dial = click(R.id.call_detail_call_linearlayout);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550001", dial.getDataString());
		Intent card = click(R.id.call_detail_contactdetail_linearlayout);
		// The contact page is opened by the id found for the call's number.
		assertEquals("content://com.android.contacts/contacts/" + contactId, card.getDataString());

		// Deleting removes the row and the file, and finishes with ActionKey "Delete" in the
		// result.
		click(R.id.call_detail_delete_linearlayout);
		assertEquals(0, app.getContentResolver().query(CallLogProvider.contentUri, null, null, null, null).getCount());
		assertFalse(file.exists());
		assertTrue(activity.isFinishing());
		ShadowActivity shadow = shadowOf(activity);
		assertEquals("Delete", shadow.getResultIntent().getStringExtra("ActionKey"));
	}

	@Test
	public void savedCallIsReadAndDeletedInItsOwnTable() {
		addCall(CallLogSavedProvider.contentUri, "Bob", "5550002", TIME, "/none");
		// "CallLogSaved" sends both the read and the delete to the saved table.
		open("CallLogSaved");
		assertEquals("Bob", text(R.id.calldetail_layout_callname_txt));
		click(R.id.call_detail_delete_linearlayout);
		assertEquals(0, app.getContentResolver().query(CallLogSavedProvider.contentUri, null, null, null, null).getCount());
	}

	@Test
	public void recordSettingRowTogglesTheCallerInTheModesList() {
		addCall(CallLogProvider.contentUri, "Ann", "5550001", TIME, "/none");
		AppUtils.setRecMode(app, 1);
		open("CallLog");
		// The label names what a click will do: in mode 1 the caller is not listed yet, so it
		// offers record.
		assertEquals(activity.getString(R.string.calllog_detail_contact_record), text(R.id.call_detail_record_setting_txt));
		assertEquals(R.drawable.record_contact, image(R.id.call_detail_record_setting_icon_img));
		click(R.id.call_record_setting_contactdetail_linearlayout);
		assertEquals(1, listed("Record"));
		assertEquals(activity.getString(R.string.added_contact_from_record_list), ShadowToast.getTextOfLatestToast());
		assertEquals(activity.getString(R.string.calllog_detail_contact_do_not_record), text(R.id.call_detail_record_setting_txt));
		assertEquals(R.drawable.ignore_contact, image(R.id.call_detail_record_setting_icon_img));
		// Reopening shows that the label comes from the stored row, not only from the click.
		open("CallLog");
		assertEquals(activity.getString(R.string.calllog_detail_contact_do_not_record), text(R.id.call_detail_record_setting_txt));
		click(R.id.call_record_setting_contactdetail_linearlayout);
		assertEquals(0, listed("Record"));
		assertEquals(activity.getString(R.string.removed_contact_from_record_list), ShadowToast.getTextOfLatestToast());

		// Mode 3 works in reverse: an unlisted caller is offered do-not-record, and a click adds a
		// "NoRecord" row.
		AppUtils.setRecMode(app, 3);
		open("CallLog");
		assertEquals(activity.getString(R.string.calllog_detail_contact_do_not_record), text(R.id.call_detail_record_setting_txt));
		click(R.id.call_record_setting_contactdetail_linearlayout);
		assertEquals(1, listed("NoRecord"));
		assertEquals(activity.getString(R.string.added_contact_to_ignore_list), ShadowToast.getTextOfLatestToast());
		open("CallLog");
		assertEquals(activity.getString(R.string.calllog_detail_contact_record), text(R.id.call_detail_record_setting_txt));
		click(R.id.call_record_setting_contactdetail_linearlayout);
		assertEquals(0, listed("NoRecord"));
		assertEquals(activity.getString(R.string.removed_contact_from_ignore_list), ShadowToast.getTextOfLatestToast());
	}
}
