/*
 * Hosts a WebView that loads one http(s) page passed in the launching intent, after seeding login
 * cookies for it, and connects that page to the rest of the app. Navigation runs through the
 * WebViewClient: web links load normally, other schemes go to an external activity, and luoshen
 * links call app actions or ModuleRouter, but only when the current page shares an origin with the
 * launch url. The WebChromeClient and onActivityResult share the uploadMessage callback for file
 * picking, and each one answers it and then clears it. Long-pressing an image offers to save it,
 * and downloads are handed to an external viewer.
 */
package com.obvavex.base.activity

import android.annotation.SuppressLint
import android.app.Activity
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
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.obvavex.base.R
import com.obvavex.base.app.BaseActivity
import com.obvavex.base.components.EventBus
import com.obvavex.base.databinding.ActivityWebviewBinding
import com.obvavex.base.library.Callback
import com.obvavex.base.library.Contexts
import com.obvavex.base.model.LocalInfo
import com.obvavex.base.model.UserConfig
import com.obvavex.base.module.ModuleRouter
import com.obvavex.base.util.CommUtil
import com.obvavex.base.util.StringUtil
import com.obvavex.base.util.toJSONObject

import org.json.JSONObject

class WebViewActivity : BaseActivity() {

    companion object {
        /**
         * Nothing is launched when CommUtil.isClickable returns false, and no isShare extra is
         * sent, so the share button stays hidden.
         */
        fun startForResult(activity: Activity, url: String, requestCode: Int) {
            if (CommUtil.isClickable()) {
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra("url", url)
                activity.startActivityForResult(intent, requestCode)
            }
        }

        /**
         * isShare defaults to false; only a true value makes initWebView show and wire btnShare.
         */
        fun start(context: Context, url: String, isShare: Boolean = false) {
            if (CommUtil.isClickable()) {
                val intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("isShare", isShare)
                context.startActivity(intent)
            }
        }
    }

    private lateinit var binding: ActivityWebviewBinding

    private var isShare = false

    /**
     * onRestart reloads the page only while this is true; onShowFileChooser clears it before
     * leaving for the picker, so coming back from the picker does not reload the page.
     */
    private var needReload = false

    // 声明相关属性
    var uploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * Launch url from the intent, empty when missing. It is also the cookie target, and it is the
     * origin that luoshen calls must match.
     */
    private var url = ""

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebviewBinding.inflate(layoutInflater)
        setStatusBarColor(Contexts.getColor(R.color.white))
        setContentView(binding.root)
        url = intent.getStringExtra("url") ?: ""
        isShare = intent.getBooleanExtra("isShare", false)
        // A non-http url stops setup here: the reload listener is not registered, initWebView
        // never runs and the WebView stays blank.
        if (!StringUtil.isHttp(url)) {
            showToast("数据加载失败")
            return
        }
        // Any post of EventBus.webReload reloads the current page.
        addDelegate(EventBus.webReload) { _, _ ->
            binding.webView.reload()
        }
        initWebView()
    }

    override fun onRestart() {
        super.onRestart()
        if (needReload) binding.webView.reload()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        if (isShare) {
            binding.btnShare.visibility = View.VISIBLE
            // The payload is built at click time, so it uses the share fields' current values; the
            // url is the page now shown, not the launch url.
            binding.btnShare.setOnClickListener {
                ModuleRouter.parseWebScheme(
                    "localHostShareFromButton", mapOf(
                        "url" to (binding.webView.url ?: ""),
                        "sharePhoto" to sharePhoto,
                        "shareTitle" to shareTitle,
                        "shareContent" to shareContent,
                        "shareUrlOther" to shareUrlOther
                    )
                )
            }
        }
        binding.btnBack.setOnClickListener {
            onBackPressed()
        }
        binding.webView.setBackgroundColor(Contexts.getColor(R.color.transparent))
        val s = binding.webView.settings
        s.allowFileAccess = true
        s.loadsImagesAutomatically = true
        s.javaScriptEnabled = true
        //如果开启H5 LocalStorage,需要配置下面这个属性
        s.domStorageEnabled = true
        s.databaseEnabled = true
        s.useWideViewPort = true
        // Pages loaded over https cannot pull in http subresources.
        s.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        s.javaScriptCanOpenWindowsAutomatically = true
        s.setSupportZoom(true)
        s.builtInZoomControls = true
        // Appends a fixed suffix to the default user agent; the blank check only guards against an
        // all-blank result.
        val us = s.userAgentString + " GuJi/V1.4.0 ReleaseDate/20230831"
        if (StringUtil.isNotTrimBlank(us)) {
            s.userAgentString = us
        }
        // Every load goes to the network and skips the HTTP cache.
        s.cacheMode = WebSettings.LOAD_NO_CACHE
        s.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        setLongListener()
        binding.webView.webViewClient = webViewClient
        binding.webView.webChromeClient = webChromeClient
        binding.webView.setDownloadListener(WebViewDownLoadListener())
        // setCookie performs the first page load, so it runs after the clients and listeners are
        // attached.
        setCookie()
    }

    // 使其支持下载器下载
    private inner class WebViewDownLoadListener : DownloadListener {
        override fun onDownloadStart(
            url: String,
            userAgent: String,
            contentDisposition: String,
            mimetype: String,
            contentLength: Long
        ) {
            // Any activity that handles ACTION_VIEW receives the download url; if none exists, the
            // exception is swallowed and nothing happens.
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                startActivity(intent)
            } catch (ignore: ActivityNotFoundException) {
            }
        }
    }

    /**
     * Request code shared by the chooser launch in onShowFileChooser and the check in
     * onActivityResult.
     */
    val requestSelectFile = 100

    /**
     * 设置cookie
     */
    private fun setCookie() {
        val instance = CookieManager.getInstance()
        instance.setAcceptCookie(true)
        // Old cookies are removed first, and the new cookies and the initial load happen in the
        // completion callback. This keeps the first request from carrying stale values. Any
        // foot_print_uid in the url becomes the user id, so ...?uid=foot_print_uid turns into
        // ...?uid=42 for user 42.
        instance.removeAllCookies {
            instance.setCookie(url, "_cl_uid_=${LocalInfo.userId}")
            instance.setCookie(url, "_cl_token_=${LocalInfo.accessToken}")
            instance.flush()
            binding.webView.loadUrl(url.replace("foot_print_uid", LocalInfo.userId.toString()))
        }
    }

    private fun setLongListener() {
        binding.webView.setOnLongClickListener {
            val result = binding.webView.hitTestResult
            if (result.type == WebView.HitTestResult.IMAGE_TYPE ||
                result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
            ) {
                // The permission check is asynchronous; the hit-test result captured from this
                // press is used when it answers.
                checkStoragePermissions(false, false) {
                    if (it) {
                        val extra = result.extra!!
                        // Splitting on commas separates a data URL such as
                        // data:image/png;base64,<payload> into two parts, and the second part is
                        // Base64-decoded. A plain image address gives one part and is fetched by
                        // Glide without the disk cache. Both paths end in the save dialog.
                        val s = extra.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                        // Empty when extra is empty or holds only commas.
                        if (s.isEmpty()) return@checkStoragePermissions
                        if (s.size > 1) {
                            val decodedBytes: ByteArray = Base64.decode(s[1], Base64.DEFAULT)
                            val bitmap =
                                BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
                            CommUtil.showSaveDialog(this, bitmap)
                        } else {
                            glideRequests?.asBitmap()?.diskCacheStrategy(DiskCacheStrategy.NONE)
                                ?.load(s[0])?.into(object : CustomTarget<Bitmap>() {
                                    override fun onResourceReady(
                                        resource: Bitmap,
                                        transition: Transition<in Bitmap>?
                                    ) {
                                        CommUtil.showSaveDialog(this@WebViewActivity, resource)
                                    }

                                    override fun onLoadCleared(placeholder: Drawable?) {
                                    }
                                })
                        }
                    } else {
                        showToast("没有相册访问权限，请在设置中开启")
                    }
                }
                // Returning true consumes the long press on images; false lets the WebView's
                // default handling run.
                return@setOnLongClickListener true
            }
            return@setOnLongClickListener false
        }
    }

    private val webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            CommUtil.logTest(url)
            // Schemes other than http(s) and luoshen, such as tel:, are opened externally, and the
            // WebView then steps back one history entry. If no activity handles the link, the
            // exception is swallowed. True is returned either way, so the WebView never loads it.
            if (url != null && !url.startsWith("http", true) && !url.startsWith("luoshen:", true)) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                    binding.webView.goBack()
                } catch (ignore: Exception) {
                }
                return true
            }
            try {
                val urlBase: Uri = Uri.parse(url)
                val scheme = urlBase.scheme
                val host = urlBase.host
                if (scheme == "luoshen") {
                    // 只有本页面打开的源站才能调用 App 的功能
                    if (!StringUtil.isSameOrigin(view?.url, this@WebViewActivity.url)) return true
                    // An empty host shows an update prompt. goBack closes the screen, back reloads
                    // the page and userUpdate refreshes UserConfig; any other host falls through
                    // to ModuleRouter.
                    when (host) {
                        "" -> {
                            showToast("请更新到最新版本")
                            return true
                        }
                        "goBack" -> {
                            finish()
                            return true
                        }
                        "back" -> {
                            binding.webView.reload()
                            return true
                        }
                        "userUpdate" -> {
                            UserConfig.update()
                            return true
                        }
                    }
                    // A luoshen: url without "//" parses with a null host and gets the same
                    // prompt.
                    if (host == null) {
                        showToast("请更新到最新版本")
                        return true
                    }
                    val params = mutableMapOf<String, String>()
                    urlBase.queryParameterNames.forEach {
                        params[it] = urlBase.getQueryParameter(it).orEmpty()
                    }
                    ModuleRouter.parseWebScheme(host, params)
                    return true
                }

            } catch (e: Exception) {
            }
            // http(s) urls, and urls whose parsing throws, reach the default, so the WebView loads
            // them itself.
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Turns on the activity's loading state at each page start; onPageFinished turns it
            // off.
            startLoading()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            stopLoading()
        }
    }
    private val webChromeClient = object : WebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // Only one chooser is tracked, so a callback still waiting is answered with null
            // before being replaced.
            if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(null);
                uploadMessage = null;
            }
            uploadMessage = filePathCallback
            val intent: Intent? = fileChooserParams?.createIntent()
            try {
                needReload = false
                startActivityForResult(intent, requestSelectFile)
            } catch (e: ActivityNotFoundException) {
                uploadMessage = null
                Toast.makeText(baseContext, "Cannot Open File Chooser", Toast.LENGTH_LONG).show()
                return false
            }
            return true
        }
    }

    internal fun getExtraInfo(callback: Callback<JSONObject>) {
        // evaluateJavascript hands back the result as JSON text, so a missing key arrives as null
        // (4 characters). Any result of 10 characters or fewer is passed on as null.
        binding.webView.evaluateJavascript("window.localStorage.getItem('extraInfo');",
            ValueCallback<String?> { value: String? ->
                callback.onResult(
                    if (value?.isNotEmpty() == true && value.length > 10) value.toJSONObject() else null
                )
            })
    }

    override fun onBackPressed() {
        // Back steps through the page history first and closes the activity only at its start.
        if (binding.webView.canGoBack()) binding.webView.goBack() else finish()
    }

    override fun onDestroy() {
        // The WebView is blanked and detached from its parent before it is destroyed, because
        // destroy is meant to run after the WebView leaves the view hierarchy.
        binding.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        (binding.webView.parent as? ViewGroup)?.removeView(binding.webView)
        binding.webView.apply {  // 清除历史记录
            stopLoading()
            settings.javaScriptEnabled = false
            clearHistory()
            removeAllViews()
            destroy()
        }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A picked file answers the pending callback with one Uri; a cancel or empty result
        // answers null, so the page can open the chooser again. Other request codes only reach
        // super.
        if (requestCode == requestSelectFile && data?.data != null) {
            if (uploadMessage == null) return
            val results = arrayOf(Uri.parse(data.data.toString()))
            uploadMessage?.onReceiveValue(results)
            uploadMessage = null
        } else if (requestCode == requestSelectFile) {
            uploadMessage?.onReceiveValue(null)
            uploadMessage = null
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Default share fields that the share button sends along with the current page url.
     */
    private var shareTitle = "嘿呦~，快来看看这个活动乜~"
    private var shareContent = "剧小二福利大放送"
    private var shareUrlOther = ""
    private var sharePhoto = ""

}
