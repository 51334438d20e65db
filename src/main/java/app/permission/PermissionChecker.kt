package app.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionChecker {
    /** True only when every one of [permissions] is granted. */
    fun hasPermissions(permissions: Array<String>, context: Context) = permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    /** Opens this app's page in the system settings, where its permissions are switched on. */
    fun showConfirm(activity: Activity) = activity.startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName))
    )

    /** Closes the app: every activity of its task. */
    fun exitApp(activity: Activity) = activity.finishAffinity()
}
