/*
 * Exercises the screen for setting, changing and deleting the password stored under "PASSWORD" in
 * "CallRecorderPref". With no password stored, the current-password field and the delete button
 * are hidden. A new password is saved only when its confirmation matches. With a password stored,
 * both change and delete need the current password; a wrong one sets the title to an error and
 * leaves the stored value and the activity unchanged. The helpers find views through the activity
 * field, so each test must set it first.
 */
package com.welneren.quickcallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Setting, changing and deleting the password. */
@RunWith(RobolectricTestRunner.class)
public class SettingPasswordActivityTest {
	/**
	 * This is the same preference file the activity reads and writes, so the assertions see its
	 * saves directly.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("CallRecorderPref", Context.MODE_PRIVATE);
	private SettingPasswordActivity activity;

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.setting_password_dialog_layout_title_txt)).getText().toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void newPasswordIsSavedWhenConfirmed() {
		activity = Robolectric.setupActivity(SettingPasswordActivity.class);
		// Hidden here because no password exists yet.
		assertEquals(View.GONE, activity.findViewById(R.id.setting_password_dialog_layout_currentpass_edt).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.setting_password_dialog_layout_deletepass_btn).getVisibility());

		type(R.id.setting_password_dialog_layout_newpass_edt, "1234");
		type(R.id.setting_password_dialog_layout_confirmnewpass_edt, "1243");
		click(R.id.setting_password_dialog_layout_ok_btn);
		assertEquals(activity.getString(R.string.incorretconfirmnewpass), title());
		// The "" default means nothing was stored: a mismatched confirmation ("1243" against
		// "1234") saves nothing.
		assertEquals("", prefs.getString("PASSWORD", ""));

		type(R.id.setting_password_dialog_layout_confirmnewpass_edt, "1234");
		click(R.id.setting_password_dialog_layout_ok_btn);
		assertEquals("1234", prefs.getString("PASSWORD", ""));
		// The expected toast text ends in a space, and the match is exact.
		assertEquals("Password saved ", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void changeAndDeleteNeedTheCurrentPassword() {
		prefs.edit().putString("PASSWORD", "1234").commit();
		activity = Robolectric.setupActivity(SettingPasswordActivity.class);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_password_dialog_layout_currentpass_edt).getVisibility());

		CheckBox show = (CheckBox) activity.findViewById(R.id.setting_password_dialog_layout_showpassword_chk);
		// The one check box switches all three password fields, and each ends with input type
		// 0x91.
		show.setChecked(true);
		for (int id : new int[] { R.id.setting_password_dialog_layout_currentpass_edt,
				R.id.setting_password_dialog_layout_newpass_edt, R.id.setting_password_dialog_layout_confirmnewpass_edt }) {
			assertEquals(0x91, ((EditText) activity.findViewById(id)).getInputType());
		}

		type(R.id.setting_password_dialog_layout_currentpass_edt, "4321");
		type(R.id.setting_password_dialog_layout_newpass_edt, "9");
		type(R.id.setting_password_dialog_layout_confirmnewpass_edt, "9");
		// The new and confirm fields match, so the only failure is the wrong current password, and
		// the title reports exactly that.
		click(R.id.setting_password_dialog_layout_ok_btn);
		assertEquals(activity.getString(R.string.incorretcurrentpass), title());
		// Delete with the wrong current password still typed does nothing: the stored value stays
		// "1234" and the activity stays open.
		click(R.id.setting_password_dialog_layout_deletepass_btn);
		assertEquals("1234", prefs.getString("PASSWORD", ""));
		assertFalse(activity.isFinishing());

		type(R.id.setting_password_dialog_layout_currentpass_edt, "1234");
		click(R.id.setting_password_dialog_layout_deletepass_btn);
		// The default here is "x", so getting "" back shows deletion stores an empty string under
		// the key rather than removing it.
		assertEquals("", prefs.getString("PASSWORD", "x"));
		assertEquals("Password was deleted!", ShadowToast.getTextOfLatestToast());
	}
}
