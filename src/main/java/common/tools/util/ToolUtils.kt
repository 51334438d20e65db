/*
 * Small stateless helpers; the toast, version, device id and network helpers read through the
 * app-wide context PPOTA.CONTEXT.
 */
package common.tools.util

import android.annotation.SuppressLint
import android.app.Activity
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.gyf.immersionbar.ImmersionBar
import com.zalvevio.vvvcd.PPOTA

object ToastUtil {
    fun show(message: CharSequence?) = Toast.makeText(PPOTA.CONTEXT, message, Toast.LENGTH_SHORT).show()
}

object StringUtil {
    /**
     * True for both null and zero-length text.
     */
    fun isEmpty(text: CharSequence?) = TextUtils.isEmpty(text)
}

object AppVersionUtil {
    /**
     * A null versionName becomes an empty string.
     */
    fun getVersionName(): String =
        PPOTA.CONTEXT.packageManager.getPackageInfo(PPOTA.CONTEXT.packageName, 0).versionName.orEmpty()
}

object DeviceUtil {
    @SuppressLint("HardwareIds")
    fun getDeviceId(): String =
        Settings.Secure.getString(PPOTA.CONTEXT.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
}

/** The status bar is see-through: a top bar is padded by its height, and its text is dark or light. */
object StatusBarUtil {
    fun fitTopView(activity: Activity, topView: View) = ImmersionBar.setTitleBar(activity, topView)

    /**
     * Passing true gives dark status-bar text, for light backgrounds.
     */
    fun setLightMode(activity: Activity, dark: Boolean) = ImmersionBar.with(activity).statusBarDarkFont(dark).init()
}

object LogUtil {
    fun d(message: String) = Log.d("callshow", message)
}

object ThreadUtil {
    private val main = Handler(Looper.getMainLooper())

    /**
     * Always posts, even from the main thread, so the block runs after the current message
     * finishes.
     */
    fun runOnUiThread(block: () -> Unit) = main.post(block)
}

object NetworkUtil {
    /**
     * False when there is no active network, as well as when the active one is not connected.
     */
    @Suppress("DEPRECATION")
    fun isConnected() =
        (PPOTA.CONTEXT.getSystemService(ConnectivityManager::class.java)).activeNetworkInfo?.isConnected == true
}
