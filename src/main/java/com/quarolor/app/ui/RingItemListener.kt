/*
 * Handles taps on RingActivity's hot list, which it tracks as list type 2. A repeat tap on the
 * entry now playing pauses it. Any other tap clears the other lists' flags and defers playback to
 * RingPlayAtPosition through notifyActivityDone. A long press sends the entry to selectRing.
 */
package com.quarolor.app.ui

import app.permission.notifyActivityDone
import com.dddfg.vvgty.RingListResponse
import com.quuwd.fffgh.RingAdapter

internal class RingItemListener(private val activity: RingActivity) : RingAdapter.ItemClickListener {
    override fun onItemClick(position: Int, bean: RingListResponse.Data) {
        activity.pausedByUser = false   // 用户点击条目，撤销暂停
        // All three checks must hold. For example, with type 2, hotIndex 3 and the player running,
        // a tap on 3 pauses, while a tap on 5 starts playback.
        if (activity.isPlayerPlaying && activity.playingListType == 2 && activity.hotIndex == position) {
            // 用户再次点击正在加载 → 暂停
            activity.pausePlayback()
            activity.hotList.forEach { it.isPlaying = false }
            activity.hotAdapter?.notifyDataSetChanged()
        } else {
            // Clears the flags in every other list. hotList's own flags are set when the
            // callback plays.
            activity.lxList.forEach { d -> d.isPlaying = false }
            activity.newList.forEach { d -> d.isPlaying = false }
            activity.dyList.forEach { d -> d.isPlaying = false }
            activity.lxAdapter?.notifyDataSetChanged()
            activity.newAdapter?.notifyDataSetChanged()
            activity.dyAdapter?.notifyDataSetChanged()
            activity.notifyActivityDone(RingPlayAtPosition(activity, position)::invoke)
        }
        // Both branches reach this line, so the next tap is compared against this list and
        // position.
        activity.playingListType = 2
        activity.hotIndex = position
    }

    override fun onItemLongClick(bean: RingListResponse.Data) {
        activity.selectRing(bean)
    }
}
