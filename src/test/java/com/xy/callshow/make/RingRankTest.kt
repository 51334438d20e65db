/*
 * Exercises RingRankActivity, which shows one rank chosen by its name and subid extras, under
 * Robolectric. Helpers open the activity, reach its RingAdapter through the rcv_video
 * RecyclerView, wait for a given item count, long-press a row, and press a button in the latest
 * dialog. The tests cover the header image for each rank name, paging and refresh through
 * SmartRefreshLayout, the offline and no-subid states, tap-to-play with pause on leaving, the
 * ring-set dialog's download, ringtone and colour-ring actions, and the path taken when
 * write-settings is refused.
 */
package com.xy.callshow.make

import android.app.AppOpsManager
import android.content.Intent
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.common.ConfirmDialog
import com.prilelix.app.ui.RingRankActivity
import com.quuwd.fffgh.RingAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import common.download.core.DownloadUtil
import common.feature.core.web.WebPageActivity
import common.widget.dialog.RingSetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File

class RingRankTest : AppTest() {
    /**
     * By default this opens the newest rank with subid 101; passing null as subId puts a null
     * subid extra.
     */
    private fun open(name: String = "最新榜", subId: String? = "101") = Robolectric.buildActivity(
        RingRankActivity::class.java,
        Intent().putExtra("name", name).putExtra("subid", subId)
    ).setup().get()

    private val RingRankActivity.adapter get() = findViewById<RecyclerView>(R.id.rcv_video).adapter as RingAdapter

    /**
     * Waits for the adapter to reach count, then returns the actual count, so a mismatch shows up
     * in assertEquals as the real number.
     */
    private fun RingRankActivity.loaded(count: Int) = idleUntil { adapter.itemCount == count }.let { adapter.itemCount }

    private fun RingRankActivity.longPress(row: Int) = adapter.getOnItemLongClickListener()!!.onItemLongClick(adapter, View(this), row)

    private fun press(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    /**
     * Sets the WRITE_SETTINGS app-ops mode for this app's uid; the mode decides whether setting a
     * ringtone goes straight to confirmation or opens the settings screen.
     */
    private fun allowWriteSettings(mode: Int) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, app.applicationInfo.uid, app.packageName, mode)
    }

    @Test
    fun eachRankHasItsHeader() {
        // Each rank name picks its own header drawable, checked by the resource the header
        // background was created from.
        val headers = mapOf("最新榜" to R.mipmap.rank_newest, "飙升榜" to R.mipmap.rank_rising, "人气榜" to R.mipmap.rank_popular, "最热榜" to R.mipmap.rank_hottest)
        for ((name, image) in headers) {
            val header = open(name).findViewById<View>(R.id.rl_classify_top).background
            assertEquals(image, shadowOf(header).createdFromResId)
        }
    }

    @Test
    fun pagesLoadRefreshAndStopAfterAShortPage() {
        // Kept as a controller so the test can pause the activity later.
        val controller = Robolectric.buildActivity(RingRankActivity::class.java, Intent().putExtra("name", "最新榜").putExtra("subid", "101")).setup()
        val activity = controller.get()
        // The first page holds 20 rows.
        assertEquals(20, activity.loaded(20))
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // autoLoadMore returns true when it starts a load, and the next page brings the total to
        // 25.
        assertTrue(refresh.autoLoadMore())
        assertEquals(25, activity.loaded(25))
        // The second page added only 5 rows, fewer than the 20 of a full page, and a further
        // load-more is no longer started.
        assertFalse(refresh.autoLoadMore())
        // Every media source reports a 60000 ms duration with no preparation delay, so the shadow
        // player can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // Row 22 exists only after the second page has loaded.
        playRow(activity.adapter, 22)
        assertTrue(idleUntil { player().isPlaying })
        // Polls until autoRefresh starts a refresh.
        idleUntil { refresh.autoRefresh() }
        // The refresh drops the list back to a single page of 20.
        assertEquals(20, activity.loaded(20))
        // Row 1 after the refresh has a fixed expected title.
        assertEquals("孤勇者", activity.adapter.data[1].title)
        // Pausing the activity clears every row's playing flag.
        controller.pause()
        assertTrue(activity.adapter.data.none { it.isPlaying })
    }

    @Test
    fun offlineShowsRetryAndAFailedLoadShowsNoNetwork() {
        val app = RuntimeEnvironment.getApplication()
        // The network is removed before the activity opens, so its first load shows the no-network
        // view.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = open()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_no_network).visibility)
        activity.findViewById<TextView>(R.id.tv_try_again).performClick()
        // Retrying while still offline shows the check-network toast.
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())

        // Opened with no subid, the page shows the no-network view and hides the refresh layout.
        val broken = open(subId = null)
        assertEquals(View.VISIBLE, broken.findViewById<View>(R.id.ll_no_network).visibility)
        assertEquals(View.GONE, broken.findViewById<View>(R.id.refreshLayout).visibility)
    }

    @Test
    fun aTapPlaysOneRowASecondTapAndLeavingPause() {
        // The popular rank, subid 103, loads 12 rows.
        val controller = Robolectric.buildActivity(RingRankActivity::class.java, Intent().putExtra("name", "人气榜").putExtra("subid", "103")).setup()
        val activity = controller.get()
        activity.loaded(12)
        playRow(activity.adapter, 2)
        assertEquals(listOf(2), activity.adapter.data.indices.filter { activity.adapter.data[it].isPlaying })
        assertTrue(player().isPlaying)
        // A second tap on the same row pauses the player and clears its mark.
        playRow(activity.adapter, 2)
        assertFalse(player().isPlaying)
        assertTrue(activity.adapter.data.none { it.isPlaying })
        playRow(activity.adapter, 4)
        // Pausing the activity while row 4 plays stops the player and clears the mark.
        controller.pause()
        assertFalse(player().isPlaying)
        assertTrue(activity.adapter.data.none { it.isPlaying })
        // Destroying the activity leaves the shadow player in the END state.
        controller.destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).state)
    }

    @Test
    fun setRingDownloadsSetsTheRingtoneAndOpensTheColourRingPage() {
        val activity = open()
        activity.loaded(20)
        activity.longPress(0)
        // The long press shows a RingSetDialog as the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog() is RingSetDialog)
        press(R.id.tv_download)
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "下载成功" })
        // DownloadUtil maps the row's audio URL to the downloaded file, which must be non-empty.
        val file = File(DownloadUtil.getFilePath(activity.adapter.data[0].audiourl))
        assertTrue(file.length() > 0)
        activity.longPress(0)
        press(R.id.tv_download)
        // A second download of the same row shows the already-downloaded toast.
        assertEquals("已下载", ShadowToast.getTextOfLatestToast())

        allowWriteSettings(AppOpsManager.MODE_ALLOWED)
        activity.longPress(0)
        press(R.id.tv_set_ringtone)
        // Setting a ringtone first shows a ConfirmDialog, and at that point a default ringtone URI
        // is already set.
        assertTrue(ShadowDialog.getLatestDialog() is ConfirmDialog)
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE) != null)
        press(R.id.tv_confirm)
        // Confirming stores the downloaded file's path under CallShowRing in the sp_utils
        // preferences.
        assertEquals(file.path, activity.getSharedPreferences("sp_utils", 0).getString("CallShowRing", null))

        activity.longPress(3)
        press(R.id.tv_color_ring)
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebPageActivity::class.java.name, web.component!!.className)
        assertTrue(web.getStringExtra("url")!!.endsWith("wno=" + activity.adapter.data[3].id))
    }

    @Test
    fun withoutWriteSettingsTheSettingsScreenThenTheTip() {
        // MODE_ERRORED refuses write-settings, so choosing the ringtone starts the system settings
        // screen for a result.
        allowWriteSettings(AppOpsManager.MODE_ERRORED)
        val activity = open()
        activity.loaded(20)
        activity.longPress(1)
        press(R.id.tv_set_ringtone)
        // The settings request may be started after the click returns, so the test waits until the
        // shadow holds it.
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.action)
        // Returning result code 0 with no grant shows a ConfirmDialog carrying the permission-off
        // tip.
        shadowOf(activity).receiveResult(request.intent, 0, null)
        assertTrue(ShadowDialog.getLatestDialog() is ConfirmDialog)
        assertEquals("权限未开启，功能无法使用，请前往设置开启权限", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text)
    }
}
