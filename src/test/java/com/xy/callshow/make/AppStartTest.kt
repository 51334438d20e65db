/*
 * Checks app start-up under Robolectric: Koin's definitions resolve, and the start-up files and
 * channel are written. Activity tracking and UMConfigure wait for the user's agreement. The cache
 * is one bounded instance, and the update-status use case answers by app name and version.
 */
package com.xy.callshow.make

import app.di.module.Tracker
import app.feedback.repository.ContextFactory
import app.feedback.repository.FeedbackRepository
import app.feedback.repository.UpdateStatusUseCase
import app.permission.AgreementStore
import com.data.bean.ApiResult
import com.data.bean.UpdateStatusBody
import com.galvidex.llopl.PlaceholderActivity
import com.wwerfg.ggghju.FeedbackViewModel
import com.wwerfg.ggghju.UpdateStatusViewModel
import com.umeng.commonsdk.UMConfigure
import com.zalvevio.vvvcd.PPOTA
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

class AppStartTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication() as PPOTA

    @Test
    fun startWiresKoinStoresChannelAndWaitsForAgreementBeforeTracking() {
        val koin = GlobalContext.get()
        koin.get<ContextFactory>()
        // Both lookups give one instance, so FeedbackRepository is declared as a single.
        assertSame(koin.get<FeedbackRepository>(), koin.get<FeedbackRepository>())
        koin.get<UpdateStatusUseCase>()
        koin.get<FeedbackViewModel>()
        koin.get<UpdateStatusViewModel>()
        assertTrue(File(app.filesDir, "mmkv").isDirectory)
        assertEquals("official", app.getSharedPreferences("sp_utils", 0).getString("dst_chl", null))

        // Clearing first means any activity recorded now must come from this launch; with no
        // agreement stored, none is.
        Tracker.instance.activities.clear()
        Robolectric.buildActivity(PlaceholderActivity::class.java).setup()
        assertTrue(Tracker.instance.activities.isEmpty())

        AgreementStore.setAgreed(true)
        // Koin allows one global start, so it is stopped before onCreate runs the start-up again,
        // this time with the agreement stored.
        stopKoin()
        app.onCreate()
        // Initialisation is awaited for up to 3 seconds while the main looper and other threads
        // run.
        assertTrue(idleUntil(3) { UMConfigure.getInitStatus() })
        assertNull(ShadowToast.getTextOfLatestToast())
        val shown = Robolectric.buildActivity(PlaceholderActivity::class.java).setup()
        // After agreement, the tracker holds exactly the created activity, and destroying it
        // removes it.
        assertEquals(listOf(shown.get()), Tracker.instance.activities)
        shown.destroy()
        assertTrue(Tracker.instance.activities.isEmpty())
    }

    @Test
    fun cacheIsBuiltOnceWithItsBounds() {
        val cache = PPOTA.CacheProvider.getCache(app)
        assertSame(cache, PPOTA.CacheProvider.getCache(app))
        // 1024 × 1024 × 1024 bytes is 1 GiB, with at most 100 entries.
        assertEquals(1024L * 1024 * 1024, cache.maxSize)
        assertEquals(100, cache.maxCount)
    }

    @Test
    fun updateStatusComesFromTheServerThroughTheUseCase() = runBlocking {
        val useCase = GlobalContext.get().get<UpdateStatusUseCase>()
        // Version 1.0.0 gets status 1 with 1.2.0 as the newest version, while 1.2.0 itself gets
        // status 0.
        val old = useCase(UpdateStatusBody("ldyz", "1.0.0", "official")) as ApiResult.Success
        assertEquals(1, old.data.status)
        assertEquals("1.2.0", old.data.version)
        assertEquals(0, (useCase(UpdateStatusBody("ldyz", "1.2.0", "official")) as ApiResult.Success).data.status)
        // An unknown app name comes back as an Error, not as a Success with a status.
        val unknown = useCase(UpdateStatusBody("nope", "1.0.0", "official")) as ApiResult.Error
        assertEquals("Failed to 未知的应用 nope", unknown.exception.message)
    }
}
