package common.dialog.action

import android.app.Activity
import app.dialog.common.ConfirmDialog
import common.base.util.ClickHelper

object OptionHelper {
    /** Asks whether the downloaded video becomes the call show: [confirm] or [cancel] runs. */
    fun show(activity: Activity, confirm: ClickHelper.Callback, cancel: ClickHelper.Callback) = ConfirmDialog(activity, 3).apply {
        setListener(object : ConfirmDialog.Listener {
            override fun onConfirm() = confirm.onAction()
            override fun cancel() = cancel.onAction()
        })
    }.show()
}
