/*
 * A RelativeLayout whose height can be derived from its width: the ratio attribute read at
 * construction replaces the height spec in onMeasure, and a ratio of 0 (the default) leaves normal
 * measuring untouched.
 */
package com.obvavex.base.view.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

import com.obvavex.base.R

class PercentRelativeLayout
@JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    private var mRatio = 0f
    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PercentLayout)
        mRatio = typedArray.getFloat(R.styleable.PercentLayout_ratio,0f)
        typedArray.recycle()
    }
    

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val screenWidth = MeasureSpec.getSize(widthMeasureSpec)
        // With a width of 1080 and a ratio of 1.5, the height becomes exactly 720; any fraction is
        // dropped by toInt.
        val newHeightMeasureSpec =  if (mRatio!=0f) MeasureSpec.makeMeasureSpec((screenWidth/mRatio).toInt(), MeasureSpec.EXACTLY)  else heightMeasureSpec
        super.onMeasure(widthMeasureSpec,newHeightMeasureSpec)
    }
}
