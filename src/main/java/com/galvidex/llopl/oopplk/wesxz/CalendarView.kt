/*
 * refresh rebuilds every cell of the seven-column grid from shown (year, month) and marks the cell
 * equal to chosen (year, month, day). The two setters only parse "year.month" and "year.month.day"
 * strings, so refresh must follow them; previousMonth, nextMonth and reset go through show, which
 * redraws and reports the month, and a day tap updates chosen, redraws and reports the day.
 */
package com.galvidex.llopl.oopplk.wesxz

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.GridLayout
import android.widget.TextView
import com.xy.callshow.make.R
import java.util.Calendar

/** A month grid, Sunday first; one day can be chosen. */
class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GridLayout(context, attrs) {
    class DateBean(val ymd: IntArray)

    fun interface OnSingleChooseListener {
        fun onSingleChoose(view: View, date: DateBean)
    }

    fun interface OnPagerChangeListener {
        fun onPagerChanged(position: Int, ymd: IntArray)
    }

    private var shown = intArrayOf(1970, 1)
    private var chosen = intArrayOf(1970, 1, 1)
    private var chooseListener: OnSingleChooseListener? = null
    private var pagerListener: OnPagerChangeListener? = null

    init {
        columnCount = 7
    }

    fun setYearMonth(yearMonth: String) {
        // Any part that is not an integer throws NumberFormatException; nothing is redrawn here.
        shown = yearMonth.split(".").map { it.toInt() }.toIntArray()
    }

    fun setFullDate(date: String) {
        chosen = date.split(".").map { it.toInt() }.toIntArray()
    }

    fun setOnSingleChooseListener(listener: OnSingleChooseListener) {
        chooseListener = listener
    }

    fun setOnPagerChangeListener(listener: OnPagerChangeListener) {
        pagerListener = listener
    }

    fun previousMonth() = turn(-1)

    fun nextMonth() = turn(1)

    /** Back to the chosen day's month. */
    fun reset() = show(chosen[0] * 12 + chosen[1] - 1)

    /**
     * Works on one month index, so year ends carry: year Y, month 12 plus one gives Y*12+12, which
     * show turns into year Y+1, month 1.
     */
    private fun turn(months: Int) = show(shown[0] * 12 + shown[1] - 1 + months)

    /** Shows the month [index] (year * 12 + month - 1) and tells the pager listener. */
    private fun show(index: Int) {
        shown = intArrayOf(index / 12, index % 12 + 1)
        refresh()
        // The pager listener always gets day 1 of the newly shown month.
        pagerListener?.onPagerChanged(index, intArrayOf(shown[0], shown[1], 1))
    }

    /** Draws the shown month, the chosen day marked. */
    fun refresh() {
        removeAllViews()
        // Calendar months count from 0, hence the minus one.
        val first = Calendar.getInstance().apply { set(shown[0], shown[1] - 1, 1) }
        // DAY_OF_WEEK counts Sunday as 1, so a month starting on Wednesday (4) gets three empty
        // cells first.
        repeat(first.get(Calendar.DAY_OF_WEEK) - 1) { addView(cell("")) }
        for (day in 1..first.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            val ymd = intArrayOf(shown[0], shown[1], day)
            addView(cell(day.toString()).apply {
                // contentEquals compares values, since chosen and ymd are separate arrays.
                if (ymd.contentEquals(chosen)) setBackgroundColor(context.getColor(R.color.chosen)).also { setTextColor(Color.WHITE) }
                setOnClickListener {
                    chosen = ymd
                    refresh()
                    chooseListener?.onSingleChoose(this, DateBean(ymd))
                }
            })
        }
    }

    private fun cell(text: String) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        // Width 0 with column weight 1 shares the width evenly among the seven columns; the height
        // is 40 dp in pixels.
        layoutParams = LayoutParams(spec(UNDEFINED, 1f), spec(UNDEFINED, 1f)).apply { width = 0; height = (40 * resources.displayMetrics.density).toInt() }
    }
}
