package com.quarolor.app.ui

import com.model.bean.RingBean
import com.view.adapter.RingAdapter

internal class RingItemListener(private val activity: RingActivity) : RingAdapter.AppModules {
    override fun onItemClick(position: Int, bean: RingBean.Data) {
        activity.pausedByUser = false   // 用户点击条目，撤销暂停
        // A second tap on the entry still loading pauses it instead of starting it again.
        if (activity.isPreparing && activity.hotIndex == position) {
            // 用户再次点击正在加载 → 暂停
            activity.invokePausePlayback()
            activity.newAdapter.forEach { it.playing = false }
            activity.newListAdapter?.notifyDataSetChanged()
        } else {
            // Clears the flags in every other list. newAdapter's own flags are set when the
            // callback plays.
            activity.lxAdapter.forEach { d -> d.playing = false }
            activity.hotList.forEach { d -> d.playing = false }
            activity.dyList.forEach { d -> d.playing = false }
            activity.mediaPlayer?.notifyDataSetChanged()
            activity.newSubId?.notifyDataSetChanged()
            activity.hotSubId?.notifyDataSetChanged()
            app.permission.util.notifyActivityDone(activity, RingPlayAtPosition(activity, position))
        }
        // Set in both branches, so a repeat tap while preparing is matched to this list and
        // position.
        activity.playingListType = 2
        activity.hotIndex = position
    }

    override fun onItemLongClick(bean: RingBean.Data) {
        activity.invokeSelectRing(bean)
    }
}
