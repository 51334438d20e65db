/*
 * Handles taps on rows of the fragment's search list: a tap on the playing row pauses the player
 * and clears all search flags, while any other tap plays that row and flags it as the only playing
 * one, clearing hot and ring flags.
 */
package com.galvidex.llopl.oeuyud

import app.permission.notifyActivityDone
import com.dddfg.vvgty.RingListResponse
import com.quuwd.fffgh.RingAdapter

class SearchRingClickListener(val pppat: RingHomeFragment) : RingAdapter.ItemClickListener {
    override fun onItemClick(position: Int, bean: RingListResponse.Data) {
        // Pause is chosen only when the player is playing and this same search row was the last
        // one tapped; after a tap on hot row 2, searchIndex is -1, so the next search tap plays.
        if (pppat.isPlayerPlaying && pppat.searchIndex == position) {
            pppat.pausePlayer()
            for (element in pppat.searchList) {
                element.isPlaying = false
            }
            pppat.searchRingAdapter?.notifyDataSetChanged()

        } else {

            pppat.requireActivity().notifyActivityDone {
                pppat.setPlaybackState(1)
                pppat.playUrl(pppat.searchList[position].audiourl)
                for (i in pppat.searchList.indices) {
                    pppat.searchList[i].isPlaying = pppat.searchList[i].id == pppat.searchList[position].id
                }
                pppat.searchRingAdapter?.notifyDataSetChanged()
                for (i in pppat.ringList.indices) {
                    pppat.ringList[i].isPlaying = false
                }
                for (i in pppat.hotList.indices) {
                    pppat.hotList[i].isPlaying = false
                }
                pppat.hotRingAdapter?.notifyDataSetChanged()
            }
        }
        // The hot index is dropped, so a later tap on a hot row starts it.
        pppat.searchIndex = position
        pppat.hotIndex = -1

    }

    override fun onItemLongClick(bean: RingListResponse.Data) {
        pppat.selectRing(bean)
    }

}
