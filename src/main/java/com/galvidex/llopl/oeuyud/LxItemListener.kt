/*
 * Handles selections on the list the activity records as type 5, either pausing it or switching
 * playback to it. A tap on the item already playing from this list pauses playback and unflags the
 * list. Any other tap resets the isPlaying flags of the hot, Dy and new lists and refreshes their
 * adapters. Then, in the block given to notifyActivityDone, it plays the tapped ring.
 */
package com.galvidex.llopl.oeuyud

import com.dddfg.vvgty.RingListResponse
import com.quuwd.fffgh.RingAdapter

import app.permission.notifyActivityDone
import com.quarolor.app.ui.RingActivity

class LxItemListener(private val activity: RingActivity) : RingAdapter.ItemSelectListener {
    override fun onItemPrepared(bean: RingListResponse.Data) {
        activity.selectRing(bean)
    }

    override fun onItemSelected(position: Int, bean: RingListResponse.Data) {
        activity.setPausedByUser(false)
        // isPlayerPlaying, type 5 and the stored Lx index must all match; e.g. with Lx index 2
        // playing, tapping 2 pauses.
        if (activity.isPlayerPlaying && activity.getPlayingListType() == 5 && activity.getLxIndex() == position) {
            activity.pausePlayback()
            for ((index, _) in activity.getLxList().withIndex()) activity.getLxList()[index].isPlaying =
                false
            activity.getLxAdapter()?.notifyDataSetChanged()
        } else {
            for ((index, _) in activity.getHotList().withIndex()) activity.getHotList()[index].isPlaying =
                false
            for ((index, _) in activity.getDyList().withIndex()) activity.getDyList()[index].isPlaying =
                false
            for ((index, _) in activity.getNewList().withIndex()) activity.getNewList()[index].isPlaying =
                false
            activity.getHotAdapter()?.notifyDataSetChanged()
            activity.getDyAdapter()?.notifyDataSetChanged()
            activity.getNewAdapter()?.notifyDataSetChanged()
            activity.notifyActivityDone {
                activity.playUrl(activity.getLxList()[position].audiourl)
                for ((index, _) in activity.getLxList().withIndex()) activity.getLxList()[index].isPlaying =
                    activity.getLxList()[index].id == activity.getLxList()[position].id
                activity.getLxAdapter()?.notifyDataSetChanged()
            }
        }
        // Recorded even when pausing, so a later tap on the same row is compared against it.
        activity.setPlayingListType(5)
        activity.setLxIndex(position)
    }
}
