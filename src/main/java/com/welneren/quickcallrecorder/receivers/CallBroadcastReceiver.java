/*
 * Turns call broadcasts into a call-state listener. A new-outgoing-call broadcast supplies the
 * dialled number and the type OUTGOING; every other action is treated as incoming and reads the
 * "incoming_number" extra. The listener is then registered with TelephonyManager for call-state
 * changes.
 */
package com.welneren.quickcallrecorder.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CallBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static, so a later broadcast can unregister the listener that an earlier one registered.
     */
    private static CallStateListener callListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String phoneNumber = "";
        String callType = "";
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            phoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
            callType = "OUTGOING";
            Log.d("CallBroadcastReceiver", "CallBroadcastReceiver EXTRA_OUTCOMING_NUMBER: " + phoneNumber);
        } else {
            // If this extra is absent the number is null, and CallStateListener then skips
            // recording.
            phoneNumber = intent.getStringExtra("incoming_number");
            callType = "INCOMING";
            Log.d("CallBroadcastReceiver", "CallBroadcastReceiver EXTRA_INCOMING_NUMBER: " + phoneNumber);
        }
        // Each broadcast replaces the listener, so only one reacts to call-state changes. Its
        // constructor overwrites the static number and call type that the OFFHOOK branch later reads.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (callListener != null) telephony.listen(callListener, PhoneStateListener.LISTEN_NONE);
        callListener = new CallStateListener(context, phoneNumber, callType);
        telephony.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
}
