/*
 * Checks the main screen: notifications cleared at launch, three titled tabs, the back-key
 * confirmation dialog, and the Setting tab. The Setting tab's preference rows write to the
 * "CallRecorderPref" shared preferences, and its last row opens the password screen.
 */
package com.welneren.quickcallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welneren.quickcallrecorder.fragment.ContactSettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen and its Setting tab. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensTabsClearsNoticesAndAsksBeforeQuitting() {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Two notifications posted before launch must both be gone once the activity starts.
		notifications.notify(1, new Notification());
		notifications.notify(2, new Notification());

		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals(0, shadowOf(notifications).size());
		// The tab views sit in the first child of the indicator, in the order Call Log, Contact,
		// Setting.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals(3, tabs.getChildCount());
		String[] titles = { "Call Log", "Contact", "Setting" };
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		}

		// Back does not finish at once; it opens a dialog.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The looper is idled so the click's posted work runs before the state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Only the positive button finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void settingTabStoresPreferencesAndOpensPassword() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		pager.setCurrentItem(2);
		// Idling lets the pager attach the fragment for page 2 before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// The tag follows the pattern "android:switcher:<pager id>:<position>", under which the
		// fragment is found here.
		ContactSettingFragment settings = (ContactSettingFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":2");
		// The preference list is the first child of the fragment's view.
		ListView list = (ListView) ((ViewGroup) settings.getView()).getChildAt(0);
		assertEquals(4, list.getAdapter().getCount());

		// Row 2 sets PREF_SPEAKER to true.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertTrue(activity.getSharedPreferences("CallRecorderPref", Context.MODE_PRIVATE)
				.getBoolean("PREF_SPEAKER", false));
		// Row 0 turns PREF_RECORD_CALLS off. The default of true in the read makes a false result
		// prove that the row wrote it.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertFalse(activity.getSharedPreferences("CallRecorderPref", Context.MODE_PRIVATE)
				.getBoolean("PREF_RECORD_CALLS", true));

		// Nothing was started before row 3 is clicked, so the next started activity must come from
		// that row.
		assertNull(shadowOf(activity).getNextStartedActivity());
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		assertEquals(SettingPasswordActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
