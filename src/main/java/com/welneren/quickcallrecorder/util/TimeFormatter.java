/*
 * Converts millisecond durations into text, and between durations and percentages, working in
 * whole seconds.
 */
package com.welneren.quickcallrecorder.util;

public class TimeFormatter {
	/**
	 * 3725000 ms is 1 hour, 2 minutes and 5 seconds, giving "1:2:05"; without hours, 65000 gives
	 * "1:05". Only the seconds are padded.
	 */
	public String formatDuration(long duration) {
		int hours = (int)(duration / (1000*60*60));
		int minute = (int)((duration % (1000*60*60)) / (1000*60));
		int second = (int)(((duration % (1000*60*60)) % (1000*60)) / 1000);
		String strDuration = "";
		
		if (hours > 0) {
			strDuration = String.valueOf(hours) + ":"; 
		}
		
		if (second < 10) {
			strDuration = strDuration + minute + ":" + "0" + second;
		} else {
			strDuration = strDuration + minute + ":" + second;
		}
		
		return strDuration;
	}
	
	/**
	 * get percent of one duration among another
	 */
	public int percentOfDuration(long duration1, long duration2) {
		long tempDuration1 = (int) (duration1 / 1000);
		long tempDuration2 = (int) (duration2 / 1000);
		// For 30000 out of 120000: 30/120*100 = 25. Below 1000 ms the divisor is 0, and the double
		// division casts to Integer.MAX_VALUE, or to 0 when both are zero.
		return (int) ((double) tempDuration1 / tempDuration2 * 100);
	}

	
	/**
	 * get duration with a given percent from the whole
	 */
	public int scaleByPercent(int percent, int duration) {
		// For 25 percent of 125400 ms: 125 seconds, 31.25 truncated to 31, returning 31000.
		duration = (duration / 1000);
		return ((int) (((double)percent) / 100 * duration)) * 1000;
	}

}
