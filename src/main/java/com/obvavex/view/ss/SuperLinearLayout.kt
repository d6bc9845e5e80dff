/*
 * A LinearLayout that passes its XML attributes to a SuperHelper and, when that helper holds a
 * positive aspect ratio, derives its height from its width.
 */
package com.obvavex.view.ss

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * 自定义的线性布局
 */
class SuperLinearLayout @JvmOverloads constructor(
    context: Context, val attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    override val helper: SuperHelper? = SuperHelper()
) : LinearLayout(context, attrs, defStyleAttr), SuperHelper.Bridge {

    init {
        helper?.parseAttrs(this, attrs)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        helper?.mAspectRatio.let {
            // A null, zero or negative ratio falls through to the normal measure; for example,
            // width 300 and ratio 1.5 give an exact height of 200.
            if (it != null && it > 0f) {
                val desiredWidth = MeasureSpec.getSize(widthMeasureSpec)
                val desiredHeight = desiredWidth / it
                val vMeasureSpec = MeasureSpec.makeMeasureSpec(desiredHeight.toInt(), MeasureSpec.EXACTLY)
                super.onMeasure(widthMeasureSpec, vMeasureSpec)
                return
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
