package common.permission.helper

import android.Manifest
import androidx.fragment.app.FragmentActivity
import app.permission.PermissionChecker
import app.request.PermissionRequester

private val PHONE_PERMISSIONS = arrayOf(
    Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS
)

/** Runs [block] once the phone permissions that the call show needs are held, asking for them first. */
fun FragmentActivity.runWithPermission(block: () -> Unit) {
    if (PermissionChecker.hasPermissions(PHONE_PERMISSIONS, this)) return block()
    PermissionRequester(this).requestEach(*PHONE_PERMISSIONS).toList().subscribe { results ->
        if (results.all { it.granted }) block()
    }
}
