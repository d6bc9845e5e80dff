/*
 * A singleton of Android helpers: Wi-Fi and SIM checks, click throttling, null-safe emptiness
 * checks and lenient number parsing, posting work to the app handler or a coroutine scope, a
 * tick-counting timer, toasts, and saving images to the system album from a dialog. The only
 * mutable state is lastClickTime, which only the untimed isClickable overload reads and writes;
 * the keyed overload keeps its windows through Constants.isTimeOut. runOnWorkThread runs
 * onBackground on the IO dispatcher, hands the result to onUiCallback, then removes its coroutine
 * from the owning scope. Both save dialogs follow the same order: confirm, check storage
 * permission, startLoading, save, then stopLoading and a toast.
 */
package com.obvavex.base.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.CountDownTimer
import android.telephony.TelephonyManager
import android.util.Log
import android.util.SparseArray
import android.widget.Toast

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.obvavex.base.app.AppProxy
import com.obvavex.base.app.BaseActivity
import com.obvavex.base.dialog.MoreDialog
import com.obvavex.base.library.BackgroundWork
import com.obvavex.base.library.Callback
import com.obvavex.base.library.Contexts
import com.obvavex.base.model.Constants
import com.obvavex.base.util.file.FileUtil

import java.util.Random

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

object CommUtil {
    /**
     * Time of the last accepted click for isClickable(delay); one value shared by every caller,
     * and starting at 0 lets the first call pass.
     */
    private var lastClickTime: Long = 0

    //判断是否用WiFi
    val isWifiConnected: Boolean
        get() {
            // The safe cast makes a missing service give null, so the getter returns false instead
            // of throwing.
            val connectivityManager =
                Contexts.context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            // On API 23+ this asks whether the active network uses Wi-Fi; older versions ask
            // whether the Wi-Fi network is connected, even if it is not the default route.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val nw = connectivityManager?.activeNetwork
                val actNw = connectivityManager?.getNetworkCapabilities(nw)
                return actNw?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
            } else {
                val networkInfo = connectivityManager?.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                return networkInfo?.isConnected ?: false
            }
        }

    fun isClickable(delay: Int = 1000): Boolean {
        // Strictly greater: with delay 1000, last click at 5000 and now 6000, 1000 > 1000 is
        // false, so the click is rejected.
        val result = System.currentTimeMillis() - lastClickTime > delay
        if (!result) {
            showToast("操作频繁，请等一会～～")
        } else {
            // The time is only stored on an accepted click, so rejected taps do not extend the
            // window.
            lastClickTime = System.currentTimeMillis()
        }
        return result
    }

    fun getYuan(number: Double): String {
        // Divides by 100 and prints with Double.toString: 1234.0 gives "12.34", 100.0 gives "1.0",
        // and 1e9 gives "1.0E7".
        return (number / 100).toString()
    }

    fun isClickable(key: String, delay: Long = 1000, isToast: Boolean = true): Boolean {
        // Keyed throttling: each key has its own window tracked by Constants.isTimeOut, and the
        // toast is only shown when isToast is true.
        if (Constants.isTimeOut(key, delay)) {
            return true
        } else if (isToast) {
            showToast("操作频繁，请等一会～～")
        }
        return false
    }

    fun log(tag: String, info: String?) {
        // Nothing is logged in release builds or when info is null; the other log helpers follow
        // the same rule.
        if (!Constants.isRelease && info != null) Log.d(tag, info)
    }

    fun logTest(info: String?) {
        if (!Constants.isRelease && info != null) Log.d("###########", info)
    }

    fun logE(tag: String, info: String?) {
        if (!Constants.isRelease && info != null) Log.e(tag, info)
    }

    //判断sim是否可用
    fun canUseSim(context: Context): Boolean {
        try {
            // A null service makes this cast throw, which is caught below; only SIM_STATE_READY
            // counts as usable.
            val iSim =
                (context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simState
            return iSim == TelephonyManager.SIM_STATE_READY
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    //判断数组是否不为空
    fun notEmpty(array: Array<*>?): Boolean {
        // Null counts as empty in every notEmpty overload.
        return array != null && array.isNotEmpty()
    }

    //判断数组是否不为空
    fun notEmpty(sparseArray: SparseArray<*>?): Boolean {
        return sparseArray != null && sparseArray.size() > 0
    }

    //判断集合是否不为空
    fun notEmpty(collection: Collection<*>?): Boolean {
        return collection != null && !collection.isEmpty()
    }

    //判断map是否不为空
    fun notEmpty(map: Map<*, *>?): Boolean {
        return map != null && !map.isEmpty()
    }

    //判断JSONArray是否不为空
    fun notEmpty(jArr: JSONArray?): Boolean {
        return jArr != null && jArr.length() > 0
    }

    //判断JSONObject是否不为空
    fun notEmpty(jObj: JSONObject?): Boolean {
        return jObj != null && jObj.length() > 0
    }

    //Sparse转集合
    fun <T> sparseToList(sparseArray: SparseArray<T>?): List<T>? {
        if (sparseArray == null) return null
        // Values are copied in index order and keys are dropped; null in gives null out.
        val list = ArrayList<T>(sparseArray.size())
        for (i in 0 until sparseArray.size()) list.add(sparseArray.valueAt(i))
        return list
    }

    //集合转List
    fun <T> collectionToList(collection: Collection<T>?): List<T>? {
        if (collection == null) return null
        // Copies in the collection's iteration order into a new list; null in gives null out.
        val list = ArrayList<T>(collection.size)
        for (item in collection) list.add(item)
        return list
    }

    //对象转int
    fun parseInt(`object`: Any?): Int {
        // Falls back to -1 when the value is null or can't be parsed.
        return parseInt(`object`, -1)
    }

    //对象转int
    fun parseInt(`object`: Any?, defaultValue: Int): Int {
        if (`object` == null) return defaultValue
        var result: Int
        try {
            // Numbers are truncated toward zero (3.9 gives 3, -3.9 gives -3), and a Long outside
            // Int range keeps its low 32 bits (4294967297 gives 1); anything else goes through
            // toString, so "12" gives 12 but "12.5" or " 12" throws and yields defaultValue.
            result = when (`object`) {
                is Int -> `object`
                is Long -> `object`.toInt()
                is Float -> `object`.toInt()
                is Double -> `object`.toInt()
                else -> `object`.toString().toInt()
            }
        } catch (e: Exception) {
            result = defaultValue
        }
        return result
    }

    //对象转float
    fun parseFloat(`object`: Any?, defaultValue: Float = 0f): Float {
        if (`object` == null) return defaultValue
        var result: Float
        try {
            // Strings such as "1.5" parse; unparsable text falls back to defaultValue, 0f unless
            // given.
            result = when (`object`) {
                is Float -> `object`
                is Int -> `object`.toFloat()
                is Long -> `object`.toFloat()
                is Double -> `object`.toFloat()
                else -> `object`.toString().toFloat()
            }
        } catch (e: Exception) {
            result = defaultValue
        }
        return result
    }

    //对象转Long
    fun parseLong(`object`: Any?, defaultValue: Long = -1L): Long {
        if (`object` == null) return defaultValue
        var result: Long
        try {
            // Floating values are truncated; the text "12.0" fails to parse and gives
            // defaultValue, -1 unless given.
            result = when (`object`) {
                is Long -> `object`
                is Int -> `object`.toLong()
                is Float -> `object`.toLong()
                is Double -> `object`.toLong()
                else -> `object`.toString().toLong()
            }
        } catch (e: Exception) {
            result = defaultValue
        }
        return result
    }

    //在UI线程更新UI
    fun runOnUIThread(runnable: Runnable) {
        // The runnable runs on the looper that AppProxy.appHandler is bound to.
        AppProxy.appHandler.post(runnable)
    }

    //在UI线程更新UI
    fun runOnUIThread(delayed: Long, runnable: Runnable) {
        // A delay of 0 posts at once; any other value is a delay in milliseconds.
        if (delayed == 0L) AppProxy.appHandler.post(runnable) else AppProxy.appHandler.postDelayed(
            runnable,
            delayed
        )
    }

    //移除UI线程任务
    fun removeRunnable(runnable: Runnable?) {
        // Null is ignored; removes every pending post of this runnable from the handler.
        if (runnable != null) AppProxy.appHandler.removeCallbacks(runnable)
    }

    //在后台线程执行方法
    fun <T> runOnWorkThread(
        backgroundWork: BackgroundWork<T>,
        activity: BaseActivity? = null
    ): BackgroundWork<T> {
        // Work launched for an activity uses that activity's scope; without one it uses the
        // app-wide scope.
        val coroutineScope: CoroutineScope =
            activity?.newScope ?: AppProxy.newScope
        coroutineScope.launch {
            // onBackground runs on the IO dispatcher, and its result is passed to onUiCallback
            // back on the launching scope's dispatcher.
            val result = withContext(Dispatchers.IO) {
                backgroundWork.onBackground()
            }
            backgroundWork.onUiCallback(result)
            // `this` is the launched coroutine's scope, removed from the same owner it came from
            // once the callback has run.
            if (activity != null) activity.removeScope(this) else AppProxy.removeScope(
                this
            )
        }
        // Returns the same backgroundWork object that was passed in.
        return backgroundWork
    }

    //倒计时
    fun runTimer(interval: Long, times: Int, callback: Callback<Int?>): CountDownTimer {
        // Total length is interval × times, ticking every interval.
        return object : CountDownTimer(interval * times, interval) {
            override fun onTick(millisUntilFinished: Long) {
                // Reports elapsed whole ticks: with interval 1000 and times 5, a tick with 3990 ms
                // left gives (5000 − 3990) / 1000 = 1.
                if (millisUntilFinished > 0) callback.onResult(((times * interval - millisUntilFinished) / interval).toInt())
            }

            override fun onFinish() {
                // The last report is always times, e.g. 5, whatever the final tick showed.
                callback.onResult(times)
            }
        }.start()
    }

    //弹出Toast
    @Deprecated("已废弃", ReplaceWith("Contexts.showToast()"))
    fun showToast(info: String?) {
        if (!info.isNullOrBlank()) {
            // Null or blank text shows nothing; more than 7 characters uses LENGTH_LONG, otherwise
            // LENGTH_SHORT.
            if (info.length > 7) ToastCompat.makeText(
                Contexts.context,
                info,
                Toast.LENGTH_LONG
            ).show() else ToastCompat.makeText(
                Contexts.context,
                info,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    //加载进度条
    @Deprecated("已废弃", ReplaceWith("Contexts.startLoading()"))
    fun startLoading() {
        Contexts.startLoading()
    }

    //关闭加载进度条
    @Deprecated("已废弃", ReplaceWith("Contexts.stopLoading()"))
    fun stopLoading() {
        Contexts.stopLoading()
    }

    //显示保存图片对话框
    fun showSaveDialog(context: Context, imgUrl: String?) {
        // Nothing is shown unless the context is a BaseActivity that is showing.
        if (context is BaseActivity && context.isShowing) {
            MoreDialog(context)
                .showOperate("保存到相册")
                .show(object : MoreDialog.Callback() {
                    override fun onOperate() {
                        (context as BaseActivity).checkStoragePermissions { result: Boolean ->
                            if (result) {
                                // Each branch below ends in stopLoading: direct save success,
                                // bitmap save success or failure, Glide load failure, or a null
                                // glideRequests through the elvis.
                                startLoading()
                                //先从文件保存
                                FileUtil.saveSystemAlbum(
                                    imgPath = imgUrl
                                ) { tmpResult: Boolean ->
                                    if (tmpResult) {
                                        // Success from saving by path; on failure the image is
                                        // loaded through Glide as a bitmap, skipping the disk
                                        // cache, and saved again.
                                        stopLoading()
                                        showToast("已保存到相册")
                                    } else {
                                        //文件保存失败，再从加载Bitmap保存
                                        (context as BaseActivity).glideRequests?.asBitmap()
                                            ?.diskCacheStrategy(DiskCacheStrategy.NONE)?.load(imgUrl)
                                            ?.into(object : SimpleTarget<Bitmap?>() {
                                                override fun onResourceReady(
                                                    resource: Bitmap,
                                                    transition: Transition<in Bitmap?>?
                                                ) {
                                                    FileUtil.saveSystemAlbum(
                                                        bitmap = resource
                                                    ) { tmpResult: Boolean ->
                                                        stopLoading()
                                                        if (tmpResult) {
                                                            showToast("已保存到相册")
                                                        } else {
                                                            showToast("照片保存失败")
                                                        }
                                                    }
                                                }

                                                // Load failure only hides the loading indicator,
                                                // with no toast.
                                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                                    stopLoading()
                                                }
                                            }) ?: stopLoading()
                                    }
                                }
                            }
                        }
                    }
                })
        }
    }

    //显示保存图片对话框
    fun showSaveDialog(context: Context, bitmap: Bitmap?) {
        // Requires a non-null bitmap; it is saved directly, with no fallback path.
        if (context is BaseActivity && context.isShowing && bitmap != null) {
            MoreDialog(context)
                .showOperate("保存到相册")
                .show(object : MoreDialog.Callback() {
                    override fun onOperate() {
                        (context as BaseActivity).checkStoragePermissions { result: Boolean ->
                            if (result) {
                                startLoading()
                                FileUtil.saveSystemAlbum(
                                    bitmap = bitmap
                                ) { tmpResult: Boolean ->
                                    stopLoading()
                                    if (tmpResult) {
                                        showToast("已保存到相册")
                                    } else {
                                        showToast("照片保存失败")
                                    }
                                }
                            }
                        }
                    }
                })
        }
    }

    //判断当前ACTION是否可行
    fun isUriAvailable(intent: Intent): Boolean {
        val intentInfoList =
            Contexts.context.packageManager.queryIntentActivities(intent, 0)
        // True when at least one activity resolves the intent.
        return !(intentInfoList.isNullOrEmpty())
    }

    //随机打乱数组
    fun <T> randomArray(contents: Array<T>): Array<T> {
        // Arrays of size 0 or 1 are returned unchanged.
        if (contents.isNotEmpty() && contents.size != 1) {
            val random = Random()
            // In-place Fisher–Yates shuffle of the passed array: for size 3, i = 2 swaps with a
            // slot in 0..2, then i = 1 with one in 0..1, and i = 0 swaps with itself.
            for (i in contents.size - 1 downTo 0) {
                val randomPosition = random.nextInt(i + 1)
                val tempContent = contents[randomPosition]
                contents[randomPosition] = contents[i]
                contents[i] = tempContent
            }
        }
        return contents
    }
}
