package com.obvavex.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavex.base.R;
import com.obvavex.base.util.StringUtil;

/**
 * 空数据视图
 */

public class EmptyView extends LinearLayout {

    private TextView textView;
    private ImageView imageView;

    public EmptyView(Context context) {
        this(context, null);
    }

    /**
     * Attributes are read and recycled before any child is inflated, so nothing below may read
     * from ta.
     */
    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EmptyView);

        String emptyText = ta.getString(R.styleable.EmptyView_emptyText);
        int emptyLayout = ta.getResourceId(R.styleable.EmptyView_emptyLayout, 0);
        boolean alignTop = ta.getBoolean(R.styleable.EmptyView_alignTop, false);
        boolean showEmptyImg = ta.getBoolean(R.styleable.EmptyView_showEmptyImg, false);
        int emptyTextColor = ta.getColor(R.styleable.EmptyView_emptyTextColor, Color.WHITE);

        if (alignTop)
            setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        else
            setGravity(Gravity.CENTER);

        ta.recycle();

        // A custom layout leaves textView and imageView null. emptyText, emptyTextColor and
        // showEmptyImg then have no effect, and the setters below do nothing.
        if (emptyLayout > 0) {
            setLayout(emptyLayout);
        } else {
            setLayout(R.layout.view_default_empty);
            textView = findViewById(R.id.tvTip);
            imageView = findViewById(R.id.ivEmpty);
            // Blank or whitespace-only text falls back to the built-in placeholder.
            textView.setText(StringUtil.INSTANCE.isTrimBlank(emptyText) ? "空空空空如也" : emptyText);
            textView.setTextColor(emptyTextColor);
            imageView.setVisibility(showEmptyImg ? View.VISIBLE : View.GONE);
        }
    }

    public void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Setting an image always makes it visible, even if showEmptyImg hid it.
     */
    public void setImageResource(int iconResId) {
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(iconResId);
        }
    }

    public void showEmptyImg(boolean isShow) {
        if (imageView != null) {
            imageView.setVisibility(isShow ? VISIBLE : GONE);
        }
    }

    /**
     * Children are cleared first so repeated calls replace the content rather than stack it.
     * textView and imageView are not looked up again.
     */
    public void setLayout(int layoutId) {
        removeAllViews();
        View.inflate(getContext(), layoutId, this);
    }
}
