/*
 * Shows one recorded call, loaded by its call_time from one of two content providers chosen by the
 * "Database" extra, and offers actions on it: play, delete, share, edit the note, dial, open the
 * contact, and toggle the contact on a record or ignore list. onCreate reads the extras and the
 * record mode, then loadDetails fills callInfo, binds the views and wires the click listeners. The
 * note editor is started for a result, and its reply refreshes the note label. The list toggles go
 * through isInList, removeFromList and addToList on the contact-settings provider. finish always
 * returns RESULT_OK with the action taken, the call time and whether a list changed.
 */
package com.welneren.quickcallrecorder;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.welneren.quickcallrecorder.model.CallInfo;
import com.welneren.quickcallrecorder.util.AppConstants;
import com.welneren.quickcallrecorder.util.AppUtils;
import com.welneren.quickcallrecorder.util.ContactHelper;
import com.welneren.quickcallrecorder.util.ShareHelper;
import com.welneren.quickcallrecorder.provider.CallLogProvider;
import com.welneren.quickcallrecorder.provider.CallLogSavedProvider;
import com.welneren.quickcallrecorder.provider.RecordContactProvider;

import java.io.File;
import java.util.Date;

public class CallLogDetailsActivity extends SherlockActivity {

	/**
	 * Key of the call row, taken from the "call_time" extra and used as the selection argument of
	 * the provider query.
	 */
	private String callTime;
	/**
	 * Either "CallLog" or "CallLogSaved"; picks the provider for the query, the delete and the
	 * note editor. Any other value leaves callInfo as a fresh, unfilled CallInfo.
	 */
	private String source;
	/**
	 * Set to "Delete" only by the delete handler. finish returns it under "ActionKey", so the
	 * caller can tell a deletion from a plain close.
	 */
	private String action = "";
	/**
	 * Current note text, kept non-null so it can be appended to the label and handed to the note
	 * editor.
	 */
	private String callNote = "";

	private TextView callNumberText;
	private TextView callNameText;
	private TextView callDateText;
	private TextView durationText;
	private TextView noteText;
	private TextView recordSettingText;
	private ImageView callTypeIcon;
	private ImageView callNameImage;
	private ImageView recordSettingIcon;

	private CallInfo callInfo;

	private LinearLayout playLayout;
	private LinearLayout deleteLayout;
	private LinearLayout shareLayout;
	private LinearLayout editNoteLayout;
	private LinearLayout callLayout;
	private LinearLayout contactDetailLayout;
	private LinearLayout recordSettingLayout;

	/**
	 * Contact id looked up from the call number and appended to the contacts URI when the contact
	 * is opened.
	 */
	private String contactId;

	private boolean recorded = false;
	private boolean ignored = false;
	/**
	 * Record mode from AppUtils.getRecMode, read once in onCreate. Modes 1 and 3 show the list
	 * toggle; modes 0, 2 and 4 hide it.
	 */
	private int recordSetting;
	/**
	 * Becomes true after any list toggle and is returned under "SettingContactRecord". It is never
	 * reset, so toggling twice still reports a change.
	 */
	private boolean settingChanged;
	/**
	 * Counts consumed back presses. It is never reset, so only the first press in this instance is
	 * swallowed.
	 */
	private int keyPressCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_log_detail_layout);

		Intent sIntent = getIntent();
		if (sIntent != null) {
			Bundle bundle = sIntent.getExtras();
			if (bundle != null) {
				callTime = bundle.getString("call_time");
				source = bundle.getString("Database");
			}
		}

		action = "";
		recordSetting = AppUtils.getRecMode(this);
		settingChanged = false;

		// Must run before any finish call, since finish reads callInfo, which loadDetails creates.
		loadDetails();

	}

	@Override
	public void finish() {
		// Reuses the launching intent as the result, so the caller gets its own extras back plus
		// the three added below.
		Intent returnIntent = getIntent();
		returnIntent.putExtra("ActionKey", action);
		returnIntent.putExtra("CallTime", callInfo.getTime());
		returnIntent.putExtra("SettingContactRecord", settingChanged);
		setResult(RESULT_OK, returnIntent);
		super.finish();
	}

	private void loadDetails() {
		callNumberText = (TextView) findViewById(R.id.calldetail_layout_callnumber_txt);
		callNameText = (TextView) findViewById(R.id.calldetail_layout_callname_txt);
		callDateText = (TextView) findViewById(R.id.calldetail_layout_calldate_txt);
		durationText = (TextView) findViewById(R.id.calldetail_layout_callduration_txt);
		noteText = (TextView) findViewById(R.id.calldetail_layout_callnote_txt);
		callTypeIcon = (ImageView) findViewById(R.id.calldetail_layout_calltype_icon_img);
		callNameImage = (ImageView) findViewById(R.id.calldetail_layout_callname_image_img);
		recordSettingText = (TextView) findViewById(R.id.call_detail_record_setting_txt);
		recordSettingIcon = (ImageView) findViewById(R.id.call_detail_record_setting_icon_img);
		callInfo = new CallInfo();
		// Only the first row matching call_time is read. If none matches, callInfo keeps the
		// values of a new CallInfo.
		if (source.compareTo("CallLog") == 0) {
			String selectionClause = "call_time=?";
			Cursor cursor = getContentResolver().query(CallLogProvider.contentUri, null,
					selectionClause, new String[] { String.valueOf(callTime) }, null);
			if (cursor != null) {
				if (cursor.getCount() != 0) {
					cursor.moveToFirst();

					callInfo.setNumber(cursor.getString(cursor.getColumnIndex("call_number")));
					callInfo.setName(cursor.getString(cursor.getColumnIndex("call_name")));
					callInfo.setType(cursor.getString(cursor.getColumnIndex("call_type")));
					callInfo.setDate(cursor.getString(cursor.getColumnIndex("call_date")));
					callInfo.setTime(cursor.getString(cursor.getColumnIndex("call_time")));
					callInfo.setDuration(cursor.getString(cursor.getColumnIndex("call_duration")));
					callInfo.setFilePath(cursor.getString(cursor.getColumnIndex("call_filePath")));
					callInfo.setNote(cursor.getString(cursor.getColumnIndex("call_note")));
					callInfo.setPhotoUri(cursor.getString(cursor.getColumnIndex("photouri")));
					// Only this branch copies the row id; the saved-log branch leaves it unset.
					callInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				}
				cursor.close();
			}
		}
		else if (source.compareTo("CallLogSaved") == 0) {
			String selectionClause = "call_time=?";
			Cursor cursor = getContentResolver().query(CallLogSavedProvider.contentUri, null,
					selectionClause, new String[] { String.valueOf(callTime) }, null);
			if (cursor != null) {
				if (cursor.getCount() != 0) {
					cursor.moveToFirst();

					callInfo.setNumber(cursor.getString(cursor.getColumnIndex("call_number")));
					callInfo.setName(cursor.getString(cursor.getColumnIndex("call_name")));
					callInfo.setType(cursor.getString(cursor.getColumnIndex("call_type")));
					callInfo.setDate(cursor.getString(cursor.getColumnIndex("call_date")));
					callInfo.setTime(cursor.getString(cursor.getColumnIndex("call_time")));
					callInfo.setDuration(cursor.getString(cursor.getColumnIndex("call_duration")));
					callInfo.setFilePath(cursor.getString(cursor.getColumnIndex("call_filePath")));
					callInfo.setNote(cursor.getString(cursor.getColumnIndex("call_note")));
					callInfo.setPhotoUri(cursor.getString(cursor.getColumnIndex("photouri")));
				}
				cursor.close();
			}
		}

		// Looked up from the number so the contact button can open this caller's entry.
		contactId = ContactHelper.getContactId(this, callInfo.getNumber());

		// An empty photo URI string falls back to the bundled contact drawable.
		if (callInfo.getPhotoUri().compareTo("") != 0) {
			callNameImage.setImageURI(Uri.parse(callInfo.getPhotoUri()));
		}
		else {
			callNameImage.setImageResource(R.drawable.contact);
		}

		callNumberText.setText(callInfo.getNumber());
		callNameText.setText(callInfo.getName());
		// call_time holds epoch milliseconds as a decimal string. Long.parseLong turns it into a
		// Date for formatting, and a non-numeric string makes it throw NumberFormatException.
		callDateText.setText(AppConstants.dateTimeFormat.format(new Date(Long.parseLong(callInfo.getTime()))));
		durationText.setText(callInfo.getDuration());
		String type = callInfo.getType();
		// Types other than OUTGOING and INCOMING leave the icon as the layout sets it.
		if (type.compareTo("OUTGOING") == 0) {
			callTypeIcon.setImageResource(R.drawable.out_call_small);
		}
		else if (type.compareTo("INCOMING") == 0) {
			callTypeIcon.setImageResource(R.drawable.in_call_small);
		}

		// A null stored note becomes empty text, so the label shows only its prefix.
		callNote = callInfo.getNote();
		if (callNote == null) callNote = "";

		noteText.setText(getResources().getString(R.string.call_note) + callNote);

		playLayout = (LinearLayout) findViewById(R.id.call_detail_play_linearlayout);
		playLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(CallLogDetailsActivity.this,
						PlayRecorFileActivity.class);
				// The player gets the recording path and the photo URI to show beside it.
				intent.putExtra("call_filePath", callInfo.getFilePath());
				intent.putExtra("URI", callInfo.getPhotoUri());
				startActivity(intent);
			}

		});

		deleteLayout = (LinearLayout) findViewById(R.id.call_detail_delete_linearlayout);
		deleteLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Deletes every row with this call time from the source provider, then the
				// recording file. Setting action before finish tells the caller the entry is gone.
				// Any other source does nothing.
				if (source.compareTo("CallLog") == 0) {
					String selectionClause = "call_time=?";

					getContentResolver().delete(CallLogProvider.contentUri,
							selectionClause, new String[] { String.valueOf(callInfo.getTime()) });
					AppUtils.deleteFile(callInfo.getFilePath());
					action = "Delete";
					finish();
				}
				else if (source.compareTo("CallLogSaved") == 0) {
					String selectionClause = "call_time=?";

					getContentResolver().delete(CallLogSavedProvider.contentUri,
							selectionClause, new String[] { String.valueOf(callInfo.getTime()) });
					AppUtils.deleteFile(callInfo.getFilePath());
					action = "Delete";
					finish();
				}
			}

		});

		shareLayout = (LinearLayout) findViewById(R.id.call_detail_share_linearlayout);
		shareLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					// Sharing errors are caught and only printed, so the screen stays open.
					ShareHelper.shareFile(new File(callInfo.getFilePath()), CallLogDetailsActivity.this);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		editNoteLayout = (LinearLayout) findViewById(R.id.call_detail_editnote_linearlayout);
		editNoteLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(CallLogDetailsActivity.this, CallNoteActivity.class);
				intent.putExtra("call_time", callInfo.getTime());
				intent.putExtra("Database", source);
				intent.putExtra("CurrentCallNote", callNote);
				// Request code 110 is the one onActivityResult checks for the edited note.
				startActivityForResult(intent, 110);
			}
		});

		callLayout = (LinearLayout) findViewById(R.id.call_detail_call_linearlayout);
		callLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ContactHelper.dialNumber(CallLogDetailsActivity.this, callInfo.getNumber());
			}
		});

		contactDetailLayout = (LinearLayout) findViewById(R.id.call_detail_contactdetail_linearlayout);
		contactDetailLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// contactId is appended as a path segment to the contacts URI and opened with
				// ACTION_VIEW.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(
						ContactsContract.Contacts.CONTENT_URI, contactId));
				startActivity(intent);
			}
		});

		recordSettingLayout = (LinearLayout) findViewById(R.id.call_record_setting_contactdetail_linearlayout);
		recordSettingLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Mode 1 toggles the contact on the "Record" list and mode 3 on the "NoRecord"
				// list. A listed contact is removed and an unlisted one is added. Example: in mode
				// 3 with the number already ignored, removeFromList deletes the row, the toast
				// shows only if at least one row went, and the label then offers "do not record"
				// again. Other modes change nothing.
				switch (recordSetting) {
					case 1:
						recordSettingLayout.setVisibility(View.VISIBLE);
						recorded = isInList("Record",
								callInfo.getNumber(), callInfo.getName());

						if (recorded) {
							int n = removeFromList("Record",
									callInfo.getNumber(), callInfo.getName());
							if (n != 0) Toast.makeText(
									CallLogDetailsActivity.this,
									getString(R.string.removed_contact_from_record_list),
									Toast.LENGTH_LONG).show();
						}
						else {
							addToList("Record",
									callInfo.getNumber(), callInfo.getName());
							Toast.makeText(CallLogDetailsActivity.this,
									getString(R.string.added_contact_from_record_list),
									Toast.LENGTH_LONG).show();
						}
						settingChanged = true;
						break;

					case 3:
						recordSettingLayout.setVisibility(View.VISIBLE);
						ignored = isInList("NoRecord",
								callInfo.getNumber(), callInfo.getName());

						if (ignored) {
							int n = removeFromList("NoRecord",
									callInfo.getNumber(), callInfo.getName());
							if (n != 0) Toast.makeText(
									CallLogDetailsActivity.this,
									getString(R.string.removed_contact_from_ignore_list),
									Toast.LENGTH_LONG).show();
						}
						else {
							addToList("NoRecord",
									callInfo.getNumber(), callInfo.getName());
							Toast.makeText(CallLogDetailsActivity.this,
									getString(R.string.added_contact_to_ignore_list),
									Toast.LENGTH_LONG).show();
						}
						settingChanged = true;
						break;
				}
				// The label and icon now offer the opposite of the new list state.
				updateRecordSetting(recordSetting, callInfo.getNumber(), callInfo.getName());
			}
		});

		// Setting up the record setting status for the contact
		updateRecordSetting(recordSetting, callInfo.getNumber(), callInfo.getName());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the note editor's request code with RESULT_OK updates the note, so a cancelled edit
		// keeps the old text.
		if (resultCode == RESULT_OK && requestCode == 110) {
			callNote = data.getStringExtra("CallNote");
			if (callNote == null) callNote = "";

			noteText.setText(getResources().getString(R.string.call_note) + callNote);
		}
	}

	/**
	 * Sets the visibility, label and icon of the list toggle for a mode and refreshes the recorded
	 * or ignored flag. The label offers the opposite of the current state: in mode 1 a number on
	 * the Record list shows "do not record", and in mode 3 a number on the NoRecord list shows
	 * "record".
	 */
	private void updateRecordSetting(int mode, String number, String name) {
		switch (mode) {
			case 0:
			case 2:
			case 4:
				recordSettingLayout.setVisibility(View.INVISIBLE);
				break;

			case 1:
				recordSettingLayout.setVisibility(View.VISIBLE);
				recorded = isInList("Record", number, name);
				if (recorded) {
					recordSettingText.setText(R.string.calllog_detail_contact_do_not_record);
					recordSettingIcon.setImageResource(R.drawable.ignore_contact);
				}
				else {
					recordSettingText.setText(R.string.calllog_detail_contact_record);
					recordSettingIcon.setImageResource(R.drawable.record_contact);
				}
				break;

			case 3:
				recordSettingLayout.setVisibility(View.VISIBLE);
				ignored = isInList("NoRecord", number, name);
				if (ignored) {
					recordSettingText.setText(R.string.calllog_detail_contact_record);
					recordSettingIcon.setImageResource(R.drawable.record_contact);
				}
				else {
					recordSettingText.setText(R.string.calllog_detail_contact_do_not_record);
					recordSettingIcon.setImageResource(R.drawable.ignore_contact);
				}
				break;
		}
	}

	/**
	 * Matches rows of the given list whose number or name equals the call's, so a row sharing only
	 * the name also counts. A null cursor is treated as not listed.
	 */
	public boolean isInList(String contactSettingOption, String number, String name) {
		String whereClause = "contactsetting=? AND (number=? OR contactname = ?)";

		Cursor cursor = getContentResolver().query(RecordContactProvider.CONTENT_URI, null,
				whereClause, new String[] { String.valueOf(contactSettingOption),
						String.valueOf(number), String.valueOf(name) }, null);
		if (cursor == null) {
			return false;
		}
		int count = cursor.getCount();
		cursor.close();
		if (count > 0) return true;

		return false;
	}

	/**
	 * Returns the count of deleted rows. Every row on the list that matches the number or the name
	 * is removed, which can be more than one.
	 */
	public int removeFromList(String contactSettingOption, String number, String name) {
		String whereClause = "contactsetting=? AND (number=? OR contactname = ?)";
		return getContentResolver().delete(RecordContactProvider.CONTENT_URI, whereClause,
				new String[] { String.valueOf(contactSettingOption), String.valueOf(number),
						String.valueOf(name) });
	}

	/**
	 * Inserts one row without checking for duplicates; the click handler calls it only after
	 * isInList returned false.
	 */
	public void addToList(String contactSettingOption, String number, String name) {
		ContentValues cv = new ContentValues();
		cv.put("contactname", name);
		cv.put("number", number);
		cv.put("contactsetting", contactSettingOption);

		getContentResolver().insert(RecordContactProvider.CONTENT_URI, cv);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The first back press is consumed; later ones get the default handling
				if (keyPressCount == 0) {
					this.runOnUiThread(new Runnable() {

						public void run() {
						}
					});
					keyPressCount++;
				}
				else handled = super.onKeyDown(keyCode, event);
				break;

			default:
				handled = super.onKeyDown(keyCode, event);
				break;
		}

		return handled;
	}
}
