package com.xy.callshow.make

import android.content.Context
import com.zalvevio.vvvcd.PPOTA
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplication

/**
 * Host support: on a device the app's process is named after its package, and PPOTA reads that
 * name from /proc/self/cmdline; on this host that file names the test JVM instead.
 */
@Implements(PPOTA::class)
class ShadowPPOTA : ShadowApplication() {
    @Implementation
    protected fun getProcessName(context: Context): String = context.packageName
}
