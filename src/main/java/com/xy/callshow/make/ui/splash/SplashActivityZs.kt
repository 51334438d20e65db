/*
 * Shows the splash layout, stores agreement links and account keys in SpUtils, then opens
 * MainActivity after a five-second delay. initView sets the order: loadAgreements and initAccount
 * start first. The delay then starts at once if AgreementStore reports consent; otherwise
 * AgreementPopup asks first, and the delay starts only after the user agrees. Rejecting closes the
 * screen without opening MainActivity. The pending launch is posted on handler and dropped in
 * onDestroy.
 */
package com.xy.callshow.make.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import com.xy.callshow.make.R
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import app.network.api.ApiClient
import com.zalvevio.vvvcd.PPOTA
import com.galvidex.llopl.MainActivity
import com.galvidex.llopl.bbbvbn.BaseActivity
import app.ui.dialog.privacy.agreement.popup.AgreementPopup
import app.permission.AgreementStore
import app.di.module.ChannelUtil
import app.common.SpUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivityZs : BaseActivity() {

    val handler = Handler()
    /**
     * Built once, so every scheduleLaunch posts the same task that leads to openNextActivity.
     */
    val launchRunnable = Runnable { openNextActivity() }
    val mainHandler = Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun initView(savedInstanceState: Bundle?) {
        loadAgreements()
        initAccount()
        if (AgreementStore.isAgreed()) {
            scheduleLaunch()
        } else {
            AgreementPopup.show(this, object : AgreementPopup.AgreementCallback {
                override fun onAgreed() {
                    // Consent is saved before initUmeng and the launch, so the next start takes
                    // the isAgreed branch and skips the popup.
                    AgreementStore.setAgreed(true)
                    (PPOTA.CONTEXT as PPOTA).initUmeng()
                    scheduleLaunch()
                }

                override fun onRejected() {
                    finish()
                }
            })
        }
    }

    override fun onAgreementDenied() = Unit

    fun scheduleLaunch() {
        // The 5000 ms delay is the whole time the splash stays up once consent is known.
        handler.postDelayed(launchRunnable, 5000L)
    }

    fun initAccount() {
        val ak = SpUtils.getString("ak")
        // Keys are requested only when "ak" is null or empty, so a start with stored keys makes no
        // request.
        if (ak.isNullOrEmpty()) {
            KeyInfro.getAcccount("demoapp", false, "examplecorp", object : AccountCallBack() {
                // Results only land in SpUtils and nothing waits for them, so the launch can
                // happen before they arrive.
                override fun baiduInfro(baiduAk: String?, baiduSk: String?) {
                    SpUtils.put("ak", baiduAk)
                    SpUtils.put("sk", baiduSk)
                }

                override fun callshowInfro(keyCall: String?) {
                    SpUtils.put("callshow_key", keyCall)
                }
            })
        }
    }

    fun loadAgreements() {
        val channel = ChannelUtil.getChannel(this)
        // Baidu channel builds use fixed agreement links instead of fetching them
        if (channel.contains("baidu")) {
            SpUtils.put("privacy_agreement", "https://h5.examplecorp.example/protocol-config/demoapp/5839471af3dc44f4b7f76e2bd53a85e1.html")
            SpUtils.put("user_agreement", "https://h5.examplecorp.example/protocol-config/demoapp/52ef8bd79b414c5da8349d980becef24.html")
            SpUtils.put("sdk_list_agreement", "https://h5.examplecorp.example/protocol-config/demoapp/422d7ea39afe448898c771c2d5652ef5.html")
            SpUtils.put("detailed_list_agreement", "https://h5.examplecorp.example/protocol-config/demoapp/30e43258fc7541edb9b37721a28d9364.html")
        } else {
            // The coroutine runs on the main dispatcher in a new scope, not one bound to this
            // activity, so it can finish after the splash has closed.
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val resultList = ApiClient(1).createService().getProtocolList()
                    val responseDataList = resultList.data
                    // Nothing is written unless the code is 200 and the list is non-null, so
                    // earlier stored links stay in place.
                    if (resultList.code == 200 && responseDataList != null) {
                        for (responseData in responseDataList) {
                            // Type 1 maps to privacy, 2 to user, 7 to SDK list and 8 to detailed
                            // list; other types are ignored, and a later entry of the same type
                            // overwrites an earlier one.
                            if (responseData?.protocolType == 1) {
                                SpUtils.put("privacy_agreement", responseData.protocolUrl)
                            }
                            if (responseData?.protocolType == 2) {
                                SpUtils.put("user_agreement", responseData.protocolUrl)
                            }
                            if (responseData?.protocolType == 7) {
                                SpUtils.put("sdk_list_agreement", responseData.protocolUrl)
                            }
                            if (responseData?.protocolType == 8) {
                                SpUtils.put("detailed_list_agreement", responseData.protocolUrl)
                            }
                        }
                    }
                } catch (_: Exception) {
                }
            }
        }
    }

    fun openNextActivity() {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        // Finishing after the start removes the splash from the back stack.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the pending launch, so MainActivity is not opened after the splash has been
        // destroyed.
        handler.removeCallbacksAndMessages(null)
        mainHandler.removeCallbacksAndMessages(null)
    }

    // The back key is swallowed while the splash screen is shown
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
