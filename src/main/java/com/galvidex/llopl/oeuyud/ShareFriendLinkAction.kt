/*
 * Opens a web page through WebPageUtil whose address carries the ring's id as the wno query value,
 * with a fixed title.
 */
package com.galvidex.llopl.oeuyud

import common.feature.core.web.WebPageUtil
import com.dddfg.vvgty.RingListResponse

class ShareFriendLinkAction(private val pppat: RingHomeFragment, private val bean: RingListResponse.Data) : () -> Unit {
    override fun invoke() {
        WebPageUtil.open(pppat.requireContext(), "https://iring.diyring.cc/friend/YOUR_PARTNER_ID?wno=${bean.id}", "设置彩铃")
    }
}
