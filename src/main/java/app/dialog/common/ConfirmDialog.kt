/*
 * Shows the dialog_confirm layout with a message picked by mode and two buttons. Each button
 * dismisses the dialog first and then calls the listener, and a click before setListener only
 * dismisses.
 */
package app.dialog.common

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.xy.callshow.make.R

/**
 * Confirm or cancel; [mode] picks the text from R.array.confirm_texts, and any other mode the
 * go-to-settings text.
 */
class ConfirmDialog(activity: Activity, mode: Int) : Dialog(activity) {
    interface Listener {
        fun onConfirm()
        fun cancel() {}
    }

    private var listener: Listener? = null

    init {
        setContentView(R.layout.dialog_confirm)
        val texts = context.resources.getStringArray(R.array.confirm_texts)
        // An index outside the array, such as -1 or one past its end, falls back to entry 1, so
        // the array must have at least two entries.
        findViewById<TextView>(R.id.tv_content).text = texts.getOrElse(mode) { texts[1] }
        findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dismiss()
            listener?.cancel()
        }
        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            listener?.onConfirm()
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }
}
