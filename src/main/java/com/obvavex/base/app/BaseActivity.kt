/*
 * Base for the app's activities: it ties each screen into shared app services and sends all
 * teardown through one path. Lifecycle callbacks register the activity with
 * AppProxy.activityManager, forward events to a lazily created Glide request manager, stop media
 * and report page visits when Constants.isRelease is set. Event observers, disposables, coroutine
 * scopes and video views are passed to a DefaultLifecycleObserver. Back, finish and destroy all
 * call clearData, which runs subclass cleanup once. Permission and activity-result requests each
 * keep a single pending callback slot, and several helpers refuse work once isDestroyed returns
 * true, which here also covers finishing.
 */
package com.obvavex.base.app

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.jaeger.library.StatusBarUtil
import com.obvavex.base.GlideApp
import com.obvavex.base.GlideRequests
import com.obvavex.base.components.AnimationParams
import com.obvavex.base.components.EventBus
import com.obvavex.base.components.MediaManager
import com.obvavex.base.dialog.ConfirmDialog
import com.obvavex.base.dialog.ConfirmDialog2
import com.obvavex.base.dialog.Loading
import com.obvavex.base.dialog.StrongDialog
import com.obvavex.base.library.Callback
import com.obvavex.base.library.Contexts
import com.obvavex.base.library.rxjava.SingleDefaultObserver
import com.obvavex.base.model.Args
import com.obvavex.base.model.Constants
import com.obvavex.base.model.PublicInfo
import com.obvavex.base.model.collection.DataCollection
import com.obvavex.base.util.CommUtil
import com.obvavex.base.util.KeyboardUtil
import com.obvavex.base.util.RomUtil
import com.obvavex.base.util.StringUtil
import com.obvavex.base.view.floatview.RoomFloatingView
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import xyz.doikki.videoplayer.player.VideoView

/**
 * App的基础Activity，封装了Activity的基本操作
 * Activity统一继承此类型
 */
abstract class BaseActivity: AppCompatActivity() {
    /**
     * 获取返回值使用，请使用 launchActivityForResult()
     */
    @Deprecated("已弃用，请使用 launchActivityForResult()")
    var resultCallback: Callback<Triple<Int, Int, Intent?>>? = null

    /**
     * 禁用页面数据统计
     */
    var disableTrace: Boolean = false

    /**
     * 当前页面数据统计名称
     */
    var pageName: String? = null

    /**
     * Set in onPause to the wall-clock time of the most recent pause, and 0 until the first pause.
     */
    var startTime = 0L
    /**
     * Defaults to the runtime subclass name. It is read once, when lifecycleObserver is first
     * touched (onCreate at the latest), so changing it afterwards does not reach the observer.
     */
    var pageClassName: String = javaClass.name
    /**
     * Built on first use from pageClassName and added to lifecycle in onCreate. Event observers,
     * disposables, scopes and video tags added through this class are forwarded to it.
     */
    private val lifecycleObserver by lazy { DefaultLifecycleObserver(pageClassName) }
    private var roomFloatingView: RoomFloatingView? = null

    /**
     * Returns true for every params value; subclasses may override it to decide per params.
     */
    open fun allowGlobalAnim(params: AnimationParams): Boolean {
        return true
    }

    /**
     * The default false means onResume dismisses any room floating view still held; override to
     * return true to keep it.
     */
    open fun needShowFloatView(): Boolean {
        return false
    }

    /**
     * 页面初始化，不需要手动调用。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The orientation fix runs before super.onCreate when RomUtil reports the activity as
        // translucent or floating; the portrait request below is then dropped for such activities
        // by the setRequestedOrientation override.
        if (RomUtil.isTranslucentOrFloating(this)) {
            RomUtil.fixOrientation(this)
        }
        super.onCreate(savedInstanceState)
        // Goes through the override at the end of the class, so translucent or floating activities
        // keep their orientation and platform exceptions are swallowed.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        showing = true
        // This registration is undone in clearData, which back, finish and destroy all reach.
        AppProxy.activityManager.add(this)
        RomUtil.checkAnimationEnabled()
        lifecycle.addObserver(lifecycleObserver)
    }

    override fun onStart() {
        super.onStart()
        // Glide forwarding reads the field, not glideRequests, so nothing is created here; only a
        // manager already requested through glideRequests receives the call.
        mGlideRequest?.onStart()
    }

    override fun onResume() {
        super.onResume()
        showing = true
        mGlideRequest?.resumeRequests()
        // A floating view still held is dismissed on each resume of a page that does not ask for
        // one.
        if (!needShowFloatView() && roomFloatingView != null) {
            closeFloatView()
        }
        // Page reporting happens only when Constants.isRelease is set; resume passes a name, while
        // pause passes only the activity.
        if (Constants.isRelease) {
            // Name choice: a non-empty pageName wins even when disableTrace is true; without one,
            // the class name is used unless disableTrace is set, in which case an empty name is
            // reported.
            val name = if (!pageName.isNullOrEmpty()) {
                pageName!!
            } else if (!disableTrace) {
                javaClass.name
            } else {
                ""
            }
            DataCollection.onPageResume(this, name)
        }
    }

    override fun onPause() {
        super.onPause()
        MediaManager.stopAll()
        startTime = System.currentTimeMillis()
        mGlideRequest?.pauseRequests()
        if (Constants.isRelease) {
            DataCollection.onPagePause(this)
        }
    }

    override fun onStop() {
        super.onStop()
        mGlideRequest?.onStop()
        // showing drops to false on stop and returns to true in onResume and onActivityResult;
        // isShowing also checks finishing and destroyed.
        showing = false
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mGlideRequest?.onLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        mGlideRequest?.onTrimMemory(level)
    }

    override fun onBackPressed() {
        // A page that is stopped, finishing or destroyed skips the normal back dispatch and simply
        // finishes.
        if (isShowing) {
            // Cleanup runs before super.onBackPressed, which may itself call finish(), so
            // clearData and onClear can run twice; mCleared keeps the one-time part of clearData
            // from repeating.
            clearData()
            lifecycleObserver.onClear()
            super.onBackPressed()
        } else {
            finish()
        }
    }

    override fun finish() {
        clearData()
        lifecycleObserver.onClear()
        super.finish()
    }

    override fun onDestroy() {
        // clearData runs again here in case finish was never called, for example when the system
        // destroys the activity; a repeat call only redoes the registry removal and the callback
        // reset.
        clearData()
        mGlideRequest?.onDestroy()
        super.onDestroy()
    }

    /**
     * Set by the first clearData. After that, onClearData, keyboard hiding and loading teardown
     * are skipped, and glideRequests returns null.
     */
    private var mCleared = false
    /**
     * Raw visibility flag toggled by lifecycle callbacks and setShowing; read it through
     * isShowing.
     */
    private var showing = false

    /**
     * 清空数据
     */
    private fun clearData() {
        // Exceptions from subclass cleanup are printed and swallowed, so mCleared and showing are
        // still updated afterwards.
        try {
            //清空数据
            if (!mCleared) {
                onClearData()
                //隐藏键盘
                hideKeyboard()
                mLoadingDialog?.destroy()
            }
            // Runs on every call, even after the one-time cleanup has already happened.
            AppProxy.activityManager.remove(this)
            resultCallback = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mCleared = true
        showing = false
    }

    /**
     * Does nothing when no floating view is held, and clears the reference so onResume's check
     * sees null.
     */
    open fun closeFloatView() {
        roomFloatingView?.dismiss()
        roomFloatingView = null
    }

    /**
     * 子类需要重写，清空数据使用
     */
    open fun onClearData() {
    }

    /**
     * 清空全局视频
     */
    fun clearAllVideo() {
        // Forwards to the lifecycle observer, which holds the video views given to addVideoTag.
        lifecycleObserver.clearAllVideo()
    }

    /**
     * 设置全屏
     */
    open fun fullScreen() {
        // Android requires requestWindowFeature before any content is added, so call this before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    open fun keepScreenOn() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * 修改状态栏颜色
     */
    fun setStatusBarColor(color: Int, alpha: Int = 0) {
        StatusBarUtil.setColor(this, color, alpha)
    }

    /**
     * 设置状态栏字体颜色为黑色
     */
    fun setStatusBarLightMode(bgColor: Int) {
        StatusBarUtil.setColor(this, bgColor, 0)
        // Below Android M only the color is applied. From M on, systemUiVisibility is replaced
        // outright, so any UI flags set earlier are dropped, and the status bar icons turn dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * 设置 statusBar 的模式
     *
     * @param isWhite 是否为白色模式，true:白色模式，false:黑色模式
     */
    fun setStatusBarMode(isWhite: Boolean) {
        // isWhite true leaves out LIGHT_STATUS_BAR, giving light icons; false adds it, giving dark
        // icons. Both cases lay content out behind the status bar and overwrite all earlier
        // systemUiVisibility flags; nothing happens below M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isWhite) {
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            } else {
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    fun setStatusBarAlphaForView(view: View, alpha: Int = 0, isWhite: Boolean = true) {
        // StatusBarUtil makes the status bar translucent over view with the given alpha; the flag
        // logic that follows matches setStatusBarMode.
        StatusBarUtil.setTranslucentForImageView(this, alpha, view)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isWhite) {
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            } else {
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    /**
     * 半透明状态栏
     */
    fun setStatusBarAlphaForView(view: View, isWhite: Boolean) {
        // Behaves like the overload above with alpha fixed at 0.
        StatusBarUtil.setTranslucentForImageView(this, 0, view)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isWhite) {
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            } else {
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    /**
     * 获取真正展示给用户的View
     *
     * @return 展示界面View
     */
    fun getContentView(): View {
        // Expects setContentView to have run already; the first child of the content frame is the
        // root of the layout set there.
        val view = findViewById<View>(android.R.id.content)
        return (view as ViewGroup).getChildAt(0)
    }

    /**
     * 获取最外层view，一般没有必要使用该方法
     *
     * @return 最外层View
     */
    val decorView: FrameLayout get() {
        // The cast relies on the window's decor view being a FrameLayout.
        return window.decorView as FrameLayout
    }

    fun getContext(): Context {
        return this
    }

    private var mGlideRequest: GlideRequests? = null
    /**
     * Creates one GlideRequests bound to this activity on first use and reuses it. Returns null
     * once the activity is finishing, destroyed or cleared, so callers must handle null; a manager
     * created earlier still receives the lifecycle forwarding.
     */
    val glideRequests: GlideRequests? get() {
        if (isDestroyed() || mCleared) return null
        if (mGlideRequest == null) {
            mGlideRequest = GlideApp.with(this)
        }
        return mGlideRequest
    }

    /**
     * Manual override of the raw flag; the next onStop or onResume overwrites it.
     */
    fun setShowing(showing: Boolean) {
        this.showing = showing
    }

    val isShowing: Boolean get() {
        // True only between onResume and onStop, and only while the activity is neither finishing
        // nor destroyed.
        return showing && !isFinishing && !isDestroyed
    }

    val isRunning: Boolean get() {
        // Because isDestroyed includes finishing, this turns false as soon as finish() starts,
        // before onDestroy.
        return !isDestroyed
    }

    override fun isDestroyed(): Boolean {
        // Counting finishing as destroyed makes every isDestroyed and isRunning check in this
        // class reject work as soon as the activity is finishing.
        return super.isDestroyed() || super.isFinishing()
    }

    /**
     * 隐藏键盘，不推荐使用弹键盘的时候使用。
     */
    fun hideKeyboard(view: View? = null, delay: Long = 50) {
        // A delay of 0 hides the keyboard at once on the calling thread; any other delay posts the
        // same logic through CommUtil.runOnUIThread, so currentFocus is read when it runs. Without
        // a view, the focused view's window is used only if the input method is active and
        // something has focus; with a view, that view's window token is used.
        if (delay == 0L) {
            val inputMethodManager = applicationContext
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            //隐藏软件盘
            if (view == null && inputMethodManager.isActive && currentFocus != null) {
                inputMethodManager.hideSoftInputFromWindow(
                    currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS
                )
            } else if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
            }
        } else {
            CommUtil.runOnUIThread(delay) {
                val inputMethodManager = applicationContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                //隐藏软件盘
                if (view == null && inputMethodManager.isActive && currentFocus != null) {
                    inputMethodManager.hideSoftInputFromWindow(
                        currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS
                    )
                } else if (view != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }
        }
    }

    /**
     * 隐藏键盘，可以重写实现自定义键盘隐藏方法<br></br>
     * 不推荐使用键盘的时候实现。
     */
    open fun hideKeyboard() {
        // Uses a 100 ms delay. clearData calls this overload, so overriding it also changes
        // cleanup.
        hideKeyboard(null, 100)
    }

    /**
     * 展示键盘
     */
    open fun showKeyboard(inputView: EditText?) {
        // A null view is ignored.
        inputView?.let { showKeyboard(it, 100) }
    }

    fun showKeyboard(inputView: EditText, delay: Long = 100) {
        // Posted on the view's own queue, so the keyboard is requested after delay ms from the
        // view's handler.
        inputView.postDelayed({ KeyboardUtil.showSoftInput(this, inputView) }, delay)
    }

    /**
     * 展示一个简单的Toast
     *
     * @param value Toast的字段
     */
    fun showToast(value: String?) {
        // The toast is dropped when value is null or the activity is finishing or destroyed.
        if (value != null && isRunning) {
            Contexts.showSimpleToast(value)
        }
    }

    /**
     * 展示一个简单的Toast，可以设置位置
     *
     * @param value   Toast的字段
     * @param gravity Toast的位置
     */
    fun showToast(value: String?, gravity: Int = -1) {
        if (value != null && isRunning) {
            // -1 stands for the default toast position; any other value is passed on as gravity.
            if (gravity != -1) {
                Contexts.showSimpleToast(value, gravity)
            } else {
                Contexts.showSimpleToast(value)
            }
        }
    }

    /**
     * 展示一个简单的确认弹框
     *
     * @param content  弹框内容
     * @param callback 弹框点击事件
     */
    fun showConfirmDialog(content: CharSequence, callback: Callback<Boolean>? = null) {
        showConfirmDialog("确定", "取消", content, true, callback)
    }

    /**
     * 展示一个简单的确认弹框
     *
     * @param ensure     自定义确定文字
     * @param cancel     自定义取消文字
     * @param content    弹框内容
     * @param cancelable 是否可以取消
     * @param callback   弹框点击事件
     */
    fun showConfirmDialog(
        ensure: String = "确定",
        cancel: String = "取消",
        content: CharSequence,
        cancelable: Boolean = true,
        callback: Callback<Boolean>? = null
    ) {
        // ConfirmDialog takes cancel before ensure, the reverse of this method's parameters. The
        // callback is wrapped in ConfirmResultCallback here, while showTitleDialog passes its
        // callback straight through.
        val dialog = ConfirmDialog(this, content, cancel, ensure,
            cancelable,  ConfirmResultCallback(callback)
        )
        dialog.show()
    }

    /**
     * 展示带标题确认弹框
     *
     * @param title      自定义标题
     * @param ensure     自定义确定文字
     * @param cancel     自定义取消文字
     * @param content    弹框内容
     * @param cancelable 是否可以取消
     * @param callback   弹框点击事件
     */
    fun showTitleDialog(
        title: String,
        content: CharSequence,
        ensure: String = "确定",
        cancel: String = "取消",
        cancelable: Boolean = true,
        callback: Callback<Boolean>? = null
    ) {
        // Passes cancel before ensure, as ConfirmDialog does, and hands the callback over
        // unwrapped.
        val dialog = ConfirmDialog2(this, title, content,
            cancel, ensure, cancelable, callback)
        dialog.show()
    }

    /**
     * 展示一个简单的确认弹框
     *
     * @param content  弹框内容
     * @param callback 弹框点击事件
     */
    fun showStrongDialog(content: CharSequence, callback: Callback<Void>? = null) {
        showStrongDialog(content = content, cancelable = true, callback = callback)
    }

    /**
     * 展示一个简单的确认弹框
     *
     * @param ensure     自定义确定文字
     * @param content    弹框内容
     * @param cancelable 是否可以取消
     * @param callback   弹框点击事件
     */
    fun showStrongDialog(
        ensure: String = "确定",
        content: CharSequence,
        cancelable: Boolean = true,
        callback: Callback<Void>? = null
    ) {
        // The dialog's listener reports completion as onResult(null), because the callback carries
        // Void.
        StrongDialog(this,
            content, ensure, cancelable
        ) { if (callback != null) callback.onResult(null) }.show()
    }

    /**
     * 获取是否正在加载，如果为true，则屏蔽所有点击事件
     *
     * @return true: loading; false: completed;
     */
    fun isLoading(): Boolean {
        // False when no loading dialog has been created yet.
        return mLoadingDialog?.isShowing() == true
    }

    /**
     * 展示加载框，屏蔽所有点击事件。<br></br>
     * 调用此方法时候，必须调用[.stopLoading]方法
     */
    fun startLoading() {
        // One Loading instance is created lazily and reused by later calls; stopLoading only hides
        // it, and clearData destroys it.
        if (mLoadingDialog == null) {
            mLoadingDialog = Loading(this)
        }
        mLoadingDialog?.show()
    }

    /**
     * 关闭加载框，不再屏蔽加载
     */
    fun stopLoading() {
        mLoadingDialog?.hide()
    }

    private var mLoadingDialog: Loading? = null

    /**
     * 检查存储权限，在[.onRequestPermissionsResult]中回调是否获取权限
     *
     * @param forceOpen 是否强制检测，否则每个方法只会检查一次
     */
    @SuppressLint("WrongConstant")
    fun checkStoragePermissions(
        forceOpen: Boolean = false,
        showToast: Boolean = true,
        callback: Callback<Boolean>?
    ) {
        // The toast text is shown only when checkPermissions skips the request because the same
        // set was already asked for once; a denial in the system dialog shows no toast.
        checkPermissions(
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), forceOpen, if (showToast) "没有文件存储权限，请在设置中开启" else null, callback
        )
    }

    /**
     * 检查日历权限，在[.onRequestPermissionsResult]中回调是否获取权限
     *
     * @param forceOpen 是否强制检测，否则每个方法只会检查一次
     */
    @SuppressLint("WrongConstant")
    fun checkCalendarPermissions(
        forceOpen: Boolean = false,
        showToast: Boolean = true,
        callback: Callback<Boolean>?
    ) {
        checkPermissions(
            arrayOf(
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR
            ), forceOpen, if (showToast) "没有日历权限，请在设置中开启" else null, callback
        )
    }

    /**
     * 检查摄像头，在[.onRequestPermissionsResult]中回调是否获取权限
     *
     * @param forceOpen 是否强制检测，否则每个方法只会检查一次
     */
    @SuppressLint("WrongConstant")
    fun checkCameraPermissions(forceOpen: Boolean = false, callback: Callback<Boolean>?) {
        checkPermissions(
            arrayOf(
                Manifest.permission.CAMERA
            ), forceOpen, null, callback
        )
    }

    /**
     * 检查录音权限，在[.onRequestPermissionsResult]中回调是否获取权限
     *
     * @param forceOpen 是否强制检测，否则每个方法只会检查一次
     */
    @SuppressLint("WrongConstant")
    fun checkAudioPermissions(forceOpen: Boolean = false, callback: Callback<Boolean>?) {
        checkPermissions(
            arrayOf(
                Manifest.permission.RECORD_AUDIO
            ), forceOpen, null, callback
        )
    }

    /**
     * 检测录音和录像权限
     */
    @SuppressLint("WrongConstant")
    fun checkAudioCameraPermissions(forceOpen: Boolean = false, callback: Callback<Boolean>?) {
        checkPermissions(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA), forceOpen, null, callback)
    }


    /**
     * 检查设备信息权限
     *
     * @param forceOpen 是否强制检测，否则每个方法只会检查一次
     */
    @SuppressLint("WrongConstant")
    fun checkPhoneStatePermissions(forceOpen: Boolean = false, callback: Callback<Boolean>) {
        checkPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE), forceOpen, null, callback)
    }

    /**
     * 检查位置信息权限
     *
     * @param forceOpen 是否强制检测，否则每个方法只会检查一次
     */
    @SuppressLint("WrongConstant")
    fun checkLocationPermissions(forceOpen: Boolean = false, callback: Callback<Boolean>) {
        checkPermissions(
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            ), forceOpen, null, callback
        )
    }

    /**
     * The callback gets false at once if the activity is finishing or destroyed, and true at once
     * if everything is granted. Otherwise the answer comes after the system dialog, through
     * onRequestPermissionsResult.
     */
    private fun checkPermissions(
        permissions: Array<String>, forceOpen: Boolean = false, toast: String? = null, callback: Callback<Boolean>?
    ) {
        if (isDestroyed) {
            callback?.onResult(false)
            return
        }
        val notGrantedPermissions = ArrayList<String>()
        for (permission in permissions) {
            // Grant state is checked against Contexts.context rather than this activity.
            if (ActivityCompat.checkSelfPermission(
                    Contexts.context, permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                notGrantedPermissions.add(permission)
            }
        }
        if (notGrantedPermissions.isNotEmpty()) {
            // The key depends on exactly which permissions are missing, so a request with one
            // storage permission missing and one with both missing use different keys.
            val content = StringUtil.combine(notGrantedPermissions, "&")
            // Without forceOpen, the system dialog is shown only when PublicInfo.isFirst reports
            // true for this key; otherwise the callback gets false at once and the optional toast
            // is shown.
            if (!forceOpen && !PublicInfo.isFirst("permissions_$content")) {
                callback?.onResult(false)
                if (!toast.isNullOrBlank()) {
                    showToast(toast)
                }
                return
            }
            // Single slot: a second request made before the first result arrives replaces this
            // callback.
            permissionCallback = callback
            ActivityCompat.requestPermissions(
                this,
                notGrantedPermissions.toTypedArray(),
                Args.requestPermission
            )
        } else {
            callback?.onResult(true)
        }
    }


    private var permissionCallback: Callback<Boolean>? = null

    /**
     * 添加一个观察者
     *
     * @param id       观察id
     * @param delegate 委托对象
     */
    fun addDelegate(id: Int, delegate: EventBus.EventObserver) {
        // Wraps the single id in an array for the overload below.
        addDelegate(intArrayOf(id), delegate)
    }

    /**
     * 添加观察者
     *
     * @param ids      观察id的数组
     * @param delegate 委托对象
     */
    fun addDelegate(ids: IntArray, delegate: EventBus.EventObserver) {
        // Registration is ignored once the activity is finishing or destroyed; removal is always
        // forwarded.
        if (!isDestroyed) {
            lifecycleObserver.addEventObserver(ids, delegate)
        }
    }

    /**
     * 移除观察者
     *
     * @param id       观察id
     * @param delegate 委托对象
     */
    fun removeDelegate(id: Int, delegate: EventBus.EventObserver) {
        lifecycleObserver.removeEventObserver(id, delegate)
    }

    /**
     * 添加一个自动销毁的[Disposable]
     *
     * @param observer 任务回调
     * @param disposable disposable
     */
    fun addDisposable(observer: SingleDefaultObserver<*>, disposable: Disposable) {
        // Same guard as addDelegate: nothing is handed to the observer once the activity is
        // finishing or destroyed.
        if (!isDestroyed) {
            lifecycleObserver.addDisposable(observer, disposable)
        }
    }

    /**
     * 添加一个自动销毁的[Disposable]
     *
     * @param disposable disposable
     */
    fun addDisposable(disposable: Disposable) {
        if (!isDestroyed) {
            lifecycleObserver.addDisposable(disposable)
        }
    }

    /**
     * 为视频添加tag，并关联生命周期，销毁时候释放。
     *
     * @param videoView videoView
     * @param videoTag  videoTag
     */
    fun addVideoTag(videoView: VideoView, videoTag: String? = null) {
        if (!isDestroyed) {
            lifecycleObserver.addVideoTag(videoView, videoTag)
        }
    }

    /**
     * 移除一个自动销毁的[Disposable]
     *
     * @param observer 任务回调
     */
    fun removeDisposable(observer: SingleDefaultObserver<*>) {
        lifecycleObserver.removeDisposable(observer)
    }

    /**
     * 移除一个自动销毁的[Disposable]
     *
     * @param disposable disposable
     */
    fun removeDisposable(disposable: Disposable) {
        lifecycleObserver.removeDisposable(disposable)
    }

    /**
     * 获取一个自动销毁的[CoroutineScope]
     */
    val newScope: CoroutineScope get() = lifecycleObserver.getNewScope()

    /**
     * 移除一个自动销毁的[CoroutineScope]
     *
     * @param scope [CoroutineScope]
     */
    fun removeScope(scope: CoroutineScope) {
        lifecycleObserver.removeScope(scope)
    }

    @SuppressLint("MissingSuperCall")
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only results for Args.requestPermission, the code that checkPermissions uses, reach
        // permissionCallback.
        if (requestCode == Args.requestPermission) {
            // Empty or mismatched arrays, as Android returns when the request is interrupted,
            // count as denied.
            if (permissions.size != grantResults.size || grantResults.isEmpty()) {
                permissionCallback?.onResult(false)
                return
            }
            //有用户不同意，返回用户信息
            for (grantResult in grantResults) {
                // One denial among several makes the whole result false; for example, audio
                // granted but camera denied gives false.
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    permissionCallback?.onResult(false)
                    return
                }
            }
            permissionCallback?.onResult(true)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Coming back from a launched activity marks the page as shown before any callback runs.
        showing = true
        super.onActivityResult(requestCode, resultCode, data)
        // The callback is cleared before it is invoked, so it fires once and may set a new
        // resultCallback for a follow-up launch.
        val cb = resultCallback
        resultCallback = null
        cb?.onResult(Triple(requestCode, resultCode, data))
    }

    private var activityLaunch: ActivityResultLauncher<Intent>? = null
    private var launchCallback: Callback<Pair<Int, Intent?>>? = null
    fun launchActivityForResult(intent: Intent, callback: Callback<Pair<Int, Intent?>>?) {
        // Registered once under a fixed key through activityResultRegistry rather than the
        // lifecycle-bound registerForActivityResult, so this can happen after onCreate.
        if (activityLaunch == null) {
            activityLaunch = activityResultRegistry.register("launchActivityForResult", ActivityResultContracts.StartActivityForResult()) { result ->
                launchCallback?.onResult(Pair(result.resultCode, result.data))
                // Cleared after delivery, so each callback fires at most once.
                launchCallback = null
            }
        }
        // Single slot: launching again before a result arrives replaces the earlier callback.
        launchCallback = callback
        activityLaunch!!.launch(intent)
    }

    override fun setRequestedOrientation(requestedOrientation: Int) {
        // Requests are dropped for activities that RomUtil reports as translucent or floating,
        // which keep whatever orientation they have.
        if (RomUtil.isTranslucentOrFloating(this)) {
            return
        }
        // Exceptions from the platform while setting orientation are swallowed.
        try {
            super.setRequestedOrientation(requestedOrientation)
        } catch (e: Exception) {
        }
    }
}
