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
    /**
     * The ring URL is saved for every call type. Only "call" continues past this point.
     */
    override fun onAction() {
        val selected = VideoDetailActivity.getSelectedDataDTO(activity)
        SpUtils.put("CallShowRing", DownloadUtil.getFilePath(selected?.url))

        val callType = VideoDetailActivity.getCallType(activity)
        if (callType == "ring") {
            return
        }
        if (callType == "call") {
            var isSelectedExist = false
            for (data in VideoRepo.getVideos()) {
                // The flag stays false when no stored video has the selected id.
                if (data.id == VideoDetailActivity.getSelectedDataDTO(activity)?.id) {
                    isSelectedExist = true
                }
            }
            if (!isSelectedExist) {
                // The video is stored with selected cleared. The !! below requires that an item is
                // selected.
                VideoDetailActivity.getSelectedDataDTO(activity)?.selected = false
                VideoRepo.addVideo(VideoDetailActivity.getSelectedDataDTO(activity)!!)
            }
            // Prefs are written before finishCall and the setCallPhone event.
            SpUtils.put("CallPhoneVideo", DownloadUtil.getFilePath(VideoDetailActivity.getSelectedDataDTO(activity)?.url))
            SpUtils.put("VideoClick", false)
            VideoDetailActivity.finishCall(activity)
            EventBus.getDefault().post(EventMessage.getInstance("setCallPhone"))
        }
    }
}
