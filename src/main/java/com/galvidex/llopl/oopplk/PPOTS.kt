/*
 * Shows a month calendar and lists the diary entries of the chosen day. initView wires the back,
 * month-paging and add buttons and builds the list with its adapter; initData then pushes
 * selectedDate into the CalendarView, loads the day's entries and registers the date and page
 * listeners. selectedDate, diaryList and adapter are shared by every handler, and refreshDiaryList
 * rebuilds diaryList from DiaryRepository whenever the day or the stored data changes. DiaryDialog
 * receives this activity as its CalendarContract, so saving there comes back through
 * onStatusUpdate.
 */
package com.galvidex.llopl.oopplk

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvidex.llopl.bbbvbn.BaseActivity
import com.galvidex.llopl.oopplk.lloop.DiaryAdapter
import com.galvidex.llopl.oopplk.wesxz.CalendarView
import com.xy.callshow.make.R
import app.diary.core.calendar.contract.CalendarContract
import app.permission.notifyActivityReady
import common.tools.util.StatusBarUtil
import app.common.SpUtils
import com.util.core.ClickHelper
import app.permission.notifyActivityDone
import app.diary.core.calendar.model.DiaryEntry
import app.diary.core.calendar.data.DiaryItem
import app.diary.core.calendar.data.DiaryRepository

class PPOTS : BaseActivity(), CalendarContract {

    /**
     * Indexed by initData as [year, month, day]; starts at DiaryItem.today() and is replaced
     * whenever a day is tapped.
     */
    private var selectedDate: IntArray? = DiaryItem.today()
    /**
     * Entries of selectedDate from the last refreshDiaryList; stays null until the first refresh.
     */
    private var diaryList: List<DiaryEntry>? = null
    private var adapter: DiaryAdapter? = null

    // Layout resource id of this screen
    override fun getLayoutId(): Int
        = R.layout.activity_calendar

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.fitTopView(this, findViewById<RelativeLayout>(R.id.rl_calendar_top))
        StatusBarUtil.setLightMode(this, true)
        SpUtils.put("isFirst", true)
        SpUtils.put("isFirst4", true)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        ClickHelper.bindClick(findViewById<ImageView>(R.id.iv_left), object : ClickHelper.Callback {
            override fun onClick() {
                this@PPOTS.notifyActivityReady {}
                findViewById<CalendarView>(R.id.calendarView).previousMonth()
            }
        })

        ClickHelper.bindClick(findViewById<ImageView>(R.id.iv_right), object : ClickHelper.Callback {
            override fun onClick() {
                this@PPOTS.notifyActivityReady {}
                findViewById<CalendarView>(R.id.calendarView).nextMonth()
            }
        })

        ClickHelper.bindClick(findViewById<ImageView>(R.id.iv_add), object : ClickHelper.Callback {
            override fun onClick() {
                // A day with five or more entries blocks adding; a null list, before any refresh,
                // lets the add go ahead.
                if (diaryList != null && diaryList!!.size >= 5) {
                    Toast.makeText(this@PPOTS, "同一天内，最多可写5篇日记", Toast.LENGTH_SHORT).show()
                } else {
                    this@PPOTS.notifyActivityReady {
                        // The new entry is prefilled with selectedDate, and passing this activity
                        // lets the dialog report back through onStatusUpdate.
                        DiaryDialog.route(this@PPOTS, DiaryEntry(date = selectedDate), this@PPOTS)
                    }
                }
            }
        })

        val layoutManager = object : LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                // 禁止RcV滑动
                return false
            }
        }
        findViewById<RecyclerView>(R.id.rcv_diary).layoutManager = layoutManager
        adapter = DiaryAdapter()
        findViewById<RecyclerView>(R.id.rcv_diary).adapter = adapter
        adapter?.setOnItemClickListener { _, _, position ->
            notifyActivityDone {
                // The adapter was filled from diaryList, so the clicked position indexes the same
                // entry.
                DiaryDialog.route(this, diaryList!![position], this)
            }
        }
    }

    fun refreshDiaryList() {
        val filtered = ArrayList<DiaryEntry>()
        for (entry in DiaryRepository.allDiaries()) {
            // contentEquals compares elements, so separate arrays holding the same year, month and
            // day match, where reference equality would not.
            if (entry.date.contentEquals(selectedDate!!)) {
                filtered.add(entry)
            }
        }
        diaryList = filtered

        // An empty day hides the list and returns before setList, so the adapter keeps the
        // previous day's rows, but they are not shown.
        if (diaryList == null || diaryList!!.isEmpty()) {
            findViewById<RecyclerView>(R.id.rcv_diary).visibility = View.GONE
            return
        }

        findViewById<RecyclerView>(R.id.rcv_diary).visibility = View.VISIBLE
        adapter?.setList(diaryList)
    }

    /**
     * The status text is ignored; any report re-filters the list and resets the calendar.
     */
    override fun onStatusUpdate(status: String) {
        refreshDiaryList()
        findViewById<CalendarView>(R.id.calendarView).reset()
    }

    override fun initData() {
        // No zero padding is added: month 7 shows as "7", and the full date becomes "year.7.day".
        findViewById<TextView>(R.id.tv_solar).text = selectedDate!![0].toString() + "年" + selectedDate!![1] + "月"
        findViewById<CalendarView>(R.id.calendarView).setYearMonth(selectedDate!![0].toString() + "." + selectedDate!![1])
        findViewById<CalendarView>(R.id.calendarView).setFullDate(
            selectedDate!![0].toString() + "." + selectedDate!![1] + "." + selectedDate!![2]
        )
        // Runs after the year-month and full date are set, so the calendar draws them.
        findViewById<CalendarView>(R.id.calendarView).refresh()
        refreshDiaryList()
        // A tap changes only selectedDate and the list; the header text changes only on paging.
        findViewById<CalendarView>(R.id.calendarView).setOnSingleChooseListener { view, date ->
            selectedDate = date.ymd
            refreshDiaryList()
        }
        findViewById<CalendarView>(R.id.calendarView)
            .setOnPagerChangeListener { position, ymd ->
                Log.e("position", position.toString())
                // Paging updates just the header; selectedDate and the list stay on the last
                // tapped day.
                findViewById<TextView>(R.id.tv_solar).text = ymd[0].toString() + "年" + ymd[1] + "月"
            }
    }
}
