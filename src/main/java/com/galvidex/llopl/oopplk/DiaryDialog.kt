/*
 * The dialog edits the passed DiaryEntry in place: save copies both fields into it and stores it,
 * delete removes it, and either path dismisses the dialog before telling the contract "saved" or
 * "deleted". route builds and shows it in one call.
 */
package com.galvidex.llopl.oopplk

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import app.diary.core.calendar.contract.CalendarContract
import app.diary.core.calendar.data.DiaryRepository
import app.diary.core.calendar.model.DiaryEntry
import com.xy.callshow.make.R
import common.tools.util.ToastUtil

/** Writes a new diary or edits one: save or delete, then the calendar hears of it. */
class DiaryDialog(activity: Activity, private val entry: DiaryEntry, private val contract: CalendarContract) : Dialog(activity) {
    init {
        setContentView(R.layout.dialog_diary)
        val title = findViewById<EditText>(R.id.et_title).apply { setText(entry.title) }
        val content = findViewById<EditText>(R.id.et_content).apply { setText(entry.content) }
        // An id of 0 marks an entry not yet stored, so it gets no delete button.
        findViewById<View>(R.id.tv_delete).visibility = if (entry.id == 0L) View.GONE else View.VISIBLE
        findViewById<View>(R.id.tv_save).setOnClickListener {
            // A blank title shows a toast and returns; nothing is saved and the dialog stays open.
            if (title.text.isBlank()) return@setOnClickListener ToastUtil.show("请输入日记标题")
            entry.title = title.text.toString()
            entry.content = content.text.toString()
            DiaryRepository.save(entry)
            done("saved")
        }
        findViewById<View>(R.id.tv_delete).setOnClickListener {
            DiaryRepository.delete(entry)
            done("deleted")
        }
    }

    private fun done(status: String) {
        dismiss()
        contract.onStatusUpdate(status)
    }

    companion object {
        fun route(activity: Activity, entry: DiaryEntry, contract: CalendarContract) = DiaryDialog(activity, entry, contract).show()
    }
}
