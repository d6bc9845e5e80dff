/*
 * An image view that hands its XML attributes to a SuperHelper during construction and mirrors its
 * selection state into that helper.
 */
package com.obvavex.view.ss

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

/**
 * 自定义的组件
 */
class SuperImageView @JvmOverloads constructor(
    context: Context, val attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    override val helper: SuperHelper? = SuperHelper()
) : AppCompatImageView(context, attrs, defStyleAttr), SuperHelper.Bridge {

    init {
        helper?.parseAttrs(this, attrs)
     
    }

    override fun setSelected(selected: Boolean) {
        // An unchanged state is ignored, so the helper is only updated on a real change.
        if (super.isSelected() != selected) {
            super.setSelected(selected)
            helper?.isSelected = selected
        }
    }
}
