/*
 * A small centered label that shows a user level as white 12sp text; assigning level rewrites the
 * text as the prefix LV followed by the number.
 */
package com.obvavex.base.view.user

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

class UserLevelView : AppCompatTextView {

    /**
     * Assigning 5 shows LV5, and -1 shows LV-1. The initial 0 is never written to the text; only
     * assignments update it.
     */
    var level: Int = 0
        set(value) {
            field = value
            text = String.format("LV%d", value);
        }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER;
    }

}
