/*
 * Drives the launcher's password activity under Robolectric. The only state shared between test
 * and app is the preference file "CallRecorderPref". With no "PASSWORD" stored, the activity must
 * hand on to MainActivity and finish at once. With one stored, it must stay open until the typed
 * text matches exactly, restore its prompt when the field is cleared, and switch the field's input
 * type from the show-password box.
 */
package com.welneren.quickcallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher's password gate. */
@RunWith(RobolectricTestRunner.class)
public class PasswordCheckActivityTest {

	/**
	 * Reads the intent the activity last asked to start, so call it only after the step that
	 * starts MainActivity; if nothing was started, the intent is null and getComponent throws.
	 */
	private static void assertOpensMain(PasswordCheckActivity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutPasswordOpensMainAtOnce() {
		assertOpensMain(Robolectric.setupActivity(PasswordCheckActivity.class));
	}

	@Test
	public void asksForTheSavedPassword() {
		// commit writes synchronously, so the password is stored before setupActivity creates the
		// activity.
		RuntimeEnvironment.getApplication().getSharedPreferences("CallRecorderPref", Context.MODE_PRIVATE)
				.edit().putString("PASSWORD", "secret").commit();
		PasswordCheckActivity activity = Robolectric.setupActivity(PasswordCheckActivity.class);
		TextView prompt = (TextView) activity.findViewById(R.id.pass_word_check_enterpassword_txt);
		EditText field = (EditText) activity.findViewById(R.id.pass_word_check_enterpassword_edt);
		assertFalse(activity.isFinishing());

		// Differs from the stored "secret" only in case, so this shows the comparison is
		// case-sensitive.
		field.setText("Secret");
		activity.findViewById(R.id.pass_word_check_ok_btn).performClick();
		assertEquals(activity.getString(R.string.incorretcpass), prompt.getText().toString());
		assertFalse(activity.isFinishing());
		// Clearing the field alone, with no click, brings the prompt back, so the activity reacts
		// to text changes.
		field.setText("");
		assertEquals(activity.getString(R.string.enteryourpass), prompt.getText().toString());

		CheckBox show = (CheckBox) activity.findViewById(R.id.pass_word_check_showpassword_chk);
		// Checking the box moves the field to input type 0x91, and unchecking returns it to 0x81.
		show.setChecked(true);
		assertEquals(0x91, field.getInputType());
		show.setChecked(false);
		assertEquals(0x81, field.getInputType());

		field.setText("secret");
		activity.findViewById(R.id.pass_word_check_ok_btn).performClick();
		assertOpensMain(activity);
	}
}
