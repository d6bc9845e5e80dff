/*
 * Detects soft keyboard show and hide by comparing the window's visible bottom edge, on each
 * global layout pass, with a remembered baseline, and reports each change through a callback; it
 * also has helpers that show, hide and toggle the input method. The listener and baseline are
 * singleton fields, so one registration is tracked at a time, and it should be paired with
 * removeListener.
 */
package com.obvavex.base.util

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout

import com.obvavex.base.app.BaseActivity
import com.obvavex.base.library.Callback
import com.obvavex.base.library.Contexts

object KeyboardUtil {
    /**
     * Compared with a raw pixel difference: the keyboard counts as shown only if the visible
     * bottom drops by more than 200.
     */
    private const val minHeight = 200 //通过键盘弹出时需要减去的最小的窗口高度来推算键盘

    /**
     * Baseline visible bottom, re-read whenever the keyboard is judged hidden.
     */
    private var windowVisibleBottomWithoutKeyboard = 0
    private var keyboardVisible = false
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * 当这个页面存在软件键盘的弹出会影响主布局变化时可以调用这个方法
     * 主要原理是监听根布局的可见范围去除正常情况下底部的高度获取到键盘高度
     * 由于不同的情况下这个根布局的默认高度不一样，所有在实际使用的时候大多需要去了状态栏再去操作。
     * @param activity    baseActivity
     * @param callback 键盘回调
     */
    fun addListener(activity: BaseActivity? = null, callback: Callback<Pair<Boolean, Int>>) {
        keyboardVisible = false
        val act = activity ?: Contexts.currentActivity ?: return
        val decorView: FrameLayout = act.decorView ?: return
        val rect = Rect()
        decorView.getWindowVisibleDisplayFrame(rect) //查看整个界面可见范围内减去键盘高度
        // The first baseline is read at registration, which assumes the keyboard is hidden then.
        windowVisibleBottomWithoutKeyboard = rect.bottom
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            decorView.getWindowVisibleDisplayFrame(rect)
            // Example: with a baseline of 2000 and a new bottom of 1200, height is 800, which is
            // above 200, so the callback gets (true, 800).
            val height = windowVisibleBottomWithoutKeyboard - rect.bottom
            if (height > minHeight) {
                // The flag makes each change report once, not on every layout pass.
                if (!keyboardVisible) {
                    keyboardVisible = true
                    callback.onResult(Pair(true, height))
                }
            } else {
                // Small shifts move the baseline, so later comparisons use the latest
                // keyboard-free layout.
                windowVisibleBottomWithoutKeyboard = rect.bottom
                if (keyboardVisible) {
                    keyboardVisible = false
                    callback.onResult(Pair(false, 0))
                }
            }
        }
        // This replaces the stored listener, so call removeListener before adding again.
        decorView.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
    }

    /**
     * 由于监听了OnGlobalLayoutListener对象会通过其他手段改变，所以页面销毁的时候要注意解绑
     */
    fun removeListener(activity: BaseActivity? = null) {
        val act = activity ?: Contexts.currentActivity ?: return
        val contentView = act.getContentView()
        if (contentView != null && layoutListener != null) {
            contentView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
            layoutListener = null
        }
    }

    private fun getInputMethodManager(context: Context): InputMethodManager {
        return context.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    fun hideSoftInput(activity: Activity) {
        // If nothing has focus, a new View is used in place of the focused one.
        val view = activity.currentFocus ?: View(activity)
        getInputMethodManager(activity).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun hideSoftInput(context: Context, edit: EditText) {
        edit.clearFocus()
        getInputMethodManager(context).hideSoftInputFromWindow(edit.windowToken, 0)
    }

    fun showSoftInput(context: Context, edit: EditText) {
        // Focus is enabled first so requestFocus can take effect before showing.
        edit.isFocusable = true
        edit.isFocusableInTouchMode = true
        edit.requestFocus()
        getInputMethodManager(context).showSoftInput(edit, 0)
    }

    fun toggleSoftInput(context: Context) {
        getInputMethodManager(context).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }
}
