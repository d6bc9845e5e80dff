/*
 * Draws one line of text along a path whose hump slides across it in a loop. start() lazily
 * creates a repeating animator that moves xOff from 0 to the cached text width and redraws each
 * frame, and onDraw rebuilds the path from xOff every time. stop(), detaching, or visibility
 * becoming GONE cancels the animation, and nothing restarts it afterwards.
 */
package com.obvavex.base.view.text

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.obvavex.base.R
import com.obvavex.base.library.Contexts

class CurveAnimTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {


    private val paint: Paint = Paint()
    private val path: Path = Path()

    private val textSize: Float = Contexts.sp2px(18f).toFloat()
    private val xRadius: Float = Contexts.dip2px(100f).toFloat()
    private val yRadius: Float = Contexts.dip2px(15f).toFloat()

    private var text = ""
    private var textWidth: Float = 0f
    private var yOff = textSize / 2
    private var xOff: Float = 0f
    private var animator: ValueAnimator? = null

    init {
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        paint.color = Color.WHITE
        paint.textSize = textSize
        paint.isLinearText = true
        paint.isFakeBoldText = true
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.CurveAnimTextView)
        val text = typedArray.getString(R.styleable.CurveAnimTextView_animText) ?: ""
        typedArray.recycle()
        setText(text)
    }

    fun setText(text: String) {
        this.text = text
        // The width sets the sweep range, so a running animator picks up the new width on its next
        // frame without restarting.
        textWidth = paint.measureText(text)
        invalidate()
    }

    fun start() {
        // Cancels instead of starting when nothing could be seen or when the sweep range would be
        // zero.
        if (visibility != View.VISIBLE || text.isBlank() || textWidth <= 0) {
            animator?.cancel()
            return
        }

        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                repeatCount = ValueAnimator.INFINITE
                duration = 600

                addUpdateListener { animation ->
                    xOff = textWidth * (animation.animatedValue as Float)
                    invalidate()
                }
            }
        }
        // Guards against a second start() call, which would restart the sweep from 0.
        if (animator!!.isRunning) return
        animator!!.start()
    }

    fun stop(){
        animator?.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (text.isBlank()) return
        try {
            path.reset()

            // The path is a flat line at y = yOff + yRadius up to xOff, followed by a curve that
            // bends up toward yOff and comes back down over 2 * xRadius. For example, xOff = 50
            // gives a hump from x = 50 to x = 50 + 200dp, highest at x = 50 + 100dp.
            path.moveTo(0f, yOff + 1 * yRadius)
            path.lineTo(xOff, yOff + 1 * yRadius)

            // 单段弧线，控制点位于基线上方
            path.quadTo(
                    xOff + 1 * xRadius,
                    yOff + 2 * yRadius * 0, xOff + 1 * xRadius + xRadius,
                    yOff + 1 * yRadius
            )

            canvas.drawTextOnPath(text, path, 0f, textSize / 2f, paint)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Only GONE cancels the animator, so an INVISIBLE view keeps animating.
        if (visibility == GONE) {
            animator?.cancel()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
    }


}
