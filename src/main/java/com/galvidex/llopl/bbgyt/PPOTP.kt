/*
 * Builds a profile-style screen whose rows open placeholder pages, feedback or web pages for
 * agreements and SDK lists, each launch wrapped in notifyActivityReady. Rows for agreements, about
 * and feedback also log an analytics event first. The local-setting row is gated on two storage
 * permissions. When they are missing, checkPermissions shows a one-time permission dialog before
 * requesting them, and later attempts go straight to a permission check. A denied request leads to
 * showAgreementDialog, whose confirm button exits the app.
 */
package com.galvidex.llopl.bbgyt

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import app.dialog.common.ConfirmDialog
import com.dialog.core.PermissionDialog
import com.ext.core.addFragment
import app.permission.notifyActivityReady
import app.request.PermissionRequester
import com.umeng.analytics.MobclickAgent
import com.util.core.ClickHelper
import app.permission.PermissionChecker
import app.common.SpUtils
import common.tools.util.StatusBarUtil
import com.galvidex.llopl.PlaceholderActivity
import common.feature.core.web.WebPageUtil
import com.galvidex.llopl.bbbvbn.BaseActivity
import com.app.ui.feedback.FeedbackActivity
import com.xy.callshow.make.R
import kotlinx.android.synthetic.main.fragment_mine.*
import org.jetbrains.anko.startActivity

/**
 * Activity that binds every row click in initView and handles the storage-permission flow for the
 * local-setting row.
 */
class PPOTP : BaseActivity() {

    /**
     * Rebuilt on every showAgreementDialog call, so it holds only the most recent dialog.
     */
    var agreementDialog: ConfirmDialog? = null
    /**
     * Created lazily on the first checkPermissions call and reused after that.
     */
    var permissionDialog: PermissionDialog? = null

    /**
     * Storage permissions returned by getPermissions and checked directly in checkPermissions.
     */
    private val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
    )

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    public
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.fitTopView(this, rl_mine_top)

        iv_back.setOnClickListener { finish() }

        addFragment(fl_container)
        // Both flags are set to true every time the view is initialised, not only on the first
        // visit.
        SpUtils.put("isFirst", true)
        SpUtils.put("isFirst1", true)

        //来电秀
        ClickHelper.bindClick(rl_call_show, object : ClickHelper.Callback {
            override fun onClick() {
                this@PPOTP.notifyActivityReady { this@PPOTP.startActivity<PlaceholderActivity>() }
            }
        })

        ClickHelper.bindClick(rl_set_local, object : ClickHelper.Callback {
            override fun onClick() {
                // PlaceholderActivity opens only when both storage permissions are held. Otherwise the
                // permission flow in checkPermissions runs.
                if (PermissionChecker.hasPermissions(getPermissions(), this@PPOTP)) {
                    this@PPOTP.notifyActivityReady { this@PPOTP.startActivity<PlaceholderActivity>() }
                } else {
                    checkPermissions()
                }
            }
        })

        //设置
        ClickHelper.bindClick(rl_setting, object : ClickHelper.Callback {
            override fun onClick() {
                this@PPOTP.notifyActivityReady { this@PPOTP.startActivity<PlaceholderActivity>() }
            }
        })

        //用户协议
        ClickHelper.bindClick(rl_xy, object : ClickHelper.Callback {
            override fun onClick() {
                this@PPOTP.notifyActivityReady {
                    MobclickAgent.onEvent(this@PPOTP, "yhxy")
                    // The URL comes from the preference stored under "user_agreement". The second
                    // argument is the page title.
                    WebPageUtil.open(this@PPOTP, SpUtils.getString("user_agreement"), "用户协议") }
            }
        })

        //隐私协议
        ClickHelper.bindClick(rl_ys, object : ClickHelper.Callback {
            override fun onClick() {
                this@PPOTP.notifyActivityReady {
                    MobclickAgent.onEvent(this@PPOTP, "ysxy")
                    WebPageUtil.open(this@PPOTP, SpUtils.getString("privacy_agreement"), "隐私协议") }
            }
        })

        ClickHelper.bindClick(icon_gy_user, object : ClickHelper.Callback {
            override fun onClick() {
                this@PPOTP.notifyActivityReady {
                    MobclickAgent.onEvent(this@PPOTP, "gywm")
                    this@PPOTP.startActivity<PlaceholderActivity>() }
            }
        })

        ClickHelper.bindClick(rl_yjfk_mine, object : ClickHelper.Callback {
            override fun onClick() {
                this@PPOTP.notifyActivityReady {
                    MobclickAgent.onEvent(this@PPOTP, "yjfk")
                    this@PPOTP.startActivity<FeedbackActivity>() }
            }
        })

        ClickHelper.bindClick(rl_sdk, object : ClickHelper.Callback {
            override fun onClick() {
                this@PPOTP.notifyActivityReady { WebPageUtil.open(this@PPOTP, SpUtils.getString("sdk_list_agreement"), "第三方SDK列表") }
            }
        })

        ClickHelper.bindClick(rl_detailed, object : ClickHelper.Callback {
            override fun onClick() {
                this@PPOTP.notifyActivityReady { WebPageUtil.open(this@PPOTP, SpUtils.getString("detailed_list_agreement"), "收集个人信息明示清单") }
            }
        })
    }

    /**
     * 检查权限：尚未显示过权限弹窗时先显示权限弹窗，已授权则跳转 PlaceholderActivity 页面，否则显示协议弹屏
     */
    private fun checkPermissions() {
        // The flag starts false, so the first call shows the permission dialog. After a confirm it
        // is true, and later calls take the else branch.
        val isMinePermiss = SpUtils.getBoolean("isMinePermiss")
        if (!isMinePermiss) {
            if (null == permissionDialog) {
                permissionDialog = PermissionDialog(this)
            }
            // Replaces any listener set by an earlier call on the same reused dialog instance.
            permissionDialog!!.setListener(object : PermissionDialog.Listener {
                @SuppressLint("CheckResult")
                override fun onConfirm() {
                    // The flag is stored before the request result arrives, so a denial still
                    // skips the dialog on the next click.
                    SpUtils.put("isMinePermiss", true)
                    // A granted result opens PlaceholderActivity. Any other result shows the agreement dialog
                    // instead.
                    PermissionRequester(this@PPOTP)
                        .requestEachCombined(*getPermissions())
                        .subscribe { permission ->
                            if (permission.granted) {
                                this@PPOTP.notifyActivityReady {
                                    this@PPOTP.startActivity<PlaceholderActivity>()
                                }
                            } else {
                                showAgreementDialog()
                            }
                        }
                }
            })
            permissionDialog!!.show()
            // Shows the dialog's first page right after it is displayed.
            permissionDialog!!.showPage(0)
        } else {
            // Reads the same array that getPermissions returns.
            if (PermissionChecker.hasPermissions(permissions, this)) {
                notifyActivityReady {
                    startActivity<PlaceholderActivity>()
                }
            } else {
                showAgreementDialog()
            }
        }
    }

    /**
     * 显示协议弹屏
     */
    private fun showAgreementDialog() {
        // A new dialog is built on every call. The earlier reference in agreementDialog is simply
        // overwritten.
        agreementDialog = ConfirmDialog(this, 0)
        agreementDialog!!.setListener(object : ConfirmDialog.Listener {
            override fun onConfirm() {
                // Confirming the agreement dialog ends the app through PermissionChecker.exitApp.
                PermissionChecker.exitApp(this@PPOTP)
            }

            // Cancelling runs no extra action here.
            override fun cancel() {}
        })
        agreementDialog!!.show()
    }

    /**
     * 权限集合
     */
    fun getPermissions(): Array<String> {
        // Returns the backing array itself, so the click handler and checkPermissions see the same
        // two entries.
        return permissions
    }

    /**
     * No data loading is needed. All setup happens in initView.
     */
    override fun initData() {
    }
}
