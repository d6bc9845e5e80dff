/*
 * Robolectric tests for WebViewActivity opened the way start() opens it. They cover URL and cookie
 * setup, luoshen: scheme handling and its same-origin guard, and the share and back buttons. They
 * also cover long-press image saving into MediaStore with and without storage permission,
 * downloads, the file chooser and reloads from EventBus. setUp fakes a logged-in user 42 and
 * registers a module service that records every routed scheme; tearDown removes it and clears the
 * user.
 */
package com.obvavex.base.activity

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import com.obvavex.base.R
import com.obvavex.base.components.EventBus
import com.obvavex.base.model.LocalInfo
import com.obvavex.base.model.PublicInfo
import com.obvavex.base.module.ModuleRouter
import com.obvavex.base.module.service.BaseModuleService
import com.obvavex.base.util.CommUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each luoshen host and its query parameters that reached the test module, in order.
     */
    private val routed = mutableListOf<Pair<String, Map<String, String>>>()
    /**
     * Base64 PNG bytes, used both inside a data: URL and, once decoded, as a file.
     */
    private val png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="

    @Before
    fun setUp() {
        LocalInfo.userId = 42
        LocalInfo.accessToken = "tok42"
        PublicInfo.setFirst("permissions_$READ_EXTERNAL_STORAGE&$WRITE_EXTERNAL_STORAGE", true)
        ModuleRouter.addService("WebViewActivityTest", object : BaseModuleService {
            override fun onInit() {}
            override fun onLogChanged(isLogin: Boolean) {}
            // Returning the result of add makes every host count as handled while recording it.
            override fun parseWebScheme(host: String, params: Map<String, String>) = routed.add(host to params)
        })
    }

    @After
    fun tearDown() {
        ModuleRouter.removeService("WebViewActivityTest")
        LocalInfo.userId = 0
        LocalInfo.accessToken = ""
    }

    /** The way the bridge's openInBroswer opens it; start() is throttled for 1 s by CommUtil.lastClickTime. */
    private fun open(url: String, isShare: Boolean = false): WebViewActivity {
        // Resets the private lastClickTime by reflection so that back-to-back open calls in one
        // test are not throttled.
        CommUtil::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        val host = Robolectric.buildActivity(Activity::class.java).create().get()
        WebViewActivity.start(host, url, isShare)
        // start only launches an intent from host; that recorded intent is what builds the
        // activity under test.
        return Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    private fun WebViewActivity.view(): WebView = requireViewById(R.id.webView)
    private fun WebViewActivity.web(): ShadowWebView = shadowOf(view())
    /**
     * Custom toasts carry their text in a TextView view; plain ones are read with
     * getTextOfLatestToast.
     */
    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()

    /**
     * Polls for up to 10 s, idling the main looper on each pass, then asserts so that a timeout
     * fails the test.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(what())
    }

    @Test
    fun loadsTheUrlWithTheUserCookiesAndUserAgent() {
        val page = open("http://127.0.0.1/act?uid=foot_print_uid")
        // The foot_print_uid token in the URL is replaced with the user id, 42.
        assertEquals("http://127.0.0.1/act?uid=42", page.web().lastLoadedUrl)
        val cookie = CookieManager.getInstance().getCookie("http://127.0.0.1/act")
        // The _cl_uid_ and _cl_token_ cookies are set for the page's host before loading.
        assertTrue(cookie, "_cl_uid_=42" in cookie && "_cl_token_=tok42" in cookie)
        assertTrue(page.view().settings.userAgentString.endsWith(" GuJi/V1.4.0 ReleaseDate/20230831"))
        assertEquals(View.GONE, page.requireViewById<View>(R.id.btnShare).visibility)

        // A non-http scheme is refused with a toast and nothing is loaded.
        val bad = open("ftp://127.0.0.1/act")
        assertEquals("数据加载失败", toast())
        assertNull(bad.web().lastLoadedUrl)
    }

    @Suppress("DEPRECATION")
    @Test
    fun luoshenSchemesAreHandledAndOtherSchemesOpenOutside() {
        val page = open("http://127.0.0.1/act")
        val client = page.web().webViewClient
        val users = mutableListOf<Any?>()
        val observer = EventBus.EventObserver { _, args -> users.add(args.firstOrNull()) }
        EventBus.get().addObserver(EventBus.userInfoChanged, observer)

        assertTrue(client.shouldOverrideUrlLoading(page.view(), "luoshen://back"))
        assertEquals(1, page.web().reloadInvocations)
        assertTrue(client.shouldOverrideUrlLoading(page.view(), "luoshen://userUpdate"))
        assertEquals(1, users.size)
        EventBus.get().removeObserver(EventBus.userInfoChanged, observer)
        assertTrue(client.shouldOverrideUrlLoading(page.view(), "luoshen://openPage?id=7"))
        // Unknown luoshen hosts go to ModuleRouter with the query parsed into a map, and they
        // start no activity.
        assertEquals("openPage" to mapOf("id" to "7"), routed.single())
        assertNull(shadowOf(page).nextStartedActivity)

        assertTrue(client.shouldOverrideUrlLoading(page.view(), "weixin://dl/pay"))
        // Other non-http schemes are consumed and opened in an outside activity with the URL as
        // data. https returns false, so the WebView loads it itself.
        assertEquals(Uri.parse("weixin://dl/pay"), shadowOf(page).nextStartedActivity.data)
        assertFalse(client.shouldOverrideUrlLoading(page.view(), "https://127.0.0.1/next"))

        assertTrue(client.shouldOverrideUrlLoading(page.view(), "luoshen://goBack"))
        assertTrue(page.isFinishing)
    }

    @Suppress("DEPRECATION")
    @Test
    fun aPageFromAnotherOriginRunsNoLuoshenAction() {
        val page = open("http://127.0.0.1/act")
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.view().settings.mixedContentMode)
        page.view().loadUrl("http://127.0.0.2/other")
        assertTrue(page.web().webViewClient.shouldOverrideUrlLoading(page.view(), "luoshen://openPage?id=7"))
        assertTrue(page.web().webViewClient.shouldOverrideUrlLoading(page.view(), "luoshen://goBack"))
        assertTrue(routed.isEmpty())
        assertFalse(page.isFinishing)
    }

    @Test
    fun theShareButtonHandsThePageToTheShareScheme() {
        val page = open("http://127.0.0.1/act", isShare = true)
        val share = page.requireViewById<View>(R.id.btnShare)
        assertEquals(View.VISIBLE, share.visibility)
        share.performClick()
        // The share button routes localHostShareFromButton with the page URL and a fixed title and
        // content.
        val (host, params) = routed.single()
        assertEquals("localHostShareFromButton", host)
        assertEquals("http://127.0.0.1/act", params["url"])
        assertEquals("嘿呦~，快来看看这个活动乜~", params["shareTitle"])
        assertEquals("剧小二福利大放送", params["shareContent"])
    }

    @Test
    fun backGoesBackInTheHistoryThenCloses() {
        val page = open("http://127.0.0.1/act")
        // With history, back steps the WebView back and keeps the activity open; without history,
        // back finishes it.
        page.web().setCanGoBack(true)
        page.requireViewById<View>(R.id.btnBack).performClick()
        assertEquals(1, page.web().goBackInvocations)
        assertFalse(page.isFinishing)
        page.web().setCanGoBack(false)
        page.onBackPressed()
        assertTrue(page.isFinishing)
    }

    private fun longPressImage(page: WebViewActivity, src: String): Boolean {
        // Sets the hit-test result that the long-press handler reads, marking src as an image.
        page.web().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, src))
        return page.web().onLongClickListener.onLongClick(page.view()) // WebView.performLongClick goes to the Chromium provider
    }

    /** Saves through the save dialog into MediaStore and returns the bytes written there. */
    private fun saveFromDialog(): ByteArray {
        // The output stream is registered for the URI the next insert will return, so the bytes
        // the save writes are captured in out.
        val album = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        val out = ByteArrayOutputStream()
        shadowOf(app.contentResolver).setNextDatabaseIdForInserts(0)
        shadowOf(app.contentResolver).registerOutputStream(Uri.parse("$album/1"), out)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("保存到相册", dialog.requireViewById<TextView>(R.id.tvCustomOperate3).text.toString())
        // Clicking the third custom operation starts the save; the toast is awaited because the
        // save finishes asynchronously.
        dialog.requireViewById<View>(R.id.flCustomOperate3).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "已保存到相册" }
        val values = shadowOf(app.contentResolver).insertStatements.last().contentValues
        assertEquals("DCIM/剧小二", values.getAsString(MediaStore.Images.ImageColumns.RELATIVE_PATH))
        return out.toByteArray()
    }

    @Test
    fun longPressOnADataImageSavesItToTheAlbum() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val page = open("http://127.0.0.1/act")
        // For a data: URL the dialog appears at once, while the file path in the next test has to
        // wait for Glide to load the image first.
        assertTrue(longPressImage(page, "data:image/png;base64,$png"))
        assertTrue(saveFromDialog().isNotEmpty())
    }

    @Test
    fun longPressOnAnImageUrlLoadsItThroughGlide() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val file = File(app.cacheDir, "pic.png").apply { writeBytes(android.util.Base64.decode(png, 0)) }
        val page = open("http://127.0.0.1/act")
        val before = ShadowDialog.getLatestDialog()
        // An absolute file path is loaded through Glide, so the test waits for a new dialog to
        // replace the earlier one.
        assertTrue(longPressImage(page, file.absolutePath))
        waitFor { ShadowDialog.getLatestDialog() !== before }
        assertTrue(saveFromDialog().isNotEmpty())
    }

    @Test
    fun aRefusedStoragePermissionSavesNothing() {
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val page = open("http://127.0.0.1/act")
        val before = ShadowDialog.getLatestDialog()
        page.web().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://127.0.0.1/a"))
        // A long press on a link is not handled, so the listener returns false.
        assertFalse(page.web().onLongClickListener.onLongClick(page.view()))
        assertTrue(longPressImage(page, "data:image/png;base64,$png"))
        val request = shadowOf(page).lastRequestedPermission
        // Long-pressing an image first asks for both storage permissions; denying them shows a
        // toast and opens no save dialog.
        assertEquals(listOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertEquals("没有相册访问权限，请在设置中开启", toast())
        assertTrue(ShadowDialog.getLatestDialog() === before)
    }

    @Test
    fun downloadsFileChooserAndReload() {
        val page = open("http://127.0.0.1/act")
        // An ordinary download is handed to an ACTION_VIEW intent with the download URL as its
        // data.
        page.web().downloadListener.onDownloadStart("http://127.0.0.1/a.apk", "ua", "", "application/vnd.android.package-archive", 1)
        val download = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals(Uri.parse("http://127.0.0.1/a.apk"), download.data)
        shadowOf(app).checkActivities(true) // no app can view a blob: the download is dropped, the page stays
        page.web().downloadListener.onDownloadStart("blob:http://127.0.0.1/a", "ua", "", "video/mp4", 1)
        shadowOf(app).checkActivities(false)

        var picked: Array<Uri>? = null
        val pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = pick
        }
        // Returning true means the activity takes over the callback and answers it once the
        // chooser result arrives.
        assertTrue(page.web().webChromeClient.onShowFileChooser(page.view(), ValueCallback { picked = it }, params))
        val chooser = shadowOf(page).nextStartedActivityForResult
        // The chooser is started with request code 100, and the URI in the result data is passed
        // to the page's callback as a one-element array.
        assertEquals(100, chooser.requestCode)
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))
        assertEquals(listOf(Uri.parse("content://media/1")), picked!!.toList())
        page.web().webChromeClient.onShowFileChooser(page.view(), ValueCallback { picked = it }, params)
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertNull(picked) // cancelled: the page is answered with null
        assertNull(page.uploadMessage)

        val reloads = page.web().reloadInvocations
        // Posting webReload on EventBus reloads the open page exactly once.
        EventBus.get().post(EventBus.webReload)
        assertEquals(reloads + 1, page.web().reloadInvocations)
    }
}
