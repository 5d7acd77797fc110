/*
 * Static helpers for the recorder: date strings for today and yesterday, duration text, file
 * deletion, two status-bar notifications and a stored recording mode. The date helpers format a
 * Calendar reading through the shared formats in AppConstants. The notification helpers post or
 * cancel by the fixed ids 1 and 2, so posting again replaces the earlier notification. The mode is
 * kept in SharedPreferences under a fixed file name and key.
 */
package com.welneren.quickcallrecorder.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.welneren.quickcallrecorder.PasswordCheckActivity;
import com.welneren.quickcallrecorder.R;
import com.welneren.quickcallrecorder.services.RecordService;

import java.io.File;
import java.util.Calendar;

public class AppUtils {
    /**
     * Private and reassigned before each use, so no value carries over between calls.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
    
    public static String getTodayLongDate() {
		Calendar c = Calendar.getInstance();
        // Adding zero days leaves the current date unchanged.
        c.add(Calendar.DATE, 0);
        String todayDate = AppConstants.fullDateFormat.format(c.getTime());
        Log.d("Utils", "Today is : " + todayDate);
        return todayDate;
    }

    public static String getYesterdayLongDate() {
		Calendar c = Calendar.getInstance();               
        // Calendar.add rolls back across month and year boundaries, so on the first of a month
        // this gives the last day of the previous month.
        c.add(Calendar.DATE, -1);             
        String yesterDayDate = AppConstants.fullDateFormat.format(c.getTime());    
        Log.d("Utils", "Yesterday is : " + yesterDayDate);
        return yesterDayDate;
    }
    
    public static String getTodayDate() {
		Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 0);
        String todayDate = AppConstants.dateFormat.format(c.getTime());
        Log.d("Utils", "Today is : " + todayDate);
        return todayDate;
    }

    public static String getYesterdayDate() {
		Calendar c = Calendar.getInstance();               
        c.add(Calendar.DATE, -1);             
        String yesterDayDate = AppConstants.dateFormat.format(c.getTime());    
        Log.d("Utils", "Yesterday is : " + yesterDayDate);
        return yesterDayDate;
    }     
    
    /**
     * Splits the seconds into hours, minutes and seconds, each padded to two digits. For 3725: 1
     * hour, 125 seconds left, 2 minutes, 5 seconds, giving "01:02:05". Hours are not capped, so
     * 360000 gives "100:00:00".
     */
    public static String formatSeconds(int timeInSeconds)
    {
        int hours = timeInSeconds / 3600;
        int secondsLeft = timeInSeconds - hours * 3600;
        int minutes = secondsLeft / 60;
        int seconds = secondsLeft - minutes * 60;

        String formattedTime = "";
        formattedTime += padTwoDigits(hours) + ":";
        formattedTime += padTwoDigits(minutes)  + ":";
        formattedTime += padTwoDigits(seconds);

        return formattedTime;
    }
    
    /**
     * Returns false when the delete fails or anything is thrown, such as a NullPointerException
     * for a null path.
     */
    public static boolean deleteFile(String filePath) {
    	try {
    		File f = new File(filePath);
        	return f.delete();
    	} catch (Exception e) {
		}
    	
    	return false;
    }

    /**
     * 0 gives "00", 7 gives "07", and numbers with two or more digits are returned unchanged.
     */
    private static String padTwoDigits(int number)
    {
        if (number == 0) return "00";
        if (number / 10 == 0) return "0" + number;
        return String.valueOf(number);
    }
    
    public static void showRecordingNotification(Context context, Boolean bShow) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(bShow){
            String message           = "Recording from channel...";
            String title;
            String notificationText;
            // If any lookup throws, the title and status text fall back to English literals, and
            // message keeps its initial literal because it is read last.
            try{
                title             = context.getResources().getString(R.string.recording_call);
                notificationText  = context.getResources().getString(R.string.callrecorder_status);
                message           = context.getResources().getString(R.string.recording_from_channel);

            }catch(Exception e){
                title             = "Recording Call";
                notificationText  = "CallRecorder Status";
            }
            int icon                 = R.drawable.icon;
            CharSequence tickerText  = title;
            long when                = System.currentTimeMillis();
            CharSequence contentText = message;

            Intent notificationIntent = new Intent(context, RecordService.class);
            // Tapping the notification starts RecordService, with request code 0 and flags 0.
            PendingIntent contentIntent = PendingIntent.getService(context, 0, notificationIntent, 0);

            Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText)
                    .setWhen(when).setContentTitle(notificationText).setContentText(contentText)
                    .setContentIntent(contentIntent).build();
            // Id 1 is the key that cancel uses below, so a later call with false removes this
            // notification.
            mNotificationManager.notify(1, notification);
        }
        else
        {
            mNotificationManager.cancel(1);
        }
    }
    
    public static void showNewCallNotification(Context context, Boolean bShow) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(bShow){
            String message           = "New Call Recording";
            try{
                message           = context.getResources().getString(R.string.new_call_recording);
            }catch(Exception e){}
            int icon                 = R.drawable.icon;
            CharSequence tickerText  = message;
            long when                = System.currentTimeMillis();

            CharSequence contentTitle  = "New Call Recording";
            CharSequence contentText = "New Call Recording";
            try{
                contentTitle  = context.getResources().getString(R.string.new_call_recording);
                contentText = context.getResources().getString(R.string.new_call_recording);
            }catch(Exception e){}

            Intent notificationIntent = new Intent(context, PasswordCheckActivity.class);
            // Tapping this notification opens PasswordCheckActivity.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            Notification notification   = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText)
                    .setWhen(when).setContentTitle(contentTitle).setContentText(contentText)
                    .setContentIntent(contentIntent).build();
            // Set after build, replacing any flags the builder chose. The notification clears
            // itself when tapped, and its sound repeats until it is cancelled or the shade is
            // opened.
            notification.flags          = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
            // Id 2 keeps this apart from the recording notification, so each can be cancelled on
            // its own.
            mNotificationManager.notify(2, notification);
        }
        else
            mNotificationManager.cancel(2);
    }
    
    public static int getRecMode(Context context) {
        prefs        = context.getSharedPreferences("CallRecorderRecMode", Context.MODE_PRIVATE);
        // Returns 0 when no mode has been saved.
        return prefs.getInt("contact_setting", 0);
    }    

    public static void setRecMode(Context context, int recMode) {
        prefs           = context.getSharedPreferences("CallRecorderRecMode", Context.MODE_PRIVATE);
        prefsEditor     = prefs.edit();
        prefsEditor.putInt("contact_setting", recMode);
        // commit writes synchronously; its success flag is ignored.
        prefsEditor.commit();
    }
}
