/*
 * Tests the app update flow against a local BackendServer. The server publishes a version,
 * AppVersionManager fetches it and shows a dialog, and the tests press its buttons, then check the
 * download request, the backup of the installed APK, the install or market intent, and that the
 * activity finishes. setUp starts the server, points Constants.apiHost at it, resets the manager's
 * static flags and the stored AppVersion, and opens a WebActivity. Network results arrive off the
 * test thread, so the tests wait on them with Served.await.
 */
package com.obvavex.base.components

import android.app.ActivityThread
import android.app.Dialog
import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.obvavex.base.R
import com.obvavex.base.library.Callback
import com.obvavex.base.library.Contexts
import com.obvavex.base.model.Constants
import com.obvavex.base.model.entity.AppVersion
import com.obvavex.base.util.KeyProvider
import com.obvavex.base.util.file.FileUtil
import com.obvavex.main.WebActivity
import com.obvavex.stub.server.BackendServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppVersionManagerTest {
    /**
     * Uses the same API id and key that KeyProvider supplies to the app.
     */
    private val server = BackendServer(KeyProvider.getApiId(), KeyProvider.getApiKey())
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: WebActivity

    @Before
    fun setUp() {
        server.start()
        Constants.apiHost = server.url()
        // These are static, so they are reset before each test.
        AppVersionManager.isShowingDialog = false
        AppVersionManager.localVersion = null
        AppVersion().apply { clear(); setVersionEnable(true) } // PublicInfo outlives the test
        activity = Robolectric.buildActivity(WebActivity::class.java,
            Intent(app, WebActivity::class.java).putExtra("url", server.url())).setup().get()
    }

    @After
    fun tearDown() = server.close()

    /**
     * Waits until a dialog is showing, then returns the most recent one.
     */
    private fun awaitDialog(): Dialog {
        Served.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    /** Contexts.context stays the first test's Application: its own instrumentation records what it starts. */
    private fun startedByApp(): Intent = ReflectionHelpers.callInstanceMethod(shadowOf(ReflectionHelpers
        .getField<ActivityThread>(Contexts.context.baseContext, "mMainThread").instrumentation), "getNextStartedActivity")

    private fun Dialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun manualCheckShowsTheServersVersionAndUpdateDownloadsInstallsAndBacksUp() {
        val apk = server.url() + "/files/app.apk"
        // Publishes an optional update whose download URL points at the local server.
        server.publishVersion(2023083200, "1.5.0.beta1", false, "修复若干问题", apk)
        AppVersionManager.checkManualUpdate()
        val dialog = awaitDialog()
        assertEquals("发现新版本：1.5.0.beta1", dialog.text(R.id.tvDialogTitle))
        assertEquals("修复若干问题", dialog.text(R.id.tvDialogContent))
        assertEquals(apk, AppVersion.getLastVersion().downloadUrl)

        val manager = app.getSystemService(DownloadManager::class.java)!!
        // Enqueues and removes one request to use up one id.
        manager.remove(manager.enqueue(DownloadManager.Request(Uri.parse(apk)))) // Robolectric counts ids from 0, Android from 1
        dialog.findViewById<View>(R.id.btnEnsure)!!.performClick()
        val downloads = shadowOf(manager)
        // The manager stores the download id on the saved version, which finds the request the
        // update button enqueued.
        val request = shadowOf(downloads.getRequest(AppVersion.getLastVersion().downloadId))
        assertEquals(apk, request.uri.toString())
        assertTrue(AppVersionManager.isDownloading())

        val oldApk = File(Contexts.context.applicationInfo.sourceDir)
        // Marking the request successful, with total size equal to bytes received, turns
        // isDownloading false and isDownloadSuccess true.
        request.status = DownloadManager.STATUS_SUCCESSFUL
        request.totalSize = 10
        request.bytesSoFar = 10
        assertFalse(AppVersionManager.isDownloading())
        assertTrue(AppVersionManager.isDownloadSuccess())
        // The backup is named from the first three parts of the version name, so 1.5.0.beta1 gives
        // rollback_1.5.0.apk.
        val backup = File(FileUtil.getDir(FileUtil.backup), "rollback_1.5.0.apk")
        Served.await { backup.length() == oldApk.length() }
        assertArrayEquals(oldApk.readBytes(), backup.readBytes())
        // The install intent is started only after one second of fake main-looper time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("application/vnd.android.package-archive", startedByApp().type)
    }

    @Test
    fun dontRemindTodayHoldsTheOptionalPromptBack() {
        server.publishVersion(2023083200, "1.5.0", false, "", "market://details")
        var saved: AppVersion? = null
        // Fetches and saves the published version; the optional check below then reads it.
        AppVersionManager.checkFromServer(Callback { saved = it })
        Served.await { saved != null }
        AppVersionManager.checkOptionalUpdate()
        var dialog = awaitDialog()
        assertEquals("发现最新版本，是否立即更新？", dialog.text(R.id.tvDialogContent))
        dialog.findViewById<View>(R.id.btnCancel)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        AppVersionManager.checkOptionalUpdate()
        // Cancelling without the checkbox holds nothing back, so the next check shows a new
        // dialog.
        assertTrue(dialog !== awaitDialog())
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<CheckBox>(R.id.ctvCheckToday)!!.isChecked = true
        dialog.findViewById<View>(R.id.btnCancel)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        AppVersionManager.checkOptionalUpdate()
        // With the checkbox ticked before cancelling, the next check shows no dialog, and the
        // latest one stays the closed one.
        assertSame(dialog, ShadowDialog.getLatestDialog())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun forceUpdateOpensTheMarketAndClosesTheApp() {
        var calls = 0
        server.publishVersion(2023083100, "1.4.0", true, "", "")
        AppVersionManager.checkForceUpdate(true, Callback { calls++ })
        // No dialog is shown, and only the callback runs.
        Served.await { calls == 1 } // same version: no dialog, just the callback
        assertNull(ShadowDialog.getLatestDialog())

        server.publishVersion(2023083200, "1.5.0", true, "", "market://details")
        AppVersionManager.checkForceUpdate(true, Callback { calls++ })
        val dialog = awaitDialog()
        // A forced update hides the cancel button.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.btnCancel)!!.visibility)
        dialog.findViewById<View>(R.id.btnEnsure)!!.performClick()
        // The market URL is extended with ?id= and the app's package name.
        assertEquals("market://details?id=" + app.packageName, startedByApp().dataString)
        assertTrue(activity.isFinishing)
        // The callback is not called again once the forced-update dialog path is taken.
        assertEquals(1, calls)
    }
}
