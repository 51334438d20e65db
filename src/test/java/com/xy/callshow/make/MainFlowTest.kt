/*
 * Robolectric tests for the start-up flow and the main screen. The first test covers the agreement
 * dialog on the splash screen and the delay before MainActivity opens. The second covers how the
 * splash screen fills the agreement URL keys and account keys in preferences, with the network
 * blocked and then allowed. The third covers tab switching, fragment reuse across recreation, and
 * the two presses needed to exit with back. idle() advances the main looper's clock, and press()
 * clicks a view in the latest dialog.
 */
package com.xy.callshow.make

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.common.SpUtils
import app.permission.AgreementStore
import com.galvidex.llopl.MainActivity
import com.galvidex.llopl.bbbvbn.BaseFragment
import com.galvidex.llopl.llopk.CoolingFragment
import com.galvidex.llopl.oeuyud.RingHomeFragment
import com.galvidex.llopl.oopplk.TabFourFragment
import com.galvidex.llopl.wwsdf.HomeFragment
import com.xy.callshow.make.ui.splash.SplashActivityZs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class MainFlowTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The preference keys that hold the four agreement page URLs.
     */
    private val keys = listOf("privacy_agreement", "user_agreement", "sdk_list_agreement", "detailed_list_agreement")

    private fun splash() = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun press(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    @Test
    fun firstStartAsksRejectClosesAgreeOpensMainLater() {
        val rejected = splash()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text.contains("《隐私政策》"))
        // Rejecting finishes the splash screen, and six seconds later it has still started
        // nothing.
        press(R.id.tv_cancel)
        assertTrue(rejected.isFinishing)
        idle(6000)
        assertNull(shadowOf(rejected).nextStartedActivity)

        val agreed = splash()
        // Back is consumed (returns true) while the agreement dialog is showing, so the dialog
        // stays.
        assertTrue(agreed.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        press(R.id.tv_confirm)
        assertTrue(AgreementStore.isAgreed())
        // MainActivity opens after more than 4.9 s and no later than 5.1 s after agreeing.
        idle(4900)
        assertNull(shadowOf(agreed).nextStartedActivity)
        idle(200)
        assertEquals(MainActivity::class.java.name, shadowOf(agreed).nextStartedActivity.component!!.className)

        // Once agreed, a new splash screen shows no dialog of its own and opens MainActivity after
        // the same delay.
        val later = splash()
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog().ownerActivity == later)
        idle(5100)
        assertEquals(MainActivity::class.java.name, shadowOf(later).nextStartedActivity.component!!.className)
    }

    @Test
    fun agreementLinksAndAccountKeys() {
        // A non-empty ak is set, and HTTP is routed through a proxy on port 1 of localhost with no
        // exempt hosts. The splash screen's requests are expected to fail there, leaving the old
        // privacy value and ak untouched and the other agreement keys unset.
        SpUtils.put("ak", "kept")
        SpUtils.put("privacy_agreement", "old")
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", "1")
        System.setProperty("http.nonProxyHosts", "")
        splash()
        idleUntil(2) { false }
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.nonProxyHosts")
        assertEquals("old", SpUtils.getString("privacy_agreement"))
        assertTrue(keys.drop(1).none { SpUtils.contains(it) })
        assertEquals("kept", SpUtils.getString("ak"))

        // With ak empty, the splash screen fills all four agreement keys with .html URLs and
        // writes callshow_key. sk is expected to be 32 characters.
        SpUtils.put("ak", "")
        splash()
        assertTrue(idleUntil { keys.all { SpUtils.getString(it).endsWith(".html") } && SpUtils.contains("callshow_key") })
        assertTrue(SpUtils.getString("privacy_agreement").endsWith("/agreement/privacy.html"))
        assertEquals(32, SpUtils.getString("sk").length)

        // With UMENG_CHANNEL set in the app's manifest metadata, the user agreement URL is
        // expected to start with the host asserted below.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData.putString("UMENG_CHANNEL", "baidu")
        splash()
        assertTrue(SpUtils.getString("user_agreement").startsWith("https://h5.examplecorp.example/"))
    }

    @Test
    fun tabsShowTheirPagesOnceAndBackNeedsTwoPresses() {
        // The controller is kept so the same activity can be recreated later in the test.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var main = controller.get()
        val tabs = listOf(R.id.ll_one, R.id.ll_two, R.id.ll_three, R.id.ll_four)
        val texts = listOf(R.id.tv_one, R.id.tv_two, R.id.tv_three, R.id.tv_four)
        val icons = listOf(R.id.iv_one, R.id.iv_two, R.id.iv_three, R.id.iv_four)
        val chosenIcons = listOf(R.drawable.xyhzz_smm_png, R.drawable.xyhy_smm_png, R.drawable.xyha_smm_png, R.drawable.xyhww_smm_png)
        // A tab counts as selected only when its layout is selected, its text is white and its
        // icon was created from the chosen drawable. Requiring all three catches a tab that is
        // only partly switched.
        fun selected() = tabs.indices.filter {
            main.findViewById<View>(tabs[it]).isSelected && main.findViewById<TextView>(texts[it]).currentTextColor == app.getColor(R.color.white) &&
                shadowOf(main.findViewById<ImageView>(icons[it]).drawable).createdFromResId == chosenIcons[it]
        }
        assertEquals(listOf(0), selected())
        // Visits tabs 1, 2 and 3 and then returns to 0. After each tap, exactly that tab is
        // selected and only its fragment is visible.
        for ((index, page) in listOf(1 to HomeFragment::class.java, 2 to CoolingFragment::class.java, 3 to TabFourFragment::class.java, 0 to RingHomeFragment::class.java)) {
            main.findViewById<View>(tabs[index]).performClick()
            idle(100)
            assertEquals(listOf(index), selected())
            assertEquals(listOf(page), main.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass })
        }
        val home = main.homeFragment
        // Tapping the current tab twice keeps the same HomeFragment, and the manager still holds
        // four BaseFragments, one per tab.
        main.findViewById<View>(R.id.ll_two).performClick()
        main.findViewById<View>(R.id.ll_two).performClick()
        idle(100)
        assertSame(home, main.homeFragment)
        assertEquals(4, main.supportFragmentManager.fragments.count { it is BaseFragment })
        // After recreation the first tab is selected again, and the restored fragments are reused
        // rather than added again, so the count stays four.
        main = controller.recreate().get()
        assertEquals(listOf(0), selected())
        assertEquals(listOf(RingHomeFragment::class.java), main.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass })
        assertEquals(4, main.supportFragmentManager.fragments.count { it is BaseFragment })

        // The first back press only shows a toast.
        main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // A press 2.5 s old is too old, so the next press toasts again, and only a third press
        // right after it finishes the activity.
        main.lastBackPressTime = System.currentTimeMillis() - 2500
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
