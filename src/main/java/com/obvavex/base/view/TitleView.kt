/*
 * A custom title bar inflates its layout into a FrameLayout and exposes properties whose setters
 * push each value straight to the bound views: the title, a left back button, a close button and a
 * right action area. The init block reads the TitleView styleable attributes and assigns them in a
 * fixed order, so later assignments can override earlier ones. For example, a nonzero titleColor
 * replaces the color titleMode chose. The right area shows text or an icon: setting rightText
 * shows the text and hides the icon, and rightIconRes does the reverse. By default the left button
 * triggers the activity's back handling and the close button finishes it.
 */
package com.obvavex.base.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.InputFilter
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import com.obvavex.base.R
import com.obvavex.base.databinding.ViewTitleBinding
import com.obvavex.base.library.Callback
import com.obvavex.base.library.Contexts

/**
 * 自定义标题栏
 */
class TitleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Only whiteMode is ever compared against in the titleMode setter, so blackMode and any other
     * int give the black colors.
     */
    companion object {
        const val blackMode = -2
        const val whiteMode = -1

        private const val colorWhite = Color.WHITE
        private const val colorBlack = Color.BLACK
    }

    /**
     * Passing this as the parent attaches the inflated views under the FrameLayout. It is declared
     * before init because initializers and init run in declaration order, and every setter called
     * there reads this binding.
     */
    private val binding = ViewTitleBinding.inflate(LayoutInflater.from(context), this)

    var title: CharSequence? = null
        set(value) {
            field = value

            binding.tvTitleText.text = value
        }

    /**
     * 标题文字大小，单位 px。
     */
    var titleSize: Float
        get() = binding.tvTitleText.textSize
        set(value) {
            // Non-positive sizes are ignored, so init can pass 0 for a missing attribute and the
            // layout's own size is kept.
            if (value > 0) {
                // Pixels match both what getDimension returns in init and what the getter reports
                // through textSize.
                binding.tvTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
            }
        }

    @ColorInt
    var titleColor: Int = 0
        set(value) {
            field = value

            // 0 means "not set", so the current color is kept; the field still records 0.
            if (value != 0) {
                binding.tvTitleText.setTextColor(value)
            }
        }

    /**
     * 标题是否粗体显示
     */
    var titleBold: Boolean = false
        set(value) {
            field = value

            // A null typeface with a style keeps the default font family and only switches bold on
            // or off.
            binding.tvTitleText.setTypeface(null, if (value) Typeface.BOLD else Typeface.NORMAL)
        }

    /**
     * 是否隐藏左边按钮
     */
    var leftHidden: Boolean = false
        set(value) {
            field = value

            binding.btnTitleBack.visibility = if (value) View.GONE else View.VISIBLE
        }

    /**
     * 显示/隐藏关闭按钮
     */
    var closeShow: Boolean = false
        set(value) {
            field = value

            binding.btnTitleClose.visibility = if (value) View.VISIBLE else View.GONE
        }

    /**
     * 左边按钮图标
     */
    var leftIconRes: Int = 0
        set(value) {
            field = value

            // 0 leaves the current icon in place; a valid id goes into the start compound drawable
            // slot.
            if (value > 0) {
                binding.btnTitleBack.setCompoundDrawablesWithIntrinsicBounds(value, 0, 0, 0)
            }
        }

    /**
     * 左边按钮文本
     */
    var leftText: String? = null
        set(value) {
            field = value

            // Null or blank text is ignored and does not clear the existing label.
            if (!value.isNullOrBlank()) {
                binding.btnTitleBack.text = value
            }
        }

    /**
     * 左边文本颜色
     */
    @ColorInt
    private var leftTextColor: Int = 0
        set(value) {
            field = value

            if (value != 0) {
                binding.btnTitleBack.setTextColor(value)
            }
        }

    /**
     * 左边按钮点击
     */
    var leftClick: Callback<Void>? = null
        set(value) {
            field = value

            if (value != null) {
                // The callback always receives null. Assigning a new value replaces the listener,
                // including the default back handling set in init.
                binding.btnTitleBack.setOnClickListener { value.onResult(null) }
            } else {
                binding.btnTitleBack.setOnClickListener(null)
            }
        }

    /**
     * 获取右边按钮
     */
    fun getRightButton(): View = binding.llAction

    /**
     * 是否隐藏右边按钮
     */
    var rightHidden: Boolean = true
        set(value) {
            field = value

            // true uses GONE, so the hidden action area takes no space.
            binding.llAction.visibility = if (!value) View.VISIBLE else View.GONE
        }

    /**
     * 右边按钮文本
     */
    var rightText: CharSequence? = null
        set(value) {
            field = value

            // Null is ignored, so assigning null cannot clear or hide the right text.
            if (value != null) {
                // This goes through the rightHidden setter rather than the field, so llAction
                // actually becomes visible.
                if (rightHidden) {
                    rightHidden = false
                }
                if (binding.tvAction.visibility != View.VISIBLE) {
                    binding.tvAction.visibility = View.VISIBLE
                }
                if (binding.btnAction.visibility == View.VISIBLE) {
                    binding.btnAction.visibility = View.GONE
                }
                binding.tvAction.text = value
            }
        }

    /**
     * 右边文本颜色
     */
    @ColorInt
    var rightTextColor: Int = 0
        set(value) {
            field = value

            if (value != 0) {
                binding.tvAction.setTextColor(value)
            }
        }

    /**
     * 右边按钮图标
     */
    var rightIconRes: Int = 0
        set(value) {
            // Example: rightText = "Save" followed by a drawable id here leaves only the icon
            // visible. 0 changes nothing but is still stored.
            if (value > 0) {
                if (rightHidden) {
                    rightHidden = false
                }
                if (binding.tvAction.visibility == View.VISIBLE) {
                    binding.tvAction.visibility = View.GONE
                }
                if (binding.btnAction.visibility != View.VISIBLE) {
                    binding.btnAction.visibility = View.VISIBLE
                }
                binding.btnAction.setImageResource(value)
            }
            field = value
        }

    /**
     * 右边按钮背景
     */
    var rightBgRes: Int = 0
        set(value) {
            field = value

            if (value > 0) {
                binding.llAction.setBackgroundResource(value)
            }
        }

    /**
     * 右边按钮背景图，为空时去掉背景并缩小右边距
     */
    var rightBgDrawable: Drawable? = null
        set(value) {
            field = value
            // Without a background the end margin shrinks to 8dp; with one it is 16dp. If the
            // layout params are not MarginLayoutParams, only the background changes.
            if (value == null) {
                binding.llAction.setBackgroundResource(0)
                (binding.llAction.layoutParams as? MarginLayoutParams)?.marginEnd = dip2px(8F)
                // The margin was changed in place on the params object, so a layout pass is
                // requested for it to take effect.
                binding.llAction.requestLayout()
            } else {
                binding.llAction.background = value
                (binding.llAction.layoutParams as? MarginLayoutParams)?.marginEnd = dip2px(16F)
                binding.llAction.requestLayout()
            }
        }

    /**
     * The blackMode initializer does not run the setter. In practice init overwrites it, and the
     * attribute default is whiteMode.
     */
    var titleMode = blackMode
        set(value) {
            field = value
            // Both colors are nonzero, so both setters always apply them. A later nonzero
            // titleColor or leftTextColor overrides them, which init relies on.
            if (value == whiteMode) {
                leftTextColor = colorWhite
                titleColor = colorWhite
            } else {
                leftTextColor = colorBlack
                titleColor = colorBlack
            }
        }

    /**
     * 右边按钮点击
     */
    var rightClick: Callback<Void>? = null
        set(value) {
            field = value

            // The click is bound to the whole llAction container, covering both the text and the
            // icon.
            if (value != null) {
                binding.llAction.setOnClickListener { value.onResult(null) }
            } else {
                binding.llAction.setOnClickListener(null)
            }
        }

    /**
     * The order of assignments matters. titleColor and leftTextColor come after titleMode, and
     * rightIconRes comes after rightText, so an icon wins over text when both are given.
     */
    init {
        // 设置默认高度
        minimumHeight = dip2px(50F)

        // Load attributes
        val atr = context.obtainStyledAttributes(attrs, R.styleable.TitleView)

        // 标题
        title = atr.getString(R.styleable.TitleView_title)
        // 字体大小（单位：px）
        titleSize = atr.getDimension(R.styleable.TitleView_titleSize, 0F)
        // 标题是否加粗
        titleBold = atr.getBoolean(R.styleable.TitleView_titleBold, true)
        // 左边的按钮是否隐藏
        leftHidden = atr.getBoolean(R.styleable.TitleView_leftHidden, false)
        // 标题模式
        titleMode = atr.getInt(R.styleable.TitleView_titleMode, whiteMode)
        // 标题颜色
        titleColor = atr.getColor(R.styleable.TitleView_titleColor, 0)
        // 左边按钮图标
        val leftIconRes = atr.getResourceId(R.styleable.TitleView_leftIcon, 0)
        // Resource ids are positive, so 0 means the attribute was absent.
        if (leftIconRes > 0) {
            this.leftIconRes = leftIconRes
        }
        // 左边按钮文本
        leftText = atr.getString(R.styleable.TitleView_leftText)
        // 左边按钮文本颜色
        leftTextColor = atr.getColor(R.styleable.TitleView_leftTextColor, 0)
        // 右边按钮是否隐藏
        rightHidden = atr.getBoolean(R.styleable.TitleView_rightHidden, true)
        // 右边文本
        rightText = atr.getString(R.styleable.TitleView_rightText)
        // 右边文本颜色
        rightTextColor = atr.getColor(R.styleable.TitleView_rightTextColor, 0)
        // 右边图标
        rightIconRes = atr.getResourceId(R.styleable.TitleView_rightIcon, 0)
        // 右边背景
        if (atr.getBoolean(R.styleable.TitleView_rightHasBg, true)) {
            // When rightHasBg is true (the default) but no drawable is given, the layout's
            // background and margin stay untouched. Only an explicit false takes the null path
            // with the 8dp margin.
            val rightBgDrawable = atr.getDrawable(R.styleable.TitleView_rightBackground)
            if (rightBgDrawable != null) {
                this.rightBgDrawable = rightBgDrawable
            }
        } else {
            this.rightBgDrawable = null
        }
        // 标题字数限制
        val titleMaxLength = atr.getInt(R.styleable.TitleView_titleMaxLength, 0)
        // The LengthFilter is appended to the existing filters rather than replacing them.
        if (titleMaxLength > 0) {
            // 设置标题限制字数
            binding.tvTitleText.filters = binding.tvTitleText.filters.plus(InputFilter.LengthFilter(titleMaxLength))
        }
        // 默认返回处理
        leftClick = Callback {
            // The safe call means nothing happens if no activity is returned for this context.
            Contexts.getActivity(context)?.onBackPressed()
        }

        binding.btnTitleClose.setOnClickListener {
            Contexts.getActivity(context)?.finish()
        }

        // Recycled only after the last read; the TypedArray must not be used after this.
        atr.recycle()
    }

    fun dip2px(dipValue: Float): Int {
        // In the layout preview, the view's own display metrics are used, and adding 0.5 rounds to
        // nearest. For example, 50dp at density 2.75 gives 137.5 + 0.5, so 138px.
        return if (isInEditMode) {
            (dipValue * context.resources.displayMetrics.density + 0.5F).toInt()
        } else {
            Contexts.dip2px(dipValue)
        }
    }
}
