/*
 * A text view that switches its background among up to four drawables given as XML attributes, and
 * that can clip itself to a rounded rectangle. The constructor reads all the attributes and
 * installs the outline clip when the corner radius is positive. It also shows the first drawable
 * if one is set, and setBgLevel switches backgrounds after that.
 */
package com.obvavex.base.view.text

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Outline
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatTextView
import com.obvavex.base.R

class MultiBgTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var bgFirst: Drawable? = null
    private var bgSecond: Drawable? = null
    private var bgThird: Drawable? = null
    private var bgFourth: Drawable? = null
    private var cornerRadius: Float = 0f

    init {
        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.MultiBgTextView)
        bgFirst = typedArray.getDrawable(R.styleable.MultiBgTextView_text_bg_first)
        bgSecond = typedArray.getDrawable(R.styleable.MultiBgTextView_text_bg_second)
        bgThird = typedArray.getDrawable(R.styleable.MultiBgTextView_text_bg_third)
        bgFourth = typedArray.getDrawable(R.styleable.MultiBgTextView_text_bg_fourth)
        cornerRadius = typedArray.getDimension(R.styleable.MultiBgTextView_text_corner, 0f)
        typedArray.recycle()

        if (cornerRadius > 0) {
            outlineProvider =object :ViewOutlineProvider(){
                override fun getOutline(view: View?, outLine: Outline?) {
                    // Reads width and height when the outline is queried rather than at
                    // construction, when both are still 0.
                    outLine?.setRoundRect(0,0,width,height,cornerRadius)
                }

            }
            clipToOutline = true
        }

        if (bgFirst != null) {
            setBgLevel(first)
        }
    }

    fun setBgLevel(level:Int){
        // Levels 0 to 2 select the first three drawables, and any other value, including 3 or a
        // negative number, selects bgFourth. A drawable that was not set clears the background.
        background = when(level){
            first->{
                bgFirst
            }
            second->{
                bgSecond
            }
            third->{
                bgThird
            }
            else->{
                bgFourth
            }
        }
    }

    companion object{
        const val first=0
        const val second=1
        const val third=2
        const val fourth=3
    }


}
