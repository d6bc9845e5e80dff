/*
 * Gives dialog fragments a shared lifecycle. Subclasses provide content through a layout resource
 * or a prebuilt view and set it up in initView. Overridable hooks shape the window, and onStart
 * applies them. show adds the fragment with a state-loss-tolerant commit after setting
 * DialogFragment's private shown flags, and dismissal is forwarded to a no-argument onDismiss
 * hook.
 */
package com.obvavex.base.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.obvavex.base.R
import com.obvavex.base.app.BaseActivity

abstract class BaseDialogFragment : DialogFragment() {
    protected var contentView: View? = null
    protected var isInit: Boolean = false

    /**
     * Casts the host context, so it throws when the fragment is detached or hosted by another
     * activity type.
     */
    val baseActivity: BaseActivity
        get() = getContext() as BaseActivity

    open fun getBindingView(): View? = null

    open fun getLayoutId(): Int = 0

    open fun getContentGravity(): Int = Gravity.CENTER

    open fun windowAttributesHeight(): Int = WindowManager.LayoutParams.WRAP_CONTENT

    open fun hasBlackTransBg(): Boolean = true

    open fun isFullscreen(): Boolean = false

    open fun getAnimationStyle(): Int = android.R.style.Animation_Dialog

    open fun interruptTouchEvent(): Boolean = true
    abstract fun initView(view: View)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Full-screen dialogs take a theme chosen by hasBlackTransBg; other dialogs keep the
        // default style.
        if (isFullscreen()) {
            setStyle(
                DialogFragment.STYLE_NO_TITLE,
                if (hasBlackTransBg()) R.style.DialogFullScreen else R.style.DialogFullScreenWithoutBg
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A positive layout id wins; with the default 0 the binding view is used, and if that is
        // also null the fragment has no view and initView is never called.
        contentView = if(getLayoutId() > 0){
            inflater.inflate(getLayoutId(), container, false)
        }else{
            getBindingView()
        }
        contentView?.isClickable = false
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        // Set only after initView returns, so subclasses can tell whether their views are ready.
        isInit = true
    }

    /**
     * Applied here because the dialog window exists by now; width is always full, while height,
     * gravity and animation come from the hooks.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        if (window != null) {
            val decorView: View = window.decorView
            decorView.setPadding(0, 0, 0, 0)

            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val wlp = window.attributes
            wlp.gravity = getContentGravity()
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT
            wlp.height = windowAttributesHeight()
            wlp.windowAnimations = getAnimationStyle()
            // A non-blocking dialog takes no focus, casts no dim and is not cancelled by outside
            // touches, so the screen behind stays usable.
            if (!interruptTouchEvent()) {
                wlp.flags = wlp.flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                window.setDimAmount(0f)
                // dialog is non-null here because window was read from it.
                dialog!!.setCanceledOnTouchOutside(false)
            }
            window.attributes = wlp
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismiss()
    }

    open fun show(manager: FragmentManager) {
        // Calls made while the fragment is already added or being removed are ignored, so it is
        // not added twice.
        if (this.isAdded || this.isRemoving) {
            return
        }
        try {
            // Mark the dialog as shown through the private DialogFragment state before adding it
            val mDismissed = DialogFragment::class.java.getDeclaredField("mDismissed")
            mDismissed.isAccessible = true
            mDismissed.set(this, false)

            val mShownByMe = DialogFragment::class.java.getDeclaredField("mShownByMe")
            mShownByMe.isAccessible = true
            mShownByMe.set(this, true)

            val ft = manager.beginTransaction()
            ft.add(this, getFragmentTag())
            // This commit still runs after the host has saved its state, though the dialog may
            // then not be restored.
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    open fun getFragmentTag(): String {
        // The hash code keeps tags distinct between instances of the same class.
        return this.javaClass.name + "_" + this.hashCode()
    }

    open fun onDismiss() {
    }

    open fun setData(vararg data: Any) {

    }
}
