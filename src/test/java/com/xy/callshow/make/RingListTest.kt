/*
 * Runs RingActivity under Robolectric with a name extra and checks its four ring lists, its
 * download panel and its long-press ring-set dialog. The activity is built lazily and returned
 * only once all four lists are non-empty, so each test starts with populated adapters. Playback
 * checks tap rows through each adapter, then compare the activity's playing list type and per-list
 * index with the rows flagged as playing.
 */
package com.xy.callshow.make

import android.app.AppOpsManager
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import com.galvidex.llopl.oeuyud.RingDownloadListener
import com.quarolor.app.ui.RingActivity
import common.download.core.DownloadTask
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

class RingListTest : AppTest() {
    private val activity by lazy {
        // The name extra becomes the title shown in tv_title, which the first playback test
        // checks.
        Robolectric.buildActivity(RingActivity::class.java, Intent().putExtra("name", "热门BGM")).setup().get()
            .also { a -> idleUntil { listOf(a.hotList, a.newList, a.dyList, a.lxList).all { it.isNotEmpty() } } }
    }

    /**
     * Clicks a view inside the most recently shown dialog; after a long press, that is the
     * ring-set dialog.
     */
    private fun press(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    /**
     * Calls the hot adapter's long-click listener directly with a fresh view, standing in for a
     * real long press on the row.
     */
    private fun longPressHot(row: Int) =
        activity.hotAdapter.getOnItemLongClickListener()!!.onItemLongClick(activity.hotAdapter, View(activity), row)

    @Test
    fun eachListPlaysAloneAndPausesOnASecondTap() {
        assertEquals("热门BGM", activity.findViewById<TextView>(R.id.tv_title).text)
        // Each entry pairs an adapter with the list type the activity should report for it (hot 2,
        // new 4, dy 3, lx 5) and a reader for that list's stored index.
        val lists = listOf(
            Triple(activity.hotAdapter, 2) { activity.hotIndex }, Triple(activity.newAdapter, 4) { activity.newIndex },
            Triple(activity.dyAdapter, 3) { activity.dyIndex }, Triple(activity.lxAdapter, 5) { activity.lxIndex },
        )
        for ((adapter, type, index) in lists) {
            playRow(adapter, 1)
            assertTrue(player().isPlaying)
            assertEquals(type, activity.playingListType)
            assertEquals(1, index())
            // After each tap, only the tapped list has row 1 marked and every other list is clear,
            // so starting one list stops the others.
            for ((other, _, _) in lists) {
                assertEquals(if (other === adapter) listOf(1) else emptyList<Int>(), other.data.indices.filter { other.data[it].isPlaying })
            }
        }
        // The loop ended with lx row 1 playing, so tapping it again pauses playback and clears its
        // mark.
        playRow(activity.lxAdapter, 1)
        assertFalse(player().isPlaying)
        assertTrue(activity.lxList.none { it.isPlaying })
    }

    @Test
    fun downloadPanelFollowsTheDownload() {
        // The listener is called by hand, with no real download, so each state's effect on the
        // panel can be checked in turn.
        val listener = RingDownloadListener(false, activity)
        val panel = activity.findViewById<View>(R.id.ll_download)
        listener.onStart(null)
        assertTrue(idleUntil { panel.visibility == View.VISIBLE })
        listener.onDownloading(DownloadTask("x").apply { progress = 42.5f })
        // A progress of 42.5 shows as 42%, so the fraction is dropped.
        assertTrue(idleUntil { activity.findViewById<TextView>(R.id.tv_load_percent).text == "42%" })
        listener.onPause(null)
        assertTrue(idleUntil { panel.visibility == View.GONE })
        // With no active network, onError shows the network-error toast.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        listener.onError(null, -1)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("网络连接异常！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun setRingDownloadsSetsTheRingtoneOrOpensTheColourRingPage() {
        longPressHot(0)
        press(R.id.tv_download)
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "下载成功" })
        // After a completed download, the progress panel is hidden again.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_download).visibility)

        // Write-settings is granted only after the download step, so the download check runs
        // without that permission.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        longPressHot(0)
        press(R.id.tv_set_ringtone)
        assertEquals("铃声设置成功", ShadowToast.getTextOfLatestToast())

        longPressHot(2)
        press(R.id.tv_color_ring)
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebPageActivity::class.java.name, web.component!!.className)
        assertTrue(web.getStringExtra("url")!!.endsWith("wno=" + activity.hotList[2].id))
    }
}
