/*
 * Adapter that lets a no-argument callback call RingActivity.downloadAudio(false).
 */
package com.quarolor.app.ui


/** 以 false 调用 [RingActivity.downloadAudio]。 */
internal class RingDownloadFalse(private val activity: RingActivity) : () -> Unit {
    override fun invoke() {
        activity.downloadAudio(false)
    }
}
