/*
 * Toast subclass that, on API 25 only, swaps the handler inside Toast's private TN object for one
 * that discards BadTokenException while the toast window is shown. makeText builds the text view
 * through the platform Toast and moves it into this instance, so the wrapped show path is used.
 */
package com.obvavex.base.util

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Message
import android.view.WindowManager
import android.widget.Toast

/**
 * 解决 Android 7.1 上 Toast 显示时窗口token失效导致的 BadTokenException 崩溃
 */
class ToastCompat(context: Context) : Toast(context) {

    override fun show() {
        // The reflection targets private framework fields; if any lookup fails, the toast is shown
        // unwrapped.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            try {
                // 替换 TN 的 handler，吞掉 handleShow 时抛出的 BadTokenException
                val tnField = Toast::class.java.getDeclaredField("mTN").apply { isAccessible = true }
                val tn = tnField.get(this)
                val handlerField = tn.javaClass.getDeclaredField("mHandler").apply { isAccessible = true }
                val handler = handlerField.get(tn) as Handler
                // The type check keeps repeated show calls from wrapping the handler twice.
                if (handler !is SafeHandler) handlerField.set(tn, SafeHandler(handler))
            } catch (e: Exception) {
            }
        }
        super.show()
    }

    /**
     * Runs on the original handler's looper and delegates each message to it, so only the
     * exception handling changes.
     */
    private class SafeHandler(private val impl: Handler) : Handler(impl.looper) {

        override fun dispatchMessage(msg: Message) {
            try {
                super.dispatchMessage(msg)
            } catch (e: WindowManager.BadTokenException) {
            }
        }

        override fun handleMessage(msg: Message) {
            impl.handleMessage(msg)
        }
    }

    companion object {

        fun makeText(context: Context, text: CharSequence, duration: Int): Toast {
            val toast = ToastCompat(context)
            // 低版本系统由 Toast.makeText 生成文字视图，Android 11 起文字Toast由系统绘制
            toast.view = Toast.makeText(context, text, duration).view
            // When the platform returns no view, the text is set directly on this toast.
            if (toast.view == null) toast.setText(text)
            toast.duration = duration
            return toast
        }
    }
}
