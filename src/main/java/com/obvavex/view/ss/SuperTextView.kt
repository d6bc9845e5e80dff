/*
 * Text view whose attributes the SuperHelper parses at construction. While the helper's
 * mTextMarquee flag is set, it reports itself focused and selects itself after non-blank text is
 * set. Selection changes are copied into the helper.
 */
package com.obvavex.view.ss

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

open class SuperTextView @JvmOverloads constructor(
    context: Context, val attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    override val helper: SuperHelper? = SuperHelper(),
) : AppCompatTextView(context, attrs, defStyleAttr), SuperHelper.Bridge {

    init {
        helper?.parseAttrs(this, attrs)
    }

    override fun isFocused(): Boolean {
        // This is true whenever mTextMarquee is set, even without real focus; with a null helper
        // only the platform value counts.
        return super.isFocused() || (helper?.mTextMarquee == true)
    }

    override fun setSelected(selected: Boolean) {
        // The guard skips repeated calls with the same value, so the helper is written only on an
        // actual change.
        if (super.isSelected() != selected) {
            super.setSelected(selected)
            helper?.isSelected = selected
        }
    }

    /**
     * 使跑马灯可用
     */
    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        super.setText(text, type)
        if (helper?.mTextMarquee == true && text?.isNotBlank() == true) {
            // Selection is posted rather than set inline; null or blank text leaves selection
            // untouched.
            post {
                isSelected = true
            }
        }
    }
}
