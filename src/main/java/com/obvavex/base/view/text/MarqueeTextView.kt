/*
 * A single-line text view that scrolls its text as an endlessly repeating marquee. It keeps
 * scrolling by always reporting focus and by selecting itself after each text change.
 */
package com.obvavex.base.view.text

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

class MarqueeTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.MARQUEE // 这个配合单行使用
        // 设置滚动的次数，-1表示无限循环
        marqueeRepeatLimit = -1
    }

    /**
     * Each text change posts the selection, so isSelected is set after the current call returns
     * rather than inside it.
     */
    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        super.setText(text, type)
        // 关键代码post一下
        post { isSelected = true }
    }

    override fun isFocused(): Boolean {
        // 始终返回true以保持跑马灯滚动
        return true
    }

}
