/*
 * Adapter that lets a no-argument callback call RingActivity.downloadAudio(true).
 */
package com.quarolor.app.ui


/** 以 true 调用 [RingActivity.downloadAudio]。 */
internal class RingDownloadTrue(private val activity: RingActivity) : () -> Unit {
    override fun invoke() {
        activity.downloadAudio(true)
    }
}
