/*
 * Runs the full-screen call screen for incoming, outgoing, connected and to-be-dialed calls.
 * initView reads the number and CallModels.CallState from a tel: data URI or from the extras that
 * start() writes. It then sets window flags and binds the buttons. initData, which needs
 * callController and the fields set in initView, picks the layout by state: a looping saved video
 * for incoming calls, callController.startCall for outgoing ones, a one-second timer for active
 * ones. CallEvent messages "pickUp" and "hangUp" start the timer and release it. Mute, speaker and
 * volume state are shared fields that the button handlers and the video player callback read and
 * write.
 */
package com.norrovel.bnngh

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.annotation.RequiresApi
import app.network.api.ApiClient
import app.call.common.CallController
import app.call.common.DurationFormat
import app.dialog.common.CallConfirmDialog
import app.dialog.common.ConfirmDialog
import com.dialog.core.PermissionDialog
import app.request.PermissionRequester
import app.record.common.CallRecorder
import com.util.core.ClickHelper
import common.tools.util.LogUtil
import app.permission.PermissionChecker
import app.common.SpUtils
import com.dddfg.vvgty.CallEvent
import com.zalvevio.vvvcd.PPOTA
import com.galvidex.llopl.bbbvbn.BaseActivity
import com.xy.callshow.make.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@RequiresApi(Build.VERSION_CODES.M)
class CallActivity : BaseActivity() {

    /**
     * Raw number, either decoded from the tel URI or taken from the "phone" extra. When it is
     * null, the address lookup is skipped and formatPhoneNumber returns null.
     */
    private var phoneNumber: String? = null
    /**
     * Assigned only in showCallDialog, and each call replaces the previous dialog; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var confirmDialog: ConfirmDialog
    /**
     * Tracks the tv_ysq button and is flipped before enableSpeaker or disableSpeaker runs; it is
     * not read back from AudioManager.
     */
    private var speakerOn = false
    /**
     * Affects only the ringtone video's MediaPlayer volume; no call audio is touched by it here.
     */
    private var muted = false
    private var callState: CallModels.CallState? = null //通话类型
    /**
     * Voice-call stream volume captured by enableSpeaker and restored by disableSpeaker; it stays
     * 0 until the speaker has been enabled once.
     */
    private var savedVolume: Int = 0
    /**
     * Set only in the VideoView prepared callback, so it is null until a video has prepared; the
     * mute code uses safe calls for that reason.
     */
    private var mediaPlayer: MediaPlayer? = null

    private var smsPermissionDialog: PermissionDialog? = null
    /**
     * Elapsed seconds, seeded from the "time" extra, raised by one on each timer tick and reset to
     * 0 by releaseCall.
     */
    private var callSeconds = 0
    lateinit var callController: CallController
    /**
     * Address lookup coroutine, cancelled in onDestroy so it does not write to views after the
     * screen is gone.
     */
    private var locationJob: Job? = null

    override fun getLayoutId(): Int {
        return R.layout.um_activity_call
    }

    override fun initView(savedInstanceState: Bundle?) {
        Log.e("call show", "initView " + intent.data.toString())
        // Unregistered in releaseCall, which runs on "hangUp" and in onDestroy for every state
        // except CALL_ACTIVE.
        EventBus.getDefault().register(this)
        callController = CallController(this)
        if (intent != null) {
            if (intent.data != null) {
                val uri = intent.data.toString()
                val split = uri.split(":")
                // A URI with no ":" splits into a single piece, so phoneNumber and callState stay
                // null and initData matches none of its branches.
                if (split.size > 1) {
                    // For a data URI like "tel:123", splitting on ":" gives ["tel", "123"], so
                    // index 1 is the number, decoded from its URI form ("%2B" is "+"). This path
                    // always means an outgoing dial request (CALL_MAKE).
                    this.phoneNumber = Uri.decode(split[1])
                    this.callState = CallModels.CallState.CALL_MAKE
                }
            } else {
                // Without a data URI, number, call type and elapsed seconds come from the extras
                // that start() writes. "time" defaults to 0.
                this.phoneNumber = intent.getStringExtra("phone")
                // A missing "type" extra yields null, which initData also treats as no state.
                this.callState = intent.getSerializableExtra("type") as CallModels.CallState?
                this.callSeconds = intent.getIntExtra("time", 0)
            }
        }
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // hide navigation bar
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        setFullscreenFlags()
        setupVideoLayout()
        //设置 来电和拨打电话 的接听和挂断的点击事件
        val iv_phone_pick_up = findViewById<ImageView>(R.id.iv_phone_pick_up)
        // For CALL_MAKE, ACTION_CALL places the call directly, which needs the CALL_PHONE
        // permission, and then this screen finishes. For any other state the press answers through
        // callController.
        ClickHelper.bindClick(iv_phone_pick_up, object : ClickHelper.Callback {
            override fun onClick() {
                if (callState == CallModels.CallState.CALL_MAKE) {
                    val intent = Intent(Intent.ACTION_CALL)
                    intent.data = Uri.parse("tel:$phoneNumber")
                    startActivity(intent)
                    finish()
                } else { // 是来电, 点击接听电话
                    releaseController()
                }
            }
        })
        // Hang-up delegates to callController.stopRinging and does not change callState here.
        ClickHelper.bindClick(findViewById<ImageView>(R.id.iv_phone_hang_up), object : ClickHelper.Callback {
            override fun onClick() {
                stopRinging()
            }
        })
        //设置静音
        findViewById<TextView>(R.id.tv_voice).setOnClickListener {
            toggleMute(it)
        }
        //设置短信
        ClickHelper.bindClick(findViewById<TextView>(R.id.tv_sms), object : ClickHelper.Callback {
            override fun onClick() {
                // When SEND_SMS is already granted, the message dialog opens straight away;
                // otherwise requestSmsPermission decides between the explanation dialog and the
                // settings prompt.
                if (PermissionChecker.hasPermissions(permissions, this@CallActivity)) {
                    CallConfirmDialog(this@CallActivity, phoneNumber).show()
                } else
                    requestSmsPermission()
            }
        })
        ClickHelper.bindClick(findViewById<TextView>(R.id.tv_ysq), object : ClickHelper.Callback {
            override fun onClick() {
                LogUtil.d("call voice $speakerOn")
                if (!speakerOn) {
                    speakerOn = true
                    enableSpeaker()
                } else {
                    speakerOn = false
                    disableSpeaker()
                }
            }
        })
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_call_number).text = formatPhoneNumber(phoneNumber)
        // Record type 1 marks an incoming call and 3 an outgoing one. CALL_ACTIVE only starts the
        // timer, so its label appears at the first tick, one second later.
        if (callState == CallModels.CallState.CALL_IN) {
            findViewById<TextView>(R.id.tv_call_number_label).text = "来电"
            showVideoCall()
            CallRecorder.record(PPOTA.CONTEXT as Application, 1, phoneNumber)
        } else if (callState == CallModels.CallState.CALL_OUT) {
            findViewById<TextView>(R.id.tv_call_number_label).text = "呼叫中···"
            stopVideo()
            callController.startCall()
            CallRecorder.record(PPOTA.CONTEXT as Application, 3, phoneNumber)
        } else if (callState == CallModels.CallState.CALL_ACTIVE) {
            startCallTimer()
        } else if (callState == CallModels.CallState.CALL_MAKE) {
            showVoiceCall()
        }
        //归属地获取
        if (phoneNumber != null) {
            getPhoneAddress()
        }
    }

    /**
     * Bound to the main looper, so tick handling and label updates run on the UI thread. Example:
     * with "time" = 65, the first tick makes callSeconds 66 and shows DurationFormat.format(66).
     */
    private val timerHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Message 100 is the one-second tick. Pending duplicates are removed first so that
            // only one tick stays queued, even when startCallTimer runs from both initData
            // and the "pickUp" event.
            if (msg.what == 100) {
                removeMessages(100)
                this@CallActivity.callSeconds++
                this@CallActivity.findViewById<TextView>(R.id.tv_call_number_label)?.text = "通话中：${DurationFormat.format(callSeconds)}"
                // The record type is 2 while connected, beside 1 for incoming and 3 for outgoing
                // in initData.
                CallRecorder.recordDuration(PPOTA.CONTEXT as Application, 2, phoneNumber, callSeconds)
                sendEmptyMessageDelayed(100, 1000)
            }
        }
    }

    /**
     * stopVideo hides the video and shows the speaker button. The first tick comes 1000 ms later,
     * not immediately.
     */
    private fun startCallTimer() {
        stopVideo()
        timerHandler.sendEmptyMessageDelayed(100, 1000)
    }

    /**
     * Checked by PermissionChecker before the message dialog is opened.
     */
    private val permissions = arrayOf(
        Manifest.permission.SEND_SMS
    )

    /**
     * The new intent is only logged; phoneNumber and callState keep the values read in initView.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.e("call show", "onNewIntent")
    }

    /**
     * Leaving a CALL_MAKE screen, for example when the dialer opens after ACTION_CALL, closes it.
     * The isFinishing check skips a second finish when the pick-up handler has already called
     * finish.
     */
    override fun onPause() {
        super.onPause()
        if (callState == CallModels.CallState.CALL_MAKE) {
            if (!isFinishing) {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("call show", "onDestroy")
        // A connected call clears intent and state and releases through callController. Every
        // other state goes through releaseCall, which stops the timer and unregisters from
        // EventBus.
        if (callState == CallModels.CallState.CALL_ACTIVE) {
            intent = null
            callState = null
            callController.releaseCall()
        } else
            releaseCall()
        locationJob?.cancel()
    }

    /**
     * Delivered on the main thread because both branches touch the handler and views. Messages
     * other than "pickUp" and "hangUp" are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CallEvent) {
        Log.e("call show", "event value ${event.message}")
        when (event.message) {
            "pickUp" -> {
                startCallTimer()

            }
            "hangUp" -> {
                releaseCall()
            }
        }
    }

    /**
     * The first time, while "isSMS" is absent, an explanation dialog opens on page 1. Its confirm
     * stores the flag, then requests SEND_SMS and shows either the message dialog or the settings
     * prompt. Dismissing without confirming stores nothing, so the explanation appears again next
     * time. After the flag exists, only the current grant is checked.
     */
    @SuppressLint("CheckResult")
    private fun requestSmsPermission() {
        if (!SpUtils.contains("isSMS")) {
            // The dialog instance is reused, but its listener is replaced on each call.
            if (smsPermissionDialog == null)
                smsPermissionDialog = PermissionDialog(this)
            smsPermissionDialog?.setListener(object : PermissionDialog.Listener {
                override fun onConfirm() {
                    SpUtils.put("isSMS", true)
                    val permissionHelper =
                        PermissionRequester(this@CallActivity)
                    permissionHelper.requestEach(Manifest.permission.SEND_SMS).subscribe {
                        if (it.granted) {
                            CallConfirmDialog(this@CallActivity, phoneNumber).show()
                        } else {
                            showCallDialog()
                        }
                    }
                }
            })
            smsPermissionDialog?.show()
            smsPermissionDialog?.showPage(1)
        } else {
            if (PermissionChecker.hasPermissions(permissions, this)) {
                CallConfirmDialog(this, phoneNumber).show()
            } else {
                showCallDialog()
            }
        }
    }

    /**
     * The video path comes from the "CallPhoneVideo" preference; an empty or missing path hides
     * the video container. The call controls in ll_call_3 are shown either way.
     */
    private fun showVideoCall() {
        val savePath = SpUtils.getString("CallPhoneVideo")
        LogUtil.d("videoSavePath $savePath")
        if (TextUtils.isEmpty(savePath)) {
            findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE

        } else {
            findViewById<RelativeLayout>(R.id.rl_video).visibility = View.VISIBLE
            findViewById<VideoView>(R.id.videoView).setVideoPath(savePath)
            findViewById<VideoView>(R.id.videoView).start()
        }
        findViewById<TextView>(R.id.tv_bh).visibility = View.GONE
        findViewById<TextView>(R.id.tv_ysq).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_call_3).visibility = View.VISIBLE
        // The listener is attached even without a path, but it fires only when a video actually
        // prepares.
        findViewById<VideoView>(R.id.videoView).setOnPreparedListener { mp ->
            mediaPlayer = mp
            mediaPlayer?.start()
            mediaPlayer?.isLooping = true
            // The volume that the mute state asks for (silent after an early 静音) is set only once
            // playback has actually started. toggleMute uses the same check.
            if (mediaPlayer!!.isPlaying) {
                val volume = if (muted) 0f else 1f
                mediaPlayer!!.setVolume(volume, volume)
            }
            // The background is cleared once the first frame renders; returning true marks every
            // info event as handled.
            mp.setOnInfoListener(object : MediaPlayer.OnInfoListener {
                override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        findViewById<VideoView>(R.id.videoView).setBackgroundColor(Color.TRANSPARENT)
                    }
                    return true
                }
            })
        }
    }

    /**
     * Dial-request layout: the video, mute, speaker and ll_call_1 controls are hidden.
     */
    private fun showVoiceCall() {
        findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
        findViewById<TextView>(R.id.tv_voice).visibility = View.GONE
        findViewById<TextView>(R.id.tv_ysq).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_call_1).visibility = View.GONE
    }

    /**
     * Undoes showVideoCall: stops playback if it is running, hides the video and ll_call_3, and
     * shows the speaker button.
     */
    private fun stopVideo() {
        if (findViewById<VideoView>(R.id.videoView).isPlaying)
            findViewById<VideoView>(R.id.videoView).stopPlayback()
        findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
        findViewById<TextView>(R.id.tv_ysq).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_call_3).visibility = View.GONE
    }

    private fun stopRinging() {
        callController.stopRinging()
    }

    private fun setFullscreenFlags() {
        val flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or  // 屏幕关闭也能显示界面
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or        // 点亮屏幕
                WindowManager.LayoutParams.FLAG_FULLSCREEN or            // 全屏
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON           // 保持屏幕常亮
        // With the mask equal to the flags, only these four bits are set and the other window
        // flags stay as they were.
        window.setFlags(flags, flags)
    }

    private fun showCallDialog() {
        // Type 1 is passed through to ConfirmDialog. Confirming opens
        // PermissionChecker.showConfirm, and cancel does nothing.
        confirmDialog = ConfirmDialog(this, 1)
        confirmDialog.setListener(object : ConfirmDialog.Listener {
            override fun onConfirm() {
                PermissionChecker.showConfirm(this@CallActivity)
            }

            override fun cancel() {

            }
        })
        confirmDialog.show()
    }

    private fun getPhoneAddress() {
        // Runs on Dispatchers.Main, and any exception, including a failed request, is swallowed
        // and leaves tv_call_loc unchanged.
        locationJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val params = HashMap<String, Any>()
                params["number"] = phoneNumber!!
                val create = ApiClient(3).createService()
                val phoneInfo = create.getPhoneInfo(params)
                if (phoneInfo.data != null) {
                    // Province and city are joined with no space before the carrier: "P", "C", "S"
                    // give "PC S".
                    findViewById<TextView>(R.id.tv_call_loc).text =
                        phoneInfo.data?.province + phoneInfo.data?.city + " " + phoneInfo.data?.sp
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Only an 11-character number is grouped 3-4-4, so "12345678901" becomes "123-4567-8901".
     * Null, empty and any other length come back unchanged.
     */
    private fun formatPhoneNumber(phoneNumber: String?): String? {
        return if (!TextUtils.isEmpty(phoneNumber) && phoneNumber!!.length == 11) {
            val part1 = phoneNumber.substring(0, 3) // 前3位
            val part2 = phoneNumber.substring(3, 7) // 中间4位
            val part3 = phoneNumber.substring(7) // 后4位
            "$part1-$part2-$part3"
        } else
            phoneNumber
    }

    private fun setupVideoLayout() {
        // Matching the parent and aligning all four edges makes the VideoView fill rl_video.
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        findViewById<VideoView>(R.id.videoView).layoutParams = params
    }

    /**
     * Restores the earpiece icon; the speaker is turned off and savedVolume restored only if the
     * speaker is currently on. Errors are swallowed.
     */
    private fun disableSpeaker() {
        try {
            val img: Drawable = resources.getDrawable(R.mipmap.um_ic_call_ysq)
            img.setBounds(0, 0, img.minimumWidth, img.minimumHeight)
            findViewById<TextView>(R.id.tv_ysq).setCompoundDrawables(null, img, null, null)
            findViewById<TextView>(R.id.tv_ysq).compoundDrawablePadding = 4
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            if (audioManager.isSpeakerphoneOn) {
                audioManager.isSpeakerphoneOn = false
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0)
            }
        } catch (ex: Exception) {

        }
    }

    /**
     * Swaps the icon, then saves the current voice-call volume before raising it, so
     * disableSpeaker can restore it. The volume is saved even when the speaker was already on.
     */
    private fun enableSpeaker() {
        try {
            // 切换为免提声道
            val img: Drawable = resources.getDrawable(R.mipmap.um_ic_call_yunshou)
            img.setBounds(0, 0, img.minimumWidth, img.minimumHeight)
            findViewById<TextView>(R.id.tv_ysq).setCompoundDrawables(null, img, null, null)
            findViewById<TextView>(R.id.tv_ysq).compoundDrawablePadding = 4
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            //开始使用扬声器
            audioManager.setMode(AudioManager.MODE_IN_CALL)
            // 保存当前音量
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
            // 开启免提并设置最大音量
            if (!audioManager.isSpeakerphoneOn) {
                audioManager.setMode(AudioManager.MODE_IN_CALL)  // 确保模式正确
                audioManager.isSpeakerphoneOn = true
                val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, 0)
            }
        } catch (ex: Exception) {

        }
    }

    /**
     * Volume changes only reach a player that is playing. Otherwise the flag alone is flipped, and
     * showVideoCall's prepared callback applies it when playback starts. The label and icon switch
     * between the two states.
     */
    private fun toggleMute(view: View) {
        try {
            if (!muted) {
                if (mediaPlayer?.isPlaying == true) {
                    mediaPlayer!!.setVolume(0f, 0f)
                }
                val img: Drawable = resources.getDrawable(R.mipmap.um_ic_dtjt_jy)
                img.setBounds(0, 0, img.minimumWidth, img.minimumHeight)
                findViewById<TextView>(R.id.tv_voice).setCompoundDrawables(null, img, null, null)
                findViewById<TextView>(R.id.tv_voice).compoundDrawablePadding = 4
                findViewById<TextView>(R.id.tv_voice).text = "取消静音"
                muted = true
            } else {
                if (mediaPlayer?.isPlaying == true) {
                    mediaPlayer!!.setVolume(1f, 1f)
                }
                val img: Drawable = resources.getDrawable(R.mipmap.um_ic_dtjt_ts)
                img.setBounds(0, 0, img.minimumWidth, img.minimumHeight)
                findViewById<TextView>(R.id.tv_voice).setCompoundDrawables(null, img, null, null)
                findViewById<TextView>(R.id.tv_voice).compoundDrawablePadding = 4
                findViewById<TextView>(R.id.tv_voice).text = "静音"
                muted = false // Unmute
            }
        } catch (ex: Exception) {
        }
    }
    private fun releaseController() {
        callController.releaseController()
    }
    /**
     * Drops every pending tick, resets the counter and stops receiving CallEvent messages.
     */
    private fun releaseCall() {
        timerHandler.removeCallbacksAndMessages(null)
        callSeconds = 0
        EventBus.getDefault().unregister(this)
    }
    companion object {
        /**
         * NEW_TASK lets callers that are not an Activity start this screen. No "time" extra is
         * written, so the counter starts at 0.
         */
        fun start(context: Context, phone: String?, type: CallModels.CallState?) {
            val intent = Intent(context, CallActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("type", type)
            intent.putExtra("phone", phone)
            context.startActivity(intent)
        }
    }
}
