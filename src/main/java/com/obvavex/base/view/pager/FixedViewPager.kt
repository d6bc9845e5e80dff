/*
 * A ViewPager whose swiping can be limited by direction. Touch and intercept events reach
 * ViewPager only when isSwipeAllowed accepts them. That check records the ACTION_DOWN x and
 * compares later ACTION_MOVE positions with it. Exceptions raised while handling touches are
 * dropped, and the event is reported as unhandled. It also exposes ViewPager's non-public
 * smoothScrollTo through reflection.
 */
package com.obvavex.base.view.pager

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

open class FixedViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        ViewPager(context, attrs) {
    private var initialXValue = 0F

    var direction = SwipeDirection.All

    override fun onTouchEvent(event: MotionEvent): Boolean {
        try {
            if (this.isSwipeAllowed(event)) {
                return super.onTouchEvent(event)
            }
        } catch (e: Exception) {
        }
        return false
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        try {
            if (this.isSwipeAllowed(event)) {
                return super.onInterceptTouchEvent(event)
            }
        } catch (e: Exception) {
        }
        return false
    }

    private fun isSwipeAllowed(event: MotionEvent): Boolean {
        if (direction === SwipeDirection.All) return true
        return if (direction === SwipeDirection.None)
        //disable any swipe
            false
        else {
            if (event.action == MotionEvent.ACTION_DOWN) {
                // The down position is stored so that every later move in the same gesture is
                // measured from it.
                initialXValue = event.x
                return true
            }
            if (event.action == MotionEvent.ACTION_MOVE) {
                val diffX = event.x - initialXValue
                // A negative difference means the finger moved left, so Left permits only leftward
                // drags and Right only rightward ones; zero movement is refused for both.
                return diffX < 0 && direction === SwipeDirection.Left || diffX > 0 && direction === SwipeDirection.Right
            }
            true
        }
    }

    enum class SwipeDirection {
        All, Left, Right, None
    }

    //反射调用隐藏的方法：平缓滚动到指定位置
    @SuppressLint("PrivateApi")
    fun smoothScrollTo(x: Int, y: Int) {
        try {
            val method = ViewPager::class.java.getDeclaredMethod(
                    "smoothScrollTo",
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
            )
            method.isAccessible = true
            method.invoke(this, x, y)
            method.isAccessible = false
        } catch (e: Exception) {
        }
    }
}
