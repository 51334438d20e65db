package com.xy.callshow.make

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.BatteryManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galvidex.llopl.MainActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command: boots the app from its manifest and opens the launcher activity (or the one
 * named by -Dactivity=...) as a device would. It agrees to the agreement when it is asked, follows
 * the screens the app opens, visits every tab of the main screen, prints the text of each screen
 * and saves it to target/screens/NAME.png.
 *   ./test.sh -Dtest=LaunchApp [-Dactivity=com.app.ui.feedback.FeedbackActivity]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp : AppTest() {

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun show(activity: Activity, name: String) {
        idleUntil((System.getProperty("launch.seconds") ?: "3").toLong()) { false }
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val view = dialog?.window?.decorView ?: activity.window.decorView
        println("[$name] ${activity.javaClass.name}${if (dialog != null) " (dialog)" else ""}: " + texts(view).joinToString(" | "))
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val out = File("target/screens/$name.png").absoluteFile
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        // A device's battery keeps a sticky broadcast; the host has none, so send one (36.5 °C).
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 365))
        var intent: Intent? = System.getProperty("activity")?.let { Intent().setClassName(app, it) }
            ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var step = 0
        while (intent != null && step < 4) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            show(activity, "${++step}-${cls.simpleName}")
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.tv_confirm)?.let {
                println("  pressing ${(it as TextView).text}")
                it.performClick()
                idleUntil(6) { shadowOf(activity).peekNextStartedActivity() != null }
            }
            if (activity is MainActivity) {
                listOf(R.id.ll_two, R.id.ll_three, R.id.ll_four, R.id.ll_one).forEachIndexed { tab, id ->
                    activity.findViewById<View>(id).performClick()
                    show(activity, "$step-tab${(tab + 1) % 4 + 1}")
                }
            }
            intent = shadowOf(activity).nextStartedActivity?.also { println("  went on to ${it.component?.className ?: it.action}") }
        }
        println("screens saved to ${File("target/screens").absolutePath}")
    }
}
