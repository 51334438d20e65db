/*
 * Builds the dialog's content in code as a vertical list of padded TextViews, one for each entry
 * of R.array.sms_replies. Tapping an entry sends that text as an SMS to the number given at
 * construction, shows a toast and then dismisses the dialog.
 */
package app.dialog.common

import android.app.Activity
import android.app.Dialog
import android.telephony.SmsManager
import android.widget.LinearLayout
import android.widget.TextView
import com.xy.callshow.make.R
import common.tools.util.ToastUtil

/** Lists the quick replies; the chosen one goes to [number] by SMS. */
class CallConfirmDialog(activity: Activity, private val number: String?) : Dialog(activity) {
    init {
        val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        for (reply in activity.resources.getStringArray(R.array.sms_replies)) {
            list.addView(TextView(activity).apply {
                text = reply
                setPadding(40, 30, 40, 30)
                setOnClickListener { send(reply) }
            })
        }
        setContentView(list)
    }

    @Suppress("DEPRECATION")
    private fun send(reply: String) {
        // The text goes as a single part with no sent or delivery intents, so the dialog learns
        // nothing of the outcome.
        SmsManager.getDefault().sendTextMessage(number, null, reply, null, null)
        ToastUtil.show("已发送")
        dismiss()
    }
}
