package com.xy.callshow.make

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command: boots the app from its manifest, opens the launcher activity (or the one
 * named by -Dactivity=...), lets it run for -Dlaunch.seconds (3), prints the text it shows and
 * where it went, and saves the screen to target/screens/launch.png.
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

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val intent = System.getProperty("activity")?.let { android.content.Intent().setClassName(app, it) }
            ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        repeat(((System.getProperty("launch.seconds") ?: "3").toLong() * 10).toInt()) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
        val view = activity.window.decorView
        println("launched ${cls.name}; on screen: " + texts(view).joinToString(" | "))
        shadowOf(activity).nextStartedActivity?.let { println("went on to: ${it.component?.className ?: it.action}") }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val out = File("target/screens/launch.png").absoluteFile
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved to $out (${view.width}x${view.height})")
    }
}
