package app.call.common

import android.annotation.SuppressLint
import android.app.Activity
import android.media.AudioManager
import android.telecom.TelecomManager

/** Drives the phone's call for the call screen through TelecomManager. */
@SuppressLint("MissingPermission")
class CallController(private val activity: Activity) {
    private val telecom = activity.getSystemService(TelecomManager::class.java)
    private val audio = activity.getSystemService(AudioManager::class.java)

    /** An outgoing call is under way: the audio goes to call mode. */
    fun startCall() {
        audio.mode = AudioManager.MODE_IN_CALL
    }

    /** Answers the ringing call. */
    fun releaseController() {
        telecom.acceptRingingCall()
    }

    /** Ends the call and closes the screen. */
    fun stopRinging() {
        telecom.endCall()
        activity.finish()
    }

    /** The call is over: the audio goes back to normal. */
    fun releaseCall() {
        audio.mode = AudioManager.MODE_NORMAL
    }
}

object DurationFormat {
    /** 65 → "01:05"; an hour or more → "1:01:05". */
    fun format(seconds: Int): String = if (seconds >= 3600) "%d:%02d:%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60)
    else "%02d:%02d".format(seconds / 60, seconds % 60)
}
