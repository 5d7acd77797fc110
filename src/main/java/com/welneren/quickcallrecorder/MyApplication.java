package com.welneren.quickcallrecorder;

import android.app.Application;
import android.os.Environment;

import java.io.File;

/**
 * The application class. It sets the folder under which RecordService writes its recordings.
 */
public class MyApplication extends Application {
	public static String recordDirPath;

	@Override
	public void onCreate() {
		super.onCreate();
		recordDirPath = new File(Environment.getExternalStorageDirectory(), "QuickCallRecorder").getAbsolutePath();
	}
}
