/*
 * Connectivity is checked first. When offline, the click only shows a long toast and returns, so
 * no event is reported and no action runs.
 */
package com.norrovel.bnngh

import android.widget.Toast
import com.umeng.analytics.MobclickAgent
import common.base.util.ClickHelper
import common.tools.util.NetworkUtil
import common.permission.helper.runWithPermission

/**
 * 网络不可用时提示；否则上报 yl 事件并继续处理
 */
class ListVideoNetworkAction(private val activity: VideoDetailActivity) : ClickHelper.Callback {
    override fun onAction() {
        if (!NetworkUtil.isConnected()) {
            Toast.makeText(activity, "网络连接异常！", Toast.LENGTH_LONG).show()
            return
        }
        MobclickAgent.onEvent(activity, "yl")
        // VideoClickAction sets VideoClick to true and finishes the activity when
        // runWithPermission invokes it.
        activity.runWithPermission(VideoClickAction(activity))
    }
}
