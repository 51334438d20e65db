/*
 * Robolectric tests for the "mine" page (PPOTP): where each row leads and how the local-setting
 * row asks for storage permission. The page is built lazily once per test. opened() taps a row and
 * takes the next started intent, and answerRequest() answers every permission in the last request
 * with the same result.
 */
package com.xy.callshow.make

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import app.common.SpUtils
import app.dialog.common.ConfirmDialog
import com.app.ui.feedback.FeedbackActivity
import com.dialog.core.PermissionDialog
import com.galvidex.llopl.PlaceholderActivity
import com.galvidex.llopl.bbgyt.PPOTP
import common.feature.core.web.WebPageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MinePageTest : AppTest() {
    private val page by lazy { Robolectric.buildActivity(PPOTP::class.java).setup().get() }

    private fun tap(id: Int) = page.findViewById<View>(id).performClick()

    private fun opened(id: Int) = tap(id).let { shadowOf(page).nextStartedActivity }

    private fun press(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    private fun answerRequest(result: Int) {
        val request = shadowOf(page).lastRequestedPermission
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
    }

    @Test
    fun everyRowOpensItsPage() {
        // These three rows all start PlaceholderActivity.
        for (id in listOf(R.id.rl_call_show, R.id.rl_setting, R.id.icon_gy_user)) {
            assertEquals(PlaceholderActivity::class.java.name, opened(id).component!!.className)
        }
        assertEquals(FeedbackActivity::class.java.name, opened(R.id.rl_yjfk_mine).component!!.className)
        // Each agreement row opens WebPageActivity and passes the URL stored under its preference
        // key as the "url" extra; rl_xy pairs with user_agreement and rl_ys with
        // privacy_agreement.
        val pages = mapOf(R.id.rl_xy to "user_agreement", R.id.rl_ys to "privacy_agreement", R.id.rl_sdk to "sdk_list_agreement", R.id.rl_detailed to "detailed_list_agreement")
        for ((id, key) in pages) {
            SpUtils.put(key, "http://127.0.0.1:18080/agreement/$key.html")
            val web = opened(id)
            assertEquals(WebPageActivity::class.java.name, web.component!!.className)
            assertEquals("http://127.0.0.1:18080/agreement/$key.html", web.getStringExtra("url"))
        }
    }

    @Test
    fun localSettingOpensWhenStorageIsHeld() {
        // With both storage permissions already held, the row opens its page without any dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertEquals(PlaceholderActivity::class.java.name, opened(R.id.rl_set_local).component!!.className)
    }

    @Test
    fun firstAskExplainsThenRequestsAndOpensWhenGranted() {
        // Without storage permission, the first tap shows the PermissionDialog explanation before
        // any system request.
        tap(R.id.rl_set_local)
        assertTrue(ShadowDialog.getLatestDialog() is PermissionDialog)
        press(R.id.tv_confirm)
        answerRequest(PackageManager.PERMISSION_GRANTED)
        // Drains the started activities until none remain, so the assertion proves exactly one
        // page was opened after the grant.
        val opened = generateSequence { shadowOf(page).nextStartedActivity }.mapNotNull { it.component?.className }
        assertEquals(listOf(PlaceholderActivity::class.java.name), opened.toList())
    }

    @Test
    fun deniedOrAskedBeforeShowsTheConfirmDialogWhichExits() {
        tap(R.id.rl_set_local)
        press(R.id.tv_confirm)
        // A denial shows ConfirmDialog, and after that a second tap goes straight to
        // ConfirmDialog. Confirming there finishes the page.
        answerRequest(PackageManager.PERMISSION_DENIED)
        assertTrue(ShadowDialog.getLatestDialog() is ConfirmDialog)
        press(R.id.tv_cancel)
        tap(R.id.rl_set_local)
        assertTrue(ShadowDialog.getLatestDialog() is ConfirmDialog)
        press(R.id.tv_confirm)
        assertTrue(page.isFinishing)
    }
}
