/*
 * Collects free-text feedback, an 11-character contact entry and a type picked from four radio
 * buttons, packs them into a FeedbackBean and hands it to FeedbackViewModel.submitFeedback. The
 * ViewModel comes from Koin through createViewModel, and observeData listens to its
 * feedbackResult, so any result ends the screen. feedbackType is the one piece of state shared
 * across handlers: the radio-group listener writes it and the commit handler reads it when the
 * user submits. A separate contact dialog is built on first use, kept in a field and reused, and
 * offers a dismiss action and a copy-to-clipboard action.
 */
package com.app.ui.feedback

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.app.ui.base.BaseActivity
import com.wwerfg.ggghju.FeedbackViewModel
import com.data.bean.FeedbackBean
import com.xy.callshow.make.R

import common.tools.util.AppVersionUtil
import common.tools.util.DeviceUtil
import app.common.SpUtils
import common.tools.util.StatusBarUtil
import common.tools.util.StringUtil
import common.tools.util.ToastUtil

import org.koin.androidx.viewmodel.ext.android.getViewModel

class FeedbackActivity :
    BaseActivity<FeedbackViewModel>() {

    /**
     * Each value posted to feedbackResult is shown as a toast and the activity then finishes.
     * Observing with the activity as lifecycle owner means the callback runs only while the screen
     * is active.
     */
    override fun observeData() {
        viewModel.feedbackResult.observe(this) {
            ToastUtil.show(it)
            finish()
        }
    }

    override fun createViewModel(): FeedbackViewModel =
        getViewModel()

    /**
     * Starts at 1, the same value the rb_jy branch sets. Submitting without ever changing the
     * radio group therefore sends 1. The listener below only ever stores 1, 2, 3 or 99.
     */
    var feedbackType = 1

    override fun getLayoutId(): Int = R.layout.activity_feedback

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.fitTopView(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.setLightMode(this, true)
        // Writes true under isFirst4 every time this screen opens. Nothing in this class reads it
        // back.
        SpUtils.put("isFirst4", true)
        findViewById<TextView>(R.id.tv_title).text = "意见反馈"
        findViewById<TextView>(R.id.tv_title).setTextColor(
            Color.parseColor("#333436")
        )
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        val etIdea = findViewById<EditText>(R.id.et_idea)
        etIdea.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Tests the field's whole length, not the number of characters just typed. The
                // toast therefore repeats on every edit while the text has 200 or more characters,
                // deletions included, as long as 200 remain.
                if (findViewById<EditText>(R.id.et_idea).text.length >= 200) {
                    ToastUtil.show(
                        "已达到最大输入限制"
                    )
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        val etPhone = findViewById<EditText>(R.id.et_phone)
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        // Remember the chosen feedback type and highlight its button
        findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // In every branch the chosen button gets colour R.color.chosen and the other three get
                // R.color.not_chosen. A new button needs a branch and an entry in each existing branch.
                R.id.rb_jy -> {
                    feedbackType = 1
                    findViewById<RadioButton>(R.id.rb_jy).setTextColor(
                        resources.getColor(R.color.chosen)
                    )
                    findViewById<RadioButton>(R.id.rb_ts).setTextColor(
                        resources.getColor(R.color.not_chosen)
                    )
                    findViewById<RadioButton>(R.id.rb_gz).setTextColor(
                        resources.getColor(R.color.not_chosen)
                    )
                    findViewById<RadioButton>(R.id.rb_qt).setTextColor(
                        resources.getColor(R.color.not_chosen)
                    )
                }

                R.id.rb_ts -> {
                    feedbackType = 2
                    findViewById<RadioButton>(R.id.rb_jy).setTextColor(
                        resources.getColor(R.color.not_chosen)
                    )
                    findViewById<RadioButton>(R.id.rb_ts).setTextColor(
                        resources.getColor(R.color.chosen)
                    )
                    findViewById<RadioButton>(R.id.rb_gz).setTextColor(
                        resources.getColor(R.color.not_chosen)
                    )
                    findViewById<RadioButton>(R.id.rb_qt).setTextColor(
                        resources.getColor(R.color.not_chosen)
                    )
                }

                R.id.rb_gz -> {
                    feedbackType = 3
                    findViewById<RadioButton>(R.id.rb_jy).setTextColor(
                        resources.getColor(R.color.not_chosen)
                    )
                    findViewById<RadioButton>(R.id.rb_ts).setTextColor(
                        resources.getColor(R.color.not_chosen)
                    )
                    findViewById<RadioButton>(R.id.rb_gz).setTextColor(
                        resources.getColor(R.color.chosen)
                    )
                    findViewById<RadioButton>(R.id.rb_qt).setTextColor(
                        resources.getColor(R.color.not_chosen)
                    )
                }

                R.id.rb_qt -> {
                    // rb_qt maps to 99, not 4, so the backend value for this choice does not
                    // follow the 1–3 sequence of the other three buttons.
                    feedbackType = 99
                    findViewById<RadioButton>(R.id.rb_jy).setTextColor(
                        resources.getColor(R.color.not_chosen)
                    )
                    findViewById<RadioButton>(R.id.rb_ts).setTextColor(
                        resources.getColor(R.color.not_chosen)
                    )
                    findViewById<RadioButton>(R.id.rb_gz).setTextColor(
                        resources.getColor(R.color.not_chosen)
                    )
                    findViewById<RadioButton>(R.id.rb_qt).setTextColor(
                        resources.getColor(R.color.chosen)
                    )
                }
            }
        }
        findViewById<ImageView>(R.id.iv_back)
            .setImageResource(R.mipmap.ic_back)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            // The length is measured on the untrimmed text, so surrounding spaces count toward the
            // 11. Example: " 1234567890" passes with 11 characters but is stored below, after
            // trimming, as 10 characters.
            if (findViewById<EditText>(R.id.et_phone).text.toString()
                    .length != 11
            ) {
                ToastUtil.show("请输入正确的手机号码")
            } else if (StringUtil.isEmpty(
                    findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }
                ) || StringUtil.isEmpty(
                    findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
                ) || findViewById<EditText>(R.id.et_phone).text.toString().length != 11
            ) {
                ToastUtil.show(
                    "反馈内容或者联系人不能为空"
                )
            } else {
                // Reached only when both checks pass. feedbackType is read at this moment, so the
                // radio button checked last at submit time is the one sent.
                val model = FeedbackBean()
                model.setAppSource("ldyz")
                model.setAppVersion(
                    AppVersionUtil.getVersionName()
                )
                model.setDeviceId(
                    DeviceUtil.getDeviceId()
                )
                model.setContent(findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' })
                model.setContactInformation(findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' })
                model.setFeedbackType(feedbackType)
                // Nothing on screen changes here. The activity closes only once feedbackResult
                // emits and observeData handles it.
                viewModel.submitFeedback(model)
            }
        }
        // tv_lxkf opens the contact dialog, which is independent of the feedback form and its
        // validation.
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener {
            showSuccessDialog()
        }
    }

    /**
     * Null until the first showSuccessDialog call, then holds the same Dialog for the rest of the
     * activity's life.
     */
    var dialog: Dialog? = null

    fun showSuccessDialog() {
        // The Dialog is created once with the ContactDialog style. Every later call skips creation
        // but still resets the content view and rebinds both listeners before showing.
        if (dialog == null) {
            dialog = Dialog(this, R.style.ContactDialog)
        }
        dialog!!.setContentView(R.layout.dialog_contact)
        // tv_zxl only dismisses. Because the instance is kept, the next call can show the same
        // object again.
        dialog!!.findViewById<View>(R.id.tv_zxl).setOnClickListener {
            dialog!!.dismiss()
        }
        dialog!!.findViewById<View>(R.id.tv_copy).setOnClickListener {

            val clipboard =
                getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // Copies the fixed text "100200300" under the label "Label" as the primary clip,
            // replacing whatever was on the clipboard. The dialog stays open after copying.
            val clipData = ClipData.newPlainText("Label", "100200300")
            clipboard.setPrimaryClip(clipData)
            // The confirmation toast is built with the application context rather than the
            // activity or dialog.
            Toast.makeText(
                application,
                "复制成功",
                Toast.LENGTH_SHORT
            ).show()
        }
        // Touching outside the dialog dismisses it as well, in addition to the tv_zxl button.
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }

    override fun initData() {
    }
}
