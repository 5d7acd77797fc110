package com.welneren.quickcallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.welneren.quickcallrecorder.provider.RecordContactProvider;
import com.welneren.quickcallrecorder.util.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

/** The host's part in the tests: the main loop, started services, recorded calls and listed contacts. */
public final class TestHost {
	private TestHost() {
	}

	/** Runs the main loop until the condition holds; the loaders work on their own threads. */
	public static void idleUntil(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10_000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("condition not reached");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Creates and starts the service that the app asked Android to start. */
	public static <T extends Service> ServiceController<T> runStartedService(Class<T> service) {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(service.getSimpleName() + " was not started", started);
		assertEquals(service.getName(), started.getComponent().getClassName());
		return Robolectric.buildService(service, started).create().startCommand(0, 1);
	}

	/** Adds a recorded call as RecordService writes it and returns its call_time. */
	public static String addCall(Uri table, String name, String number, long time, String file) {
		ContentValues values = new ContentValues();
		values.put("call_name", name);
		values.put("call_number", number);
		values.put("call_type", "INCOMING");
		values.put("call_date", AppConstants.fullDateFormat.format(time));
		values.put("call_time", String.valueOf(time));
		values.put("call_duration", "00:00:42");
		values.put("call_filePath", file);
		values.put("photouri", "");
		RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
		return String.valueOf(time);
	}

	/** Adds a contact to the Record or NoRecord list. */
	public static void listContact(String name, String number, String setting) {
		ContentValues values = new ContentValues();
		values.put("contactname", name);
		values.put("number", number);
		values.put("contactsetting", setting);
		RuntimeEnvironment.getApplication().getContentResolver().insert(RecordContactProvider.CONTENT_URI, values);
	}
}
