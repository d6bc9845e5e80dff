/*
 * Lets a single scrollable child nested inside a ViewPager or ViewPager2 keep gestures along the
 * pager's axis while it can still scroll, and hands them to the pager otherwise. On every
 * intercept pass it lazily finds the nearest pager ancestor and caches that pager's orientation.
 * It then records the touch-down point and, on each move, compares weighted deltas against the
 * touch slop. The result only toggles requestDisallowInterceptTouchEvent on the parent; the return
 * value of onInterceptTouchEvent is left to FrameLayout.
 */
package com.obvavex.base.view.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2

import kotlin.math.absoluteValue
import kotlin.math.sign

/**
 * 解决ViewPager嵌套它父布局问题
 */
open class NestedScrollableHost @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set from ViewConfiguration in init; a weighted move must exceed it before any decision is
     * made.
     */
    private var touchSlop = 0 // 界定触摸是否在响应阈值内
    private var initialX = 0F
    private var initialY = 0F
    private var parentViewPager: ViewGroup? = null
    /**
     * -1 means unresolved or no pager ancestor, so resolution is retried on each call while
     * negative.
     */
    private var parentOrientation = -1

    /**
     * A null result is not cached, so the ancestor walk repeats on every call when no pager
     * exists.
     */
    private fun getParentViewPager(): ViewGroup? {
        if (parentViewPager == null) {
            var v: View? = parent as? View
            while (v != null && v !is ViewPager && v !is ViewPager2) {
                v = v.parent as? View
            }
            parentViewPager = v as? ViewPager ?: v as? ViewPager2
        }
        return parentViewPager
    }

    private fun getParentOrientation(): Int {
        if (parentOrientation < 0) {
            parentOrientation = when (getParentViewPager()) {
                // ViewPager 只能横向滚动
                is ViewPager -> ViewPager2.ORIENTATION_HORIZONTAL
                is ViewPager2 -> (getParentViewPager() as ViewPager2).orientation
                else -> -1
            }
        }
        return parentOrientation
    }

    /**
     * Only the first child is considered for scroll checks.
     */
    private fun getChild(): View? {
        return if (childCount > 0) {
            getChildAt(0)
        } else null
    }

    init {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    /**
     * Scroll direction is the negated sign of the finger delta, e.g. delta 12f gives direction -1,
     * so canScrollHorizontally(-1) is checked; delta 0 gives direction 0.
     */
    private fun canChildScroll(orientation: Int, delta: Float): Boolean {
        val direction = -delta.sign.toInt()
        return when (orientation) {
            ViewPager2.ORIENTATION_HORIZONTAL -> getChild()?.canScrollHorizontally(direction) ?: false
            ViewPager2.ORIENTATION_VERTICAL -> getChild()?.canScrollVertically(direction) ?: false
            else -> throw IllegalArgumentException()
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        handleInterceptTouchEvent(e)
        return super.onInterceptTouchEvent(e)
    }

    private fun handleInterceptTouchEvent(ev: MotionEvent) {
        val orientation = getParentOrientation()

        // 不处理非ViewPager小子
        if (orientation < 0) {
            return
        }
        // 任其自然
        if (!canChildScroll(orientation, -1f) && !canChildScroll(orientation, 1f)) {
            return
        }
        if (ev.action == MotionEvent.ACTION_DOWN) {
            initialX = ev.x
            initialY = ev.y
            // Blocks ancestor interception from the start, so the gesture reaches the child until
            // a move decides otherwise.
            parent.requestDisallowInterceptTouchEvent(true)
        } else if (ev.action == MotionEvent.ACTION_MOVE) {
            val dx = ev.x - initialX
            val dy = ev.y - initialY
            val isVpHorizontal = orientation == RecyclerView.HORIZONTAL

            // The pager-axis delta is halved. Example: horizontal pager, slop 16, dx 30, dy 20
            // gives 15 and 20; 20 exceeds slop and dominates, so the parent may intercept.
            val scaledDx = dx.absoluteValue * if (isVpHorizontal) 0.5f else 1f
            val scaledDy = dy.absoluteValue * if (isVpHorizontal) 1f else 0.5f

            if (scaledDx > touchSlop || scaledDy > touchSlop) {
                if (isVpHorizontal == (scaledDy > scaledDx)) {
                    //与ViewPager方向垂直的滚动，放行
                    parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    // Passes the raw delta along the pager's axis so its sign selects the
                    // direction to test.
                    if (canChildScroll(orientation, if (isVpHorizontal) dx else dy)) {
                        //threshold内，进入区域冲突
                        parent.requestDisallowInterceptTouchEvent(true)
                    } else {
                        //threshold内，但是禁止滚动,放行
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
        }
    }
}
