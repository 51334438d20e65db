/*
 * Robolectric tests for the feedback screen: type selection and colouring, input checks that end
 * in a toast, a submission through to the server's answer, a rejected submission read straight
 * from the view model, and the contact dialog. The activity is built lazily once per test. text()
 * and submit() act on its views, and idleUntil waits for asynchronous work before the assertions
 * run.
 */
package com.xy.callshow.make

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import app.feedback.repository.FeedbackRepository
import com.app.ui.feedback.FeedbackActivity
import com.data.bean.FeedbackBean
import com.wwerfg.ggghju.FeedbackViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class FeedbackTest : AppTest() {
    private val activity by lazy { Robolectric.buildActivity(FeedbackActivity::class.java).setup().get() }

    private fun text(id: Int, value: String) = activity.findViewById<EditText>(id).setText(value)

    private fun submit() = activity.findViewById<View>(R.id.tv_commit).performClick()

    @Test
    fun eachTypeIsChosenAndColoured() {
        val buttons = listOf(R.id.rb_jy, R.id.rb_ts, R.id.rb_gz, R.id.rb_qt)
        val chosen = activity.getColor(R.color.chosen)
        val notChosen = activity.getColor(R.color.not_chosen)
        // Maps each radio button to the feedbackType it sets: ts 2, gz 3, qt 99 and jy 1.
        for ((button, type) in listOf(R.id.rb_ts to 2, R.id.rb_gz to 3, R.id.rb_qt to 99, R.id.rb_jy to 1)) {
            activity.findViewById<RadioButton>(button).isChecked = true
            assertEquals(type, activity.feedbackType)
            // After each check, exactly the checked button has the chosen colour and the other
            // three have not_chosen.
            for (other in buttons) {
                assertEquals(if (other == button) chosen else notChosen, activity.findViewById<RadioButton>(other).currentTextColor)
            }
        }
    }

    @Test
    fun formRulesToastBeforeAnythingIsSent() {
        // Typing 200 characters already raises the limit toast.
        text(R.id.et_idea, "a".repeat(200))
        assertEquals("已达到最大输入限制", ShadowToast.getTextOfLatestToast())
        // A ten-digit number is rejected as a phone number on submit.
        text(R.id.et_phone, "1380000000")
        submit()
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        // Content of only spaces counts as empty even when an 11-digit phone number is valid.
        text(R.id.et_idea, "  ")
        text(R.id.et_phone, "13800000000")
        submit()
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun submitReachesTheServerAndShowsItsAnswer() {
        activity.findViewById<RadioButton>(R.id.rb_gz).isChecked = true
        text(R.id.et_idea, " 来电时黑屏 ")
        text(R.id.et_phone, "13900000001")
        submit()
        // The submission is asynchronous, so the test waits until the activity finishes. The toast
        // then names the type (故障 for rb_gz) and the number of this feedback.
        idleUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertEquals("感谢您的故障，这是您的第1条反馈", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRefusedSubmitBringsTheServersMessage() {
        // Builds the view model with the repository from Koin, without the activity, so that empty
        // content reaches the server. The result string joins a fixed prefix with the server's
        // message.
        val viewModel = FeedbackViewModel(GlobalContext.get().get<FeedbackRepository>())
        viewModel.submitFeedback(FeedbackBean().apply { setContent(""); setFeedbackType(1) })
        idleUntil { viewModel.feedbackResult.value != null }
        assertEquals("Failed to get feedback反馈内容为空", viewModel.feedbackResult.value)
    }

    @Test
    fun contactDialogCopiesTheNumber() {
        activity.findViewById<View>(R.id.tv_lxkf).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Copy puts the number on the clipboard and shows a toast, while the dialog stays open
        // until tv_zxl is pressed.
        dialog.findViewById<TextView>(R.id.tv_copy).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("100200300", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<TextView>(R.id.tv_zxl).performClick()
        assertTrue(!dialog.isShowing)
    }
}
