package com.dialog.core

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.xy.callshow.make.R

/** Explains why a permission is asked before the system asks; confirm hands on to [Listener]. */
class PermissionDialog(activity: Activity) : Dialog(activity) {
    interface Listener {
        fun onConfirm()
    }

    private var listener: Listener? = null

    init {
        setContentView(R.layout.dialog_confirm)
        showPage(0)
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            listener?.onConfirm()
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /** Page 0 explains permissions in general, page 1 the SMS permission. */
    fun showPage(page: Int) {
        findViewById<TextView>(R.id.tv_content).text = context.resources.getStringArray(R.array.permission_explain)[page]
    }
}
