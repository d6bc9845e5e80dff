/*
 * Turns SuperView XML attributes into runtime styling for any View. parseAttrs reads colors,
 * corners, border, shadow, gradient and per-state drawables into fields, then initBackground
 * paints the first background, text and image. After that, the isSelected and isDisable properties
 * and the level setters work out what to show from those same fields and write it back to the
 * view. They mostly do this by changing one shared GradientDrawable and assigning it again as the
 * background. Each state setter reads the others' current values, so selection, disabled state and
 * level combine. Views reach all of this through the Bridge interface, whose default methods
 * forward to a nullable helper.
 */
package com.obvavex.view.ss

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.obvavex.base.R

/**
 *
 * 一个基础的helper，Drawable写法，动态设置shape属性，扩展性极强。万能，代替selector使用
 */
class SuperHelper {
    /**
     * Integer codes that are only compared against values parseAttrs reads from the SuperView
     * attributes. The four level codes are public so callers can pass them to the Bridge level
     * setters.
     */
    companion object {
        /**
         * 形状
         */
        private const val RECT = 1 //矩形
        private const val CIRCLE = 2 //圆形

        /**
         * 默认值
         */
        private const val VALUE_NULL = -1
        private const val VALUE_DEFAULT = 0
        /**
         * Every color field starts at this sentinel, and each apply step checks for it, so a color
         * left out of the XML never overwrites what the view already shows.
         */
        private const val COLOR_INVALID = Int.MAX_VALUE //16进制8#颜色值有效值是负的，所以色值默认取正的即可
        /**
         * 渐变方向
         */
        private const val TOP_BOTTOM = 1
        private const val TR_BL = 2
        private const val RIGHT_LEFT = 3
        private const val BR_TL = 4
        private const val BOTTOM_TOP = 5
        private const val BL_TR = 6
        private const val LEFT_RIGHT = 7
        private const val TL_BR = 8
        /**
         * textDrawable显示样式
         */
        private const val TOP = 9
        private const val BOTTOM = 10
        private const val LEFT = 11
        private const val RIGHT = 12

        /**
         *  level适配器的层级
         */
        const val levelDefault: Int = 0            //默认，不使用level
        /**
         * Levels one to three pick the matching First, Second and Third colors and drawables in
         * place of the default, selected and disabled ones. Any other number matches none of the
         * numbered branches in the level setters.
         */
        const val levelFirst: Int = 1
        const val levelSecond: Int = 2
        const val levelThird: Int = 3
    }

    /**
     * Assigned only by parseAttrs when attrs is non-null. Every other member reads it, so using
     * the helper before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mView: View
    /**
     * Backing field for isSelected. The level setters read isSelected, so this must be updated
     * before they run.
     */
    private var isSelectedValue = false
    /**
     * Created in initBackground and reused for every later state change. Selection, border and
     * color setters change it in place and assign it again as the background, so shape, corners
     * and stroke set once carry over. Like mView, it is uninitialized until parseAttrs runs with
     * non-null attrs.
     */
    private lateinit var mBackground: GradientDrawable
    var mTextMarquee = false
    private var mTextNormal: String? = null
    private var mTextSelected: String? = null
    private var mBgDefault: Drawable? = null
    private var mBgSelected: Drawable? = null
    private var mBgDisable: Drawable? = null
    private var mBgFirst: Drawable? = null
    private var mBgSecond: Drawable? = null
    private var mBgThird: Drawable? = null
    private var mSrcDefault: Drawable? = null
    private var mSrcSelected: Drawable? = null
    private var mSrcPressed: Drawable? = null
    private var mSrcDisable: Drawable? = null
    private var mSrcFirst: Drawable? = null
    private var mSrcSecond: Drawable? = null
    private var mSrcThird: Drawable? = null
    private var mShadowSize = VALUE_NULL
    private var mShape = RECT //矩形
    /**
     * When positive, a single radius for all corners. The four per-corner fields then keep
     * VALUE_NULL and are not used.
     */
    private var mCorner = VALUE_DEFAULT
    private var mCornerTopLeft = VALUE_NULL
    private var mCornerTopRight = VALUE_NULL
    private var mCornerBottomLeft = VALUE_NULL
    private var mCornerBottomRight = VALUE_NULL
    /**
     * -1f when the attribute is absent.
     */
    var mAspectRatio = -1f
    /**
     * Current level of each target, returned by the Bridge getters. setBgLevel and setBorderLevel
     * store any argument. setSrcLevel and setTextDrawableLevel store it only for an ImageView or a
     * TextView respectively.
     */
    private var mBgLevel = levelDefault
    private var mSrcLevel = levelDefault
    private var mBorderLevel = levelDefault
    private var mDisable = false
    private var mColorNormal = COLOR_INVALID
    private var mColorNormalFirst = COLOR_INVALID
    private var mColorNormalSecond = COLOR_INVALID
    private var mColorNormalThird = COLOR_INVALID
    private var mColorDisable = COLOR_INVALID
    private var mColorSelected = COLOR_INVALID
    private var mColorPressed = COLOR_INVALID
    private var mBorderColor = COLOR_INVALID
    private var mBorderColorSelected = COLOR_INVALID
    private var mShadowStartColor = COLOR_INVALID
    private var mShadowEndColor = COLOR_INVALID
    private var mBorderWidth = VALUE_DEFAULT
    private var mTextColorNormal = COLOR_INVALID
    private var mTextColorSelected = COLOR_INVALID
    private var mTextColorDisable = COLOR_INVALID
    private var mColorDirection = LEFT_RIGHT
    private var mColorStart = COLOR_INVALID
    private var mColorEnd = COLOR_INVALID
    private var mBorderColorFirst = COLOR_INVALID
    private var mBorderColorSecond = COLOR_INVALID
    private var mBorderColorThird = COLOR_INVALID
    private var mTextDrawableDirection = LEFT
    private var mTextDrawableDefault: Drawable? = null
    private var mTextDrawableSelected: Drawable? = null
    private var mTextDrawableFirst: Drawable? = null
    private var mTextDrawableSecond: Drawable? = null
    private var mTextDrawableThird: Drawable? = null
    private var mTextDrawableLevel = levelDefault
    /**
     * Fixed start and end drawables shown at every level. The level drawable takes their slot only
     * when the direction is LEFT or RIGHT and that drawable is non-null.
     */
    private var mTextDrawableStart: Drawable? = null
    private var mTextDrawableEnd: Drawable? = null
    /**
     * Forced size for the level text drawable, applied only when both width and height are
     * positive.
     */
    private var mTextDrawableWidth = 0
    private var mTextDrawableHeight = 0

    /**
     * Reads every SuperView attribute into the fields, then calls initBackground to apply them.
     * With null attrs it returns at once without setting mView, so the helper stays unusable. Text
     * attributes are read only for a TextView and src attributes only for an ImageView; for any
     * other view those fields stay null or invalid.
     */
    fun parseAttrs(view: View, attrs: AttributeSet?) {
        if (attrs == null) {
            return
        }
        mView = view
        // Recycled below once all values are copied into fields. initBackground runs after that
        // and uses only the fields.
        val array = view.context.obtainStyledAttributes(attrs, R.styleable.SuperView)
        mShape = array.getInt(R.styleable.SuperView_ss_shape, RECT) //矩形
        mAspectRatio = array.getFloat(R.styleable.SuperView_ss_aspectRatio, -1f)
        mDisable = array.getBoolean(R.styleable.SuperView_ss_isDisable, false)
        //color
        mColorNormal = array.getColor(R.styleable.SuperView_ss_colorNormal, COLOR_INVALID)
        mColorNormalFirst = array.getColor(R.styleable.SuperView_ss_colorNormalFirst, COLOR_INVALID)
        mColorNormalSecond = array.getColor(R.styleable.SuperView_ss_colorNormalSecond, COLOR_INVALID)
        mColorNormalThird = array.getColor(R.styleable.SuperView_ss_colorNormalThird, COLOR_INVALID)
        mColorPressed = array.getColor(R.styleable.SuperView_ss_colorPressed, COLOR_INVALID)
        mColorDisable = array.getColor(R.styleable.SuperView_ss_colorDisable, COLOR_INVALID)
        mColorSelected = array.getColor(R.styleable.SuperView_ss_colorSelected, COLOR_INVALID)
        mColorDirection = array.getInt(R.styleable.SuperView_ss_colorDirection, LEFT_RIGHT)
        mColorStart = array.getColor(R.styleable.SuperView_ss_colorStart, COLOR_INVALID)
        mColorEnd = array.getColor(R.styleable.SuperView_ss_colorEnd, COLOR_INVALID)

        //border
        mBorderWidth = array.getDimensionPixelSize(R.styleable.SuperView_ss_borderWidth, 0)
        mBorderLevel = array.getInteger(R.styleable.SuperView_ss_borderLevel, levelDefault)
        mBorderColor = array.getColor(R.styleable.SuperView_ss_borderColor, COLOR_INVALID)
        mBorderColorSelected = array.getColor(R.styleable.SuperView_ss_borderColorSelected, COLOR_INVALID)
        mBorderColorFirst = array.getColor(R.styleable.SuperView_ss_borderColorFirst, COLOR_INVALID)
        mBorderColorSecond = array.getColor(R.styleable.SuperView_ss_borderColorSecond, COLOR_INVALID)
        mBorderColorThird = array.getColor(R.styleable.SuperView_ss_borderColorThird, COLOR_INVALID)
        //阴影
        mShadowStartColor = array.getColor(R.styleable.SuperView_ss_shadowColorStart, COLOR_INVALID)
        mShadowEndColor = array.getColor(R.styleable.SuperView_ss_shadowColorEnd, COLOR_INVALID)
        // Defaults to 0, so the shadow path needs an explicit positive size plus both shadow
        // colors.
        mShadowSize = array.getDimensionPixelSize(R.styleable.SuperView_ss_shadowSize, VALUE_DEFAULT)

        //corner 坑： if elseif
        mCorner = array.getDimensionPixelSize(R.styleable.SuperView_ss_corner, 0)
        // A positive ss_corner wins outright. Otherwise top/bottom beats left/right, which beats
        // the four single corners. For example, cornerTop=8dp with cornerLeft=4dp gives top-left
        // and top-right 8dp and both bottom corners 0, and left is ignored.
        if (mCorner <= 0) {
            val top = array.getDimensionPixelSize(R.styleable.SuperView_ss_cornerTop, VALUE_DEFAULT)
            val bottom = array.getDimensionPixelSize(R.styleable.SuperView_ss_cornerBottom, VALUE_DEFAULT)
            val left = array.getDimensionPixelSize(R.styleable.SuperView_ss_cornerLeft, VALUE_DEFAULT)
            val right = array.getDimensionPixelSize(R.styleable.SuperView_ss_cornerRight, VALUE_DEFAULT)
            if (top > 0 || bottom > 0) {
                mCornerTopLeft = top
                mCornerTopRight = top
                mCornerBottomLeft = bottom
                mCornerBottomRight = bottom
            } else if (left > 0 || right > 0) {
                mCornerTopLeft = left
                mCornerBottomLeft = left
                mCornerTopRight = right
                mCornerBottomRight = right
            } else {
                // Reached only when none of top, bottom, left or right is positive. Each corner
                // falls back to 0.
                mCornerTopLeft = array.getDimensionPixelSize(R.styleable.SuperView_ss_cornerTopLeft, VALUE_DEFAULT)
                mCornerTopRight = array.getDimensionPixelSize(R.styleable.SuperView_ss_cornerTopRight, VALUE_DEFAULT)
                mCornerBottomLeft = array.getDimensionPixelSize(R.styleable.SuperView_ss_cornerBottomLeft, VALUE_DEFAULT)
                mCornerBottomRight = array.getDimensionPixelSize(R.styleable.SuperView_ss_cornerBottomRight, VALUE_DEFAULT)
            }
        }
        //drawable
        mBgLevel = array.getInteger(R.styleable.SuperView_ss_bgLevel, levelDefault)
        mBgDefault = array.getDrawable(R.styleable.SuperView_ss_bgDefault)
        mBgSelected = array.getDrawable(R.styleable.SuperView_ss_bgSelected)
        mBgDisable = array.getDrawable(R.styleable.SuperView_ss_bgDisable)
        mBgFirst = array.getDrawable(R.styleable.SuperView_ss_bgFirst)
        mBgSecond = array.getDrawable(R.styleable.SuperView_ss_bgSecond)
        mBgThird = array.getDrawable(R.styleable.SuperView_ss_bgThird)

        if (view is TextView) {
            mTextNormal = array.getString(R.styleable.SuperView_ss_textNormal)
            mTextSelected = array.getString(R.styleable.SuperView_ss_textSelected)
            mTextColorNormal = array.getColor(R.styleable.SuperView_ss_textColorNormal, COLOR_INVALID)
            mTextColorSelected = array.getColor(R.styleable.SuperView_ss_textColorSelected, COLOR_INVALID)
            mTextColorDisable = array.getColor(R.styleable.SuperView_ss_textColorDisable, COLOR_INVALID)
            mTextMarquee = array.getBoolean(R.styleable.SuperView_ss_textMarquee, false)

            //textDrawable
            mTextDrawableDirection = array.getInteger(R.styleable.SuperView_ss_textDrawableDirection, LEFT)
            mTextDrawableLevel = array.getInteger(R.styleable.SuperView_ss_textDrawableLevel, levelDefault)
            mTextDrawableDefault = array.getDrawable(R.styleable.SuperView_ss_textDrawable)
            mTextDrawableSelected = array.getDrawable(R.styleable.SuperView_ss_textDrawableSelected)
            mTextDrawableFirst = array.getDrawable(R.styleable.SuperView_ss_textDrawableFirst)
            mTextDrawableSecond = array.getDrawable(R.styleable.SuperView_ss_textDrawableSecond)
            mTextDrawableThird = array.getDrawable(R.styleable.SuperView_ss_textDrawableThird)
            mTextDrawableWidth = array.getDimensionPixelSize(R.styleable.SuperView_ss_textDrawableWidth, 0)
            mTextDrawableHeight = array.getDimensionPixelSize(R.styleable.SuperView_ss_textDrawableHeight, 0)
            mTextDrawableStart = array.getDrawable(R.styleable.SuperView_ss_textDrawableStart)
            mTextDrawableEnd = array.getDrawable(R.styleable.SuperView_ss_textDrawableEnd)
        } else if (view is ImageView) {
            mSrcLevel = array.getInteger(R.styleable.SuperView_ss_srcLevel, levelDefault)
            mSrcDefault = array.getDrawable(R.styleable.SuperView_ss_srcDefault)
            mSrcFirst = array.getDrawable(R.styleable.SuperView_ss_srcFirst)
            mSrcSecond = array.getDrawable(R.styleable.SuperView_ss_srcSecond)
            mSrcThird = array.getDrawable(R.styleable.SuperView_ss_srcThird)
            mSrcSelected = array.getDrawable(R.styleable.SuperView_ss_srcSelected)
            mSrcPressed = array.getDrawable(R.styleable.SuperView_ss_srcPressed)
            mSrcDisable = array.getDrawable(R.styleable.SuperView_ss_srcDisable)
        }
        array.recycle()
        initBackground()
    }

    /**
     * Applies the parsed fields once. The background takes one of three paths. With a shadow size
     * and both shadow colors set, it draws a shadow. Otherwise, with both gradient colors set, it
     * draws a gradient on mBackground. Failing both, setBgLevel picks a solid color or drawable.
     * Then a TextView gets marquee, text color, compound drawables and text; an ImageView gets its
     * source and a pressed-state touch listener.
     */
    private fun initBackground() {
        // Reflects ss_isDisable. Unlike the isDisable setter, this leaves clickable as it is.
        mView.isEnabled = !mDisable
        mBackground = GradientDrawable()
        //优先使用阴影
        if (mShadowSize > VALUE_DEFAULT && mShadowStartColor != COLOR_INVALID && mShadowEndColor != COLOR_INVALID) {
            // Installs the round-rect drawing hook on the RoundShadowDrawableUtil class before the
            // shadow drawable is built. Because it is a class-level assignment, every helper
            // shares it.
            setShadow()
            // An unset normal color becomes 0, a fully transparent fill. Only the uniform mCorner
            // radius reaches this drawable; per-corner radii, border, gradient and bg levels are
            // skipped on this path.
            val color = if (mColorNormal != COLOR_INVALID) mColorNormal else 0
            val roundDrawable = RoundShadowDrawable(
                ColorStateList.valueOf(color), mCorner,
                mShadowStartColor, mShadowEndColor,//设置阴影属性
                mShadowSize, mShadowSize
            )
            mView.background = roundDrawable
        } else {
            // Any shape value other than CIRCLE yields a rectangle.
            mBackground.shape = if (mShape == CIRCLE) GradientDrawable.OVAL else GradientDrawable.RECTANGLE
            //corner
            if (mCorner > VALUE_DEFAULT) {
                mBackground.cornerRadius = mCorner.toFloat()
            } else {
                // GradientDrawable takes x/y radius pairs in the order top-left, top-right,
                // bottom-right, bottom-left, so each corner value appears twice.
                mBackground.cornerRadii = floatArrayOf(
                    mCornerTopLeft.toFloat(), mCornerTopLeft.toFloat(),
                    mCornerTopRight.toFloat(), mCornerTopRight.toFloat(),
                    mCornerBottomRight.toFloat(), mCornerBottomRight.toFloat(),
                    mCornerBottomLeft.toFloat(), mCornerBottomLeft.toFloat()
                )
            }
            // The stroke needs both a positive width and a set color.
            if (mBorderWidth > VALUE_DEFAULT && mBorderColor != COLOR_INVALID) {
                mBackground.setStroke(mBorderWidth, mBorderColor)
            }
            // The gradient wins over ss_colorNormal and bg drawables at startup: with colorStart
            // and colorEnd both set, setBgLevel is not called here.
            if (mColorStart != COLOR_INVALID && mColorEnd != COLOR_INVALID) {
                // Unknown direction codes fall back to left-to-right.
                val orientation = when (mColorDirection) {
                    TOP_BOTTOM -> GradientDrawable.Orientation.TOP_BOTTOM
                    TR_BL -> GradientDrawable.Orientation.TR_BL
                    RIGHT_LEFT -> GradientDrawable.Orientation.RIGHT_LEFT
                    BR_TL -> GradientDrawable.Orientation.BR_TL
                    BOTTOM_TOP -> GradientDrawable.Orientation.BOTTOM_TOP
                    BL_TR -> GradientDrawable.Orientation.BL_TR
                    LEFT_RIGHT -> GradientDrawable.Orientation.LEFT_RIGHT
                    TL_BR -> GradientDrawable.Orientation.TL_BR
                    else -> GradientDrawable.Orientation.LEFT_RIGHT
                }
                mBackground.orientation = orientation
                mBackground.colors = intArrayOf(mColorStart, mColorEnd)
                mView.background = mBackground
            } else {
                // No gradient, so the level, disabled and selected rules in setBgLevel choose a
                // drawable or solid color.
                setBgLevel(mBgLevel)
            }
        }

        //TextView
        if (mView is TextView) {
            val textView = mView as TextView
            if (mTextMarquee) {
                textView.setSingleLine()
                textView.ellipsize = TextUtils.TruncateAt.MARQUEE //跑马灯显示
                // -1 repeats the marquee with no limit.
                textView.marqueeRepeatLimit = -1
            }
            // Disabled without a disable text color leaves the XML text color untouched. Enabled
            // applies the normal color only if it is set.
            if (mDisable && mTextColorDisable != COLOR_INVALID) {
                textView.setTextColor(mTextColorDisable)
            } else if (!mDisable) {
                if (mTextColorNormal != COLOR_INVALID) {
                    textView.setTextColor(mTextColorNormal)
                }
            }
            //设置drawable属性 ,默认画在左侧
            setTextDrawableLevel(mTextDrawableDirection, mTextDrawableLevel)
            // ss_textNormal replaces the XML text only when given.
            if (mTextNormal != null) {
                textView.text = mTextNormal
            }
        } else if (mView is ImageView) {
            //优先设置Level，然后在更改模式
            setSrcLevel(mSrcLevel)
            // The pressed source is swapped in by hand. ACTION_DOWN shows it if the view is
            // clickable. ACTION_UP or ACTION_CANCEL restores whatever setSrcLevel picks for the
            // current level, selected and disabled state.
            if (mSrcPressed != null) {
                mView.setOnTouchListener(View.OnTouchListener { _, event ->
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            if (mView.isClickable) (mView as ImageView).setImageDrawable(mSrcPressed)
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            setSrcLevel(mSrcLevel)
                        }
                        else -> {
                        }
                    }
                    // Returning false leaves the event unconsumed, so normal click handling still
                    // runs.
                    false
                })
            }
        }
    }

    /**
     * Draws shadow rounded rectangles with the same radius on both axes.
     */
    private fun setShadow() {
        RoundShadowDrawableUtil
            .sRoundRectHelper = RoundRectHelper { canvas, bounds, cornerRadius, paint ->
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint)
        }
    }

    /**
     * 设置button
     * @param disable true为disable状态
     */
    var isDisable: Boolean
        get() = mDisable
        set(disable) {
            // mDisable is stored first because setSrcLevel and setBgLevel branch on it. Disabling
            // also makes the view non-clickable, which the ImageView touch listener checks before
            // showing the pressed source. The text color changes only when the matching color is
            // set.
            mDisable = disable
            mView.isClickable = !disable
            mView.isEnabled = !disable
            if (mView is TextView) {
                if (disable && mTextColorDisable != COLOR_INVALID) {
                    (mView as TextView).setTextColor(mTextColorDisable)
                } else if (!disable && mTextColorNormal != COLOR_INVALID) {
                    (mView as TextView).setTextColor(mTextColorNormal)
                }
            }
            // The source is refreshed only if a disable source exists; otherwise the image is left
            // as it is.
            if (mView is ImageView && mSrcDisable != null) {
                setSrcLevel(mSrcLevel)
            }
            // Always works out the background again. When disabled, this picks the disable color
            // or drawable if one of them is set.
            setBgLevel(mBgLevel)
        }

    /**
     * Stores the color for later state changes. It paints the color at once only while enabled, as
     * a solid fill on mBackground that becomes the view background.
     */
    fun setColorNormal(color: Int) {
        mColorNormal = color
        if (!mDisable) {
            setBackgroundColor(color)
        }
    }

    /**
     * Counterpart of setColorNormal: the color is painted now only while disabled.
     */
    fun setColorDisable(color: Int) {
        mColorDisable = color
        if (mDisable) {
            setBackgroundColor(color)
        }
    }

    /**
     * Running the isDisable setter again with the current value reapplies text color, source and
     * background.
     */
    fun setTextColorDisable(color: Int) {
        mTextColorDisable = color
        if (mDisable) {
            isDisable = mDisable
        }
    }

    /**
     * Always stores the color. It strokes and assigns mBackground again only when the border width
     * is positive and the color is set, which replaces whatever background is shown, including a
     * shadow drawable.
     */
    fun setBorderColor(color: Int) {
        mBorderColor = color
        if (mBorderWidth > 0 && color != COLOR_INVALID) {
            mBackground.setStroke(mBorderWidth, mBorderColor)
            mView.background = mBackground
        }
    }

    var isSelected: Boolean
        get() = isSelectedValue
        set(value) {
            // Selection is frozen while disabled, and a repeated value is ignored, so no state is
            // reapplied.
            if (mDisable) {
                return
            }
            if (value == isSelectedValue) {
                return
            }
            // Stored before any helper call below, because setTextDrawableLevel, setSrcLevel and
            // setBgLevel read isSelected to choose selected or default variants.
            isSelectedValue = value
            mView.isSelected = value
            // Becomes true once a color or stroke has been written to mBackground. In that case
            // mBackground, not a drawable, must become the background.
            var isSetBackground = false //背景颜色是否生效
            val textView = mView as? TextView
            val imageView = mView as? ImageView
            if (value) {
                if (mColorSelected != COLOR_INVALID) {
                    mBackground.setColor(mColorSelected)
                    isSetBackground = true
                }
                if (mBorderWidth > 0 && mBorderColorSelected != COLOR_INVALID) {
                    mBackground.setStroke(mBorderWidth, mBorderColorSelected)
                    isSetBackground = true
                }
                if (textView != null) {
                    if (mTextSelected != null) {
                        textView.text = mTextSelected
                    }
                    if (mTextColorSelected != COLOR_INVALID) {
                        textView.setTextColor(mTextColorSelected)
                    }
                    // When selecting, the text drawable is refreshed only if a selected variant
                    // exists. Deselecting always refreshes it.
                    if (mTextDrawableSelected != null) { //优先使用Selected
                        setTextDrawableLevel(mTextDrawableDirection, mTextDrawableLevel)
                    }
                } else if (imageView != null) {
                    if (mSrcSelected != null) {
                        imageView.setImageDrawable(mSrcSelected)
                    }
                }
            } else { //非选中
                if (mColorNormal != COLOR_INVALID) {
                    mBackground.setColor(mColorNormal)
                    isSetBackground = true
                }
                if (mBorderWidth > 0 && mBorderColor != COLOR_INVALID) {
                    mBackground.setStroke(mBorderWidth, mBorderColor)
                    isSetBackground = true
                }
                if (textView != null) {
                    if (mTextNormal != null) {
                        textView.text = mTextNormal
                    }
                    if (mTextColorNormal != COLOR_INVALID) {
                        textView.setTextColor(mTextColorNormal)
                    }
                    setTextDrawableLevel(mTextDrawableDirection, mTextDrawableLevel)
                } else if (imageView != null) {
                    setSrcLevel(mSrcLevel)
                }
            }
            //设置颜色，或者drawable是否生效,mBgSelected是否存在
            if (isSetBackground) {
                mView.background = mBackground
            } else if (value && mBgSelected != null) {
                // No color or stroke was applied. Selecting shows ss_bgSelected directly;
                // otherwise setBgLevel decides. For example, deselecting with no normal color and
                // no border color shows ss_bgDefault or a transparent mBackground.
                mView.background = mBgSelected
            } else {
                setBgLevel(mBgLevel)
            }
        }

    /**
     * Puts a solid fill on the shared mBackground and assigns it, replacing whatever background
     * the view had.
     */
    private fun setBackgroundColor(color: Int) {
        mBackground.setColor(color)
        mView.background = mBackground
    }

    /**
     * Chooses a drawable or color for the background. When disabled, a disable color or drawable
     * wins at any level. Otherwise level 0 uses selected-or-default, and levels 1 to 3 use their
     * own fields. A drawable beats a color, and when neither is set the background is left
     * unchanged.
     */
    private fun setBgLevel(level: Int) {
        var color = COLOR_INVALID
        var drawable: Drawable? = null
        if (mDisable && (mColorDisable != COLOR_INVALID || mBgDisable != null)) {
            color = mColorDisable
            drawable = mBgDisable
        } else if (level == levelDefault) {
            // Example: selected with no ss_bgSelected and no ss_colorSelected falls back to
            // ss_bgDefault and ss_colorNormal.
            drawable = if (isSelected) if (mBgSelected == null) mBgDefault else mBgSelected else mBgDefault
            color = if (isSelected) if (mColorSelected == COLOR_INVALID) mColorNormal else mColorSelected else mColorNormal
            // With nothing set, a plain mBackground gets a transparent fill so its shape, corners
            // and stroke still show. This is skipped when a shadow drawable is current or a
            // gradient is configured, so those stay in place.
            if (drawable == null && color == COLOR_INVALID && mView.background !is RoundShadowDrawable
                && (mColorStart == COLOR_INVALID || mColorEnd == COLOR_INVALID)) {
                color = 0
            }
        } else if (level == levelFirst) {
            drawable = mBgFirst
            color = mColorNormalFirst
        } else if (level == levelSecond) {
            drawable = mBgSecond
            color = mColorNormalSecond
        } else if (level == levelThird) {
            drawable = mBgThird
            color = mColorNormalThird
        }
        // Stored even when the level is unknown and nothing is drawn.
        mBgLevel = level
        if (drawable != null) {
            mView.background = drawable
        } else if (color != COLOR_INVALID) {
            setBackgroundColor(color)
        }
    }

    /**
     * Picks the stroke color for the level; level 0 prefers the selected border color while
     * selected. An unknown level, an unset color or a zero width leaves the stroke unchanged.
     * Unlike setBgLevel, it ignores the disabled state.
     */
    private fun setBorderLevel(level: Int) {
        mBorderLevel = level
        val color: Int = when (level) {
            levelDefault -> {
                if (isSelected) if (mBorderColorSelected == COLOR_INVALID) mBorderColor else mBorderColorSelected else mBorderColor
            }
            levelFirst -> {
                mBorderColorFirst
            }
            levelSecond -> {
                mBorderColorSecond
            }
            levelThird -> {
                mBorderColorThird
            }
            else -> {
                COLOR_INVALID
            }
        }
        if (mBorderWidth > 0 && color != COLOR_INVALID) {
            mBackground.setStroke(mBorderWidth, color)
            mView.background = mBackground
        }
    }

    /**
     * For views that are not ImageViews it does nothing, not even storing the level. A disable
     * source overrides every level while disabled, and an unknown level clears the image to null.
     */
    private fun setSrcLevel(level: Int) {
        if (mView !is ImageView) {
            return
        }
        val drawable = when {
            mDisable && mSrcDisable != null -> {
                mSrcDisable
            }
            level == levelDefault -> {
                if (isSelected) if (mSrcSelected == null) mSrcDefault else mSrcSelected else mSrcDefault
            }
            level == levelFirst -> {
                mSrcFirst
            }
            level == levelSecond -> {
                mSrcSecond
            }
            level == levelThird -> {
                mSrcThird
            }
            else -> {
                null
            }
        }
        (mView as ImageView).setImageDrawable(drawable)
        mSrcLevel = level
    }

    /**
     * Builds the four compound drawable slots from the level drawable and the fixed start and end
     * drawables. It returns without storing anything for non-TextViews. When there is neither a
     * level drawable nor a start or end drawable, the current compound drawables are left
     * untouched, but direction and level are still stored.
     */
    private fun setTextDrawableLevel(direction: Int, level: Int) {
        if (mView !is TextView) {
            return
        }
        val drawable = when (level) {
            levelDefault -> {
                if (isSelected) if (mTextDrawableSelected == null) mTextDrawableDefault else mTextDrawableSelected else mTextDrawableDefault
            }
            levelFirst -> {
                mTextDrawableFirst
            }
            levelSecond -> {
                mTextDrawableSecond
            }
            levelThird -> {
                mTextDrawableThird
            }
            else -> {
                null
            }
        }

        if (drawable != null || mTextDrawableStart != null || mTextDrawableEnd != null) {
            // Example: direction LEFT with a level drawable puts it in the start slot and hides
            // ss_textDrawableStart; with no level drawable, the start drawable shows. TOP and
            // BOTTOM never displace start or end.
            val start = if (direction == LEFT && drawable != null) drawable else mTextDrawableStart
            val top = if (direction == TOP) drawable else null
            val end = if (direction == RIGHT && drawable != null) drawable else mTextDrawableEnd
            val bottom = if (direction == BOTTOM) drawable else null
            // setCompoundDrawables draws with existing bounds, so every drawable passed gets
            // bounds first. The level drawable gets the forced size (24x24 for width=height=24),
            // while start and end get their intrinsic size.
            if (mTextDrawableWidth > 0 && mTextDrawableHeight > 0) { //指定大小,最好指定对称的宽高
                drawable?.setBounds(0, 0, mTextDrawableWidth, mTextDrawableHeight)
                mTextDrawableStart?.setBounds(0, 0, mTextDrawableStart!!.intrinsicWidth, mTextDrawableStart!!.intrinsicHeight)
                mTextDrawableEnd?.setBounds(0, 0, mTextDrawableEnd!!.intrinsicWidth, mTextDrawableEnd!!.intrinsicHeight)
                (mView as TextView).setCompoundDrawables(start, top, end, bottom)
            } else { //未指定大小时，使用Drawable原始宽高
                (mView as TextView).setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom)
            }
        }
        mTextDrawableDirection = direction
        mTextDrawableLevel = level
    }

    //---- *******************************桥代理***********************************--------

    interface Bridge {
        /**
         * Supplied by the implementing view. When it is null, the getters return false or -1 and
         * the setters do nothing.
         */
        val helper: SuperHelper?

        //点击事件外部已经提供，需要单独隔离
        var isSuperSelected: Boolean
            get() = helper?.isSelected ?: false
            set(selected) {
                helper?.isSelected = selected
            }
        var isSuperDisable: Boolean
            get() = helper?.isDisable ?: false
            set(disable) {
                helper?.isDisable = disable
            }
        var bgLevel: Int
            get() = helper?.mBgLevel ?: -1
            set(level) {
                // The level setters are private on SuperHelper, but a nested interface can still
                // call them, which gives views a way to change levels.
                helper?.setBgLevel(level)
            }
        var borderLevel: Int
            get() = helper?.mBorderLevel ?: -1
            set(level) {
                helper?.setBorderLevel(level)
            }
        var srcLevel: Int
            get() = helper?.mSrcLevel ?: -1
            set(level) {
                helper?.setSrcLevel(level)
            }
        var textDrawableLevel: Int
            get() = helper?.mTextDrawableLevel ?: -1
            set(level) {
                // Keeps the current direction so only the level changes.
                val direction = helper?.mTextDrawableDirection ?: LEFT
                helper?.setTextDrawableLevel(direction, level)
            }

        fun setColorNormal(color: Int) {
            helper?.setColorNormal(color)
        }

        fun setBorderColor(color: Int) {
            helper?.setBorderColor(color)
        }

        fun setTextColorDisable(color: Int) {
            helper?.setTextColorDisable(color)
        }
    }
}
