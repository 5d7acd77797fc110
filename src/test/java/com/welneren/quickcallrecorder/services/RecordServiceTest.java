/*
 * Drives a call-recording service through simulated phone broadcasts and call-state changes under
 * Robolectric, then checks the call-log provider row, the recording file and the notifications.
 * After each broadcast or state change the main looper is idled, so queued receivers and listeners
 * run before the assertions. The service's static flags are reset after every test so that one
 * test's recording state cannot leak into the next. The records helper starts the service directly
 * with PhoneNumber and CallType extras, and the record-mode test uses it per number.
 */
package com.welneren.quickcallrecorder.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.welneren.quickcallrecorder.HostProviders;
import com.welneren.quickcallrecorder.MyApplication;
import com.welneren.quickcallrecorder.PasswordCheckActivity;
import com.welneren.quickcallrecorder.TestHost;
import com.welneren.quickcallrecorder.provider.CallLogProvider;
import com.welneren.quickcallrecorder.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.time.Duration;

/** A call, from the phone's broadcasts to the logged row, its file and notifications. */
@RunWith(RobolectricTestRunner.class)
public class RecordServiceTest {
	private Application app;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() {
		// RecordService keeps its state in static fields between calls.
		RecordService.isStarted = false;
		RecordService.isRecording = false;
	}

	/**
	 * Sets the shadow telephony state, then idles the main looper so any registered call-state
	 * listener reacts before the caller continues.
	 */
	private void setCallState(int state) {
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(state);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Has no selection, so the count covers every call logged in the current test.
	 */
	private Cursor calls() {
		return app.getContentResolver().query(CallLogProvider.contentUri, null, null, null, null);
	}

	@Test
	public void outgoingCallIsRecordedLoggedAndNotified() throws InterruptedException {
		// Upper bound for the recorded duration: whole seconds elapsed since this moment.
		long before = System.currentTimeMillis();
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
				.putExtra(Intent.EXTRA_PHONE_NUMBER, "5551234"));
		// Idled before going off-hook, so the outgoing-call receiver has seen the number first.
		shadowOf(Looper.getMainLooper()).idle();
		setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		ServiceController<RecordService> service = TestHost.runStartedService(RecordService.class);

		assertTrue(RecordService.isRecording);
		assertNotNull(shadowOf(notifications).getNotification(1));
		Cursor row = calls();
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals("5551234", row.getString(row.getColumnIndex("call_number")));
		// With no contact registered here, the name column is expected to hold the number itself.
		assertEquals("5551234", row.getString(row.getColumnIndex("call_name")));
		assertEquals("OUTGOING", row.getString(row.getColumnIndex("call_type")));
		assertEquals(AppUtils.getTodayLongDate(), row.getString(row.getColumnIndex("call_date")));

		// Sleeping just over one second makes the duration check below expect at least one second.
		Thread.sleep(1100);
		// Drains stop records already queued, so the assertion after IDLE only sees a stop caused
		// by that state change.
		while (shadowOf(app).getNextStoppedService() != null) {
		}
		setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertNotNull("IDLE did not stop RecordService", shadowOf(app).getNextStoppedService());
		// Destroys the service and advances the looper 100 ms so end-of-call work finishes before
		// the row is read again.
		service.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		row = calls();
		row.moveToFirst();
		// Duration is H:M:S, so "00:00:01" gives 0*3600 + 0*60 + 1 = 1, which must lie between 1
		// and the elapsed seconds.
		String[] hms = row.getString(row.getColumnIndex("call_duration")).split(":");
		int seconds = Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
		assertTrue(seconds >= 1 && seconds <= (System.currentTimeMillis() - before) / 1000);
		File file = new File(row.getString(row.getColumnIndex("call_filePath")));
		assertTrue(file.exists());
		assertEquals(new File(MyApplication.recordDirPath), file.getParentFile());
		// The recording notification (id 1) must be gone, and the new-call one (id 2) must open
		// PasswordCheckActivity.
		assertNull(shadowOf(notifications).getNotification(1));
		Notification newCall = shadowOf(notifications).getNotification(2);
		assertEquals(PasswordCheckActivity.class.getName(),
				shadowOf(newCall.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void incomingCallStartsServiceAndSpeakerOnlyWhenTheyAreOn() {
		// With recording switched off, going off-hook must start no service.
		app.getSharedPreferences("CallRecorderPref", 0).edit().putBoolean("PREF_RECORD_CALLS", false).commit();
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number", "5550100"));
		shadowOf(Looper.getMainLooper()).idle();
		setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertNull(shadowOf(app).getNextStartedService());

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		assertFalse(audio.isSpeakerphoneOn());
		app.getSharedPreferences("CallRecorderPref", 0).edit().putBoolean("PREF_RECORD_CALLS", true)
				.putBoolean("PREF_SPEAKER", true).commit();
		// Second attempt with recording and speaker on: RINGING, the broadcast with the number,
		// then OFFHOOK.
		setCallState(TelephonyManager.CALL_STATE_RINGING);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number", "5550100"));
		shadowOf(Looper.getMainLooper()).idle();
		setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		Intent started = shadowOf(app).getNextStartedService();
		// A second start would mean the listener was registered more than once.
		assertNull("one call-state listener starts the service once", shadowOf(app).getNextStartedService());
		assertEquals("5550100", started.getStringExtra("PhoneNumber"));
		assertEquals("INCOMING", started.getStringExtra("CallType"));
		assertTrue(audio.isSpeakerphoneOn());
	}

	/** Starts RecordService for a call in the given mode and tells whether the call was logged. */
	private boolean records(int mode, String number) {
		AppUtils.setRecMode(app, mode);
		Intent intent = new Intent(app, RecordService.class).putExtra("PhoneNumber", number)
				.putExtra("CallType", "INCOMING");
		ServiceController<RecordService> service = Robolectric.buildService(RecordService.class, intent)
				.create().startCommand(0, 1);
		// Logged means exactly one row for this number.
		boolean logged = app.getContentResolver().query(CallLogProvider.contentUri, null, "call_number=?",
				new String[] { number }, null).getCount() == 1;
		service.destroy();
		return logged;
	}

	@Test
	public void recordModeDecidesPerNumber() {
		// The registered provider keeps every cursor it hands out, so the end of the test can
		// check that each was closed.
		HostProviders.Contacts contacts = HostProviders.Contacts.register();
		contacts.add("Ann", "3405550006");
		contacts.add("Bea", "3405550001");
		// Listed entries carry a +1 prefix while the calls use ten digits, so modes 1 and 3 expect
		// the list lookup to match across that prefix.
		TestHost.listContact("Listed 2", "+13405550002", "Record");
		TestHost.listContact("Listed 4", "+13405550004", "NoRecord");

		// Numbers differ per case, so one case's row cannot satisfy another's count. The exception
		// is 3405550004, which is expected to be skipped both times.
		assertTrue("mode 0 records all", records(0, "3405550001"));
		assertFalse("mode 4 records none", records(4, "3405550008"));
		assertTrue("mode 1 records a listed number", records(1, "3405550002"));
		assertFalse("mode 1 skips an unlisted number", records(1, "3405550003"));
		assertFalse("mode 1 skips a number listed not to record", records(1, "3405550004"));
		assertFalse("mode 3 skips a listed number", records(3, "3405550004"));
		assertTrue("mode 3 records an unlisted number", records(3, "3405550005"));
		assertFalse("mode 2 skips a contact", records(2, "3405550006"));
		assertTrue("mode 2 records a number not in contacts", records(2, "3405550007"));
		for (Cursor cursor : contacts.cursors) {
			assertTrue("a contacts lookup left its cursor open", cursor.isClosed());
		}
	}
}
