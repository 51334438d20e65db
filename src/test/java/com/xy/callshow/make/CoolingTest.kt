/*
 * Robolectric tests for the cooling page, which reads the battery temperature, shows it in three
 * places and colours itself by the stored "start_cooling_time" preference. battery() sends the
 * temperature, page() attaches a new CoolingFragment to the shared placeholder host and lets it
 * settle, and the assertions then read its views. The host is built lazily once per test, so every
 * fragment from page() lands in the same activity. The second test runs the full loop: the page
 * starts CoolingActivity, that activity stores the time and returns 301, and the page is then fed
 * the result.
 */
package com.xy.callshow.make

import android.content.Intent
import android.os.BatteryManager
import android.widget.TextView
import app.common.SpUtils
import com.galvidex.llopl.PlaceholderActivity
import com.galvidex.llopl.llopk.CircleProgressView
import com.galvidex.llopl.llopk.CoolingActivity
import com.galvidex.llopl.llopk.CoolingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowResolveInfo
import java.time.Duration
import java.util.Date

class CoolingTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val host by lazy { Robolectric.buildActivity(PlaceholderActivity::class.java).setup().get() }

    /**
     * EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 385 means 38.5 °C. The broadcast is
     * sticky, so it stays available after it is sent, as a device's battery state does.
     */
    private fun battery(tenths: Int) = app.sendStickyBroadcast(
        Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, tenths)
    )

    private fun page() = CoolingFragment().also {
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
        // One second on the main looper runs whatever the fragment posted while it was loading,
        // before any view is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun CoolingFragment.text(id: Int) = requireView().findViewById<TextView>(id)

    @Test
    fun temperatureInThreePlacesRedUntilCooledAndRefreshedWhenShownAgain() {
        battery(385)
        val page = page()
        // 38.5 °C is expected as "38", so the fraction is dropped rather than rounded up to 39.
        assertEquals("38", page.text(R.id.tv_temp_one).text)
        // The expected progress, 77, equals twice 38.5.
        assertEquals(77f, page.requireView().findViewById<CircleProgressView>(R.id.circle_progress).progress)
        assertEquals("当前手机温度38°，降温可缓解手机发热", page.text(R.id.tv_tem_tip).text)
        // No cooling has been recorded yet in this test, so the text is expected in top_red.
        assertEquals(app.getColor(R.color.top_red), page.text(R.id.tv_seven).currentTextColor)

        battery(412)
        // Hiding and then showing the same fragment, rather than adding a new one, checks that the
        // page reads the battery again when it is shown; 412 tenths then appears as "41".
        host.supportFragmentManager.beginTransaction().hide(page).commitNow()
        host.supportFragmentManager.beginTransaction().show(page).commitNow()
        assertEquals("41", page.text(R.id.tv_temp_one).text)

        // A cooling 29 minutes ago still counts and gives blue, while 31 minutes ago gives red, so
        // the limit lies between the two. Each page() call builds a new fragment, so it reads the
        // preference afresh.
        SpUtils.put("start_cooling_time", Date().time - 29 * 60_000)
        assertEquals(app.getColor(R.color.blue), page().text(R.id.tv_temp_two).currentTextColor)
        SpUtils.put("start_cooling_time", Date().time - 31 * 60_000)
        assertEquals(app.getColor(R.color.top_red), page().text(R.id.tv_temp_two).currentTextColor)
    }

    @Test
    fun coolingTicksEveryStepStoresTheTimeAndTurnsThePageBlue() {
        battery(400)
        val page = page()
        // The button starts CoolingActivity for a result, and the recorded request supplies the
        // intent used to build it below.
        page.text(R.id.tv_to_cooling).performClick()
        val request = shadowOf(host).nextStartedActivityForResult
        assertEquals(CoolingActivity::class.java.name, request.intent.component!!.className)

        // Registering one launcher app makes the icon list two items long: this app and the added
        // one.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ShadowResolveInfo.newResolveInfo("日历", "com.demo.calendar")
        )
        val cooling = Robolectric.buildActivity(CoolingActivity::class.java, request.intent).setup().get()
        assertEquals(2, cooling.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_icons).adapter!!.itemCount) // this app and the one added
        // After 1.7 s the activity is still running, and after a further 2.5 s (4.2 s in all) it
        // has finished, so its animation ends between those times.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1700))
        assertTrue(!cooling.isFinishing)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        assertTrue(cooling.isFinishing)
        assertEquals(301, shadowOf(cooling).resultCode)
        // On finishing, the activity has written the current time to start_cooling_time, within
        // the last minute.
        assertTrue(Date().time - SpUtils.getLong("start_cooling_time") < 60_000)

        // With no cooling time stored and result code 0, the page stays red. With the time set to
        // now and result 301 under request code 300, it turns blue.
        SpUtils.put("start_cooling_time", 0L)
        page.onActivityResult(300, 0, null)
        assertEquals(app.getColor(R.color.top_red), page.text(R.id.tv_one).currentTextColor)
        SpUtils.put("start_cooling_time", Date().time)
        page.onActivityResult(300, 301, null)
        assertEquals(app.getColor(R.color.blue), page.text(R.id.tv_one).currentTextColor)
    }
}
