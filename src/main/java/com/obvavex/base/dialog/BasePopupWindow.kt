/*
 * Wraps a PopupWindow whose content comes from either a layout resource or a subclass-supplied
 * view, for example a ViewBinding root. The constructor builds the content, creates the window,
 * configures it and then calls initView, so subclasses set up listeners once the content exists.
 * All other methods forward to the single popupWindow. Subclasses must override getLayoutId or
 * getBindingView; if neither yields a view, the exception is caught and printed and popupWindow
 * stays uninitialized.
 */
package com.obvavex.base.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.obvavex.base.R
import com.obvavex.base.library.Callback

/**
 * 类描述：自定义支持viewBinding的PopupWindow
 */
abstract class BasePopupWindow {

    private lateinit var popupWindow: PopupWindow
    protected lateinit var contentView: View

    lateinit var context: Context

    constructor(context: Context) {
        this.context = context
        try {
            // A positive id takes precedence, so getBindingView is only consulted when getLayoutId
            // returns 0 or less.
            var layoutId = getLayoutId()
            if (layoutId > 0) {
                contentView = LayoutInflater.from(this.context).inflate(layoutId, null)
            } else {
                var bindingView = getBindingView(LayoutInflater.from(this.context))
                if (bindingView == null)
                    throw Exception("getLayoutId() 和 getBindingView()方法必须覆盖其中一个")
                else
                    contentView = bindingView
            }
            // Both dimensions are WRAP_CONTENT, so the popup is sized by the content's own
            // measured size.
            popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            popupWindow.isFocusable = false
            popupWindow.isOutsideTouchable = true
            // The whole inflated tree is cleared here, before the window is first shown.
            setWindowsNotFit(contentView)
            popupWindow.animationStyle = R.style.PopLoadingAnimation
            // A non-null background lets outside touches dismiss the popup on older platform
            // versions when isOutsideTouchable is true.
            popupWindow.setBackgroundDrawable(ColorDrawable())
            initView(contentView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 递归方式确保OnApplyWindowInsetsListener接口设置全面不拦截
     */
    private fun setWindowsNotFit(parent: View) {
        // Recurses depth-first, so every descendant, not just the root, ends with
        // fitsSystemWindows false.
        parent.fitsSystemWindows = false
        if (parent is ViewGroup) {
            for (i in 0 until parent.childCount) {
                setWindowsNotFit(parent.getChildAt(i))
            }
        }
    }

    /**
     * 可在子类覆盖实现 直接返回
     */
    open fun getLayoutId(): Int {
        return 0
    }

    /**
     * 可在子类覆盖实现 直接返回 ViewBinding的getRoot()方法
     */
    open fun getBindingView(inflater: LayoutInflater): View? {
        return null
    }

    /**
     * 初始化操作和监听在此方法中实现
     *
     * @param view 布局View
     */
    abstract fun initView(view: View)

    /**
     * 寻找contentView.findViewById(rid)
     *
     * @param rid R.id.xxx
     */
    fun <T : View> getChildView(rid: Int): T {
        // The !! turns a missing id into a NullPointerException instead of returning null; T is
        // inferred from the caller's declared type.
        return contentView.findViewById(rid)!!
    }

    fun isShowing(): Boolean {
        return popupWindow.isShowing
    }

    /**
     * 弹窗消失监听
     */
    fun setDismissListener(callback: Callback<Void?>) {
        // Replaces any previously set listener; the callback always receives null.
        popupWindow.setOnDismissListener { callback.onResult(null) }
    }

    /**
     * @param parent  父类布局 如activity中contentView = activity.findViewById(android.R.id.content);
     * @param gravity 位置 如Gravity.CENTER
     * @param xOffset x偏移距离
     * @param yOffset y偏移距离
     */
    fun showAtLocation(parent: View, gravity: Int = Gravity.CENTER, xOffset: Int = 0, yOffset: Int = 0) {
        popupWindow.showAtLocation(
            parent,
            gravity,
            xOffset,
            yOffset
        )
    }

    /**
     * @param anchor  对齐位置 如anchor = ImageButton(this).apply{ setImageResource(R.drawable.ic_anchor) }
     * @param gravity 位置 如Gravity.END or Gravity.CENTER
     * @param xOffset x偏移距离
     * @param yOffset y偏移距离
     */
    fun showAsDropDown(anchor: View, gravity: Int = Gravity.CENTER, xOffset: Int = 0, yOffset: Int = 0) {
        // The PopupWindow overload takes gravity last, unlike this method's parameter order.
        popupWindow.showAsDropDown(
            anchor,
            xOffset,
            yOffset,
            gravity
        )
    }

    /**
     * 手动销毁
     */
    fun dismiss() {
        popupWindow.dismiss()
    }
}
