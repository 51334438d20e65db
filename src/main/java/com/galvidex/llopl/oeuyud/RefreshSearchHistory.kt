package com.galvidex.llopl.oeuyud

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.xy.callshow.make.R
import ub3c8uc744uc744ub85cub85cub85cub85c.ub3c8uc744ubcf4ub85cub3c8ub3c8ubcf4uc744ubcf4.ubcf4uc744ub85cub85cuc744

/**
 * Records the current search text, updates the history list, then reloads results.
 */
class RefreshSearchHistory(private val pppat: PPPAT) : () -> Unit {
    override fun invoke() {
        // Both searchHistory and searchText must be non-null here or this throws.
        pppat.searchHistory!!.addKeyword(pppat.searchText!!)
        val list: List<String> = pppat.searchHistory!!.keywords
        // An empty keyword list hides ll_no_search_history instead.
        if (list.size > 0) {
            pppat.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.VISIBLE
            ubcf4uc744ub85cub85cuc744.돈보돈보돈로(list)
            pppat.historyAdapter?.setList(list as MutableList<String>)
            pppat.historyAdapter?.notifyDataSetChanged()
            pppat.requireView().findViewById<RecyclerView>(R.id.re_ring_ssls).adapter = pppat.historyAdapter
        } else {
            pppat.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.GONE
        }
        // listType is set before refreshList runs, and playback pauses first.
        pppat.listType = "editText"
        if (pppat.isPlayerPlaying) pppat.pausePlayer()
        pppat.refreshList()
    }
}
