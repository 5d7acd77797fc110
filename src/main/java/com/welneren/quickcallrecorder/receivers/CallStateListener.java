/*
 * Starts RecordService when a call goes off-hook and stops it when the phone returns to idle. The
 * number and call type come from CallBroadcastReceiver through static fields, so any instance
 * forwards whatever the most recently constructed listener stored. Ringing is only logged.
 */
package com.welneren.quickcallrecorder.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welneren.quickcallrecorder.services.RecordService;

public class CallStateListener extends PhoneStateListener {
    /**
     * Static, so every instance reads the value from the latest constructor call. The same-named
     * parameter of onCallStateChanged is not read.
     */
    private static String incomingNumber = "";
    private static String callType = "";
    private Context context;
    private SharedPreferences preferences;

    public CallStateListener(Context context, String incomingNumber, String callType) {
        this.context = context;
        CallStateListener.incomingNumber = incomingNumber;
        CallStateListener.callType = callType;
        // This is the same preference file that RecordService reads its recording options from.
        this.preferences = context.getSharedPreferences("CallRecorderPref", Context.MODE_PRIVATE);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        boolean stopped;
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                // Idle always stops RecordService, whether or not recording began. stopService
                // returns true only if a running service was stopped.
                stopped = context.stopService(new Intent(context, RecordService.class));
                Log.d("PhoneListener", "RecordService Stopped = " + stopped);
                return;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.d("PhoneListener", "CALL_STATE_OFFHOOK Starting Recording");
                // Recording starts only when the broadcast gave a number, recording is enabled in
                // preferences (it defaults to on) and no recording is already running, so a second
                // OFFHOOK during the same call does nothing.
                if (CallStateListener.incomingNumber != null && this.preferences.getBoolean("PREF_RECORD_CALLS", true)
                        && !RecordService.isRecording) {
                    Intent intent = new Intent(this.context, RecordService.class);
                    intent.putExtra("PhoneNumber", CallStateListener.incomingNumber);
                    intent.putExtra("CallType", callType);
                    this.context.startService(intent);

                    // With the speaker option on, speakerphone is enabled and the voice-call
                    // volume is set to the stored "speaker_volume" (default 50). Flag 0 shows no
                    // volume UI.
                    if (this.preferences.getBoolean("PREF_SPEAKER", false)) {
                        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        am.setSpeakerphoneOn(true);
                        am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, this.preferences.getInt("speaker_volume", 50), 0);
                    }
                    return;
                }
                return;
            case TelephonyManager.CALL_STATE_RINGING:
                Log.d("PhoneListener", "CALL_STATE_RINGING");
                return;
            default:
                return;
        }
    }
}
