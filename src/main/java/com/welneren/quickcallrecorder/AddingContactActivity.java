/*
 * Lets the user type or pick a contact name and phone number, then stores them in the
 * record-contact provider under the setting string derived from the current recording mode. Each
 * picker button starts another activity for a result. Request 100 opens the contact picker and
 * request 101 opens CallLogActivity, and onActivityResult copies the returned name and number into
 * the two text fields. The OK button checks those fields, refuses a name or number already stored
 * for the same setting, inserts the row and closes the screen.
 */
package com.welneren.quickcallrecorder;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.welneren.quickcallrecorder.fragment.ListContactRecordFragment;
import com.welneren.quickcallrecorder.provider.RecordContactProvider;
import com.welneren.quickcallrecorder.util.AppUtils;
import com.welneren.quickcallrecorder.util.ContactHelper;

import java.util.ArrayList;
import java.util.List;

public class AddingContactActivity extends SherlockActivity {

	private TextView pickFromContactButton;
	private TextView pickFromCallLogButton;
	private TextView okButton;
	private TextView cancelButton;

	private EditText contactNameField;
	private EditText phoneNumberField;

	/**
	 * Setting string that every row saved here is tagged with and that the duplicate check filters
	 * on; onCreate sets it once from recordMode.
	 */
	String contactSetting;
	int recordMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addingcontact_layout);

		/* Determine the recording mode */
		recordMode = AppUtils.getRecMode(this);
		contactSetting = ListContactRecordFragment.modeToSetting(recordMode);

		pickFromContactButton = (TextView)
				findViewById(R.id.addingcontact_layout_pickfromcontact_btn);
		/* Pick contact when click */
		pickFromContactButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 100 sends the picked contact to the first case of onActivityResult.
				ContactHelper.startContactPicker(AddingContactActivity.this, 100);
			}
		});

		pickFromCallLogButton = (TextView)
				findViewById(R.id.addingcontact_layout_pickfromcalllog_btn);
		pickFromCallLogButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddingContactActivity.this, CallLogActivity.class);
				// Request code 101 is matched in onActivityResult, which reads the "name" and
				// "number" extras that CallLogFragment puts on its result.
				startActivityForResult(intent, 101);
			}
		});

		okButton = (TextView) findViewById(R.id.addingcontact_layout_ok_btn_txt);
		/* add contact to database when click */
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ContentValues values = new ContentValues();

				String contactNameString = contactNameField.getText().toString();
				String phoneNumberString = phoneNumberField.getText().toString();

				// Both fields must be non-empty; otherwise nothing is queried and the fault
				// message is shown.
				if (!TextUtils.isEmpty(contactNameString) && !TextUtils.isEmpty(phoneNumberString)) {
					values.put("contactname", contactNameString);

					// Remove '-' from phone number
					values.put("number", phoneNumberString.replaceAll("-", ""));
					values.put("contactsetting", contactSetting);

					/* Check if exist or not */
					String selection = "contactsetting='" + contactSetting + "' " +
							"AND (number=" + DatabaseUtils.sqlEscapeString(values.getAsString("number")) + 
							" OR contactname = " + DatabaseUtils.sqlEscapeString(values.getAsString("contactname")) + ")";
					// A stored row counts as a duplicate when it has the same setting and matches
					// either the stripped number or the name, so entering "John" with "555-1234"
					// is refused if "John" is already stored under another number; both values
					// pass through sqlEscapeString.
					Cursor cursor = getContentResolver().query(RecordContactProvider.CONTENT_URI,
							null, selection, null, null);
					// When the query returns no cursor, no message is shown and the screen stays
					// open.
					if (cursor != null) {
						if (cursor.getCount() == 0) {
							Uri result = getContentResolver().insert(RecordContactProvider.CONTENT_URI, values);

							// The URI returned by the insert ends in the new row's id, and the
							// screen closes only when that segment exists.
							if (result.getLastPathSegment() != null) {
								Toast.makeText(AddingContactActivity.this, 
										getResources().getString(R.string.contact_save), Toast.LENGTH_LONG).show();
								finish();
							}
						} else {
							Toast.makeText(AddingContactActivity.this, 
									getResources().getString(R.string.contact_exist), Toast.LENGTH_LONG).show();
						}

						cursor.close();
					}
				} else {
					Toast.makeText(AddingContactActivity.this, 
							getResources().getString(R.string.contact_fault), Toast.LENGTH_LONG).show();
				}
			}
		});

		cancelButton = (TextView) findViewById(R.id.addingcontact_layout_cancel_btn_txt);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The click listeners above read these fields only when clicked, which happens after
		// onCreate has assigned them; onActivityResult still checks them for null.
		contactNameField = (EditText) findViewById(R.id.addingcontact_layout_contactname_edt);
		phoneNumberField = (EditText) findViewById(R.id.addingcontact_layout_phonenumber_edt);
	}

	/**
	 * Fills the fields with the contact or call log entry the user picked
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String contactNameString = "";
		String phoneNumberString = "";

		// Only the two request codes started in onCreate are handled, and any other code leaves
		// the fields unchanged.
		switch (requestCode) {
		case 100: // contact picker
			// A cancelled pick leaves both fields as they were.
			if (resultCode == RESULT_OK) {
				Cursor cursor = null;

				List<String> contactPhoneList = new ArrayList<String>();

				try {
					/* Get the contact Uri */
					Uri lookupUri = data.getData();

					cursor = getContentResolver().query(lookupUri, null, null, null, null);
					if (cursor.moveToFirst()) {
						contactNameString = cursor.getString(
								cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					}
					cursor.close();

					// The last segment of the picked contact URI serves as the contact id for the
					// phone lookup.
					String contactId = lookupUri.getLastPathSegment();
					cursor = getContentResolver().query(Phone.CONTENT_URI, null, 
							Phone.CONTACT_ID + "=?", new String[] { contactId }, null);

					int indexPhoneNumber = cursor.getColumnIndex(Phone.NUMBER);

					// Each phone row of the contact overwrites phoneNumberString, so a contact
					// with several numbers puts the last row returned into the field.
					if (cursor.moveToFirst()) {
						while (cursor.isAfterLast() == false) {
							String currentPhoneNumber = cursor.getString(indexPhoneNumber);

							phoneNumberString = currentPhoneNumber;

							contactPhoneList.add(phoneNumberString);

							cursor.moveToNext();
						}
					}
				} catch (Exception e) {
					// Keep whatever was read before the failure
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

				// These lines run even after a failure, so a failed lookup can set the fields to
				// the empty defaults, or fill in only the name.
				if (contactNameField != null) {
					contactNameField.setText(contactNameString);
				}
				if (phoneNumberField != null) {
					phoneNumberField.setText(phoneNumberString);
				}
			}
			break;
		case 101: // call log picker
			if (data != null) {
				String number = data.getStringExtra("number");
				String name = data.getStringExtra("name");

				// Both extras must be non-empty. CallLogFragment replaces a missing name with "No
				// name", so for its results only an empty number leads to rejection.
				if (!(TextUtils.isEmpty(name) || TextUtils.isEmpty(number))) {
					if (contactNameField != null) {
						contactNameField.setText(name);
					}
					if (phoneNumberField != null) {
						phoneNumberField.setText(number);
					}
				}
			}
			break;
		}
	}

}
