package com.norrovel.bnngh

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import com.dddfg.vvgty.CallEvent
import org.greenrobot.eventbus.EventBus

/**
 * Opens the call screen for the phone's calls: ringing is an incoming call, off-hook without
 * ringing an outgoing one; off-hook after ringing is the pick-up, idle the hang-up.
 */
class PhoneStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)
        when (intent.getStringExtra(TelephonyManager.EXTRA_STATE)) {
            TelephonyManager.EXTRA_STATE_RINGING -> {
                ringing = true
                CallActivity.start(context, number, CallModels.CallState.CALL_IN)
            }
            TelephonyManager.EXTRA_STATE_OFFHOOK ->
                if (ringing) EventBus.getDefault().post(CallEvent("pickUp"))
                else CallActivity.start(context, number, CallModels.CallState.CALL_OUT)
            TelephonyManager.EXTRA_STATE_IDLE -> {
                ringing = false
                EventBus.getDefault().post(CallEvent("hangUp"))
            }
        }
    }

    companion object {
        private var ringing = false
    }
}
