package com.quarolor.app.ui

import com.model.bean.RingBean
import com.view.adapter.RingAdapter

/** 列表条目点击监听器（列表类型 4）。 */
internal class RingNewItemListener(private val activity: RingActivity) : RingAdapter.AppModules {
    override fun onItemClick(position: Int, bean: RingBean.Data) {
        activity.pausedByUser = false   // 用户点击条目，撤销暂停
        // Tapping the newIndex entry again while it prepares pauses it rather than replaying it.
        if (activity.isPreparing && activity.newIndex == position) {
            activity.invokePausePlayback()
            activity.hotList.forEach { it.playing = false }
            activity.newSubId?.notifyDataSetChanged()
        } else {
            // Clears the other lists here. hotList flags are set once RingPlayNewAtPosition runs.
            activity.newAdapter.forEach { d -> d.playing = false }
            activity.lxAdapter.forEach { d -> d.playing = false }
            activity.dyList.forEach { d -> d.playing = false }
            activity.newListAdapter?.notifyDataSetChanged()
            activity.mediaPlayer?.notifyDataSetChanged()
            activity.hotSubId?.notifyDataSetChanged()
            app.permission.util.notifyActivityDone(activity, RingPlayNewAtPosition(activity, position))
        }
        // Recorded in both branches so the repeat-tap check above sees this list type and
        // position.
        activity.playingListType = 4
        activity.newIndex = position
    }

    override fun onItemLongClick(bean: RingBean.Data) {
        activity.invokeSelectRing(bean)
    }
}
