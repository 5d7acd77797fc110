/*
 * Shared mutable static values: three tab titles, the device SDK level read once at class load, an
 * animation duration, and four SimpleDateFormat patterns.
 */
package com.welneren.quickcallrecorder.util;

import android.os.Build;

import java.text.SimpleDateFormat;

public class AppConstants {
	public static final String[] tabTitles = {"Call Log", "Contact", "Setting"};
	public static int sdkVersion = Build.VERSION.SDK_INT;
	public static long animationDuration = 2500;

	/**
	 * EEEE prints the full weekday name in the default locale, followed by two spaces.
	 */
	public static SimpleDateFormat fullDateFormat = new SimpleDateFormat("EEEE  dd/MM/yyyy");      //long date format for display
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");                //short date format
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");  //date time format
}
