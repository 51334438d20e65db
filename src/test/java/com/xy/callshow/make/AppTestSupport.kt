package com.xy.callshow.make

import android.app.AppOpsManager
import android.os.Looper
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment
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

    /** Lets the main looper and the network threads run until [done], for at most 10 s. */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }
}
