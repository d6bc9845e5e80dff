/*
 * Holds application-wide state and lifecycle hooks that App forwards to: onCreate fills the
 * lateinit fields and installs process-wide services, checkInit runs one-time SDK setup guarded by
 * a stored flag, and onTerminate cancels every tracked coroutine scope. onCreate must run before
 * any other member that reads application, appHandler or foregroundDetector.
 */
package com.obvavex.base.app

import android.app.Application
import android.net.http.HttpResponseCache
import android.os.Handler
import com.opensource.svgaplayer.SVGAParser
import com.obvavex.base.components.ForegroundDetector
import com.obvavex.base.model.AppDatabase
import com.obvavex.base.model.Constants
import com.obvavex.base.model.collection.DataCollection
import com.obvavex.base.module.GlobalService
import com.obvavex.base.module.ModuleRouter
import com.obvavex.base.util.file.FileUtil
import java.io.File
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.plus
import me.weishu.reflection.Reflection

object AppProxy {

    lateinit var application: Application
    @Volatile
    lateinit var appHandler: Handler

    val activityManager = ActivityManager()
    lateinit var foregroundDetector: ForegroundDetector
    private val appScopes = mutableListOf<CoroutineScope>()

    /**
     * SDK是否已初始化
     */
    var isSdkInit: Boolean
        get() = Constants.getLaunchFlag("AppProxy_normalInit", false)
        set(value) {
            Constants.setLaunchFlag("AppProxy_normalInit", value)
        }

    fun onCreate(app: Application) {
        application = app
        appHandler = Handler(application.mainLooper)
        foregroundDetector = ForegroundDetector()
        foregroundDetector.register(application, true)
        // Caps the process-wide HTTP response cache at 10 MiB (10 * 1024 * 1024 = 10,485,760
        // bytes), stored in an http folder under the cache directory.
        HttpResponseCache.install(File(FileUtil.cacheDir, "http"), (10 * 1024 * 1024).toLong())
        DataCollection.preInitSdk()
        Reflection.unseal(app)
    }

    fun onTerminate() {
        AppDatabase.clear()
        appScopes.forEach { it.cancel() }
        appScopes.clear()
        foregroundDetector.register(application, false)
    }

    /**
     * 共通初始化
     */
    fun checkInit() {
        if (isSdkInit) {
            return
        }
        try {
            // The flag is set before SVGA setup, so if that setup throws, later calls still return
            // early; ModuleRouter registration below runs either way.
            isSdkInit = true
            SVGAParser.shareParser().init(application)
        } catch (ignore: Exception) {
        }
        ModuleRouter.addService(GlobalService::class.java.simpleName, GlobalService)
        ModuleRouter.onInit()
    }

    fun onLoginChange(isLogin: Boolean) {
        if (!Constants.isRelease) {
            isSdkInit
        }
    }

    /**
     * Each read builds a fresh main-thread scope and tracks it until removeScope or onTerminate
     * cancels it.
     */
    val newScope: CoroutineScope get() {
        return (MainScope() + CoroutineName("AppGlobal")).also {
            appScopes.add(it)
        }
    }

    fun removeScope(scope: CoroutineScope) {
        scope.cancel()
        appScopes.remove(scope)
    }

}
