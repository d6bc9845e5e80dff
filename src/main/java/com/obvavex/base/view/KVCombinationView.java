package com.obvavex.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.obvavex.base.GlideRequest;
import com.obvavex.base.GlideRequests;
import com.obvavex.base.R;
import com.obvavex.base.app.BaseActivity;
import com.obvavex.base.library.Contexts;

/**
 * 键值对view
 */

public class KVCombinationView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    private ImageView mLeftIcon;
    private TextView mName;
    private TextView mValue;
    private ImageView mArrow;
    private Switch mCheck;
    private TextView mNameTag;

    private TextView mSubName;

    private TextView mUnread;
    private ImageView mTip;

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    private GlideRequests glideRequests;

    private View vkcNameUnread;

    private int mValueColor;

    /**
     * Only the XML-style constructor is defined. Every kv* attribute is optional and falls back to
     * the defaults read below.
     */
    public KVCombinationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL );

        int defaultNameColor = Contexts.INSTANCE.getColor(R.color.gray_382A1D);
        int defaultValueColor = Contexts.INSTANCE.getColor(R.color.gray_c9c9c9);

        // Glide requests come only from a BaseActivity context. With any other context
        // glideRequests stays null and setLeftIcon(String, ...) loads nothing.
        if(getContext() instanceof BaseActivity){
            glideRequests = ((BaseActivity) getContext()).getGlideRequests();
        }

        // Must run before the findViewById calls, which look up children that this inflation
        // attaches to the row.
        LayoutInflater.from(context).inflate(R.layout.view_kv_combination, this, true);

        mLeftIcon = findViewById(R.id.vkc_icon);
        mName = findViewById(R.id.vkc_name);
        mValue = findViewById(R.id.vkc_value);
        mArrow = findViewById(R.id.vkc_arrow);
        mCheck = findViewById(R.id.vkc_check);
        mNameTag = findViewById(R.id.vkc_name_tag);

        mSubName = findViewById(R.id.vkc_subname);
        mUnread = findViewById(R.id.vkc_unread);
        vkcNameUnread=findViewById(R.id.vkcNameUnread);
        mTip = findViewById(R.id.vkc_tip);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.KVCombinationView, 0, 0);

        // total
        int padding = ta.getDimensionPixelSize(R.styleable.KVCombinationView_kvPadding, 0);
        // Each side falls back to kvPadding, then to 0. For example, kvPadding 10px with
        // kvPaddingLeft 16px gives 16, 10, 10, 10.
        int startPadding = ta.getDimensionPixelSize(R.styleable.KVCombinationView_kvPaddingLeft, padding);
        int topPadding = ta.getDimensionPixelSize(R.styleable.KVCombinationView_kvPaddingTop, padding);
        int endPadding = ta.getDimensionPixelSize(R.styleable.KVCombinationView_kvPaddingRight, padding);
        int bottomPadding = ta.getDimensionPixelSize(R.styleable.KVCombinationView_kvPaddingBottom, padding);
        setPadding(startPadding, topPadding, endPadding, bottomPadding);

        // icon
        Drawable iconDrawable = ta.getDrawable(R.styleable.KVCombinationView_kvIcon);
        if (iconDrawable != null) {
            mLeftIcon.setVisibility(VISIBLE);
            mLeftIcon.setImageDrawable(iconDrawable);
        }
        // kvHasIcon overrides the drawable check above. It defaults to whether an icon was given,
        // so an explicit false hides a configured icon.
        boolean kvHasIcon = ta.getBoolean(R.styleable.KVCombinationView_kvHasIcon, iconDrawable != null);
        mLeftIcon.setVisibility(kvHasIcon ? VISIBLE : GONE);

        //icon大小
        if (mLeftIcon.getVisibility() == View.VISIBLE) {
            int iconSide = ta.getDimensionPixelSize(R.styleable.KVCombinationView_kvIconSide, 0);
            if (iconSide > 0) {
                ViewGroup.LayoutParams layoutParams = mLeftIcon.getLayoutParams();
                layoutParams.width = iconSide;
                layoutParams.height = iconSide;
            }
        }

        // Name
        mName.setText(ta.getString(R.styleable.KVCombinationView_kvName));
        mName.setTextColor(ta.getColor(R.styleable.KVCombinationView_kvNameColor, defaultNameColor));
        // 0 keeps the layout's size. The dimension is already in pixels, so COMPLEX_UNIT_PX avoids
        // scaling it a second time.
        int name_text_size = ta.getDimensionPixelSize(R.styleable.KVCombinationView_kvNameTextSize, 0);
        if (name_text_size != 0)
            mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, name_text_size);

        // name left/right drawable
        Drawable kvNameDrawableLeft = ta.getDrawable(R.styleable.KVCombinationView_kvNameDrawableLeft);
        Drawable kvNameDrawableRight = ta.getDrawable(R.styleable.KVCombinationView_kvNameDrawableRight);
        // setCompoundDrawables draws nothing without bounds, so each drawable gets its minimum
        // size as bounds first.
        if (kvNameDrawableLeft != null)
            kvNameDrawableLeft.setBounds(0, 0, kvNameDrawableLeft.getMinimumWidth(), kvNameDrawableLeft.getMinimumHeight());

        if (kvNameDrawableRight != null)
            kvNameDrawableRight.setBounds(0, 0, kvNameDrawableRight.getMinimumWidth(), kvNameDrawableRight.getMinimumHeight());

        if (kvNameDrawableLeft != null || kvNameDrawableRight != null) { //外部有配置drawable就用外部的，没有就用默认的
            mName.setCompoundDrawables(kvNameDrawableLeft, null, kvNameDrawableRight, null);
            mName.setCompoundDrawablePadding(Contexts.INSTANCE.dip2px(5));
        }

        // Value
        mValue.setText(ta.getString(R.styleable.KVCombinationView_kvValue));
        // Kept in a field so setValue can restore this color after setEmpty turned the text gray.
        mValueColor = ta.getColor(R.styleable.KVCombinationView_kvValueColor, defaultValueColor);
        mValue.setTextColor(mValueColor);

        int value_text_size = ta.getDimensionPixelSize(R.styleable.KVCombinationView_kvValueSize, 0);
        if (value_text_size != 0)
            mValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, value_text_size);
        // Any value other than 1 gives left alignment.
        int kvValueGravity = ta.getInt(R.styleable.KVCombinationView_kvValueGravity, 0);
        mValue.setGravity(kvValueGravity == 1 ? Gravity.RIGHT : Gravity.LEFT); //1右，0左
        // Defaults to a single line.
        mValue.setMaxLines(ta.getInteger(R.styleable.KVCombinationView_kvMaxLines, 1));

        Drawable drawableStart = ta.getDrawable(R.styleable.KVCombinationView_kvDrawableLeft);
        Drawable drawableTop = ta.getDrawable(R.styleable.KVCombinationView_kvDrawableTop);
        Drawable drawableEnd = ta.getDrawable(R.styleable.KVCombinationView_kvDrawableRight);
        Drawable drawableBottom = ta.getDrawable(R.styleable.KVCombinationView_kvDrawableBottom);

        if (drawableStart != null)
            drawableStart.setBounds(0, 0, drawableStart.getMinimumWidth(), drawableStart.getMinimumHeight());

        if (drawableTop != null)
            drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());

        if (drawableEnd != null)
            drawableEnd.setBounds(0, 0, drawableEnd.getMinimumWidth(), drawableEnd.getMinimumHeight());

        if (drawableBottom != null)
            drawableBottom.setBounds(0, 0, drawableBottom.getMinimumWidth(), drawableBottom.getMinimumHeight());

        // Runs even when all four are null, which removes any drawables set in the inflated
        // layout.
        mValue.setCompoundDrawables(drawableStart, drawableTop, drawableEnd, drawableBottom);

        int drawablePadding = ta.getDimensionPixelSize(R.styleable.KVCombinationView_kvDrawablePadding, 0);
        if (drawablePadding != 0)
            mValue.setCompoundDrawablePadding(drawablePadding);

        Drawable valueBg = ta.getDrawable(R.styleable.KVCombinationView_kvValueBackground);
        if (valueBg != null)
            mValue.setBackground(valueBg);

        // arrow
        boolean kvHasArrow = ta.getBoolean(R.styleable.KVCombinationView_kvHasArrow, false);
        mArrow.setVisibility(kvHasArrow ? VISIBLE : GONE);
        Drawable kvIconArrow = ta.getDrawable(R.styleable.KVCombinationView_kvIconArrow);
        if (kvIconArrow != null) {
            mArrow.setImageDrawable(kvIconArrow);
        }

        // check
        boolean kvShowCheck = ta.getBoolean(R.styleable.KVCombinationView_kvHasCheck, false);
        mCheck.setVisibility(kvShowCheck ? VISIBLE : GONE);

        // Without kvHasCheck the switch never forwards changes to onCheckedChangeListener, since
        // no public method registers this view later.
        if (kvShowCheck)
            mCheck.setOnCheckedChangeListener(this);

        // name tag
        boolean kvNameTagVisible = ta.getBoolean(R.styleable.KVCombinationView_kvHasNameTag, false);
        // Tag attributes are read only when kvHasNameTag is true; otherwise they are ignored.
        if (kvNameTagVisible) {
            mNameTag.setVisibility(VISIBLE);
            mNameTag.setText(ta.getString(R.styleable.KVCombinationView_kvNameTagText));

            mNameTag.setTextColor(ta.getColor(R.styleable.KVCombinationView_kvNameTagTextColor, defaultNameColor));
            int nameTagTextSize = ta.getDimensionPixelSize(R.styleable.KVCombinationView_kvNameTagTextSize, 0);
            if (nameTagTextSize != 0)
                mNameTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTagTextSize);

            Drawable nameTagBackground = ta.getDrawable(R.styleable.KVCombinationView_kvNameTagBackground);
            if (nameTagBackground != null) {
                mNameTag.setBackground(nameTagBackground);
            }

            int nameTagPaddingHorizontal = ta.getDimensionPixelSize(R.styleable.KVCombinationView_kvNameTagPaddingHorizontal, 0);
            int nameTagPaddingVertical = ta.getDimensionPixelSize(R.styleable.KVCombinationView_kvNameTagPaddingVertical, 0);

            mNameTag.setPadding(nameTagPaddingHorizontal, nameTagPaddingVertical, nameTagPaddingHorizontal, nameTagPaddingVertical);
        }

        // Sub-name attributes are likewise ignored unless kvHasSubName is true.
        boolean kvHasSubName = ta.getBoolean(R.styleable.KVCombinationView_kvHasSubName, false);
        if (kvHasSubName) {
            mSubName.setVisibility(VISIBLE);
            mSubName.setText(ta.getString(R.styleable.KVCombinationView_kvSubName));

            int subNameTextSize = ta.getDimensionPixelSize(R.styleable.KVCombinationView_kvSubNameTextSize, 0);
            if (subNameTextSize != 0)
                mSubName.setTextSize(TypedValue.COMPLEX_UNIT_PX, subNameTextSize);

            mSubName.setTextColor(ta.getColor(R.styleable.KVCombinationView_kvSubNameTextColor, defaultNameColor));
        }

        // Recycled last because every block above reads from ta.
        ta.recycle();
    }

    /**
     * 未读消息数量
     */
    public void setUnread(int unread) {
        // Only visibility changes; the count itself is never shown. Zero or negative hides the
        // badge.
        mUnread.setVisibility(unread > 0 ? VISIBLE : GONE);
    }

    public void setUnread(boolean unread) {
        mUnread.setVisibility(unread ? VISIBLE : GONE);
    }


    /**
     * 判断是否未读
     */
    public boolean isUnread() {
        return mUnread.getVisibility() == VISIBLE;
    }

    /**
     * 设置姓名是否有未读
     */
    public void setNameUnread(boolean unread) {
        vkcNameUnread.setVisibility(unread ? VISIBLE : GONE);
    }
    /**
     * 设置姓名
     */
    public void setName(CharSequence name) {
        mName.setText(name);
    }

    /**
     * 设置 nameText 的颜色
     */
    public void setNameColor(int color) {
        mName.setTextColor(color);
    }

    /**
     * 设置 nameText 的左右 drawable
     */
    public void setNameDrawable(Drawable leftDrawable, Drawable rightDrawable) {
        // Unlike the XML path, no bounds or padding are set here, so callers must set bounds
        // themselves.
        mName.setCompoundDrawables(leftDrawable, null, rightDrawable, null);
    }

    /**
     * 设置副标题内容，隐藏状态时自动显示
     */
    public void setSubName(String subName) {
        mSubName.setText(subName);
        mSubName.setVisibility(VISIBLE);
    }

    /**
     * 设置副标题显示或隐藏
     */
    public void setSubNameVisibility(int visibility) {
        mSubName.setVisibility(visibility);
    }

    /**
     * 设置内容
     */
    public void setValue(CharSequence value) {
        // Restores the stored color and hides the tip, undoing setEmpty.
        mValue.setText(value);
        mValue.setTextColor(mValueColor);
        showTip(false);
    }

    public void setValueColor(int color) {
        mValueColor = color;
        mValue.setTextColor(color);
    }

    /**
     * 设置 valueText 的 右drawable
     */
    public void setValueDrawableRight(@DrawableRes int valueDrawableRightId) {
        Drawable drawableRight = Contexts.INSTANCE.getDrawable(valueDrawableRightId);
        if (drawableRight != null) {
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            Drawable[] valueDrawables = mValue.getCompoundDrawables();
            // Keeps the start, top and bottom drawables and replaces only the end one. A null
            // drawable leaves all four as they were.
            mValue.setCompoundDrawables(valueDrawables[0], valueDrawables[1], drawableRight, valueDrawables[3]);
        }
    }

    /**
     * After this, getValue returns the placeholder text rather than an empty string.
     */
    public void setEmpty() {
        mValue.setText("未填写");
        mValue.setTextColor(getResources().getColor(R.color.gray_99));
        showTip(true);
    }

    /**
     * 获取内容
     */
    public String getValue() {
        return mValue.getText().toString();
    }

    /**
     * 获取图标
     */
    public ImageView getLeftIcon() {
        return mLeftIcon;
    }

    /**
     * 设置图标
     */
    public void setLeftIcon(@DrawableRes int leftIconId) {
        mLeftIcon.setImageResource(leftIconId);
    }

    /**
     * 设置图标
     */
    public void setLeftIcon(String icon, @DrawableRes int defaultIcon) {
        setLeftIcon(icon, defaultIcon, false);
    }

    public void setLeftIcon(String icon, @DrawableRes int defaultIcon, boolean isCircle) {
        if (glideRequests != null) {
            // Decodes at 100x100 pixels whatever the icon size, with defaultIcon shown while
            // loading.
            GlideRequest<Drawable> request = glideRequests.load(icon).placeholder(defaultIcon).override(100, 100);
            if (isCircle) {
                request.circleCrop();
            }
            request.into(mLeftIcon);
        }
    }

    /**
     * 设置是否选中, 选择框显示时有用
     *
     * @param isChecked 是否选中
     */
    public void setCheck(boolean isChecked) {
        // Through onCheckedChanged this reaches the listener only if kvHasCheck registered this
        // view.
        mCheck.setChecked(isChecked);
    }

    /**
     * check选中监听
     *
     * @param onCheckedChangeListener 选中监听
     */
    public void setCheckListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * 获取check是否选中
     */
    public boolean isChecked() {
        return mCheck.isChecked();
    }

    /**
     * 显示隐藏
     */
    public void showValue(boolean show) {
        mValue.setVisibility(show ? VISIBLE : GONE);
    }

    public void showTip(boolean show) {
        mTip.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Not tied to the view lifecycle; the owner must call it.
     */
    public void onDestroy() {
        if (glideRequests != null)
            glideRequests.pauseRequests();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The Switch, not this view, is passed as buttonView.
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }

    public void setOnValueClickListener(OnClickListener onClickListener){
        mValue.setOnClickListener(onClickListener);
    }
}
