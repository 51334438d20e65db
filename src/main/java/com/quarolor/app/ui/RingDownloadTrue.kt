package com.quarolor.app.ui

import kotlin.jvm.functions.Function0

/** 以 true 调用 [RingActivity.invokeDownloadAudio]。 */
internal class RingDownloadTrue(private val activity: RingActivity) : Function0<Unit> {
    override fun invoke() {
        // Wraps the call so it can be passed on as a no-argument callback.
        activity.invokeDownloadAudio(true)
    }
}
