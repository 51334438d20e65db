/*
 * Stores the selected video's downloaded file path as CallShowRing on every click, then branches
 * on the activity's callType. "ring" stops right there. Only "call" goes on to register the video,
 * write the call prefs, finish the activity and post the setCallPhone event.
 */
package com.norrovel.bnngh

import com.data.bean.EventMessage
import app.common.SpUtils
import common.base.util.ClickHelper
import common.base.util.VideoRepo
import common.download.core.DownloadUtil
import org.greenrobot.eventbus.EventBus

/**
 * 铃声：保存铃声地址；类型为 call 时设置来电视频并发送通知
 */
class CallRingAction(private val activity: VideoDetailActivity) : ClickHelper.Callback {
    override fun onAction() {
        val selected = activity.video
        SpUtils.put("CallShowRing", DownloadUtil.getFilePath(selected?.url))

        val callType = activity.callType
        // Any callType other than "ring" or "call" also ends after the CallShowRing write.
        if (callType == "ring") {
            return
        }
        if (callType == "call") {
            // The loop scans every stored video without breaking early, so a single id match is
            // enough.
            var isSelectedExist = false
            for (data in VideoRepo.getVideos()) {
                if (data.id == activity.video?.id) {
                    isSelectedExist = true
                }
            }
            // The video is added, with selected cleared first, only when no stored entry has its
            // id.
            if (!isSelectedExist) {
                activity.video?.selected = false
                VideoRepo.addVideo(activity.video!!)
            }
            // Prefs are written before finish() and the setCallPhone event.
            SpUtils.put("CallPhoneVideo", DownloadUtil.getFilePath(activity.video?.url))
            SpUtils.put("VideoClick", false)
            activity.finish()
            EventBus.getDefault().post(EventMessage.getInstance("setCallPhone"))
        }
    }
}
