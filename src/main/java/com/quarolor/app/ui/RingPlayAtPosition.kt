/*
 * Plays the hot-list entry at a fixed position, then flags only that entry as playing and
 * refreshes the hot adapter.
 */
package com.quarolor.app.ui


/** 播放 [position] 处的铃声，并只把该条目标记为正在播放。 */
internal class RingPlayAtPosition(
    private val activity: RingActivity,
    private val position: Int,
) : () -> Unit {
    override fun invoke() {
        activity.playUrl(activity.hotList[position].audiourl)
        // Flags are matched by id, so any entries that share the chosen id are all marked. The
        // position must still be valid in hotList when this runs.
        activity.hotList.forEach { d -> d.isPlaying = d.id == activity.hotList[position].id }
        activity.hotAdapter?.notifyDataSetChanged()
    }
}
