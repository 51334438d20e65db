package com.quarolor.app.ui

import kotlin.jvm.functions.Function0

/** 播放 [position] 处的铃声，并只把该条目标记为正在播放。 */
internal class RingPlayAtPosition(
    private val activity: RingActivity,
    private val position: Int,
) : Function0<Unit> {
    override fun invoke() {
        activity.invokePlayUrl(activity.hotList[position].audiourl)
        // Compares ids, so only entries sharing the id at position stay marked as playing.
        activity.hotList.forEach { d -> d.playing = d.id == activity.hotList[position].id }
        activity.hotAdapter?.notifyDataSetChanged()
    }
}
