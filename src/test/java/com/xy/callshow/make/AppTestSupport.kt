package com.xy.callshow.make

import android.app.AppOpsManager
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import com.quuwd.fffgh.RingAdapter
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Each test gets a new PPOTA, which starts Koin: stop it after the test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /** As on a fresh device: external storage, and no all-files access to it yet. */
    @Before
    fun freshDevice() {
        ShadowEnvironment.addExternalDir("sdcard")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_DEFAULT
        )
    }

    @After
    fun stopApp() {
        stopKoin()
    }

    private var lastPlayer: MediaPlayer? = null

    /** Every preview plays: one second long, ready as soon as it is asked for. */
    @Before
    fun playableMedia() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> lastPlayer = player }
    }

    /** The MediaPlayer the screen under test made last. */
    fun player(): MediaPlayer = lastPlayer!!

    /** Taps row [row] of a ring list the way its row view would. */
    fun playRow(adapter: RingAdapter, row: Int) {
        adapter.getOnItemClickListener()!!.onItemClick(adapter, View(RuntimeEnvironment.getApplication()), row)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets the main looper and the network threads run until [done], for at most [seconds]. */
    fun idleUntil(seconds: Long = 10, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        return done()
    }
}
