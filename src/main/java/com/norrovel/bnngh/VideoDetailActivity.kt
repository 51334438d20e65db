/*
 * initView rebuilds a VideoData from the extras, hands each button to its own action object with
 * this activity, and starts the VideoView on the url. Once prepared, the player is published as
 * VideoPlayer.player, looped and muted if "isNoVoice" is set; onDestroy clears that reference.
 * playVideo downloads the url and, on success or an existing file, calls downloaded, which offers
 * CallRingAction or NoopAction through OptionHelper.
 */
package com.norrovel.bnngh

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import app.common.SpUtils
import com.app.ui.VideoPlayer
import com.data.bean.VideoData
import com.galvidex.llopl.bbbvbn.BaseActivity
import com.xy.callshow.make.R
import common.download.core.DownloadListener
import common.download.core.DownloadTask
import common.download.core.DownloadUtil
import common.dialog.action.OptionHelper
import common.tools.util.ThreadUtil
import common.tools.util.ToastUtil

/**
 * One call-show video (extras "id", "title", "url"): a looping preview with a voice button, set as
 * call show, download, and a preview of the call screen.
 */
class VideoDetailActivity : BaseActivity() {
    var video: VideoData? = null
    var callType: String? = null

    override fun getLayoutId() = R.layout.activity_video_detail

    override fun initView(savedInstanceState: Bundle?) {
        // A missing id becomes an empty string; title and url pass through as they are, possibly
        // null.
        video = VideoData(intent.getStringExtra("id").orEmpty(), intent.getStringExtra("title"), intent.getStringExtra("url"), true)
        // video was assigned on the line above, so !! cannot fail here.
        findViewById<TextView>(R.id.tv_title).text = video!!.title
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_voice).setOnClickListener { ToggleVoiceAction(this)() }
        findViewById<View>(R.id.tv_set_call).setOnClickListener { ListVideoCallStatAction(this).onAction() }
        findViewById<View>(R.id.tv_download).setOnClickListener { ListVideoDownloadAction(this).onAction() }
        findViewById<View>(R.id.tv_preview).setOnClickListener { ListVideoNetworkAction(this).onAction() }
        findViewById<View>(R.id.tv_retry).setOnClickListener { ListVideoCallRetryAction(this).onAction() }
        findViewById<VideoView>(R.id.videoView).apply {
            setOnClickListener { ListVideoCallAction(this@VideoDetailActivity).onAction() }
            setOnPreparedListener { player ->
                VideoPlayer.player = player
                player.isLooping = true
                // The saved mute choice is applied on each prepare, and the voice icon is switched
                // to its off image to match.
                if (SpUtils.getBoolean("isNoVoice")) {
                    VideoPlayer.setVolume(0)
                    this@VideoDetailActivity.findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.ic_voice_off)
                }
                player.start()
            }
            setVideoPath(video!!.url)
        }
    }

    /** The video is on the phone: offer to make it the call show. */
    private fun downloaded() {
        findViewById<View>(R.id.tv_retry).visibility = View.GONE
        OptionHelper.show(this, CallRingAction(this), NoopAction())
    }

    override fun onDestroy() {
        // Clears the shared reference so it no longer points at this activity's player.
        VideoPlayer.player = null
        super.onDestroy()
    }

    /** Downloads the video, then asks; a failed download offers the retry. */
    fun playVideo() {
        DownloadUtil.download(video?.url, object : DownloadListener {
            override fun onCompleted(task: DownloadTask?) {
                ThreadUtil.runOnUiThread { downloaded() }
            }

            // Runs on the thread that reports it, unlike onCompleted and onError, which post to
            // the UI thread.
            override fun onAlreadyDownload() = downloaded()

            override fun onError(task: DownloadTask?, errorCode: Int) {
                ThreadUtil.runOnUiThread {
                    ToastUtil.show("网络连接异常！")
                    // A failed download shows tv_retry, which downloaded hides again on a later
                    // success.
                    findViewById<View>(R.id.tv_retry).visibility = View.VISIBLE
                }
            }
        })
    }
}
