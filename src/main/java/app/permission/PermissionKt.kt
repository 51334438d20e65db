/*
 * Gates camera or storage features behind permissions. It shows a one-time explanation dialog
 * before the first system request and a settings dialog after a denial. checkPermission picks the
 * permission set from isManage and calls onGranted at once when access is already held. Otherwise
 * it branches on a SpUtils flag stored per permissionType. showSettingsDialog sends the user to
 * the all-files-access page or to general settings, and its cancel clears that flag so the
 * explanation shows again next time. The remaining helpers are small view, color and callback
 * extensions.
 */
package app.permission

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import app.permission.PermissionChecker
import app.common.SpUtils
import app.dialog.common.ConfirmDialog
import com.dialog.core.PermissionDialog
import app.request.PermissionRequester

/**
 * Both codes go to startActivityForResult, so those results arrive in the host's onActivityResult.
 * The requestCode argument is only passed on to showSettingsDialog; its dialog always shows the
 * go-to-settings text.
 */
private const val REQUEST_CODE_MANAGE_STORAGE = 1001
private const val REQUEST_CODE_SETTINGS = 101

/**
 * Requested at runtime for isManage on versions below R, where all-files access does not exist.
 */
private val STORAGE_PERMISSIONS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
private val CAMERA_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

/**
 * The listener's View argument is the receiver itself, so the cast back to T matches the
 * receiver's type.
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> T.click(block: T.() -> Unit) {
    setOnClickListener {
        block(it as T)
    }
}

// ── 권한 체크 ──────────────────────────────────────────────────────
fun FragmentActivity.checkPermission(
    permissionType: String,
    isManage: Boolean,
    requestCode: Int,
    onGranted: (() -> Unit)?
) {
    // On R and above, isManage checks all-files access instead of the runtime storage permissions.
    val has = if (isManage) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            Environment.isExternalStorageManager()
        else
            PermissionChecker.hasPermissions(STORAGE_PERMISSIONS, this)
    } else {
        PermissionChecker.hasPermissions(CAMERA_PERMISSIONS, this)
    }

    if (has) {
        onGranted?.invoke()
        return
    }

    // 이 권한을 아직 안내한 적이 없으면 안내 다이얼로그부터 띄움
    if (!SpUtils.getBoolean(permissionType)) {
        PermissionDialog(this).apply {
            setListener(object : PermissionDialog.Listener {
                @SuppressLint("CheckResult")
                override fun onConfirm() {
                    // Set before requesting, so a later call skips the explanation and goes
                    // straight to the granted-or-settings branch.
                    SpUtils.put(permissionType, true)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isManage) {
                        this@checkPermission.startActivityForResult(
                            Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION),
                            REQUEST_CODE_MANAGE_STORAGE
                        )
                    } else {
                        // requestEachCombined yields a single combined result, so onGranted runs
                        // at most once per request.
                        PermissionRequester(this@checkPermission)
                            .requestEachCombined(*if (isManage) STORAGE_PERMISSIONS else CAMERA_PERMISSIONS)
                            .subscribe { result ->
                                if (result.granted) {
                                    onGranted?.invoke()
                                } else {
                                    // A denial from the system prompt falls through to the
                                    // settings dialog.
                                    this@checkPermission.showSettingsDialog(permissionType, requestCode, isManage)
                                }
                            }
                    }
                }
            })
        }.show()
    } else {
        // ── 이미 안내한 권한 → 허용됐으면 진행, 아니면 설정 유도 ──────────
        if (isManage &&
            ((Build.VERSION.SDK_INT < Build.VERSION_CODES.R && PermissionChecker.hasPermissions(STORAGE_PERMISSIONS, this))
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()))
        ) {
            onGranted?.invoke()
        } else if (!isManage && PermissionChecker.hasPermissions(CAMERA_PERMISSIONS, this)) {
            onGranted?.invoke()
        } else {
            // Reached only when the permission is still missing after the explanation was already
            // shown.
            showSettingsDialog(permissionType, requestCode, isManage)
        }
    }
}

fun FragmentActivity.showSettingsDialog(
    permissionType: String,
    requestCode: Int,
    isManage: Boolean
) {
    ConfirmDialog(this, 1).apply {
        setListener(object : ConfirmDialog.Listener {
            override fun onConfirm() {
                // Both results return through the host's onActivityResult, so this function never
                // calls onGranted itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isManage) {
                    this@showSettingsDialog.startActivityForResult(
                        Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION),
                        REQUEST_CODE_MANAGE_STORAGE
                    )
                } else {
                    this@showSettingsDialog.startActivityForResult(
                        Intent(Settings.ACTION_SETTINGS),
                        REQUEST_CODE_SETTINGS
                    )
                }
            }
            // Clearing the flag makes the next checkPermission call show the explanation dialog
            // again instead of this one.
            override fun cancel() {
                SpUtils.put(permissionType, false)
            }
        })
    }.show()
}

// ── 콜백 호출 ──────────────────────────────────────────────────────
fun Activity.notifyActivityReady(callback: (() -> Unit)? = null) {
    callback?.invoke()
}

fun Activity.notifyActivityDone(callback: (() -> Unit)?) {
    callback?.invoke()
}

fun Activity.onPermissionGranted(onGranted: (() -> Unit)?) {
    onGranted?.invoke()
}

// ── 권한 배열 반환 ──────────────────────────────────────────────────
fun getCameraPermissions(): Array<String> = CAMERA_PERMISSIONS

fun getStoragePermissions(): Array<String> = STORAGE_PERMISSIONS

fun Activity.bindPermissionView(viewGroup: ViewGroup, params: Int = 0) {
    // no-op
}

fun View.getViewColor(id: Int): Int = context.getColorCompat(id)

/**
 * resolveAttribute fills this TypedValue in place, following references, and its resourceId is
 * returned.
 */
fun TypedValue.resolveThemeAttr(attr: Int, theme: Resources.Theme): Int {
    theme.resolveAttribute(attr, this, true)
    return resourceId
}

/**
 * ContextCompat.getColor resolves the color against this context's theme where the platform
 * supports it.
 */
fun Context.getColorCompat(id: Int): Int = ContextCompat.getColor(this, id)
