/*
 * Robolectric tests for WebActivity. open() starts the activity through WebActivity.start from a
 * bare caller activity and builds it from the intent that call produced; the tests then call the
 * JavaScript interface named "android" by reflection and drive the WebView clients that
 * ShadowWebView captured. They check loaded URLs, started intents, toasts, the clipboard and
 * dialogs. The host settings in Constants, a ModuleRouter service and CommUtil's click time are
 * global and outlive a test, so setUp, tearDown and unthrottle put them back.
 */
package com.obvavex.main

import android.app.Activity
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import com.obvavex.base.R
import com.obvavex.base.activity.WebViewActivity
import com.obvavex.base.components.EventBus
import com.obvavex.base.model.Constants
import com.obvavex.base.module.ModuleRouter
import com.obvavex.base.module.service.BaseModuleService
import com.obvavex.base.util.CommUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A loopback http page that open() loads; after pageStarted it is the origin the bridge
     * answers to.
     */
    private val home = "http://127.0.0.1/home"

    @Before
    fun setUp() {
        // Each test starts from the first host set.
        Constants.versionType = 0
    }

    @After
    fun tearDown() {
        // Drops the service that the scheme test registers under this key.
        ModuleRouter.removeService("WebActivityTest")
        // the server switch changes the hosts kept in Constants: back to the first set for the tests after this one
        Constants.versionType = 0
        // Copies every host field of the first entry back, matching versionType 0.
        Constants.hosts!![0].let {
            Constants.apiHost = it.apiHost; Constants.miniHost = it.miniHost; Constants.wealHost = it.wealHost
            Constants.userHost = it.userHost; Constants.webHost = it.webHost; Constants.configHost = it.configHost
        }
    }

    /** WebActivity.start blocks a second start within 1 s (CommUtil.lastClickTime): forget the last one. */
    private fun unthrottle() =
        CommUtil::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)

    /**
     * The caller only records the intent that WebActivity.start sends; that intent is then used to
     * build and set up the real WebActivity.
     */
    private fun open(url: String): WebActivity {
        unthrottle()
        val caller = Robolectric.buildActivity(Activity::class.java).create().get()
        WebActivity.start(caller, url)
        return Robolectric.buildActivity(WebActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
    }

    private fun WebActivity.web(): ShadowWebView = shadowOf(requireViewById<WebView>(R.id.webView))

    /**
     * Looks up the object registered as "android" and calls the named one-String method, as page
     * script would; isAccessible lets the call reach the method whatever its class's visibility.
     */
    private fun WebActivity.bridge(method: String, arg: String) {
        val js = web().getJavascriptInterface("android")
        js.javaClass.getMethod(method, String::class.java).apply { isAccessible = true }.invoke(js, arg)
    }

    /** What the WebView tells its client when a page starts loading. */
    private fun WebActivity.pageStarted(url: String) =
        web().webViewClient.onPageStarted(requireViewById(R.id.webView), url, null)

    /**
     * Text of the latest toast whose view is a TextView, or null when there is none.
     */
    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    @Test
    fun onlyHttpUrlsAreLoaded() {
        // A non-http scheme shows the failure toast, loads nothing and adds no bridge.
        val bad = open("garrevex://home")
        assertEquals("数据加载失败", toast())
        assertNull(bad.web().lastLoadedUrl)
        assertNull(bad.web().getJavascriptInterface("android"))

        val web = open(home)
        assertEquals(home, web.web().lastLoadedUrl)
        assertNotNull(web.web().getJavascriptInterface("android"))
        // An http page gets JavaScript, DOM storage and file access, with no cache and no mixed
        // content.
        val ws = web.requireViewById<WebView>(R.id.webView).settings
        assertTrue(ws.javaScriptEnabled && ws.domStorageEnabled && ws.allowFileAccess)
        assertEquals(WebSettings.LOAD_NO_CACHE, ws.cacheMode)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ws.mixedContentMode)
    }

    @Test
    fun openDouyinOpensTheRecordPageAndDouyinAnswersToTheEntryActivity() {
        val douyin = ComponentName("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.splash.SplashActivity")
        // Registers a launcher activity under that package so that the launch below can resolve.
        shadowOf(app.packageManager).addActivityIfNotPresent(douyin)
        shadowOf(app.packageManager).addIntentFilterForActivity(douyin,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val web = open(home)
        // Marks home as the current page, which the bridge needs before it acts.
        web.pageStarted(home)

        // The JSON fields become extras; the path already has a query, so sourceFrom=APP_ANDROID
        // is appended with &.
        web.bridge("openDouyin", """{"remarkTitle":"短剧","douYinPagePath":"pages/play?id=7","miniId":"tt42"}""")
        val record = shadowOf(web).nextStartedActivity
        assertEquals(douyin, record.component)
        assertEquals("open_record", record.getStringExtra("request_type"))
        assertEquals("短剧", record.getStringExtra("micro_app_title"))
        assertEquals("tt42", record.getStringExtra("micro_app_id"))
        assertEquals("pages/play?id=7&sourceFrom=APP_ANDROID", record.getStringExtra("micro_app_url"))

        // An empty argument still launches the same component.
        web.bridge("openDouyin", "")
        assertEquals(douyin, shadowOf(web).nextStartedActivity.component)

        // Douyin answers to callerLocalEntry in this app: an exported activity that reports a failure and closes
        val answer = Intent().setClassName(record.getStringExtra("caller_package")!!, record.getStringExtra("caller_local_entry")!!)
        assertTrue(app.packageManager.resolveActivity(answer, 0)!!.activityInfo.exported)
        @Suppress("UNCHECKED_CAST")
        val entry = Class.forName(answer.component!!.className) as Class<Activity>
        val toasts = ShadowToast.shownToastCount()
        // With no error_code the activity closes without a toast, so the toast count stays the
        // same.
        assertTrue(Robolectric.buildActivity(entry, answer).create().get().isFinishing)
        assertEquals(toasts, ShadowToast.shownToastCount())
        // An error_code of −1 also closes the activity, this time with the failure toast.
        val failed = Robolectric.buildActivity(entry, Intent(answer).putExtra("error_code", -1)).create().get()
        assertTrue(failed.isFinishing)
        assertEquals("抖音分享失败", toast())
    }

    @Test
    fun bridgeOpensLinksAndCopies() {
        val web = open(home)
        web.pageStarted(home)
        // These links are started as given, with the URL as the intent data.
        web.bridge("openDouyinMini", "snssdk1128://microapp?app_id=tt1")
        assertEquals(Uri.parse("snssdk1128://microapp?app_id=tt1"), shadowOf(web).nextStartedActivity.data)
        web.bridge("openKuaishou", "kwai://miniapp?appId=ks1")
        val ks = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, ks.action)
        assertEquals("kwai://miniapp?appId=ks1", ks.dataString)

        // open() already used the one-second start guard, so it is reset here to keep the
        // WebViewActivity start below from being blocked.
        unthrottle()
        // An https link opens WebViewActivity with a url extra; any other scheme goes to
        // ACTION_VIEW.
        web.bridge("openInBroswer", "https://127.0.0.1/rule")
        val page = shadowOf(web).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("https://127.0.0.1/rule", page.getStringExtra("url"))
        web.bridge("openInBroswer", "weixin://dl/business")
        assertEquals(Intent.ACTION_VIEW, shadowOf(web).nextStartedActivity.action)

        // copyLink puts the text on the clipboard and confirms with a toast.
        web.bridge("copyLink", "ABC123")
        assertEquals("ABC123", (app.getSystemService(ClipboardManager::class.java)!!).primaryClip!!.getItemAt(0).text)
        assertEquals("已复制到剪切板", toast())
    }

    @Test
    fun aPageFromAnotherOriginReachesNeitherBridgeNorScheme() {
        val web = open(home)
        val view = web.requireViewById<WebView>(R.id.webView)
        // Loads a page on another host and reports it as started, so the bridge sees a foreign
        // origin.
        view.loadUrl("https://127.0.0.2/page")
        web.pageStarted("https://127.0.0.2/page")
        web.bridge("copyLink", "OTHER")
        web.bridge("openDouyinMini", "snssdk1128://microapp?app_id=tt1")
        // Neither call had an effect: there is no clip and no started activity.
        assertNull(app.getSystemService(ClipboardManager::class.java)!!.primaryClip)
        assertNull(shadowOf(web).nextStartedActivity)
        // The scheme is still consumed, but no reload happens.
        assertTrue(web.web().webViewClient.shouldOverrideUrlLoading(view, "garrevex://back"))
        assertEquals(0, web.web().reloadInvocations)
    }

    @Test
    fun aDownloadNoAppCanOpenIsIgnored() {
        val web = open(home)
        // startActivity now throws when nothing resolves, as happens for this blob download; the
        // activity must stay open.
        shadowOf(app).checkActivities(true)
        web.web().downloadListener.onDownloadStart("blob:http://127.0.0.1/a", "ua", "", "video/mp4", 1)
        assertFalse(web.isFinishing)
    }

    @Test
    fun garrevexSchemeReloadsOrGoesToTheModules() {
        val routed = mutableListOf<Pair<String, Map<String, String>>>()
        ModuleRouter.addService("WebActivityTest", object : BaseModuleService {
            override fun onInit() {}
            override fun onLogChanged(isLogin: Boolean) {}
            // Records each routed scheme and returns true from the add.
            override fun parseWebScheme(host: String, params: Map<String, String>): Boolean = routed.add(host to params)
        })
        val web = open(home)
        val view = web.requireViewById<WebView>(R.id.webView)
        val client = web.web().webViewClient

        assertTrue(client.shouldOverrideUrlLoading(view, "garrevex://back"))
        assertEquals(1, web.web().reloadInvocations)
        assertTrue(routed.isEmpty())
        // Other garrevex hosts go to the modules, with the query split into a map.
        assertTrue(client.shouldOverrideUrlLoading(view, "garrevex://openTask?taskId=9&from=h5"))
        assertEquals(listOf("openTask" to mapOf("taskId" to "9", "from" to "h5")), routed)
        // A same-origin https link returns false, so the WebView loads it, and nothing is routed.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://127.0.0.1/next"))
        assertEquals(1, routed.size)
    }

    @Test
    fun pageLoadTogglesLoadingAndWebReloadReloads() {
        val web = open(home)
        val view = web.requireViewById<WebView>(R.id.webView)
        web.web().webViewClient.onPageStarted(view, home, null)
        // The looper runs before the check, so the loading state set by onPageStarted has been
        // applied.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(web.isLoading())
        // Finishing the page hides the loading state and sets appVersion through
        // evaluateJavascript.
        web.web().webViewClient.onPageFinished(view, home)
        assertFalse(web.isLoading())
        assertEquals("getApp().globalData.appVersion='1.4.0';", web.web().lastEvaluatedJavascript)

        // Posting webReload on the EventBus reloads the page once.
        EventBus.get().post(EventBus.webReload)
        assertEquals(1, web.web().reloadInvocations)
    }

    @Test
    fun backGoesBackElseAsksBeforeQuitting() {
        val web = open(home)
        // With history, back goes back in the WebView and shows no dialog.
        web.web().setCanGoBack(true)
        web.onBackPressed()
        assertEquals(1, web.web().goBackInvocations)
        assertNull(ShadowDialog.getLatestDialog())

        // Without history a confirm dialog appears: cancel keeps the activity open, and ok
        // finishes it.
        web.web().setCanGoBack(false)
        web.onBackPressed()
        var dialog = ShadowDialog.getLatestDialog()
        assertEquals("是否确定退出APP", dialog.requireViewById<TextView>(R.id.dialog_content).text.toString())
        dialog.requireViewById<View>(R.id.dialog_cancel).performClick()
        assertFalse(web.isFinishing)

        web.onBackPressed()
        dialog = ShadowDialog.getLatestDialog()
        dialog.requireViewById<View>(R.id.dialog_ok).performClick()
        assertTrue(web.isFinishing)
    }

    @Test
    fun fileChooserHandsThePickedUriToThePage() {
        val web = open(home)
        var picked: Array<Uri>? = null
        var answers = 0
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        val chooser = web.web().webChromeClient
        // Returns true and starts a GET_CONTENT chooser for a result.
        assertTrue(chooser.onShowFileChooser(web.requireViewById(R.id.webView), { answers++; picked = it }, params))
        val request = shadowOf(web).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)

        val uri = Uri.parse("content://media/external/images/media/5")
        // An OK result hands the picked uri to the page as a one-element array.
        shadowOf(web).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertEquals(listOf(uri), picked?.toList())

        // cancelled: the page is answered with null and its file input is free again
        assertTrue(chooser.onShowFileChooser(web.requireViewById(R.id.webView), { answers++; picked = it }, params))
        // The cancel gives the page a second answer, with null, and uploadMessage is cleared so a
        // new chooser can start.
        shadowOf(web).receiveResult(shadowOf(web).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(2, answers)
        assertNull(picked)
        assertNull(web.uploadMessage)
    }

    @Test
    fun serverSwitchTapsToTheNextHostsAndDragsToAnEdge() {
        val web = open(home)
        // The server switch float is visible in this setup.
        val float = web.requireViewById<View>(R.id.flSwitch)
        assertEquals(View.VISIBLE, float.visibility)
        shadowOf(Looper.getMainLooper()).idle()

        // Event times come from uptimeMillis, unlike the zero used by the other tests.
        fun touch(action: Int, x: Float, y: Float) =
            float.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))
        // A tap without movement switches to hosts[1]: versionType becomes 1, its hosts are copied
        // into Constants and a toast shows its name.
        touch(MotionEvent.ACTION_DOWN, 300f, 400f)
        touch(MotionEvent.ACTION_UP, 300f, 400f)
        val next = Constants.hosts!![1]
        assertEquals(1, Constants.versionType)
        assertEquals(next.apiHost, Constants.apiHost)
        assertEquals(next.webHost, Constants.webHost)
        assertEquals("已切换到${next.name}", toast())

        // A drag left to x 50 is not a tap; within a second the float snaps to the left edge and
        // versionType stays 1.
        touch(MotionEvent.ACTION_DOWN, 300f, 400f)
        touch(MotionEvent.ACTION_MOVE, 50f, 400f)
        touch(MotionEvent.ACTION_UP, 50f, 400f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(0f, float.x, 0.5f)
        assertEquals(1, Constants.versionType)
    }
}
