/*
 * Gates entry to MainActivity behind the password stored under the PASSWORD key of the private
 * CallRecorderPref preferences. onCreate reads that value through getPassword. When it is empty,
 * onCreate starts MainActivity and finishes straight away. Otherwise the OK handler compares the
 * typed text with a fresh read of the stored value: a match opens MainActivity and finishes, and a
 * mismatch shows an error prompt. Clearing the field brings back the enter-password prompt through
 * the TextWatcher callbacks.
 */
package com.welneren.quickcallrecorder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * The activity registers itself as the password field's TextWatcher, so afterTextChanged can reset
 * the prompt text.
 */
public class PasswordCheckActivity extends SherlockActivity implements
		TextWatcher {

	private CheckBox showPasswordCheck;
	private Button okButton;
	private EditText passwordEdit;
	private SharedPreferences preferences;
	private TextView enterPasswordText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_check);

		// No password set: go straight to the main screen
		if (getPassword().compareTo("") == 0) {
			Intent mainActivityIntent = new Intent(
					PasswordCheckActivity.this, MainActivity.class);
			startActivity(mainActivityIntent);
			finish();
		}

		enterPasswordText = (TextView) findViewById(R.id.pass_word_check_enterpassword_txt);
		passwordEdit = (EditText) findViewById(R.id.pass_word_check_enterpassword_edt);
		passwordEdit.addTextChangedListener(this);
		showPasswordCheck = (CheckBox) findViewById(R.id.pass_word_check_showpassword_chk);
		showPasswordCheck
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Both branches keep TYPE_CLASS_TEXT and change only the password
							// variation, so the checkbox just toggles whether the typed characters
							// are masked.
							passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				});

		okButton = (Button) findViewById(R.id.pass_word_check_ok_btn);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stored password is read again on every tap. compareTo returning zero means
				// an exact, case-sensitive match.
				if (passwordEdit.getText().toString()
						.compareTo(getPassword()) == 0) {

					Intent intent = new Intent(PasswordCheckActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					enterPasswordText.setText(getResources().getString(
							R.string.incorretcpass));
				}

			}
		});
	}

	private String getPassword() {
		// The preferences field is reassigned on each call. A missing key yields the empty string,
		// which onCreate treats as no password set.
		preferences = getSharedPreferences("CallRecorderPref", MODE_PRIVATE);
		return preferences.getString("PASSWORD", "");
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only an empty field restores the enter-password prompt, so the incorrect-password
		// message stays until the input is cleared.
		if (s.toString().length() == 0) {
			enterPasswordText.setText(getResources().getString(
					R.string.enteryourpass));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void finish() {
		super.finish();
	}
}
