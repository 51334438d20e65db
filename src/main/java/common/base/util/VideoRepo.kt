package common.base.util

import app.common.SpUtils
import com.data.bean.VideoData
import com.google.gson.Gson

/** The call-show videos the user has set, kept in the key-value store. */
object VideoRepo {
    fun getVideos(): List<VideoData> = Gson().fromJson(SpUtils.getString("call_videos", "[]"), Array<VideoData>::class.java).toList()

    fun addVideo(video: VideoData) = SpUtils.put("call_videos", Gson().toJson(getVideos() + video))
}
