/*
 * A horizontal row, inflated from a layout, that shows a user's name, a sex and age group, level
 * text and a VIP level icon. In init, display flags and name styling are read once from XML
 * attributes, and the sections those attributes turn off are hidden. setData clears the row
 * through reset, which blanks the name and hides the sex, age, level and VIP views. Callers then
 * fill in the name through setName, setNameWhiteColor or the TextView returned by getNameText.
 */
package com.obvavex.base.view.user

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.obvavex.base.R
import com.obvavex.base.library.Contexts
import com.obvavex.base.model.entity.UserInfoEntity

/**
 * 用户标签
 * <pre>
 *    属性：
 *      usrShowSex 默认显示
 *      usrShowLevel 默认显示
 *      usrShowAge 默认显示
 *      usrShowName 默认显示
 *      usrNameSize 默认14sp
 *  </pre>
 */
class UserTagView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {


    /**
     * Each display flag defaults to true when its attribute is absent, and all of them are fixed
     * once construction ends.
     */
    private val showLevel: Boolean
    private val showName: Boolean
    private val showAge: Boolean
    private val showGrade: Boolean
    private val showVip: Boolean
    private val showNameVip: Boolean
    private val showSex: Boolean

    private val nameColor: Int

    private var vipNormalResIds: List<Int>? = null
    private var vipYearResIds: List<Int>? = null


    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        // The child layout is inflated straight into this row, so the lookups below resolve
        // against its children. The !! calls assume those ids exist there.
        LinearLayout.inflate(context, R.layout.view_usr_tag_view, this)

        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.UserTagView)

        showLevel = typedArray.getBoolean(R.styleable.UserTagView_usrShowLevel, true)
        showName = typedArray.getBoolean(R.styleable.UserTagView_usrShowName, true)
        showAge = typedArray.getBoolean(R.styleable.UserTagView_usrShowAge, true)
        showGrade = typedArray.getBoolean(R.styleable.UserTagView_usrShowGrade, true)
        showVip = typedArray.getBoolean(R.styleable.UserTagView_usrShowVip, true)
        showNameVip = typedArray.getBoolean(R.styleable.UserTagView_usrShowNameVip, true)
        showSex = typedArray.getBoolean(R.styleable.UserTagView_usrShowSex, true)
        val nameBold = typedArray.getBoolean(R.styleable.UserTagView_usrNameBold, false)

        nameColor = typedArray.getColor(R.styleable.UserTagView_usrNameColor, Contexts.getColor(R.color.gray_22))
        // getDimensionPixelOffset truncates to whole pixels, so 14.7px becomes 14. The default is
        // 14sp converted by Contexts.sp2px, which is why the size is applied with COMPLEX_UNIT_PX.
        val nameSize: Int = typedArray.getDimensionPixelOffset(R.styleable.UserTagView_usrNameSize, Contexts.sp2px(14f))
        findViewById<TextView>(R.id.tvTagName)!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize.toFloat())

        // Turning off usrShowLevel hides both the level text and the VIP icon. Turning off
        // usrShowGrade hides only the level text.
        if (!showLevel) {
            findViewById<TextView>(R.id.tvTagLevel)!!.visibility = View.GONE
            findViewById<ImageView>(R.id.ivTagVipLevel)!!.visibility = View.GONE
        }

        // The sex-and-age container is hidden only when both flags are off. If either one is on,
        // the container stays visible.
        if (!showAge && !showSex){
            findViewById<LinearLayout>(R.id.llTagSexAndAge)!!.visibility = View.GONE
        }

        if (!showGrade){
            findViewById<TextView>(R.id.tvTagLevel)!!.visibility = View.GONE
        }

        if (!showName){
            findViewById<TextView>(R.id.tvTagName)!!.visibility = View.GONE
        } else if (nameBold){
            findViewById<TextView>(R.id.tvTagName)!!.setTypeface(null,Typeface.BOLD);
        }


        // The array is recycled only after every attribute has been read, because it must not be
        // used once it is returned.
        typedArray.recycle()
    }

    fun getNameText(): TextView {
        return findViewById(R.id.tvTagName)!!
    }

    /**
     * Views set to GONE take no space in the row. reset never makes any view visible again, so
     * views hidden by the XML flags stay hidden.
     */
    fun reset() {
        findViewById<TextView>(R.id.tvTagName)!!.text = ""

        findViewById<ImageView>(R.id.ivTagSex)!!.visibility = View.GONE
        findViewById<View>(R.id.vTagSexEmpty)!!.visibility = View.GONE
        findViewById<TextView>(R.id.tvTagAge)!!.visibility = View.GONE
        findViewById<TextView>(R.id.tvTagAge)!!.text = ""

        findViewById<TextView>(R.id.tvTagLevel)!!.visibility = View.GONE
        findViewById<TextView>(R.id.tvTagLevel)!!.text = ""

        findViewById<ImageView>(R.id.ivTagVipLevel)!!.visibility = View.GONE
    }

    /**
     * JvmOverloads gives Java callers a one-argument form with uid 0. Neither info nor uid is read
     * here; the call only clears the row through reset.
     */
    @JvmOverloads
    fun setData(info: UserInfoEntity?, uid: Long = 0) {
        reset()

    }

    /**
     * 设置名字
     */
    fun setName(title: CharSequence) {
        findViewById<TextView>(R.id.tvTagName)!!.text = title
    }

    /**
     * 设置名字颜色，VIP为红色，否则为白色
     */
    fun setNameWhiteColor(isVip:Boolean) {
        // Both colours are looked up from resources on every call. true picks red_vip and false
        // picks white, replacing whatever colour the name had.
        val WHITE:Int = Contexts.getColor(R.color.white)
        val RED_VIP:Int = Contexts.getColor(R.color.red_vip)
        findViewById<TextView>(R.id.tvTagName)!!.setTextColor(if (isVip) RED_VIP else WHITE )
    }


}
