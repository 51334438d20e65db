package com.quarolor.app.ui

import kotlin.jvm.functions.Function0

/** 以 false 调用 [RingActivity.invokeDownloadAudio]。 */
internal class RingDownloadFalse(private val activity: RingActivity) : Function0<Unit> {
    override fun invoke() {
        // Same as RingDownloadTrue, but passes false to the download call.
        activity.invokeDownloadAudio(false)
    }
}
