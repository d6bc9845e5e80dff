/*
 * A blank view whose measured height is capped at the status bar height through an AT_MOST spec,
 * while its width follows the parent's spec.
 */
package com.obvavex.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.obvavex.base.library.Contexts

class StatusBarHolderView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null,
            defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val statusHeightSpec = View.MeasureSpec.makeMeasureSpec(Contexts.statusBarHeight, View.MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, statusHeightSpec)
    }
}
