package app.di.module

import android.content.Context
import android.content.pm.PackageManager

/** The build's channel: the UMENG_CHANNEL meta-data of the manifest, or "" without one. */
object ChannelUtil {
    fun getChannel(context: Context): String =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("UMENG_CHANNEL").orEmpty()
}
