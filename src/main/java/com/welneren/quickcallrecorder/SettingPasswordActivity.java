/*
 * Lets the user set, change or delete the app password stored under PASSWORD in the private
 * CallRecorderPref preferences. onCreate hides the current-password field, its label and the
 * delete button when nothing is stored, and shows them otherwise. OK first requires the
 * current-password field to equal the stored value, then requires the new and confirm fields to
 * match before it saves and closes. Delete requires the same current-password match and writes an
 * empty string, which getPassword's readers treat as no password. Every check re-reads the
 * preferences, and each failure is reported in the title text.
 */
package com.welneren.quickcallrecorder;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

public class SettingPasswordActivity extends SherlockActivity {
	private SharedPreferences preferences;
	private EditText currentPassEdit, newPassEdit, confirmPassEdit;
	private Button okButton, cancelButton, deleteButton;
	private TextView titleText, currentPassLabel;
	private CheckBox showPasswordCheck;
	public SharedPreferences.Editor editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_password_layout);
		titleText = (TextView) findViewById(R.id.setting_password_dialog_layout_title_txt);
		currentPassLabel = (TextView) findViewById(R.id.setting_password_dialog_layout_currentpass_txt);
		currentPassEdit = (EditText) findViewById(R.id.setting_password_dialog_layout_currentpass_edt);
		newPassEdit = (EditText) findViewById(R.id.setting_password_dialog_layout_newpass_edt);
		confirmPassEdit = (EditText) findViewById(R.id.setting_password_dialog_layout_confirmnewpass_edt);
		deleteButton = (Button) findViewById(R.id.setting_password_dialog_layout_deletepass_btn);

		// The current password is only asked for when one is already set
		if (getPassword().compareTo("") == 0) {
			currentPassEdit.setVisibility(View.GONE);
			currentPassLabel.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);

		} else {
			currentPassEdit.setVisibility(View.VISIBLE);
			currentPassLabel.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);

		}

		okButton = (Button) findViewById(R.id.setting_password_dialog_layout_ok_btn);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no stored password, the hidden current field is still compared. In a fresh
				// screen it is empty, so it matches the stored empty string and a first password
				// can be saved.
				if (getPassword().compareTo(currentPassEdit.getText().toString()) == 0) {
					if (newPassEdit.getText().toString()
							.compareTo(confirmPassEdit.getText().toString()) == 0) {
						// The new password has no length check, so an empty new and confirm pair
						// saves the empty string and thereby clears the password.
						savePassword(newPassEdit.getText().toString());
						Toast.makeText(SettingPasswordActivity.this,
								"Password saved ", Toast.LENGTH_LONG).show();
						finish();
					} else {
						titleText.setText(getResources().getString(
								R.string.incorretconfirmnewpass));
					}
				} else {
					titleText.setText(getResources().getString(
							R.string.incorretcurrentpass));
				}
			}
		});

		cancelButton = (Button) findViewById(R.id.setting_password_dialog_layout_cancel_btn);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// Deleting leaves the activity open. The visibility of the current-password field and the
		// delete button is only recomputed when onCreate runs again.
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getPassword().compareTo(currentPassEdit.getText().toString()) == 0) {
					savePassword("");
					Toast.makeText(SettingPasswordActivity.this,
							"Password was deleted!", Toast.LENGTH_LONG).show();
				} else {
					titleText.setText(getResources().getString(
							R.string.incorretcurrentpass));
				}
			}
		});

		showPasswordCheck = (CheckBox) findViewById(R.id.setting_password_dialog_layout_showpassword_chk);
		showPasswordCheck
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// All three fields switch together and only the variation flag changes, so
						// masking stays the same across the form.
						if (isChecked) {
							currentPassEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							newPassEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							confirmPassEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							currentPassEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
							newPassEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
							confirmPassEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				});
	}

	private String getPassword() {
		// A missing key reads as the empty string. The visibility check in onCreate and both
		// button handlers treat that as no password being set.
		preferences = getSharedPreferences("CallRecorderPref", MODE_PRIVATE);
		return preferences.getString("PASSWORD", "");
	}

	private void savePassword(String password) {
		preferences = getSharedPreferences("CallRecorderPref", MODE_PRIVATE);
		editor = preferences.edit();
		editor.putString("PASSWORD", password);
		// commit writes the change synchronously on the calling thread, which here is the UI
		// thread.
		editor.commit();
	}

	@Override
	public void finish() {
		super.finish();
	}
}
