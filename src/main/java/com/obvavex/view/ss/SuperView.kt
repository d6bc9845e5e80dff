/*
 * Plain view that passes its XML attributes to a SuperHelper at construction; a null helper skips
 * parsing.
 */
package com.obvavex.view.ss

import android.content.Context
import android.util.AttributeSet
import android.view.View

class SuperView @JvmOverloads constructor(
    context: Context, val attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    override val helper: SuperHelper? = SuperHelper()
) : View(context, attrs, defStyleAttr), SuperHelper.Bridge {

    init {
        helper?.parseAttrs(this, attrs)
    }
}
