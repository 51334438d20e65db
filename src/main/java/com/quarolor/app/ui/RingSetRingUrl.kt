/*
 * Opens a web page for setting the chosen entry as a ring, building its link from the entry's id
 * and handing it to WebPageUtil.
 */
package com.quarolor.app.ui

import com.dddfg.vvgty.RingListResponse
import common.feature.core.web.WebPageUtil

/** 用 [bean] 的 id 拼出链接，以“设置彩铃”为标题交给 [WebPageUtil]。 */
internal class RingSetRingUrl(
    private val activity: RingActivity,
    private val bean: RingListResponse.Data,
) : () -> Unit {
    override fun invoke() {
        // The entry's id is put as-is into the wno query parameter, and "设置彩铃" is passed as the
        // page title.
        WebPageUtil.open(
            activity,
            "https://iring.diyring.cc/friend/YOUR_APP_ID?wno=${bean.id}",
            "设置彩铃",
        )
    }
}
