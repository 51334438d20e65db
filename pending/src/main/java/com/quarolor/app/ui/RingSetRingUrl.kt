package com.quarolor.app.ui

import app.web.util.page.STORAGE_PERMISSIONS
import com.model.bean.RingBean
import kotlin.jvm.functions.Function0

/** 用 [bean] 的 id 拼出链接，以“设置彩铃”为标题交给 [STORAGE_PERMISSIONS]。 */
internal class RingSetRingUrl(
    private val activity: RingActivity,
    private val bean: RingBean.Data,
) : Function0<Unit> {
    override fun invoke() {
        // Links differ per ring only in the wno query value, which comes from bean.id.
        STORAGE_PERMISSIONS.request(
            activity,
            "https://iring.diyring.cc/friend/YOUR_APP_ID?wno=${bean.id}",
            "设置彩铃",
        )
    }
}
