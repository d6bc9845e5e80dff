/*
 * A draggable floating widget that adds itself to the activity's decor view at the bottom end and
 * rotates a view animator through three children every three seconds. While the content is
 * collapsed, touches on the animator drag the content frame. On release the frame snaps to the
 * nearer side edge and is clamped vertically, and the code records whether the gesture counted as
 * a drag so the click listener can ignore it. Expanding widens the content strip from 60dp to
 * 196dp and shows a background overlay; touching that overlay collapses the strip again. The
 * single timer field is shared state: hide, detach and every toggleSwitch call cancel it before
 * any new one starts.
 */
package com.obvavex.base.view.floatview

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.obvavex.base.R
import com.obvavex.base.app.BaseActivity
import com.obvavex.base.databinding.ViewFloatingGiftBinding
import com.obvavex.base.library.Contexts
import com.obvavex.base.model.Constants
import com.obvavex.base.util.AnimationUtil
import com.obvavex.base.util.CommUtil

/**
 * pageType only decides the bottom margin; attrs and defStyleAttr go straight to FrameLayout.
 */
class GiftFloatingView @JvmOverloads constructor(
    private val activity: BaseActivity,
    private val pageType: Int = pageUndefine,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(activity, attrs, defStyleAttr) {

    companion object {
        //页面类型
        const val pageUndefine = 0
        const val PageFamilyChat = 1
        /**
         * Of these page types, only PageParty and PageInteract change anything in the shown code,
         * by raising the bottom margin.
         */
        const val PageParty = 2
        const val PageInteract = 4
        const val PagePersonal = 11
        const val PageShop = 12
    }


    /**
     * Its setter only hides or shows the close button; nothing else in the shown code reads this
     * flag.
     */
    var disableClose = false
        set(value) {
            field = value
            binding.ivClose.visibility = if (value) GONE else VISIBLE
        }
    /**
     * The state lives in the expand arrow's selected flag, so the arrow's drawable selector always
     * reflects it without a separate field.
     */
    private var isExpand: Boolean
        get() = binding.ivExpand.isSelected
        set(value) {
            binding.ivExpand.isSelected = value
        }
    private var inputStartX = 0f
    private var inputStartY = 0f
    private var inMovingX = 0f
    private var inMovingY = 0f
    private var viewStartX = 0f
    private var viewStartY = 0f
    /**
     * Screen size is read once at construction and used as the bounds for snapping after a drag.
     */
    private val mScreenHeight = Contexts.screenHeight
    private val mScreenWidth = Contexts.screenWidth
    /**
     * This is set on ACTION_UP, and the click listener reads it afterwards, so a drag longer than
     * 10px on either axis does not also open anything.
     */
    private var isMoving = false
    private val binding = ViewFloatingGiftBinding.inflate(activity.layoutInflater, this, true)

    private var timer: CountDownTimer? = null

    init {
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.BOTTOM or Gravity.END
        // For example, PageParty gives dip2px(220f), while pageUndefine or PageShop gives
        // dip2px(100f).
        params.bottomMargin = when (pageType) {
            PageParty, PageInteract -> {
                Contexts.dip2px(220f)
            }
            else -> Contexts.dip2px(100f)
        }
        binding.flFloatContent.layoutParams = params
        // Constructing the view attaches it straight away; hide() is the matching removal.
        activity.decorView.addView(this)

        binding.giftViewAnimator.setOnClickListener {
            if (!isMoving && Constants.isTimeOut("GiftFloatingView_open", 1000)) {
                when (binding.giftViewAnimator.displayedChild) {
                    0 -> {
                        //魔法彩球

                    }
                    1 -> {
                        //礼物背包

                    }
                    2 -> {
                        //切换装扮

                    }
                }
            }
        }
        binding.ivClose.setOnClickListener {
            hide()
        }
        binding.ivExpand.setOnClickListener {
            toggleExpand()
        }
        binding.ivMagicBall.setOnClickListener {

        }
        binding.ivGiftBag.setOnClickListener {

        }
        binding.ivSwitchDress.setOnClickListener {

        }
        initTouchListener(binding.giftViewAnimator)
        // The overlay takes every touch so nothing behind it reacts; on ACTION_DOWN it hides
        // itself and collapses the strip.
        binding.vBg.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                binding.vBg.visibility = GONE
                toggleExpand()
            }
            true
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initTouchListener(view: View) {
        // Dragging only happens while collapsed. The value returned from the outer view's
        // onTouchEvent decides whether the animator's own touch handling, and so its click
        // listener, still runs.
        view.setOnTouchListener { v, event ->
            if (!isExpand) {
                when (event.action) {
                    //当手指按到屏幕时执行
                    MotionEvent.ACTION_DOWN -> {
                        //获取手指相对于屏幕左上角的 x/y 坐标
                        inputStartX = event.rawX
                        inputStartY = event.rawY
                        //获取view在父布局中的 x/y 坐标
                        viewStartX = binding.flFloatContent.x
                        viewStartY = binding.flFloatContent.y
                    }
                    //当手指在屏幕上移动时执行
                    MotionEvent.ACTION_MOVE -> {
                        inMovingX = event.rawX
                        inMovingY = event.rawY
                        //view移动，注意这里的坐标
                        binding.flFloatContent.x = viewStartX + inMovingX - inputStartX
                        binding.flFloatContent.y = viewStartY + inMovingY - inputStartY
                    }
                    //当手指离开屏幕时执行
                    MotionEvent.ACTION_UP -> {
                        //根据中点位置判断移动到哪一侧
                        val finalX =
                            if (binding.flFloatContent.x < mScreenWidth / 2 - binding.flFloatContent.width / 2) 0f else (mScreenWidth - binding.flFloatContent.width).toFloat()
                        // Y is clamped into 0..(screenHeight − frame height) so the frame cannot
                        // end up off-screen vertically.
                        var finalY = binding.flFloatContent.y
                        if (binding.flFloatContent.y < 0)
                            finalY = 0f
                        else if (binding.flFloatContent.y > mScreenHeight - binding.flFloatContent.height)
                            finalY = (mScreenHeight - binding.flFloatContent.height).toFloat()
                        //判断是不是算移动，设置一段不算移动的缓冲
                        isMoving = Math.abs(event.rawX - inputStartX) > 10 ||
                                Math.abs(event.rawY - inputStartY) > 10
                        val lp = binding.flFloatContent.layoutParams as FrameLayout.LayoutParams
                        // The gravity follows the chosen side, while the animation below still
                        // sets the final x/y explicitly.
                        lp.gravity = (if (finalX == 0f) Gravity.START else Gravity.END) or Gravity.BOTTOM
                        binding.flFloatContent.layoutParams = lp
                        binding.flFloatContent.animate().x(finalX).y(finalY).setDuration(300)
                            .withEndAction {
                                // The arrow drawable is swapped only after the slide finishes, to
                                // match the edge the frame settled on.
                                binding.ivExpand.setImageResource(
                                    if (finalX == 0f)
                                        R.drawable.selector_arrow_white_double_rl
                                    else
                                        R.drawable.selector_arrow_white_double_lr
                                )
                            }.start()
                    }
                }
            }
            super.onTouchEvent(event)
        }
    }

    fun show() {
        toggleSwitch(true)
    }

    fun hide() {
        timer?.cancel()
        timer = null
        // The view is removed only while it is attached and the activity is running; the timer is
        // cancelled in either case.
        if (parent != null && activity.isRunning) (parent as ViewGroup).removeView(this@GiftFloatingView)
    }

    private fun toggleExpand() {
        if (isExpand) {
            // Collapse from 196dp to 60dp. The callback restores the state only when it reports
            // true and the activity is still running.
            AnimationUtil.changeSize(
                binding.llGiftContent,
                Contexts.dip2px(196f),
                Contexts.dip2px(60f),
                duration = 300
            ) {
                if (it && activity.isRunning) {
                    isExpand = false
                    toggleSwitch(true)
                    binding.vBg.visibility = GONE
                }
            }
        } else {
            AnimationUtil.changeSize(
                binding.llGiftContent,
                Contexts.dip2px(60f),
                Contexts.dip2px(196f),
                duration = 300
            ) {
                // When expanding, a true callback marks the view expanded and shows the overlay; a
                // false one stops rotation and pins child 2.
                if (activity.isRunning) {
                    if (it) {
                        isExpand = true
                        binding.vBg.visibility = VISIBLE
                    } else {
                        toggleSwitch(false)
                    }
                }
            }
        }
    }

    /**
     * The previous timer is always cancelled first, so at most one rotation timer exists. When
     * isStart is false, the animator stays on displayChild.
     */
    private fun toggleSwitch(isStart: Boolean, displayChild: Int = 2) {
        timer?.cancel()
        timer = null
        if (isStart) {
            // Ticks whose argument is null or 0 are skipped; the others step the child with
            // wraparound, for example 2 → (2+1)%3 = 0.
            timer = CommUtil.runTimer(3_000, Int.MAX_VALUE) {
                // The timer stops itself once the activity is no longer running, so it never
                // touches a dead activity's views.
                if (!activity.isRunning) timer?.cancel()
                else {
                    if ((it ?: 0) > 0) {
                        binding.giftViewAnimator.displayedChild =
                            (binding.giftViewAnimator.displayedChild + 1) % 3
                    }
                }
            }
        } else {
            if (binding.giftViewAnimator.displayedChild != displayChild) binding.giftViewAnimator.setDisplayedChild(
                displayChild
            )
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Rotation resumes on visibility only if no timer exists and the view is collapsed. GONE
        // pins child 0 when collapsed or child 2 when expanded.
        if (visibility == VISIBLE && timer == null && !isExpand) {
            toggleSwitch(true)
        } else if (visibility == GONE) {
            toggleSwitch(false, if (!isExpand) 0 else 2)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling here stops timer callbacks from reaching the binding after the view leaves
        // the window.
        timer?.cancel()
        timer = null
    }
}
