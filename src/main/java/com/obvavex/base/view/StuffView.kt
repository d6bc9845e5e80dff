/*
 * The container adds one Stuff view the first time inflate gets a non-null Stuff, and ignores
 * later calls once it has a child. show and hide forward to whichever Stuff was stored, and do
 * nothing before that.
 */
package com.obvavex.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * 按需填充内容的容器 view
 */
class StuffView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private var stuff: Stuff? = null

    val isChildVisible: Boolean
        get() = getChildAt(0)?.visibility == View.VISIBLE

    val hasChild: Boolean
        get() = childCount > 0

    // If neither explicit params nor this container's own layout params exist, the Stuff is stored
    // and initialised but never added.
    fun inflate(stuff: Stuff?, layoutParams: FrameLayout.LayoutParams? = null, params: Array<Any>? = null): Unit {
        if (!hasChild && stuff != null) {
            this.stuff = stuff
            if (null != layoutParams) {
                this.addView(stuff.getView(), layoutParams)
            } else if (null != getLayoutParams()) {
                this.addView(stuff.getView(), getLayoutParams().width, getLayoutParams().height)
            }
            stuff.onInit(params)
        }
    }

    fun show(data: Array<out Any>?): Unit {
        stuff?.onShow(data)
    }

    fun hide(): Unit {
        stuff?.onHide()
    }

    interface Stuff {
        fun onInit(data: Array<out Any>?): Unit {

        }

        fun onShow(data: Array<out Any>?)

        fun onHide(): Unit {

        }

        /**
         * The default assumes the implementer is itself a View; any other implementer must
         * override this.
         */
        fun getView(): View {
            return this as View
        }
    }
}
