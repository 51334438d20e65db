package app.sdk.core

import android.content.Context
import app.di.module.ChannelUtil
import com.umeng.commonsdk.UMConfigure

/**
 * SDK set-up that may run before the user agrees: Umeng's pre-init, which sends nothing.
 */
object SdkInitializer {
    fun init(context: Context) {
        UMConfigure.preInit(context, "YOUR_UMENG_APP_KEY", ChannelUtil.getChannel(context))
    }
}
