/*
 * Routes selections from one ring list, which the activity records as playing-list type 3, into
 * RingActivity playback. onItemSelected toggles. A repeat tap on the item already playing pauses
 * it. Any other tap clears the isPlaying flags of the hot, new and Lx lists and plays the tapped
 * item. The list type, the index, the lists and their adapters all live in the activity.
 */
package com.galvidex.llopl.oeuyud

import com.dddfg.vvgty.RingListResponse
import com.quuwd.fffgh.RingAdapter

import app.permission.notifyActivityDone
import com.quarolor.app.ui.RingActivity

class DyItemListener(private val activity: RingActivity) : RingAdapter.ItemSelectListener {
    
    override fun onItemPrepared(bean: RingListResponse.Data) {
        activity.selectRing(bean)
    }

    override fun onItemSelected(position: Int, bean: RingListResponse.Data) {
        activity.setPausedByUser(false)
        // All three checks must hold for a pause; e.g. with type 3 index 4 playing, tapping 4
        // pauses and tapping 5 switches.
        if (activity.isPlayerPlaying && activity.getPlayingListType() == 3 && activity.getDyIndex() == position) {
            activity.pausePlayback()
            for ((index, _) in activity.getDyList().withIndex()) activity.getDyList()[index].isPlaying =
                false
            activity.getDyAdapter()?.notifyDataSetChanged()
        } else {
            for ((index, _) in activity.getHotList().withIndex()) activity.getHotList()[index].isPlaying =
                false
            for ((index, _) in activity.getNewList().withIndex()) activity.getNewList()[index].isPlaying =
                false
            for ((index, _) in activity.getLxList().withIndex()) activity.getLxList()[index].isPlaying =
                false
            activity.getHotAdapter()?.notifyDataSetChanged()
            activity.getNewAdapter()?.notifyDataSetChanged()
            activity.getLxAdapter()?.notifyDataSetChanged()
            activity.notifyActivityDone {
                activity.playUrl(activity.getDyList()[position].audiourl)
                // Flags are matched by id, so every entry sharing the tapped item's id is marked
                // as playing.
                for ((index, _) in activity.getDyList().withIndex()) activity.getDyList()[index].isPlaying =
                    activity.getDyList()[index].id == activity.getDyList()[position].id
                activity.getDyAdapter()?.notifyDataSetChanged()
            }
        }
        // Set on both branches, so the next tap is compared against this position.
        activity.setPlayingListType(3)
        activity.setDyIndex(position)
    }
}
