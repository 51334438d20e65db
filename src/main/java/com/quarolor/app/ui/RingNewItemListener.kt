/*
 * Handles taps on RingActivity's new list, which it tracks as list type 4. A repeat tap on the
 * entry now playing pauses it. Any other tap clears the hot, lx and dy flags and defers playback
 * to RingPlayNewAtPosition through notifyActivityDone. A long press sends the entry to selectRing.
 */
package com.quarolor.app.ui

import app.permission.notifyActivityDone
import com.dddfg.vvgty.RingListResponse
import com.quuwd.fffgh.RingAdapter

/** 列表条目点击监听器（列表类型 4）。 */
internal class RingNewItemListener(private val activity: RingActivity) : RingAdapter.ItemClickListener {
    override fun onItemClick(position: Int, bean: RingListResponse.Data) {
        activity.pausedByUser = false   // 用户点击条目，撤销暂停
        // A tap on the same index while another list type is playing fails the type check, so it
        // starts playback here instead of pausing.
        if (activity.isPlayerPlaying && activity.playingListType == 4 && activity.newIndex == position) {
            activity.pausePlayback()
            activity.newList.forEach { it.isPlaying = false }
            activity.newAdapter?.notifyDataSetChanged()
        } else {
            // Clears the other lists here. newList flags are set once RingPlayNewAtPosition runs.
            activity.hotList.forEach { d -> d.isPlaying = false }
            activity.lxList.forEach { d -> d.isPlaying = false }
            activity.dyList.forEach { d -> d.isPlaying = false }
            activity.hotAdapter?.notifyDataSetChanged()
            activity.lxAdapter?.notifyDataSetChanged()
            activity.dyAdapter?.notifyDataSetChanged()
            activity.notifyActivityDone(RingPlayNewAtPosition(activity, position)::invoke)
        }
        // Both branches reach this line, so the next tap's pause check compares against type 4 and
        // this index.
        activity.playingListType = 4
        activity.newIndex = position
    }

    override fun onItemLongClick(bean: RingListResponse.Data) {
        activity.selectRing(bean)
    }
}
