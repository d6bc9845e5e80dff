/*
 * Feeds touch events to a GestureDetector whose GestureListener receives this object. Subclasses
 * override only the direction callbacks they need; the others do nothing.
 */
package com.obvavex.base.view

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * 上下左右滑动手势监听，按需重写对应方向的回调
 */
open class OnSwipeTouchListener(context: Context) : View.OnTouchListener {

    private val gestureDetector = GestureDetector(context, GestureListener(this))

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Returns the detector's result, which decides whether the view keeps receiving the
        // gesture.
        return gestureDetector.onTouchEvent(event)
    }

    open fun onSwipeRight() {}

    open fun onSwipeLeft() {}

    open fun onSwipeTop() {}

    open fun onSwipeBottom() {}
}
