/*
 * Adds the fragment's current search text to its search history, shows the stored keywords
 * newest-first in the history list, and switches the fragment to editText listing mode.
 */
package com.galvidex.llopl.oeuyud

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.xy.callshow.make.R
import java.util.Collections

class RefreshSearchHistory(private val pppat: RingHomeFragment) : () -> Unit {
    override fun invoke() {
        // Both searchHistory and searchText must be non-null here, or this throws.
        pppat.searchHistory!!.addKeyword(pppat.searchText!!)
        val list: List<String> = pppat.searchHistory!!.keywords
        if (list.size > 0) {
            pppat.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.VISIBLE
            // The list is reversed in place before the adapter receives it.
            Collections.reverse(list)
            pppat.historyAdapter?.setList(list)
            pppat.historyAdapter?.notifyDataSetChanged()
            pppat.requireView().findViewById<RecyclerView>(R.id.re_ring_ssls).adapter = pppat.historyAdapter
        } else {
            pppat.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.GONE
        }
        pppat.listType = "editText"
        // Any playing ring is paused before refreshList reloads the list.
        if (pppat.isPlayerPlaying) pppat.pausePlayer()
        pppat.refreshList()
    }
}
