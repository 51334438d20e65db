/*
 * Checks app widgets and support pieces under Robolectric: the square and corner attributes of
 * StyledConstraintLayout, the text MessageDialogFragment shows, the coroutine service loader's
 * exception handler and main dispatcher, and the placeholder activity's layout. Each
 * StyledConstraintLayout is built from an attribute set and measured again after a layout pass, so
 * sizes are read from that second measure.
 */
package com.xy.callshow.make

import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.TextView
import com.app.ui.widget.StyledConstraintLayout
import com.galvidex.llopl.MessageDialogFragment
import com.galvidex.llopl.PlaceholderActivity
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.MainDispatcherFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.CoroutineServiceLoader
import kotlin.coroutines.EmptyCoroutineContext

class WidgetsTest : AppTest() {
    /**
     * Builds an EXACTLY measure spec, which gives the view that size unless its onMeasure changes
     * it.
     */
    private fun exactly(size: Int) = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)

    /**
     * Creates the layout from the given custom attributes, measures and lays it out at that size,
     * then requests layout and measures again so the values read come from the pass after layout.
     */
    private fun layout(vararg attrs: Pair<Int, String>, width: Int, height: Int): StyledConstraintLayout {
        val set = Robolectric.buildAttributeSet()
        attrs.forEach { set.addAttribute(it.first, it.second) }
        val view = StyledConstraintLayout(RuntimeEnvironment.getApplication(), set.build())
        view.measure(exactly(width), exactly(height))
        view.layout(0, 0, width, height)
        view.requestLayout()
        view.measure(exactly(width), exactly(height))
        return view
    }

    @Test
    fun styledLayoutSquareHalfHeightAndDefault() {
        // sc_square takes the smaller side: 300x200 measures 200x200, and a later 120x400 measures
        // 120x120.
        val square = layout(R.attr.sc_square to "true", width = 300, height = 200)
        assertEquals(200, square.measuredWidth)
        assertEquals(200, square.measuredHeight)
        square.measure(exactly(120), exactly(400))
        assertEquals(listOf(120, 120), listOf(square.measuredWidth, square.measuredHeight))
        // Without the attribute, the width stays at 300.
        assertEquals(300, layout(width = 300, height = 200).measuredWidth)

        // sc_halfHeight sets the corner radius to half the height; a height of 301 gives 150, so
        // the half drops the odd pixel.
        val pill = layout(R.attr.sc_halfHeight to "true", R.attr.sc_bgColor to "#ff2d7cf6", width = 100, height = 301)
        assertEquals(150f, (pill.background as GradientDrawable).cornerRadius)
        // sc_radius sets a fixed radius of 8 pixels whatever the height.
        val card = layout(R.attr.sc_radius to "8px", R.attr.sc_bgColor to "#ff2d7cf6", width = 100, height = 301)
        assertEquals(8f, (card.background as GradientDrawable).cornerRadius)
    }

    @Test
    fun messageDialogShowsItsMessageOrLoading() {
        val activity = Robolectric.buildActivity(PlaceholderActivity::class.java).setup().get()
        // A null messageResId shows the loading text instead of a message.
        for ((resId, shown) in listOf(R.string.confirm to "确定", null to "加载中…")) {
            val dialog = MessageDialogFragment().apply { messageResId = resId }
            dialog.showNow(activity.supportFragmentManager, null)
            assertEquals(shown, dialog.requireView().findViewById<TextView>(R.id.tvMessage).text)
        }
    }

    @OptIn(InternalCoroutinesApi::class)
    @Test
    fun serviceLoaderHandsOutAndroidPieces() {
        val handlers = CoroutineServiceLoader.loadExceptionHandlers()
        // Exactly one exception pre-handler is loaded, and it is the Android one.
        assertEquals("kotlinx.coroutines.android.AndroidExceptionPreHandler", handlers.next()!!.javaClass.name)
        assertFalse(handlers.hasNext())
        val factory = CoroutineServiceLoader.loadDispatcherFactories().next() as MainDispatcherFactory
        var ranOn: Thread? = null
        // The dispatcher posts the runnable to the main looper instead of running it inline, so
        // nothing has run until the looper idles.
        factory.createDispatcher(emptyList()).dispatch(EmptyCoroutineContext, Runnable { ranOn = Thread.currentThread() })
        assertNull(ranOn)
        shadowOf(Looper.getMainLooper()).idle()
        // After idling, the runnable has run on the main looper's thread.
        assertSame(Looper.getMainLooper().thread, ranOn)
    }

    @Test
    fun placeholderShowsItsLayout() {
        val activity = Robolectric.buildActivity(PlaceholderActivity::class.java).setup().get()
        // The placeholder's content is a single TextView with fixed text.
        val content = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        assertEquals("敬请期待", content.text)
    }
}
