package app.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionChecker {
    /** True only when every one of [permissions] is granted. */
    fun hasPermissions(permissions: Array<String>, context: Context) = permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    /** Closes the app: every activity of its task. */
    fun exitApp(activity: Activity) = activity.finishAffinity()
}
