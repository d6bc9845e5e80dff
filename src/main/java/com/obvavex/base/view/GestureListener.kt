/*
 * Turns a fling into one of four swipe callbacks on the listener, based on the axis with the
 * larger movement. onDown returns true so the detector keeps tracking the gesture and can report
 * the fling. For example, diffX -150 and diffY 40 with velocityX -300 leads to onSwipeLeft.
 */
package com.obvavex.base.view

import android.view.GestureDetector
import android.view.MotionEvent

internal class GestureListener(val listener: OnSwipeTouchListener) : GestureDetector.SimpleOnGestureListener() {
    private val swipeThreshold = 100
    private val swipeVelocityThreshold = 100

    override fun onDown(e: MotionEvent): Boolean = true

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        var result = false
        try {
            // A null start event throws here; the catch below then leaves the result false.
            val diffY = e2.y - e1!!.y
            val diffX = e2.x - e1.x
            // A pure diagonal, with equal distances, is checked on the vertical axis.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                // Both distance and speed must exceed 100; otherwise nothing is called and false
                // is returned.
                if (Math.abs(diffX) > swipeThreshold && Math.abs(velocityX) > swipeVelocityThreshold) {
                    if (diffX > 0) {
                        listener.onSwipeRight()
                    } else {
                        listener.onSwipeLeft()
                    }
                    result = true
                }
            } else if (Math.abs(diffY) > swipeThreshold && Math.abs(velocityY) > swipeVelocityThreshold) {
                if (diffY > 0) {
                    listener.onSwipeBottom()
                } else {
                    listener.onSwipeTop()
                }
                result = true
            }

        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return result
    }
}
