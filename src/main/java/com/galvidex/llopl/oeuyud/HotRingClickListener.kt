/*
 * Handles taps on rows of the fragment's hot list: a tap on the row that is already playing pauses
 * the player and clears every hot row's flag, while any other tap plays that row's audio and marks
 * it as the one playing across the hot, ring and search lists.
 */
package com.galvidex.llopl.oeuyud

import app.permission.notifyActivityDone
import com.dddfg.vvgty.RingListResponse
import com.quuwd.fffgh.RingAdapter

class HotRingClickListener(val pppat: RingHomeFragment) : RingAdapter.ItemClickListener {

    override fun onItemClick(position: Int, bean: RingListResponse.Data) {
        pppat.pausedByUser = false
        if (pppat.isPlayerPlaying && pppat.hotIndex == position) {
            pppat.pausePlayer()
            for (element in pppat.hotList) {
                element.isPlaying = false
            }
            pppat.hotRingAdapter?.notifyDataSetChanged()
        } else {
            // The start steps run inside the block passed to notifyActivityDone, so they happen
            // whenever that call invokes the block.
            pppat.requireActivity().notifyActivityDone {
                pppat.setPlaybackState(1)
                pppat.playUrl(pppat.hotList[position].audiourl)
                for (i in pppat.hotList.indices) {
                    // Matching is by id, so every row sharing the tapped row's id is flagged.
                    pppat.hotList[i].isPlaying = pppat.hotList[i].id == pppat.hotList[position].id
                }
                pppat.hotRingAdapter?.notifyDataSetChanged()
                for (i in pppat.ringList.indices) {
                    pppat.ringList[i].isPlaying = false
                }
                for (i in pppat.searchList.indices) {
                    pppat.searchList[i].isPlaying = false
                }
                pppat.searchRingAdapter?.notifyDataSetChanged()
            }
        }
        // Recorded on both paths, so a repeat tap on this row toggles pause. The search index is
        // dropped, so a later tap on a search row starts it.
        pppat.hotIndex = position
        pppat.searchIndex = -1

    }




    override fun onItemLongClick(bean: RingListResponse.Data) {
        pppat.selectRing(bean)
    }

}
