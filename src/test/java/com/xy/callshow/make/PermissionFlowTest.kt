/*
 * Robolectric tests for the checkPermission extension on an activity, using "camera" as the
 * request name and counting in granted how many times the success callback runs. The tests cover a
 * permission already held, a first request introduced by PermissionDialog, a denial that leads to
 * ConfirmDialog and the settings screen, and storage on Android 11 and later versus Q. flag()
 * reads the "camera" boolean that the guide leaves in the sp_utils preferences.
 */
package com.xy.callshow.make

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.TextView
import app.dialog.common.ConfirmDialog
import app.permission.checkPermission
import com.dialog.core.PermissionDialog
import com.galvidex.llopl.PlaceholderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

class PermissionFlowTest : AppTest() {
    private val activity by lazy { Robolectric.buildActivity(PlaceholderActivity::class.java).setup().get() }
    /**
     * The number of times the success callback has run; every path that should grant expects
     * exactly 1.
     */
    private var granted = 0

    private fun check(isManage: Boolean = false) = activity.checkPermission("camera", isManage, 3) { granted++ }

    private fun press(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    private fun flag() = activity.getSharedPreferences("sp_utils", 0).getBoolean("camera", false)

    /**
     * Results are passed in the same order as the last request's permissions, one per permission.
     */
    private fun answerRequest(vararg result: Int) {
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, result)
    }

    @Test
    fun heldPermissionRunsAtOnce() {
        // A permission already held runs the callback at once, without a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        check()
        assertEquals(1, granted)
    }

    @Test
    fun firstTimeGuidesThenAsksAndRunsWhenGranted() {
        check()
        assertTrue(ShadowDialog.getLatestDialog() is PermissionDialog)
        // Confirming the guide sets the camera flag and requests exactly CAMERA from the system.
        press(R.id.tv_confirm)
        assertTrue(flag())
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        answerRequest(PackageManager.PERMISSION_GRANTED)
        assertEquals(1, granted)
    }

    @Test
    fun deniedLeadsToSettingsAndCancellingShowsTheGuideAgain() {
        check()
        press(R.id.tv_confirm)
        // A denial does not run the callback and shows ConfirmDialog with the settings message.
        answerRequest(PackageManager.PERMISSION_DENIED)
        assertEquals(0, granted)
        assertTrue(ShadowDialog.getLatestDialog() is ConfirmDialog)
        assertEquals("权限未开启，功能无法使用，请前往设置开启权限", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text)
        // Cancelling clears the flag, so the next check starts again from the guide.
        press(R.id.tv_cancel)
        assertFalse(flag())
        check()
        assertTrue(ShadowDialog.getLatestDialog() is PermissionDialog)
    }

    @Test
    fun askedBeforeGoesToTheSettingsScreen() {
        check()
        press(R.id.tv_confirm)
        answerRequest(PackageManager.PERMISSION_DENIED)
        // After a denial, the flag stays set, so a new check skips the guide and goes to
        // ConfirmDialog. Confirming starts the system settings screen with request code 101.
        check()
        assertTrue(ShadowDialog.getLatestDialog() is ConfirmDialog)
        press(R.id.tv_confirm)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_SETTINGS, started.intent.action)
        assertEquals(101, started.requestCode)
    }

    @Test
    fun storageOnAndroid11AndLaterAsksForAllFilesAccess() {
        // On the default SDK, the manage flag makes the guide open the all-files-access settings
        // screen with request code 1001 instead of a runtime request.
        check(isManage = true)
        press(R.id.tv_confirm)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, started.intent.action)
        assertEquals(1001, started.requestCode)
    }

    @Test
    fun storageBeforeAndroid11RunsOnceForBothPermissions() {
        // Sets SDK_INT to Q (API 29) by reflection, so the manage flag falls back to a runtime
        // request for two permissions. Granting both runs the callback once, not once per
        // permission.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.Q)
        check(isManage = true)
        press(R.id.tv_confirm)
        answerRequest(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED)
        assertEquals(1, granted)
    }
}
