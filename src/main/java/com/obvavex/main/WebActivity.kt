/*
 * Hosts a WebView that opens the http(s) address passed in the "url" extra and lets that page call
 * into the app. onCreate checks the address, then initWebView sets up the WebView, its clients, a
 * download listener and the "android" JavaScript bridge before loading the page. The WebViewClient
 * stores each starting page's URL in pageUrl. Bridge methods and "garrevex" scheme links act only
 * when the current page shares the launch URL's origin. A file-chooser callback is held in
 * uploadMessage from onShowFileChooser until onActivityResult answers it.
 */
package com.obvavex.main

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bytedance.sdk.open.aweme.base.MicroAppInfo
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.model.OpenRecord
import com.huantansheng.easyphotos.utils.result.EasyResult
import com.obvavex.base.activity.WebViewActivity
import com.obvavex.base.app.AppProxy
import com.obvavex.base.app.BaseActivity
import com.obvavex.base.components.EventBus
import com.obvavex.base.library.Callback
import com.obvavex.base.library.Contexts
import com.obvavex.base.model.Constants
import com.obvavex.base.model.entity.EarnItemEntity
import com.obvavex.base.module.ModuleRouter
import com.obvavex.base.util.CommUtil
import com.obvavex.base.util.gDefault
import com.obvavex.base.util.toJSONObject
import com.obvavex.base.util.StringUtil
import com.obvavex.main.databinding.ActivityWebBinding
import com.umeng.analytics.MobclickAgent

import org.json.JSONObject

class WebActivity : BaseActivity() {

    companion object {
        /**
         * Returns without launching anything when CommUtil.isClickable() is false; otherwise it
         * passes the address under the "url" key that onCreate reads.
         */
        fun start(context: Context, url: String) {
            if (CommUtil.isClickable()) {
                val intent = Intent(context, WebActivity::class.java)
                intent.putExtra("url", url)
                context.startActivity(intent)
            }
        }
    }

    private lateinit var binding: ActivityWebBinding
    /**
     * Only ever set to false, in onShowFileChooser just before the chooser is launched.
     */
    private var needReload = false
    /**
     * The file-chooser callback the page is waiting on; each stored callback gets exactly one
     * onReceiveValue call (a Uri array or null) before it is cleared.
     */
    var uploadMessage: ValueCallback<Array<Uri>?>? = null
    /**
     * The launch address, used as the origin reference for every trust check in the bridge and in
     * shouldOverrideUrlLoading.
     */
    private var url = ""
    // 当前页面的地址，JS 桥在非 UI 线程上读取
    @Volatile
    private var pageUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityWebBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setStatusBarColor(Contexts.getColor(com.obvavex.base.R.color.main_161A35))

        // A missing extra becomes an empty string, so the isHttp check below rejects it instead of
        // failing on null.
        url = intent.getStringExtra("url") ?: ""

        // Returning here skips initWebView, so the view stays empty, nothing loads and no bridge
        // is registered, but the activity remains open.
        if (!StringUtil.isHttp(url)) {
            showToast("数据加载失败")
            return
        }

        // Registered only after the address passes the check, so a webReload event reloads
        // whatever page is current, not necessarily the launch URL.
        addDelegate(EventBus.webReload) { _, _ ->
            binding.webView.reload()
        }

        initWebView()

        // The flSwitch view is shown only in non-release builds.
        if (!Constants.isRelease) {
            binding.flSwitch.visibility = View.VISIBLE
        }

    }

    override fun onRestart() {
        super.onRestart()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        binding.webView.setBackgroundColor(Contexts.getColor(com.obvavex.base.R.color.transparent))

        val ws: WebSettings = binding.webView.settings
        ws.allowFileAccess = true
        // 网页图片加载
        ws.loadsImagesAutomatically = true
        // 使用JavaScript
        ws.javaScriptEnabled = true
        // 　支持文件存储
        ws.domStorageEnabled = true
        ws.databaseEnabled = true
        ws.useWideViewPort = true
        // An https page cannot pull in plain-http subresources.
        ws.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        // Lets page scripts call window.open without a user gesture.
        ws.javaScriptCanOpenWindowsAutomatically = true
        ws.setSupportZoom(true)
        ws.mediaPlaybackRequiresUserGesture = false
        ws.builtInZoomControls = true
        // Every load goes to the network and ignores cached copies.
        ws.cacheMode = WebSettings.LOAD_NO_CACHE
        ws.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        binding.webView.webViewClient = webViewClient
        binding.webView.webChromeClient = webChromeClient
        binding.webView.setDownloadListener(WebViewDownLoadListener())

        // The bridge is added before loadUrl so that scripts on the first page can already see
        // window.android.
        setBridge()

        binding.webView.loadUrl(url)

        EasyResult.get(this)

    }

    private fun setBridge() {
        // Exposes JSBridge to page scripts as window.android; only its @JavascriptInterface
        // methods can be called from JavaScript.
        binding.webView.addJavascriptInterface(JSBridge, "android")
    }

    /**
     * WebView calls these methods on a background thread, not the UI thread, which is why pageUrl
     * is volatile. Each method returns at once unless isTrustedPage() passes.
     */
    @Suppress("unused")
    @SuppressLint("JavascriptInterface")
    private val JSBridge = object {

        // 打开抖音小程序
        @JavascriptInterface
        fun openDouyin(params: String) {
            if (!isTrustedPage()) return
            // Parsing happens outside the try below, so malformed JSON throws out of this call
            // instead of reaching the toast.
            val info = if (params.isBlank()) null else gDefault.fromJson(params, EarnItemEntity::class.java)
            try {
                val request = OpenRecord.Request()
                val microAppInfo = MicroAppInfo()
                microAppInfo.appTitle = info?.remarkTitle.toString()
                microAppInfo.description = info?.remarkTitle.toString()
                microAppInfo.appId = info?.miniId
                microAppInfo.appUrl = info?.douYinPagePath + "&sourceFrom=APP_ANDROID"
                request.mMicroAppInfo = microAppInfo
                // Names the activity the SDK should return to after the record page; it is a fixed
                // class name, not this activity.
                request.callerLocalEntry = "com.garrevex.video.douyinapi.DouYinEntryActivity"
                // Uses Contexts.currentActivity rather than this activity as the context for the
                // SDK.
                val douYinOpenApi = DouYinOpenApiFactory.create(Contexts.currentActivity)
                douYinOpenApi.openRecordPage(request)
            } catch (e: Exception) {
                e.printStackTrace()
                Contexts.showToast("检查是否安装了抖音app")
            }
        }

        @JavascriptInterface
        fun openDouyinMini(params: String) {
            if (!isTrustedPage()) return
            try {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                // params must be a complete URI. When no installed app handles it, startActivity
                // throws ActivityNotFoundException and the catch shows the toast.
                val uri = Uri.parse(params)
                intent.data = uri
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                Contexts.showToast("检查是否安装了抖音app")
            }
        }

        @JavascriptInterface
        fun openKuaishou(params: String) {
            if (!isTrustedPage()) return
            CommUtil.logTest(params)
            try {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                val uri = Uri.parse(params)
                intent.data = uri
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                Contexts.showToast("检查是否安装了快手app")
            }
        }

        @JavascriptInterface
        fun openInBroswer(url: String) {
            if (!isTrustedPage()) return
            try {
                CommUtil.logTest(url)
                // This is a substring test, so any value containing "http" anywhere opens in
                // WebViewActivity; anything else is handed out as an ACTION_VIEW intent, and
                // errors are ignored silently.
                if (url.contains("http")) {
                    WebViewActivity.start(this@WebActivity, url)
                } else {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    val uri = Uri.parse(url)
                    intent.data = uri
                    startActivity(intent)
                }
            } catch (e: Exception) {
            }
        }

        @JavascriptInterface
        fun copyLink(link: String) {
            if (!isTrustedPage()) return
            // Copies the text given by the page and confirms with a toast.
            Contexts.copyToClip(link)
            showToast("已复制到剪切板")
        }

    }

    // 只有本页面打开的源站才能调用 App 的功能
    private fun isTrustedPage() = StringUtil.isSameOrigin(pageUrl, url)

    /**
     * Downloads are not saved by the WebView; the URL is handed to whichever app handles
     * ACTION_VIEW, and nothing happens if none does.
     */
    private inner class WebViewDownLoadListener : DownloadListener {
        override fun onDownloadStart(
            url: String, userAgent: String, contentDisposition: String,
            mimetype: String, contentLength: Long
        ) {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                startActivity(intent)
            } catch (ignore: ActivityNotFoundException) {
            }
        }
    }

    private fun setLongListener() {
        // Returns true to consume long presses on images and false otherwise, so the WebView's
        // default handling still runs for other targets.
        binding.webView.setOnLongClickListener {
            val result = binding.webView.hitTestResult
            if (result.type == WebView.HitTestResult.IMAGE_TYPE || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                checkStoragePermissions(false, false) { isGrant ->
                    if (isGrant) {
                        // A data URI such as "data:image/png;base64,AAAA" splits into two parts,
                        // and urls[1] holds the Base64 payload. A plain image URL without commas
                        // gives one element, which is loaded over the network below.
                        val urls: Array<String> = result.extra!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (urls.isEmpty()) {
                            return@checkStoragePermissions
                        }

                        if (urls.size > 1) {
                            val bitmapString = urls[1]
                            val decoded = Base64.decode(bitmapString, Base64.DEFAULT)
                            val bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.size)
                            CommUtil.showSaveDialog(this@WebActivity, bitmap)
                        } else {
                            // If glideRequests is null the whole chain is skipped and no dialog
                            // appears; DiskCacheStrategy.NONE keeps the fetched image out of
                            // Glide's disk cache.
                            glideRequests?.asBitmap()?.diskCacheStrategy(DiskCacheStrategy.NONE)?.load(urls[0])?.into(
                                object : CustomTarget<Bitmap>() {
                                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                        CommUtil.showSaveDialog(this@WebActivity, resource)
                                    }

                                    override fun onLoadCleared(placeholder: Drawable?) {
                                    }
                                })

                        }
                    } else {
                        showToast("没有相册访问权限，请在设置中开启")
                    }
                }
                true
            } else false
        }
    }

    private val webViewClient: WebViewClient = object: WebViewClient() {

        // Returning true cancels the WebView's own navigation.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            try {

                val uri = Uri.parse(url)
                val scheme = uri.scheme
                // Addresses with no host, for example "tel:123", are swallowed here and never
                // loaded.
                val host = uri.host ?: return true

                if (scheme == "garrevex") {
                    // Checks the page currently shown (view.url) against the launch origin; links
                    // from any other origin are dropped.
                    if (!StringUtil.isSameOrigin(view?.url, this@WebActivity.url)) return true
                    if (host == "back") {
                        // The "back" host reloads the current page; it does not go back in
                        // history.
                        binding.webView.reload()
                    } else {
                        // Flattens the query into a map for ModuleRouter. For a repeated key,
                        // getQueryParameter returns its first value, and a missing value becomes
                        // "".
                        val args = mutableMapOf<String, String>()
                        uri.queryParameterNames.forEach {
                            args[it] = uri.getQueryParameter(it) ?: ""
                        }

                        ModuleRouter.parseWebScheme(host, args)
                    }
                    return true
                }

                // Any scheme other than "garrevex" gets default handling and loads inside this
                // WebView.
                return super.shouldOverrideUrlLoading(view, url)

            } catch (e: Exception) {
                // A parse failure falls back to default loading instead of blocking the link.
                return super.shouldOverrideUrlLoading(view, url)
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Updated at the start of each page load, so bridge calls made while a new page loads
            // are checked against the new address.
            pageUrl = url
            startLoading()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            stopLoading()
            // Runs on every finished page; the result is discarded, and pages without getApp()
            // only raise a script error inside the page.
            binding.webView.evaluateJavascript("getApp().globalData.appVersion='1.4.0';", null)
        }

    }

    private val webChromeClient: WebChromeClient = object : WebChromeClient() {

        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
            // Full-screen video views are shown in flVideoContainer, and onHideCustomView clears
            // the container again.
            binding.flVideoContainer.addView(view)
        }

        override fun onHideCustomView() {
            binding.flVideoContainer.removeAllViews()
        }

        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>?>,
                                       fileChooserParams: FileChooserParams?): Boolean {

            // An older pending callback is answered with null before it is replaced, so no chooser
            // request is left unanswered.
            if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(null)
                uploadMessage = null
            }
            uploadMessage = filePathCallback
            val intent = fileChooserParams?.createIntent()
            try {
                needReload = false
                startActivityForResult(intent, requestSelectFile)
                // Returning true tells the WebView this activity now owns filePathCallback and
                // will answer it.
                return true
            } catch (e: ActivityNotFoundException) {
                // Returning false lets the WebView cancel the request itself, so the callback is
                // dropped without being called.
                uploadMessage = null
                Toast.makeText(baseContext, "Cannot Open File Chooser", Toast.LENGTH_LONG).show()
                return false
            }
        }
    }

    /**
     * evaluateJavascript returns the JSON-encoded value of getItem on the main thread. A missing
     * key comes back as "null" (4 characters), which falls under the 10-character cutoff and gives
     * null.
     */
    internal fun getExtraInfo(callback: Callback<JSONObject?>) {
        binding.webView.evaluateJavascript("window.localStorage.getItem('extraInfo');") {
            callback.onResult(if (it.isNullOrEmpty() || it.length <= 10) null else it.toJSONObject())
        }
    }

    /**
     * The request code shared by onShowFileChooser and onActivityResult. It is read only when
     * those methods run, after construction, even though it is declared below webChromeClient.
     */
    val requestSelectFile = 100

    override fun onBackPressed() {
        // Walks back through the WebView history first; only at the first page does Back offer to
        // exit the app.
        if (binding.webView.canGoBack())
            binding.webView.goBack()
        else {
            showConfirmDialog("是否确定退出APP") {
                if (it) {
                    // Notifies the analytics SDK that the process is ending, then closes every
                    // activity tracked by AppProxy.activityManager.
                    MobclickAgent.onKillProcess(AppProxy.application)
                    AppProxy.activityManager.finishAll()
                }
            }
        }
    }

    override fun onDestroy() {
        // Loading a blank page first stops the running scripts and media, and the view is detached
        // from its parent before destroy(). destroy() comes last because the WebView cannot be
        // used after it.
        binding.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        val parent = binding.webView.parent
        if (parent != null) {
            (parent as ViewGroup).removeView(binding.webView)
        }
        binding.webView.stopLoading()
        binding.webView.settings.javaScriptEnabled = false
        binding.webView.clearHistory()
        binding.webView.removeAllViews()
        binding.webView.destroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only this activity's chooser request code is handled here; resultCode is not checked, so
        // a cancelled pick with no data answers the callback with null.
        if (requestCode == requestSelectFile) {
            if (data != null && data.data != null) {
                if (null == uploadMessage) return
                // Only the single data Uri is passed to the page, as a one-element array.
                val result = arrayOf(Uri.parse(data.data.toString()))
                uploadMessage?.onReceiveValue(result)
                uploadMessage = null
            } else {
                uploadMessage?.onReceiveValue(null)
                uploadMessage = null
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

}
