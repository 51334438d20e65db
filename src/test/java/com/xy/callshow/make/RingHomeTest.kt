/*
 * Drives the ring home fragment inside a Robolectric placeholder activity and checks four areas:
 * playback marks across the hot and search lists, search history order, the long-press ring-set
 * dialog, and the entry views that start other screens. The host activity and the fragment are
 * both built lazily. The first time a test touches home, the fragment is attached and the test
 * waits until its hot list has loaded, so every helper that goes through home triggers that setup.
 * Playing state is read from each row's isPlaying flag.
 */
package com.xy.callshow.make

import android.app.AppOpsManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galvidex.llopl.PlaceholderActivity
import com.galvidex.llopl.bbgyt.PPOTP
import com.galvidex.llopl.oeuyud.RingHomeFragment
import com.prilelix.app.ui.RingRankActivity
import com.quarolor.app.ui.RingActivity
import com.quuwd.fffgh.RingAdapter
import common.feature.core.web.WebPageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class RingHomeTest : AppTest() {
    /**
     * Built once per test instance on first access; setup() moves the activity through create,
     * start and resume so its fragment manager can commit.
     */
    private val host by lazy { Robolectric.buildActivity(PlaceholderActivity::class.java).setup().get() }
    private val home by lazy {
        RingHomeFragment().also {
            // commitNow attaches the fragment synchronously, so its view exists before idleUntil
            // starts polling for data.
            host.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
            // Without this wait, the hot adapter could be read before its list fills, and the
            // item-count checks would see an empty list.
            idleUntil { it.hotList.isNotEmpty() }
        }
    }

    /**
     * Returns the positions of rows flagged as playing; for example, after one tap on row 3 this
     * gives [3], and after a second tap it gives [].
     */
    private fun marked(adapter: RingAdapter) = adapter.data.indices.filter { adapter.data[it].isPlaying }

    private fun search(keyword: String) {
        home.requireView().findViewById<EditText>(R.id.et_search).setText(keyword)
        home.requireView().findViewById<View>(R.id.tv_search).performClick()
        // Waits for a non-empty result list in which every title plus singer contains the keyword,
        // so results left from a different keyword that do not all match are not taken for the new
        // ones.
        idleUntil { home.searchList.isNotEmpty() && home.searchList.all { keyword in it.title!! + it.singer } }
    }

    /**
     * Clicks the view with that id and returns the next intent the host activity started, as
     * queued in its shadow; that is null if the click started nothing.
     */
    private fun opened(id: Int) = home.requireView().findViewById<View>(id).performClick().let { shadowOf(host).nextStartedActivity }

    @Test
    fun hotRowsPlayAndPauseAndSearchRowsTakeOver() {
        val hot = home.hotRingAdapter!!
        // Once loaded, the hot list holds 8 rows.
        assertEquals(8, hot.itemCount)
        playRow(hot, 3)
        assertEquals(listOf(3), marked(hot))
        assertTrue(player().isPlaying)
        // A second tap on the same row pauses the player and clears that row's mark.
        playRow(hot, 3)
        assertFalse(player().isPlaying)
        assertEquals(emptyList<Int>(), marked(hot))

        // Leaves hot row 1 playing, so the search-result tap below must clear it: only one list
        // shows a playing row at a time.
        playRow(hot, 1)
        search("周杰伦")
        val results = home.searchRingAdapter!!
        playRow(results, 0)
        assertEquals(listOf(0), marked(results))
        assertEquals(emptyList<Int>(), marked(hot))
        // Tapping back in the hot list moves the mark again and clears the search row.
        playRow(hot, 1)
        assertEquals(emptyList<Int>(), marked(results))
        assertEquals(listOf(1), marked(hot))
        playRow(results, 0)
        assertEquals(listOf(0), marked(results))
    }

    @Test
    fun searchKeepsHistoryNewestFirstAndListsResults() {
        val history = home.requireView().findViewById<View>(R.id.ll_no_search_history)
        // The history panel stays hidden before any search.
        assertEquals(View.GONE, history.visibility)
        search("周杰伦")
        assertEquals(listOf("稻香", "晴天", "夜曲", "告白气球"), home.searchList.map { it.title })
        // A second, different keyword makes the history panel appear, listing the newest keyword
        // first.
        search("陈")
        assertEquals(View.VISIBLE, history.visibility)
        assertEquals(listOf("陈", "周杰伦"), home.historyAdapter!!.data)
        // Searching a keyword already in history moves it to the front without adding a duplicate,
        // so the list still holds two entries.
        search("周杰伦")
        assertEquals(listOf("周杰伦", "陈"), home.historyAdapter!!.data)
    }

    @Test
    fun longPressSetsDownloadsOrOpensTheColourRingPage() {
        val app = RuntimeEnvironment.getApplication()
        // Grants WRITE_SETTINGS through the app-ops shadow, so choosing to set a ringtone goes
        // ahead without asking for the permission.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        val hot = home.hotRingAdapter!!
        // Opens the ring-set dialog for a row by calling the adapter's long-click listener, then
        // clicks the chosen action in the latest dialog shown.
        fun choose(row: Int, action: Int) {
            hot.getOnItemLongClickListener()!!.onItemLongClick(hot as BaseQuickAdapter<*, *>, View(host), row)
            ShadowDialog.getLatestDialog().findViewById<View>(action).performClick()
        }
        choose(0, R.id.tv_download)
        // The download finishes asynchronously, so the toast is polled instead of read at once.
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "下载成功" })
        choose(0, R.id.tv_set_ringtone)
        // The ringtone toast is read straight away, with no wait after the click.
        assertEquals("铃声设置成功", ShadowToast.getTextOfLatestToast())
        choose(5, R.id.tv_color_ring)
        val web = shadowOf(host).nextStartedActivity
        assertEquals(WebPageActivity::class.java.name, web.component!!.className)
        // The colour-ring page URL ends with the row's id as the wno parameter.
        assertTrue(web.getStringExtra("url")!!.endsWith("wno=" + hot.data[5].id))
    }

    @Test
    fun entriesOpenTheirScreens() {
        // Touching home forces the lazy fragment setup before any of its views are looked up.
        home
        // Both entries open RingActivity, and only the name extra tells them apart.
        for ((id, name) in listOf(R.id.tv_hot_bgm to "近期热门BGM", R.id.tv_popular to "时下流行歌曲")) {
            val intent = opened(id)
            assertEquals(RingActivity::class.java.name, intent.component!!.className)
            assertEquals(name, intent.getStringExtra("name"))
        }
        // Each rank entry maps to a fixed subid from 101 to 104 and passes its own label text as
        // the name extra.
        for ((id, subId) in listOf(R.id.tv_rank_new to "101", R.id.tv_rank_rise to "102", R.id.tv_rank_popular to "103", R.id.tv_rank_hot to "104")) {
            val intent = opened(id)
            assertEquals(RingRankActivity::class.java.name, intent.component!!.className)
            assertEquals(subId, intent.getStringExtra("subid"))
            assertEquals(home.requireView().findViewById<TextView>(id).text, intent.getStringExtra("name"))
        }
        // The mine entry opens PPOTP, and the local entry opens a PlaceholderActivity.
        assertEquals(PPOTP::class.java.name, opened(R.id.tv_mine).component!!.className)
        assertEquals(PlaceholderActivity::class.java.name, opened(R.id.tv_local).component!!.className)
    }
}
