/*
 * A floating badge that follows the finger while dragged. On release it bounces to the left or
 * right edge of its parent and is kept between the status bar and a bottom margin. A release that
 * moved no more than 10 raw pixels on both axes counts as a tap and calls
 * UserConfig.switchServer(). Each release also schedules a runnable that, 3 seconds later, slides
 * the badge partly off the side it snapped to, and the next touch-down cancels it.
 */
package com.obvavex.main

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import android.widget.FrameLayout
import com.obvavex.base.library.Contexts
import com.obvavex.base.model.Constants
import com.obvavex.base.model.UserConfig
import com.obvavex.base.util.CommUtil
import com.obvavex.main.databinding.HomeViewWatchFolatBinding

/**
 * 浮标
 */
class WatchHistoryFloatView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {
    private val binding: HomeViewWatchFolatBinding =
        HomeViewWatchFolatBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Snap target from the last release; stays -1 until the first ACTION_UP, and start()'s
     * runnable reads finalX to choose a side.
     */
    private var finalX = -1f
    private var finalY = -1f
    /**
     * Raw screen coordinates of the touch-down. Raw values do not shift as the view moves, so the
     * drag offset stays stable.
     */
    private var inputStartX = 0f
    private var inputStartY = 0f
    /**
     * View position at touch-down. During a move, new x = viewStartX + (rawX - inputStartX); for
     * example x 100, down at raw 300, move to 350 gives x 150.
     */
    private var viewStartX = 0f
    private var viewStartY = 0f
    private var inMovingX = 0f
    private var inMovingY = 0f
    /**
     * Kept so ACTION_DOWN can cancel the pending slide-off scheduled by start().
     */
    private var runnable: Runnable? = null
    private var isMoving = false

    init {
        // Starts hidden with wrap-content size; something else has to make it visible.
        visibility = GONE
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Short-circuits, so Constants.isTimeOut is only consulted when the release was not a drag.
     */
    private val isViewClickable: Boolean
        get() = !isMoving && Constants.isTimeOut("NewTaskFloatView_Click", 500)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Cancels the pending slide-off so the badge stays in place while being touched
                // again.
                CommUtil.removeRunnable(runnable)
                inputStartX = event.rawX
                inputStartY = event.rawY
                viewStartX = x
                viewStartY = y
            }
            MotionEvent.ACTION_MOVE -> {
                inMovingX = event.rawX
                inMovingY = event.rawY
                x = viewStartX + inMovingX - inputStartX
                y = viewStartY + inMovingY - inputStartY
            }
            MotionEvent.ACTION_UP -> {
                // Scheduled before finalX is computed; the runnable only reads finalX 3 seconds
                // later, by which time it is set.
                start()
                val parentView = parent as View
                val staticPadding = Contexts.dip2px(12f)
                val bottomMargin = Contexts.dip2px(15f)
                // Snaps left when the view's x is left of parent centre minus half its width. For
                // a parent 1080 wide and a view 120 wide, the threshold is 480: x 400 gives 0 and
                // x 500 gives 960.
                finalX = if (x < parentView.width / 2 - width / 2) {
                    0f
                } else {
                    (parentView.width - width).toFloat()
                }

                // 判断最终Y
                finalY = y
                // Above the status bar moves the badge 12dp below it. Past the bottom limit pins
                // it 15dp above the parent's bottom. Otherwise y is kept.
                if (y < Contexts.statusBarHeight) {
                    finalY = (staticPadding + Contexts.statusBarHeight).toFloat()
                } else if (y > parentView.height - height - bottomMargin) {
                    finalY = (parentView.height - height - bottomMargin).toFloat()
                }

                // 设置是否允许点击
                isMoving = Math.abs(event.rawX - inputStartX) > 10 || Math.abs(
                    event.rawY - inputStartY
                ) > 10
                // isMoving is set just above from the total travel since touch-down. The snap
                // animation runs 250 ms with a bounce.
                animate().x(finalX).y(finalY).setDuration(250).setInterpolator(BounceInterpolator())
                    .start()
                if (isViewClickable) {
                    UserConfig.switchServer()
                }
            }

        }
        // Consumes every event so MOVE and UP keep arriving after DOWN.
        return true
    }

    /**
     * 拖动后吸附到左右两侧的触摸监听
     */
    private fun initTouchListener(view: View) {
        // Same drag and snap as onTouchEvent, but edges are inset by 12dp and the slide-off timer
        // is neither cancelled nor scheduled.
        view.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    inputStartX = event.rawX
                    inputStartY = event.rawY
                    viewStartX = x
                    viewStartY = y
                }
                MotionEvent.ACTION_MOVE -> {
                    inMovingX = event.rawX
                    inMovingY = event.rawY
                    x = viewStartX + inMovingX - inputStartX
                    y = viewStartY + inMovingY - inputStartY
                }
                MotionEvent.ACTION_UP -> {
                    val parentView = parent as View
                    val staticPadding = Contexts.dip2px(12f)
                    val bottomMargin = Contexts.dip2px(15f)
                    // Inset example: with a parent 1080 wide, a view 120 wide and a 36px padding,
                    // the result is 36 or 924.
                    finalX = if (x < parentView.width / 2 - width / 2) {
                        staticPadding.toFloat()
                    } else {
                        (parentView.width - width - staticPadding).toFloat()
                    }

                    // 判断最终上下位置
                    finalY = y
                    if (y < Contexts.statusBarHeight) {
                        finalY = (staticPadding + Contexts.statusBarHeight).toFloat()
                    } else if (y > parentView.height - height - bottomMargin) {
                        finalY = (parentView.height - height - bottomMargin).toFloat()
                    }

                    // 设置是否允许点击
                    isMoving = Math.abs(event.rawX - inputStartX) > 10 || Math.abs(
                        event.rawY - inputStartY
                    ) > 10
                    animate().x(finalX).y(finalY).setDuration(250).setInterpolator(
                        BounceInterpolator()
                    ).start()
                    if (isViewClickable) {
                        UserConfig.switchServer()
                    }
                }
            }
            // Calls FrameLayout's own onTouchEvent rather than the override above, and returns its
            // result as the listener's result.
            super@WatchHistoryFloatView.onTouchEvent(event)
        }
    }

    /**
     * Replaces the runnable field each call, so removeRunnable only cancels the latest one.
     */
    private fun start() {
        runnable = Runnable {
            // Snapped x is 0 on the left or parent width minus view width on the right, so values
            // above 200 mean the right side.
            if (finalX > 200) {
                // translationX is relative to the layout position, so with a layout left of 0,
                // 50dp of the badge hangs past the screen edge.
                this.animate().translationX((Contexts.screenWidth - this.width + Contexts.dip2px(50f)).toFloat()).start()
            } else {
                this.animate().translationX(-Contexts.dip2px(50f).toFloat()).start()
            }
        }
        //3s后隐藏浮标
        CommUtil.runOnUIThread(3000, runnable!!)
    }
}
