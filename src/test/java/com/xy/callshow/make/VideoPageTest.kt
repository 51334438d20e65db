/*
 * Tests VideoDetailActivity, opened with a fixed id, title and loopback URL, and the home fragment
 * that lists videos. While setting the call show, the test object subscribes itself to the default
 * EventBus and collects each EventMessage's text, so the messages posted can be counted.
 * Assertions read the sp_utils shared preferences and VideoRepo to see what setting or previewing
 * stored. Muting is checked by driving the VideoView's prepared listener by hand with a prepared
 * MediaPlayer.
 */
package com.xy.callshow.make

import android.Manifest
import android.content.Intent
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import app.dialog.common.ConfirmDialog
import com.data.bean.EventMessage
import com.galvidex.llopl.PlaceholderActivity
import com.galvidex.llopl.wwsdf.HomeFragment
import com.norrovel.bnngh.CallRingAction
import com.norrovel.bnngh.VideoDetailActivity
import common.base.util.VideoRepo
import common.download.core.DownloadUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File

class VideoPageTest : AppTest() {
    /**
     * DownloadUtil.getFilePath(url) gives the local file the assertions expect for this URL.
     */
    private val url = "http://127.0.0.1:18080/video/v2.mp4"
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("sp_utils", 0)
    /**
     * Filled by onMessage only while this test object is registered on the bus.
     */
    private val messages = mutableListOf<String>()

    /**
     * Called by EventBus for each EventMessage posted while this object is registered.
     */
    @Subscribe
    fun onMessage(event: EventMessage) {
        messages += event.message
    }

    private fun open() = Robolectric.buildActivity(
        VideoDetailActivity::class.java, Intent().putExtra("id", "v2").putExtra("title", "海浪来电").putExtra("url", url)
    ).setup().get()

    private fun VideoDetailActivity.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun setAsCallShowDownloadsAsksAndSavesTheVideoOnce() {
        EventBus.getDefault().register(this)
        // Runs the set-as-call-show flow twice on fresh pages; the checks after the loop expect
        // one stored video but two posted messages.
        for (round in 1..2) {
            val page = open()
            page.tap(R.id.tv_set_call)
            // The confirm dialog arrives asynchronously, so the test polls until the latest dialog
            // is a ConfirmDialog and is showing.
            assertTrue(idleUntil { ShadowDialog.getLatestDialog() is ConfirmDialog && ShadowDialog.getLatestDialog().isShowing })
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
            // Confirming finishes the page.
            assertTrue(page.isFinishing)
        }
        EventBus.getDefault().unregister(this)
        val file = DownloadUtil.getFilePath(url)
        assertTrue(File(file).length() > 0)
        assertEquals(file, prefs.getString("CallShowRing", null))
        assertEquals(file, prefs.getString("CallPhoneVideo", null))
        // The default of true makes this check fail if VideoClick was never written, so the key
        // must have been stored as false.
        assertFalse(prefs.getBoolean("VideoClick", true))
        // Both rounds saved the same video, yet VideoRepo holds v2 only once.
        assertEquals(listOf("v2"), VideoRepo.getVideos().map { it.id })
        // Each round posted one setCallPhone message.
        assertEquals(listOf("setCallPhone", "setCallPhone"), messages)
    }

    @Test
    fun ringTypeStopsAfterTheRingAndDownloadAsksToo() {
        val page = open()
        // With callType set to ring, the action stores only the ring path: CallShowRing is set,
        // CallPhoneVideo is absent, and the page stays open.
        page.callType = "ring"
        CallRingAction(page).onAction()
        assertEquals(DownloadUtil.getFilePath(url), prefs.getString("CallShowRing", null))
        assertFalse(prefs.contains("CallPhoneVideo"))
        assertFalse(page.isFinishing)

        // The download button switches callType to download and also asks through a ConfirmDialog.
        page.tap(R.id.tv_download)
        assertTrue(idleUntil { ShadowDialog.getLatestDialog() is ConfirmDialog })
        assertEquals("download", page.callType)
    }

    @Test
    fun previewNeedsTheNetworkThenThePhonePermissions() {
        val app = RuntimeEnvironment.getApplication()
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Saves the current network info so it can be restored after the offline check.
        val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        val page = open()
        page.tap(R.id.tv_preview)
        assertEquals("网络连接异常！", ShadowToast.getTextOfLatestToast())
        connectivity.setActiveNetworkInfo(online)
        // Grants the three phone permissions, so the second preview sets VideoClick to true and
        // finishes the page.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS)
        page.tap(R.id.tv_preview)
        assertTrue(prefs.getBoolean("VideoClick", false))
        assertTrue(page.isFinishing)
    }

    /**
     * Prepares a MediaPlayer on the test URL and passes it to the VideoView's prepared listener,
     * as the view would after loading.
     */
    private fun VideoDetailActivity.prepared() = MediaPlayer().apply { setDataSource(url); prepare() }.also {
        shadowOf(findViewById<VideoView>(R.id.videoView)).onPreparedListener.onPrepared(it)
    }

    /**
     * Reads which drawable resource the voice icon was created from.
     */
    private fun VideoDetailActivity.icon() = shadowOf(findViewById<ImageView>(R.id.iv_voice).drawable).createdFromResId

    @Test
    fun voiceButtonMutesTheNextVideoTooAndRestores() {
        val page = open()
        // The shadow records the volume the page sets on this player.
        val volume = Shadow.extract<ShadowMediaPlayer>(page.prepared())
        page.tap(R.id.iv_voice)
        assertEquals(0f, volume.leftVolume)
        assertEquals(R.mipmap.ic_voice_off, page.icon())
        // A page opened after muting starts muted too, so the mute choice carries over to the next
        // video.
        val next = open()
        val muted = Shadow.extract<ShadowMediaPlayer>(next.prepared())
        assertEquals(0f, muted.leftVolume)
        assertEquals(R.mipmap.ic_voice_off, next.icon())
        // Unmuting on the second page sets the volume back to 1 and shows the voice-on icon.
        next.tap(R.id.iv_voice)
        assertEquals(1f, muted.leftVolume)
        assertEquals(R.mipmap.ic_voice_on, next.icon())
    }

    @Test
    fun homeListsTheVideosAndOpensTheTappedOne() {
        val host = Robolectric.buildActivity(PlaceholderActivity::class.java).setup().get()
        val home = HomeFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
        // The home list loads 6 videos.
        assertTrue(idleUntil { home.adapter.itemCount == 6 })
        // Tapping position 1 opens the detail page for v2 with the same URL the other tests use.
        home.adapter.getOnItemClickListener()!!.onItemClick(home.adapter, View(host), 1)
        val opened = shadowOf(host).nextStartedActivity
        assertEquals(VideoDetailActivity::class.java.name, opened.component!!.className)
        assertEquals("v2", opened.getStringExtra("id"))
        assertEquals(url, opened.getStringExtra("url"))
    }
}
