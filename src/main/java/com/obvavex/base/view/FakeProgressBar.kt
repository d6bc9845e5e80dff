/*
 * Simulates loading progress on a scale of 0 to 1000: one linear animator runs for 20 seconds, and
 * its elapsed value is mapped onto two sections. The first section fills 90% within firstTime, and
 * the second fills the last 10% over the remaining time. Each frame reports a rounded percentage
 * to the callback given to start. quickEnd replaces that animator with a half-second run to 1000.
 */
package com.obvavex.base.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar

import com.obvavex.base.library.Callback

/**
 * 伪造一个进度
 */
class FakeProgressBar @JvmOverloads constructor
(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ProgressBar(context, attrs, defStyleAttr) {

    private var callback: Callback<Int>? = null
    // Milliseconds spent on the first section; start overwrites it only with a positive value, so
    // a later call with 0 keeps the last one.
    private var firstTime = 2000

    private val totalTime = 20000

    private val firstSection = 900

    private val maxProgress = 1000

    // Animates elapsed milliseconds, not progress, so the update listener can map time piecewise.
    private val initAnimator = ValueAnimator.ofInt(0, totalTime)

    init {
        max = maxProgress
        initAnimator.interpolator = LinearInterpolator()
        initAnimator.duration = totalTime.toLong()
        initAnimator.addUpdateListener {
            val current = it.animatedValue as Int
            // With the defaults, 1000 ms gives 1000*900/2000 = 450 (45%), and 11000 ms gives
            // 9000*100/18000+900 = 950 (95%).
            var progress = if (current <= firstTime) {
                1.0F * current * firstSection / firstTime
            } else {
                1.0F * (current - firstTime) * (maxProgress - firstSection) / (totalTime - firstTime) + firstSection
            }
            this.progress = progress.toInt()
            // Percent is taken from the truncated progress that was set, rounded to the nearest
            // whole number.
            val percent = Math.rint((100F * this.progress / maxProgress).toDouble()).toFloat()
            callback?.onResult(percent.toInt())
        }
    }

    // Resets the bar to 0 before starting, so the first callback reports from zero.
    fun start(firstTime: Int = 0, callback: Callback<Int>) {
        if (firstTime > 0) {
            this . firstTime = firstTime
        }
        this.callback = callback
        this.progress = 0
        initAnimator.start()
    }

    // Animates the view's progress property from its current value to 1000, reporting percent each
    // frame.
    fun quickEnd() {
        val quickEndAnimator = ObjectAnimator.ofInt(this, "progress", this.progress, maxProgress)
        quickEndAnimator.duration = 500
        quickEndAnimator.addUpdateListener {
            val percent = Math.rint((100F * (it.animatedValue as Int) / maxProgress).toDouble()).toFloat()
            callback?.onResult(percent.toInt())
        }
        quickEndAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            // Stops the time-driven animator once this one begins, so its updates cannot pull
            // progress back down.
            override fun onAnimationStart(animator: Animator) {
                initAnimator.cancel()
            }
        })
        quickEndAnimator.start()
    }
}
