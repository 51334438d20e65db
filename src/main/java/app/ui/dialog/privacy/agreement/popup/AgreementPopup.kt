/*
 * Shows a dialog that can't be cancelled, with the agreement text. Two bracketed names in that
 * text become clickable links, and the user's choice is reported through AgreementCallback. Each
 * link opens WebPageUtil with the URL stored in SpUtils under user_agreement or privacy_agreement,
 * using the name without its brackets as the title. Both buttons dismiss the dialog before calling
 * back.
 */
package app.ui.dialog.privacy.agreement.popup

import android.app.Activity
import android.app.Dialog
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.common.SpUtils
import com.xy.callshow.make.R
import common.feature.core.web.WebPageUtil

/** The agreement asked at first start: its text links to the user and privacy agreements. */
object AgreementPopup {
    interface AgreementCallback {
        fun onAgreed()
        fun onRejected()
    }

    fun show(activity: Activity, callback: AgreementCallback) = Dialog(activity).apply {
        setContentView(R.layout.dialog_agreement)
        setCancelable(false)
        val text = activity.getString(R.string.agreement_text)
        val content = SpannableString(text)
        for ((name, key) in listOf("《用户协议》" to "user_agreement", "《隐私政策》" to "privacy_agreement")) {
            val start = text.indexOf(name)
            content.setSpan(object : ClickableSpan() {
                // The URL is read when the link is tapped, so a value stored after the dialog
                // opened is still used.
                override fun onClick(widget: View) = WebPageUtil.open(activity, SpUtils.getString(key), name.trim('《', '》'))
            }, start, start + name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        findViewById<TextView>(R.id.tv_content).apply {
            this.text = content
            // LinkMovementMethod is what passes taps on the text through to the ClickableSpans.
            movementMethod = LinkMovementMethod.getInstance()
        }
        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            callback.onAgreed()
        }
        findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dismiss()
            callback.onRejected()
        }
        show()
    }
}
