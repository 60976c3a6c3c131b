/*
 * Tests the update flow. When the backend reports version 9.9.9, the splash shows an update
 * dialog, and accepting it queues a DownloadManager request whose progress, success and failure
 * are set by hand through Robolectric's shadow. On success, the downloaded APK, given the same
 * signing info as the installed package, is handed to the installer by an activity intent; on
 * failure a toast appears.
 */
package com.example.new_sonic

import android.app.DownloadManager
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.net.Uri
import android.os.Environment
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowToast
import java.io.File

class UpdateTest : AppTestBase() {
    /**
     * A getter, so each use reads the string from resources.
     */
    private val base get() = context.getString(R.string.server_base_url)

    private fun showDialog() {
        // The backend starts on the server URL's port and reports 9.9.9, a version different from
        // the app's.
        standin.BackendStandIn.start(Uri.parse(base).port, version = "9.9.9")
        waitForText("Update Available")
    }

    /** Starts the download from the dialog and moves Robolectric's request halfway. */
    private fun startDownload(): ShadowDownloadManager.ShadowRequest {
        showDialog()
        rule.onNodeWithText("Update").performClick()
        waitForText("Downloading Update...")
        // The first queued request is the APK download; it must fetch the update path under base
        // and save to the app's external Downloads file.
        val request = shadowOf(shadowOf(context.getSystemService(DownloadManager::class.java)).getRequest(0))
        assertEquals("$base/static/app/app_update.apk", request.uri.toString())
        assertEquals(Uri.fromFile(apk()), request.destination)
        request.totalSize = 2048
        request.bytesSoFar = 1024
        // 1024 of 2048 bytes shows 50% and, in KB, 1 of 2.
        waitForText("50%")
        waitForText("Downloaded: 1 KB / 2 KB")
        return request
    }

    private fun apk() = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app_update.apk")

    @Test
    fun anotherVersionShowsTheUpdateDialogOverTheSplash() {
        showDialog()
        assertEquals("splash_screen", route())
    }

    @Test
    fun successHandsTheSameSignedApkToTheInstaller() {
        val request = startDownload()
        apk().writeText("apk")
        val signing = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature("0102"))) }
        val pm = shadowOf(context.packageManager)
        // The installed package and the archive get the same signature, the match the test name
        // calls for.
        pm.getInternalMutablePackageInfo(context.packageName).signingInfo = signing
        pm.setPackageArchiveInfo(apk().absolutePath, PackageInfo().apply { packageName = context.packageName; signingInfo = signing })
        request.status = DownloadManager.STATUS_SUCCESSFUL
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: android.content.Intent? = null
        // nextStartedActivity is consumed as it is read, so the intent is kept as soon as one
        // appears.
        waitFor { app.nextStartedActivity?.also { intent = it } != null }
        assertEquals("application/vnd.android.package-archive", intent!!.type)
    }

    @Test
    fun failureReportsDownloadFailed() {
        startDownload().status = DownloadManager.STATUS_FAILED
        waitFor { ShadowToast.getTextOfLatestToast() == "Download failed" }
    }
}
