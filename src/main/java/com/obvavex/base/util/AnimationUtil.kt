/*
 * Animates a view's size or scale. changeSize runs a linear 0-to-1 animator and, on each frame,
 * moves width and height from their start to their end values, reporting start and end through an
 * optional callback. scale runs one keyframe sequence on both scale axes.
 */
package com.obvavex.base.util

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import com.obvavex.base.library.Callback

/**
 * create donghua
 */
object AnimationUtil {
    fun changeSize(
        view: View,
        fromW: Int = 0,
        toW: Int = 0,
        fromH: Int = 0,
        toH: Int = 0,
        duration: Long = 500,
        delay: Long = 0,
        callback: Callback<Boolean>? = null
    ) {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = duration
        animator.startDelay = delay
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener {
            val fraction = it.animatedValue as Float
            if (fromW != toW) {
                // With fromW=100, toW=300 and fraction 0.25, the width becomes 150. Equal start
                // and end values, such as the 0 defaults, leave that side untouched.
                view.layoutParams.width = (fromW + (toW - fromW) * fraction).toInt()
            }
            if (fromH != toH) {
                view.layoutParams.height = (fromH + (toH - fromH) * fraction).toInt()
            }
            // The layout params are changed in place, so this call is needed for the view to
            // relayout.
            view.requestLayout()
        }
        if (callback != null) {
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {

                }

                override fun onAnimationEnd(animator: Animator) {
                    callback.onResult(true)
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                    // Start sends false and end sends true, so the Boolean tells which phase
                    // fired.
                    callback.onResult(false)
                }
            })
        }
        animator.start()
    }

    /**
     * Both axes share the keyframes, so [1f, 1.2f, 1f] grows the view and brings it back.
     */
    fun scale(view: View, values: FloatArray, duration: Long = 600) {
        ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat("scaleX", *values),
            PropertyValuesHolder.ofFloat("scaleY", *values)
        ).setDuration(duration)
            .start()
    }

}
