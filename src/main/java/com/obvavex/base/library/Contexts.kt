/*
 * Gives the whole process one way to reach resources, display metrics, clipboard, network state,
 * notifications, toasts and Glide image loading, all through the Application taken from AppProxy.
 * Screen width, height and density are read once, when the object first initializes. Status bar
 * height, real screen height and network type are computed on first read and then cached in
 * backing fields. Helpers tied to an activity go through currentActivity, the top of
 * AppProxy.activityManager, and do nothing when it is null. AppProxy.application must be set
 * before this object is first touched, because its initializer reads it.
 */
package com.obvavex.base.library

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.obvavex.base.GlideRequests
import com.obvavex.base.R
import com.obvavex.base.app.AppProxy
import com.obvavex.base.app.BaseActivity
import com.obvavex.base.util.RomUtil
import com.obvavex.base.util.StringUtil
import com.obvavex.base.util.ToastCompat

import kotlin.jvm.JvmStatic
import kotlin.random.Random

/**
 * The stored context is the Application, which lives as long as the process, so the lint warning
 * about a context in a static field is silenced.
 */
@SuppressLint("StaticFieldLeak")
object Contexts {

    @JvmStatic
    val context: Application = AppProxy.application

    /**
     * The screenWidth, screenHeight and density vals below copy values from this object once, so
     * later changes such as rotation are not reflected in them. The dp and sp conversions read it
     * at call time.
     */
    private val displayMetrics = context.resources.displayMetrics

    /**
     * 获取屏幕宽度(px)
     */
    val screenWidth = displayMetrics.widthPixels

    /**
     * 获取屏幕高度(px)
     */
    val screenHeight = displayMetrics.heightPixels

    /**
     * The logical density of the display.
     */
    val density = displayMetrics.density

    /**
     * 获取状态栏高度
     */
    var statusBarHeight: Int = 0
        get() {
            // Zero doubles as "not computed yet", so a resolved height of 0 would be looked up
            // again on every read.
            if (field == 0) {
                // The platform dimen has no compile-time id, so it is resolved by name in the
                // "android" package.
                val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
                field = context.resources.getDimensionPixelSize(resourceId)
            }
            return field
        }

    /**
     * 获取屏幕实际高度(px)，包括虚拟按键高度和状态栏高度
     */
    var screenRealHeight: Int = 0
        get() {
            if (field == 0) {
                val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = manager.defaultDisplay
                val metrics = DisplayMetrics()
                // getRealMetrics counts system decorations such as the navigation bar, unlike the
                // displayMetrics behind screenHeight.
                display.getRealMetrics(metrics)
                field = metrics.heightPixels
            }
            return field
        }

    /**
     * Cache behind networkType. Because it is a public var, setting it back to blank makes the
     * next read query ConnectivityManager again.
     */
    var netName = ""

    /**
     * 获取当前的网络环境
     */
    val networkType: String
        get() {
            // Once a name is cached, it is returned even if connectivity has since changed.
            if (netName.isNotBlank()) {
                return netName
            }
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetwork needs API 23. On older devices, or when there is no active network or
            // transport match, the result is "". That value is not cached, so the next call
            // queries again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cm.getNetworkCapabilities(cm.activeNetwork)?.let { net ->
                    when {
                        net.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                            netName = "wifi"
                            return netName
                        }
                        net.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                            netName = "mobileData"
                            return netName
                        }
                        else -> return netName
                    }
                }
            }
            return netName
        }

    @JvmStatic
    val currentActivity: BaseActivity?
        get() = AppProxy.activityManager.top

    @JvmStatic
    val glideRequests: GlideRequests?
        get() = currentActivity?.glideRequests

    fun getColor(@ColorRes colorRes: Int): Int {
        return ContextCompat.getColor(context, colorRes)
    }

    fun getColorStateList(@ColorRes colorRes: Int): ColorStateList {
        return AppCompatResources.getColorStateList(context, colorRes)
    }

    fun getString(@StringRes stringRes: Int): String {
        return context.getString(stringRes)
    }

    /**
     * Falls back to the default avatar when the resource lookup yields null. If that lookup also
     * yields null, the !! throws.
     */
    fun getDrawable(@DrawableRes drawableRes: Int): Drawable {
        return ContextCompat.getDrawable(context, drawableRes)
                ?: ContextCompat.getDrawable(context, R.mipmap.ic_default_avatar)!!
    }

    fun getBitmap(resId: Int): Bitmap {
        return BitmapFactory.decodeResource(context.resources, resId)
    }

    /**
     * Chooses the source by type. An Int is decoded as a resource id. A string that
     * StringUtil.isFile accepts is decoded as a file path. Anything else is opened as an asset
     * path, so "icons/a.png" is read from assets. Any exception, such as a missing asset, returns
     * null.
     */
    fun getBitmap(any: Any): Bitmap? {
        return try {
            if (any is Int) {
                BitmapFactory.decodeResource(context.resources, any)
            } else {
                if (StringUtil.isFile(any.toString())) {
                    BitmapFactory.decodeFile(any.toString())
                } else {
                    context.assets.open(any.toString()).use { BitmapFactory.decodeStream(it) }
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    fun getStateDrawable(normal: Int, pressed: Int): StateListDrawable {
        val stateDrawable = StateListDrawable()
        // StateListDrawable uses the first state set that matches. The empty set added next
        // matches every state, so the pressed entry must be added first or it would never show.
        stateDrawable.addState(intArrayOf(android.R.attr.state_pressed), getDrawable(pressed))
        stateDrawable.addState(intArrayOf(), getDrawable(normal))
        return stateDrawable
    }

    fun getDimensionPixelSize(@DimenRes dimensionRes: Int): Int {
        return context.resources.getDimensionPixelSize(dimensionRes)
    }

    fun getDimension(@DimenRes dimensionRes: Int): Float {
        return context.resources.getDimension(dimensionRes)
    }

    fun dip2px(dipValue: Float): Int {
        // toInt truncates, so adding 0.5 rounds positive values to the nearest pixel. At density
        // 2.75, 10dp gives 27.5 + 0.5 = 28.
        return (dipValue * displayMetrics.density + 0.5f).toInt()
    }

    fun px2dip(pxValue: Float): Int {
        // Same rounding: 100px at density 3 gives 33.33 + 0.5 = 33.83, which truncates to 33.
        return (pxValue / displayMetrics.density + 0.5f).toInt()
    }

    fun sp2px(spValue: Float): Int {
        // scaledDensity includes the user's font scale, so text sizes follow the system font
        // setting.
        return (spValue * displayMetrics.scaledDensity + 0.5f).toInt()
    }

    fun copyToClip(text: String, label: String? = null) {
        // Any exception from the clipboard service is swallowed, so a failed copy is silent. A
        // null label is passed through.
        try {
            (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                    .setPrimaryClip(ClipData.newPlainText(label, text))
        } catch (ignore: Exception) {
        }
    }

    fun getClipFirstItem(): String? {
        // Returns null without touching the clipboard when RomUtil.isClipEnable() is false.
        return if (RomUtil.isClipEnable()) {
            try {
                val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                // An empty clip returns null. Only the first item is read, and an item with no
                // text also returns null.
                manager?.primaryClip?.takeIf {
                    it.itemCount > 0
                }?.getItemAt(0)?.text?.toString()
            } catch (ignore: Exception) {
                null
            }
        } else {
            null
        }
    }

    fun clearClipItem() {
        if (RomUtil.isClipEnable()) {
            try {
                val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                // clearPrimaryClip needs API 28. Older versions overwrite the clip with an empty
                // plain-text one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    manager?.clearPrimaryClip()
                } else {
                    manager?.setPrimaryClip(ClipData.newPlainText("", ""))
                }
            } catch (ignore: Exception) {
            }
        }
    }

    fun openNotifySetting() {
        val intent = Intent()
        // Both branches use the same action. They differ only in the extras the settings screen
        // reads, which are keyed by API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // android 8.0引导
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", currentActivity?.packageName)
        } else {
            // android 8.0以下
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", currentActivity?.packageName)
            intent.putExtra("app_uid", currentActivity?.applicationInfo?.uid)
        }
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // With no current activity, nothing is started and the call does nothing.
        currentActivity?.startActivity(intent)
    }

    @JvmStatic
    fun getActivity(context: Context?): Activity? {
        var mContext = context
        // Walks at most ten levels down the baseContext chain. Null or a non-wrapper context
        // returns null, and so does a chain that is deeper than ten levels.
        for (i in 0..9) {
            if (mContext !is ContextWrapper) {
                return null
            } else if (mContext is Activity) {
                return mContext
            } else {
                mContext = mContext.baseContext
            }
        }
        return null
    }

    @JvmStatic
    fun getBaseActivity(context: Context): BaseActivity? {
        return getActivity(context) as? BaseActivity
    }

    @JvmStatic
    fun getActivity(className: String): BaseActivity? {
        return AppProxy.activityManager[className]
    }

    @JvmStatic
    fun getActivity(clazz: Class<out BaseActivity>): BaseActivity? {
        return AppProxy.activityManager[clazz]
    }

    @JvmStatic
    fun isActivityShowing(context: Context?): Boolean {
        val activity = getActivity(context)
        return activity?.let {
            // A BaseActivity reports its own isShowing. Any other activity counts as showing while
            // it is neither finishing nor destroyed. A context with no activity gives false.
            when (activity) {
                is BaseActivity -> activity.isShowing
                else -> !(activity.isFinishing || activity.isDestroyed)
            }
        } ?: false
    }

    @JvmStatic
    fun isActivityRunning(context: Context?): Boolean {
        val activity = getActivity(context)
        return activity?.let { !(it.isFinishing || it.isDestroyed) } ?: false
    }

    fun showToast(message: String?) {
        // Null or blank messages are dropped without a toast.
        if (!message.isNullOrBlank()) {
            showSimpleToast(message)
        }
    }

    fun showSimpleToast(text: String, gravity: Int = Gravity.CENTER) {
        val activity = currentActivity
        // Inflates with the top activity when there is one, so the layout uses that activity's
        // theme. Otherwise it uses the Application. This local shadows the object's context.
        val context = activity ?: context
        val textView = LayoutInflater.from(context).inflate(R.layout.toast_simple, null) as TextView
        textView.text = text
        val toast = ToastCompat(context)
        toast.setGravity(gravity, 0, 0)
        // Text longer than 20 characters stays up longer: 21 characters gives LENGTH_LONG and 20
        // gives LENGTH_SHORT.
        toast.duration = if (text.length > 20) {
            Toast.LENGTH_LONG
        } else {
            Toast.LENGTH_SHORT
        }
        toast.view = textView
        toast.show()
    }

    fun setSimpleAvatar(avatarUrl: String?, view: ImageView, supportGif: Boolean = false) {
        // Always asks for a 50dp thumbnail with the default avatar as placeholder.
        setSimpleAvatar(glideRequests, avatarUrl, view, supportGif, dip2px(50f), R.mipmap.ic_default_avatar)
    }

    fun setSimpleAvatar(avatarUrl: String?, view: ImageView, supportGif: Boolean = false, width: Int = dip2px(50f), @DrawableRes placeholder: Int = R.mipmap.ic_default_avatar) {
        setSimpleAvatar(glideRequests, avatarUrl, view, supportGif, width, placeholder)
    }

    fun setSimpleAvatar(requests: GlideRequests?, avatarUrl: String?, view: ImageView, supportGif: Boolean = false, width: Int = dip2px(50f), @DrawableRes placeholder: Int = R.mipmap.ic_default_avatar) {
        // With null requests, such as when there is no current activity, nothing is loaded and the
        // view is left unchanged.
        requests?.run {
            if (supportGif) {
                // The thumbnail URL requests a square of width by width. Without supportGif,
                // dontAnimate stops animated images from playing.
                load(StringUtil.getThumbnailUrl(avatarUrl, width, width))
                        .placeholder(placeholder)
                        .into(view)
            } else {
                load(StringUtil.getThumbnailUrl(avatarUrl, width, width)).dontAnimate()
                        .placeholder(placeholder)
                        .into(view)
            }
        }
    }

    fun setCenterCropAvatar(avatarUrl: String?, view: ImageView, supportGif: Boolean = false, width: Int = dip2px(50f)) {
        // Like setSimpleAvatar, but it always uses the current activity's requests and the default
        // placeholder, and it crops to fill the view.
        glideRequests?.run {
            if (supportGif) {
                load(StringUtil.getThumbnailUrl(avatarUrl, width, width))
                        .placeholder(R.mipmap.ic_default_avatar)
                        .centerCrop()
                        .into(view)
            } else {
                load(StringUtil.getThumbnailUrl(avatarUrl, width, width)).dontAnimate()
                        .placeholder(R.mipmap.ic_default_avatar)
                        .centerCrop()
                        .into(view)
            }
        }
    }

    /**
     * The default notifyId is random, so each call posts a separate notification. Passing the same
     * id replaces the earlier one.
     */
    fun sendSimpleNotification(title: String, content: String, channelId: String = "com.obvavex.channel.default", notifyId: Int = Random.nextInt(), intent: Intent? = null) {
        val notifyCompat = NotificationManagerCompat.from(context)
        // Returns without posting when the user has disabled notifications for the app.
        if (!notifyCompat.areNotificationsEnabled()) {
            return
        }
        val builder = NotificationCompat.Builder(context, channelId)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        // 8.0及以上通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId)
            // The channel is recreated on every call at IMPORTANCE_LOW. Creating a channel whose
            // id already exists is allowed.
            val channel = NotificationChannel(channelId, "title", NotificationManager.IMPORTANCE_LOW)
            notificationManager.createNotificationChannel(channel)
        }
        builder.setContentText(content)
        if (intent != null) {
            // notifyId doubles as the request code, so notifications with different ids keep
            // distinct intents. FLAG_UPDATE_CURRENT replaces the extras of an intent that already
            // has the same code.
            val pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            builder.setContentIntent(pendingIntent)
        }
        notificationManager.notify(notifyId, builder.build())
    }

    fun startLoading() {
        // Delegates to the top activity and does nothing when there is none, as does stopLoading.
        currentActivity?.startLoading()
    }

    fun stopLoading() {
        currentActivity?.stopLoading()
    }
}
