/*
 * Drives the add-contact screen through typed input and both pickers. The record mode is stored
 * first, then the activity is created, and the OK, pick and cancel buttons are clicked. Each
 * outcome is checked through the toast shown, whether the activity finishes, and the rows found
 * through RecordContactProvider.
 */
package com.welneren.quickcallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.welneren.quickcallrecorder.provider.RecordContactProvider;
import com.welneren.quickcallrecorder.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Adding a contact to the current mode's list. */
@RunWith(RobolectricTestRunner.class)
public class AddingContactActivityTest {
	/**
	 * The application context is used for the mode setting and for provider queries, so both
	 * outlive each activity instance.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private AddingContactActivity activity;

	private String field(int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	/** Opens the screen in that mode, types the name and number and presses OK. */
	private void add(int mode, String name, String number) {
		// The mode is stored before the activity is created, so the new screen starts in that
		// mode.
		AppUtils.setRecMode(app, mode);
		activity = Robolectric.setupActivity(AddingContactActivity.class);
		((EditText) activity.findViewById(R.id.addingcontact_layout_contactname_edt)).setText(name);
		((EditText) activity.findViewById(R.id.addingcontact_layout_phonenumber_edt)).setText(number);
		activity.findViewById(R.id.addingcontact_layout_ok_btn_txt).performClick();
	}

	@Test
	public void storesTypedContactWithTheModesSetting() {
		// Expected in mode 1: a save toast, a finished screen, and one row with the dashes
		// removed, "555-12-34" becoming "5551234", stored under setting "Record".
		add(1, "Ann", "555-12-34");
		assertEquals(activity.getString(R.string.contact_save), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		Cursor row = app.getContentResolver().query(RecordContactProvider.CONTENT_URI, null, null, null, null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals("Ann", row.getString(row.getColumnIndex("contactname")));
		assertEquals("5551234", row.getString(row.getColumnIndex("number")));
		assertEquals("Record", row.getString(row.getColumnIndex("contactsetting")));

		// The same number under another name is refused with contact_exist, and the screen stays
		// open.
		add(1, "Other", "5551234");
		assertEquals(activity.getString(R.string.contact_exist), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// The same name with another number is refused as well, so a match on either field blocks
		// the save.
		add(1, "Ann", "999");
		assertEquals(activity.getString(R.string.contact_exist), ShadowToast.getTextOfLatestToast());
		// An empty number gives contact_fault instead of a save.
		add(1, "Ann", "");
		assertEquals(activity.getString(R.string.contact_fault), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// In mode 3 the same name and number are accepted, because the existing "Record" row does
		// not block a "NoRecord" row.
		add(3, "Ann", "5551234");
		assertTrue(activity.isFinishing());
		assertEquals(1, app.getContentResolver().query(RecordContactProvider.CONTENT_URI, null,
				"contactsetting='NoRecord'", null, null).getCount());
	}

	@Test
	public void fillsFieldsFromThePickers() {
		// The contact's row id is used below to build the URI that the contact picker returns.
		long id = HostProviders.Contacts.register().add("Bob", "5550002");
		activity = Robolectric.setupActivity(AddingContactActivity.class);
		ShadowActivity shadow = shadowOf(activity);

		activity.findViewById(R.id.addingcontact_layout_pickfromcontact_btn).performClick();
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Request code 100 belongs to the contact picker and 101 to the call-log picker, and each
		// result is told apart by its code.
		assertEquals(100, pick.requestCode);
		Uri picked = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id));
		// Only a contact URI comes back. The name and phone number must be read from the contacts
		// provider.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals("Bob", field(R.id.addingcontact_layout_contactname_edt));
		assertEquals("5550002", field(R.id.addingcontact_layout_phonenumber_edt));

		activity.findViewById(R.id.addingcontact_layout_pickfromcalllog_btn).performClick();
		ShadowActivity.IntentForResult fromLog = shadow.getNextStartedActivityForResult();
		assertEquals(CallLogActivity.class.getName(), fromLog.intent.getComponent().getClassName());
		assertEquals(101, fromLog.requestCode);
		// The call-log picker returns the name and number directly as extras.
		shadow.receiveResult(fromLog.intent, Activity.RESULT_OK,
				new Intent().putExtra("name", "Cid").putExtra("number", "5550003"));
		assertEquals("Cid", field(R.id.addingcontact_layout_contactname_edt));
		assertEquals("5550003", field(R.id.addingcontact_layout_phonenumber_edt));

		activity.findViewById(R.id.addingcontact_layout_cancel_btn_txt).performClick();
		assertTrue(activity.isFinishing());
	}
}
