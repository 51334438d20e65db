/*
 * Robolectric tests for the diary calendar screen (PPOTS) and the tab that opens it. today holds
 * the year, month and day as a list. The calendar activity is built lazily once per test, and list
 * and diaries read its RecyclerView and the DiaryAdapter's data on each access. write() fills in
 * and saves whatever dialog opened last, so it must follow the tap that opens the editor.
 */
package com.xy.callshow.make

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.diary.core.calendar.data.DiaryItem
import com.galvidex.llopl.PlaceholderActivity
import com.galvidex.llopl.oopplk.PPOTS
import com.galvidex.llopl.oopplk.TabFourFragment
import com.galvidex.llopl.oopplk.lloop.DiaryAdapter
import com.galvidex.llopl.oopplk.wesxz.CalendarView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class DiaryTest : AppTest() {
    /**
     * Indexed by the tests as [0] year, [1] month from 1 to 12 and [2] day of the month.
     */
    private val today = DiaryItem.today()
    private val calendar by lazy { Robolectric.buildActivity(PPOTS::class.java).setup().get() }
    private val list get() = calendar.findViewById<RecyclerView>(R.id.rcv_diary)
    private val diaries get() = (list.adapter as DiaryAdapter).data

    private fun tap(id: Int) = calendar.findViewById<View>(id).performClick()

    /**
     * Clicks the first grid cell whose text is the day number; first() throws if no cell carries
     * that number.
     */
    private fun chooseDay(day: Int) {
        val grid = calendar.findViewById<CalendarView>(R.id.calendarView)
        (0 until grid.childCount).map { grid.getChildAt(it) as TextView }.first { it.text == day.toString() }.performClick()
    }

    private fun write(title: String) {
        // The latest dialog is the editor opened by the tap just before this call.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_title).setText(title)
        dialog.findViewById<EditText>(R.id.et_content).setText("内容")
        dialog.findViewById<View>(R.id.tv_save).performClick()
    }

    @Test
    fun monthsTurnAndADayListsItsDiaries() {
        val title = calendar.findViewById<TextView>(R.id.tv_solar)
        assertEquals("${today[0]}年${today[1]}月", title.text)
        tap(R.id.iv_right)
        // December rolls over to January of the following year.
        val next = if (today[1] == 12) "${today[0] + 1}年1月" else "${today[0]}年${today[1] + 1}月"
        assertEquals(next, title.text)
        tap(R.id.iv_left)
        assertEquals("${today[0]}年${today[1]}月", title.text)
        tap(R.id.iv_right)
        // The following month has no diary for the selected day, so the list is hidden.
        assertEquals(View.GONE, list.visibility)
        tap(R.id.iv_add)
        write("第一篇")
        // Saving a diary brings the calendar back to the current month and shows the list.
        assertEquals("${today[0]}年${today[1]}月", title.text)
        assertEquals(View.VISIBLE, list.visibility)
        // Picks a day other than today (the 2nd when today is the 1st), which has no diaries, so
        // the list hides.
        chooseDay(if (today[2] == 1) 2 else 1)
        assertEquals(View.GONE, list.visibility)
        chooseDay(today[2])
        assertEquals(listOf("第一篇"), diaries.map { it.title })
    }

    @Test
    fun fiveADayThenEditAndDelete() {
        // Five diaries on the same day are all accepted.
        for (n in 1..5) {
            tap(R.id.iv_add)
            write("日记$n")
        }
        tap(R.id.iv_add)
        // The sixth add is refused with a toast, and the list still holds five.
        assertEquals("同一天内，最多可写5篇日记", ShadowToast.getTextOfLatestToast())
        assertEquals(5, diaries.size)

        (list.adapter as DiaryAdapter).getOnItemClickListener()!!.onItemClick(list.adapter as DiaryAdapter, list, 1)
        // Clicking position 1 opens the editor already filled with the second diary.
        assertEquals("日记2", ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_title).text.toString())
        write("改过的日记")
        // An edited diary keeps its place in the list instead of moving to the end.
        assertEquals(listOf("日记1", "改过的日记", "日记3", "日记4", "日记5"), diaries.map { it.title })
        (list.adapter as DiaryAdapter).getOnItemClickListener()!!.onItemClick(list.adapter as DiaryAdapter, list, 0)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_delete).performClick()
        // Deleting position 0 removes only that diary, and the rest keep their order.
        assertEquals(listOf("改过的日记", "日记3", "日记4", "日记5"), diaries.map { it.title })
    }

    @Test
    fun fourthTabOpensTheCalendar() {
        val host = Robolectric.buildActivity(PlaceholderActivity::class.java).setup().get()
        val tab = TabFourFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        // The fourth tab's button starts the calendar activity PPOTS.
        tab.requireView().findViewById<View>(R.id.tv_open_diary).performClick()
        assertEquals(PPOTS::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }
}
