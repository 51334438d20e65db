/*
 * Drives the call screen under Robolectric. A phone-state intent is handed straight to
 * PhoneStateReceiver, and the activity it starts is built and set up. The tests then read its
 * labels, video area, stored call records, audio settings and sent texts. CountingTelecom replaces
 * TelecomManager's accept and end methods with counters. Timed steps advance the paused main
 * looper with idleFor, and idleUntil polls for work done on other threads.
 */
package com.xy.callshow.make

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.provider.Settings
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import app.common.SpUtils
import app.dialog.common.CallConfirmDialog
import app.dialog.common.ConfirmDialog
import com.dddfg.vvgty.CallEvent
import com.dialog.core.PermissionDialog
import com.norrovel.bnngh.CallActivity
import com.norrovel.bnngh.PhoneStateReceiver
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTelecomManager
import java.time.Duration

/** Counts what the app asks of the phone's calls (the host's TelecomManager keeps no record). */
@Implements(TelecomManager::class)
class CountingTelecom : ShadowTelecomManager() {
    /**
     * Replaces the accept with a count, so a test can see that the pick-up button reached
     * TelecomManager.
     */
    @Implementation
    override fun acceptRingingCall() {
        accepted++
    }

    @Implementation
    override fun endCall(): Boolean {
        ended++
        return true
    }

    /**
     * These counts live in the companion and are not reset between tests, so an exact count
     * assumes nothing earlier in the run answered or ended a call.
     */
    companion object {
        var accepted = 0
        var ended = 0
    }
}

@Config(shadows = [CountingTelecom::class])
class CallScreenTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The phone's state changes as the system broadcasts it; the call screen it starts opens. */
    private fun phone(state: String, number: String? = "13800138000"): CallActivity {
        // Calls onReceive directly instead of sending a broadcast, so the receiver runs at once,
        // inside the test.
        PhoneStateReceiver().onReceive(app, Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number))
        // The intent the receiver started is built into a real activity, as the system would
        // launch it.
        val started = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(CallActivity::class.java, started).setup().get()
    }

    private fun CallActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun record(number: String) = app.getSharedPreferences("call_records", 0).getString(number, null)

    private fun press(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    @Test
    fun incomingCallShowsTheNumberVideoAndPlaceAndFollowsTheCall() {
        // A video path saved under CallPhoneVideo is what makes the video area show.
        SpUtils.put("CallPhoneVideo", "/sdcard/show.mp4")
        val call = phone(TelephonyManager.EXTRA_STATE_RINGING)
        assertEquals("138-0013-8000", call.text(R.id.tv_call_number))
        assertEquals("来电", call.text(R.id.tv_call_number_label))
        assertEquals(View.VISIBLE, call.findViewById<View>(R.id.rl_video).visibility)
        // The receiver stores a record string per number in the call_records preferences, and
        // answering the call changes it.
        assertEquals("1:0", record("13800138000"))
        // The place label is filled in asynchronously, so the test polls until it appears.
        assertTrue(idleUntil { call.text(R.id.tv_call_loc) == "广东广州 中国移动" })

        call.findViewById<View>(R.id.iv_phone_pick_up).performClick()
        assertEquals(1, CountingTelecom.accepted)
        PhoneStateReceiver().onReceive(app, Intent().putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK))
        // One second of looper time moves the call timer by one tick.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals("通话中：00:01", call.text(R.id.tv_call_number_label))
        assertEquals("2:1", record("13800138000"))
        // After the hangUp event, three more seconds leave the timer label unchanged, so the event
        // stops the timer.
        EventBus.getDefault().post(CallEvent("hangUp"))
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertEquals("通话中：00:01", call.text(R.id.tv_call_number_label))
        // The hang-up button asks TelecomManager to end the call and closes the screen.
        call.findViewById<View>(R.id.iv_phone_hang_up).performClick()
        assertEquals(1, CountingTelecom.ended)
        assertTrue(call.isFinishing)
    }

    @Test
    fun withoutASavedVideoTheVideoAreaHides() {
        val call = phone(TelephonyManager.EXTRA_STATE_RINGING, "10086")
        assertEquals("10086", call.text(R.id.tv_call_number))
        // Each call gets its own screen, not the one still open from the last call.
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, app.packageManager.getActivityInfo(call.componentName, 0).launchMode)
        assertEquals(View.GONE, call.findViewById<View>(R.id.rl_video).visibility)
    }

    @Test
    fun outgoingAndDialledCalls() {
        // An IDLE state comes first, so the OFFHOOK that follows has no ringing before it; the
        // test expects the outgoing label for that call.
        PhoneStateReceiver().onReceive(app, Intent().putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE))
        val call = phone(TelephonyManager.EXTRA_STATE_OFFHOOK)
        assertEquals("呼叫中···", call.text(R.id.tv_call_number_label))
        assertEquals(View.GONE, call.findViewById<View>(R.id.rl_video).visibility)
        assertEquals("3:0", record("13800138000"))
        assertEquals(AudioManager.MODE_IN_CALL, app.getSystemService(AudioManager::class.java).mode)

        val dial = Robolectric.buildActivity(CallActivity::class.java, Intent(Intent.ACTION_DIAL, Uri.parse("tel:123"))).setup()
        assertEquals(View.GONE, dial.get().findViewById<LinearLayout>(R.id.ll_call_1).visibility)
        // On a dial screen, the pick-up button places the call with ACTION_CALL for the same tel:
        // URI and then finishes.
        dial.get().findViewById<View>(R.id.iv_phone_pick_up).performClick()
        val placed = shadowOf(dial.get()).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, placed.action)
        assertEquals("tel:123", placed.dataString)
        assertTrue(dial.get().isFinishing)
        val left = Robolectric.buildActivity(CallActivity::class.java, Intent(Intent.ACTION_DIAL, Uri.parse("tel:456"))).setup().pause()
        assertTrue(left.get().isFinishing)
    }

    @Test
    fun muteAndSpeakerToggle() {
        SpUtils.put("CallPhoneVideo", "/sdcard/show.mp4")
        val call = phone(TelephonyManager.EXTRA_STATE_RINGING)
        // 静音 before the video is ready: it starts silent once prepared.
        call.findViewById<View>(R.id.tv_voice).performClick()
        // This MediaPlayer is prepared by hand and is playable because AppTest's media info
        // provider answers for any source. It is passed to the VideoView's prepared listener as
        // the system would pass it.
        val player = MediaPlayer().apply { setDataSource("/sdcard/show.mp4"); prepare() }
        shadowOf(call.findViewById<VideoView>(R.id.videoView)).onPreparedListener.onPrepared(player)
        val shadow = org.robolectric.shadow.api.Shadow.extract<ShadowMediaPlayer>(player)
        assertEquals(0f, shadow.leftVolume)
        assertEquals("取消静音", call.text(R.id.tv_voice))
        // Each tap flips between muted and full volume and swaps the button's label.
        call.findViewById<View>(R.id.tv_voice).performClick()
        assertEquals(1f, shadow.leftVolume)
        assertEquals("静音", call.text(R.id.tv_voice))
        call.findViewById<View>(R.id.tv_voice).performClick()
        assertEquals(0f, shadow.leftVolume)
        assertEquals("取消静音", call.text(R.id.tv_voice))

        val audio = app.getSystemService(AudioManager::class.java)
        // The voice-call volume starts at 2, so its return after the speaker is turned off shows
        // that the old volume was kept.
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 2, 0)
        call.findViewById<View>(R.id.tv_ysq).performClick()
        // Turning the speaker on also raises the call volume to the stream maximum.
        assertTrue(audio.isSpeakerphoneOn)
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL))
        call.findViewById<View>(R.id.tv_ysq).performClick()
        assertTrue(!audio.isSpeakerphoneOn)
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL))
    }

    @Test
    fun smsRepliesAfterThePermissionFlow() {
        val call = phone(TelephonyManager.EXTRA_STATE_RINGING)
        call.findViewById<View>(R.id.tv_sms).performClick()
        // Without SEND_SMS, the first tap shows the app's own permission dialog before any system
        // request.
        assertTrue(ShadowDialog.getLatestDialog() is PermissionDialog)
        press(R.id.tv_confirm)
        val request = shadowOf(call).lastRequestedPermission
        // The denial is delivered by calling onRequestPermissionsResult with the recorded request
        // code and permissions.
        call.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(ShadowDialog.getLatestDialog() is ConfirmDialog)
        // After a denial, confirming the follow-up dialog opens this app's details page in system
        // settings.
        press(R.id.tv_confirm)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(call).nextStartedActivity.action)

        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS)
        call.findViewById<View>(R.id.tv_sms).performClick()
        // With the permission granted, the tap opens the reply list. Clicking the first child of
        // the dialog's root layout sends that reply as an SMS to the caller's number.
        val replies = ShadowDialog.getLatestDialog() as CallConfirmDialog
        (replies.window!!.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup).getChildAt(0).performClick()
        val sent = shadowOf(android.telephony.SmsManager.getDefault()).lastSentTextMessageParams
        assertEquals("13800138000", sent.destinationAddress)
        assertEquals("现在不方便接听，稍后给您回电。", sent.text)
    }
}
