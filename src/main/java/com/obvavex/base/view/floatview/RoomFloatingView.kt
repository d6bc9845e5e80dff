package com.obvavex.base.view.floatview

import android.annotation.SuppressLint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.obvavex.base.app.BaseActivity
import com.obvavex.base.databinding.ViewFloatingBinding
import com.obvavex.base.library.Contexts

/**
 * Draggable overlay that follows a finger across the screen and, on release, glides to the nearer
 * left or right edge.
 */
class RoomFloatingView @JvmOverloads constructor(
    private val activity: BaseActivity,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(activity, attrs, defStyleAttr) {

    /**
     * Raw screen coordinates of the finger at ACTION_DOWN; each move is measured against these.
     */
    private var inputStartX = 0f
    private var inputStartY = 0f
    private var inMovingX = 0f
    private var inMovingY = 0f
    /**
     * The view's own x/y at ACTION_DOWN, so dragging offsets from where the view started.
     */
    private var viewStartX = 0f
    private var viewStartY = 0f
    private val binding = ViewFloatingBinding.inflate(activity.layoutInflater, this, true)
    /**
     * Screen size is read once at construction and is not refreshed on rotation.
     */
    private val mScreenHeight = Contexts.screenHeight
    private val mScreenWidth = Contexts.screenWidth
    /**
     * True when the finger travelled more than 10 px on either axis between down and up.
     */
    private var isMoving = false

    init {
        initTouchListener(binding.llWaveRoot, binding.ivWaveClose)
        initTouchListener(binding.llPartyRoot, binding.ivPartyClose)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initTouchListener(rootView: View, closeView: View) {
        // Both child roots share this listener, and x, y, width and height refer to the whole
        // floating view, so either child drags the entire view.
        rootView.setOnTouchListener { v, event ->
            when (event.action) {
                //当手指按到屏幕时执行
                MotionEvent.ACTION_DOWN -> {
                    //获取手指相对于屏幕左上角的 x/y 坐标
                    inputStartX = event.rawX
                    inputStartY = event.rawY
                    //获取view在父布局中的 x/y 坐标
                    viewStartX = x
                    viewStartY = y
                }
                //当手指在屏幕上移动时执行
                MotionEvent.ACTION_MOVE -> {
                    inMovingX = event.rawX
                    inMovingY = event.rawY
                    //view移动，注意这里的坐标
                    x = viewStartX + inMovingX - inputStartX
                    y = viewStartY + inMovingY - inputStartY
                }
                //当手指离开屏幕时执行
                MotionEvent.ACTION_UP -> {
                    //根据中点位置判断移动到哪一侧
                    finalX = if (x < mScreenWidth / 2 - width / 2) 0f else (mScreenWidth - width).toFloat()
                    finalY = y
                    // Keeps the final y between 0 and screenHeight minus the view's height.
                    if (y < 0)
                        finalY = 0f
                    else if (y > mScreenHeight - height)
                        finalY = (mScreenHeight - height).toFloat()
                    //判断是不是算移动，设置一段不算移动的缓冲
                    isMoving = Math.abs(event.rawX - inputStartX) > 10 ||
                            Math.abs(event.rawY - inputStartY) > 10
                    animate().x(finalX).y(finalY).setDuration(300).start()
                }
            }
            super.onTouchEvent(event)
        }
    }

    /**
     * Shared by every instance; dismiss resets both to -1.
     */
    companion object {
        var finalX = -1f
        var finalY = -1f
    }

    fun show() {
        // The parent check stops a second show from adding the view twice.
        if (parent == null) {
            val params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            (activity.getContentView() as ViewGroup).addView(this@RoomFloatingView, params)
        }
    }

    /**
     * Clears the shared snapped position, then removes the view only if it is attached.
     */
    fun dismiss() {
        finalX = -1f
        finalY = -1f
        (parent as? ViewGroup)?.removeView(this)
    }
}
