/*
 * Shows a centered loading indicator chosen by an integer style. Styles 0 and 8 add a rounded
 * translucent box holding a spinning image. Styles 1 to 7 and 9 add a ProgressBar whose
 * indeterminate drawable is a SpinKit sprite tinted with loadingColor. Style and color come from
 * the code constructor or from XML attributes, and initView runs only after loadingColor is
 * settled so the sprite gets the final tint. start and stop toggle visibility, and going GONE or
 * being detached cancels the spin and stops the sprite.
 */
package com.obvavex.base.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.github.ybq.android.spinkit.sprite.Sprite
import com.github.ybq.android.spinkit.style.Circle
import com.github.ybq.android.spinkit.style.CubeGrid
import com.github.ybq.android.spinkit.style.FadingCircle
import com.github.ybq.android.spinkit.style.FoldingCube
import com.github.ybq.android.spinkit.style.RotatingPlane
import com.github.ybq.android.spinkit.style.ThreeBounce
import com.github.ybq.android.spinkit.style.WanderingCubes
import com.github.ybq.android.spinkit.style.Wave
import com.obvavex.base.R
import com.obvavex.base.library.Contexts

/**
 * 加载等待view
 */
class LoadingView : LinearLayout {

    private var spriteContainer: Sprite? = null
    private var gujiView: ImageView? = null
    /**
     * Default tint, which the XML constructor may replace before initView reads it.
     */
    private var loadingColor = Contexts.getColor(R.color.colorPrimaryDark)

    constructor(context: Context, type: Int) : super(context) {
        gravity = Gravity.CENTER
        initView(type)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        gravity = Gravity.CENTER
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingView, 0, 0)
        // A missing loading_style attribute falls back to 0, the spinning-image style.
        val loadingStyle = typedArray.getInt(R.styleable.LoadingView_loading_style, 0)
        loadingColor = typedArray.getColor(R.styleable.LoadingView_loadingColor, loadingColor)
        typedArray.recycle()
        initView(loadingStyle)
    }

    private fun initView(style: Int): Unit {
        // A style outside 0 to 9 matches no branch, so the layout stays empty with no indicator.
        when (style) {
            0, 8 -> attachGujiLoading()
            1 -> attachProgressBar(Wave())
            2 -> attachProgressBar(FoldingCube())
            3 -> attachProgressBar(FadingCircle())
            4 -> attachProgressBar(ThreeBounce())
            5 -> attachProgressBar(WanderingCubes())
            6 -> attachProgressBar(RotatingPlane())
            7 -> attachProgressBar(CubeGrid())
            9 -> attachProgressBar(Circle())
        }
    }

    private fun attachProgressBar(sprite: Sprite): Unit {
        spriteContainer = sprite
        val progressBar = ProgressBar(context)
        addView(progressBar)
        val p = Contexts.dip2px(10F)
        progressBar.setPadding(p, p, p, p)
        sprite.setColor(loadingColor)
        // The sprite becomes the indeterminate drawable only after it is tinted, so the
        // ProgressBar draws it in loadingColor.
        progressBar.indeterminateDrawable = sprite
    }

    private fun attachGujiLoading(): Unit {
        val size = Contexts.dip2px(80F)
        val container = FrameLayout(context)
        addView(container, LayoutParams(size, size))
        val loadingView = ImageView(context)
        gujiView = loadingView
        loadingView.setImageResource(R.mipmap.ic_loading_circle)

        val background = GradientDrawable()
        background.cornerRadius = Contexts.dip2px(15F).toFloat()
        background.setColor(Contexts.getColor(R.color.white_trans_e6))
        container.background = background

        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER
        container.addView(loadingView, params)
        startGujiLoading()
    }

    fun start(): Unit {
        // The rotation restarts only when the view was hidden, so repeated calls do not stack
        // animations. For sprite styles startGujiLoading does nothing, because gujiView stays
        // null.
        if (visibility != View.VISIBLE) {
            visibility = View.VISIBLE
            startGujiLoading()
        }
    }

    fun stop() {
        visibility = View.GONE
    }

    private fun startGujiLoading(): Unit {
        gujiView?.let {
            // 60000 * 360 / 500 = 43200 degrees over 60000 ms is one full turn every 500 ms,
            // lasting one minute.
            it.animate().rotationBy(60000F *360F / 500F)
                    .setInterpolator(LinearInterpolator()).setDuration(60000).start()
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Only GONE cancels the animations, while INVISIBLE leaves them running.
        if (visibility == View.GONE) {
            spriteContainer?.stop()
            gujiView?.animate()?.cancel()
        }
    }

    /**
     * Detaching stops both animations whatever the current visibility.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        spriteContainer?.stop()
        gujiView?.animate()?.cancel()
    }
}
