/*
 * Single-line search field with a search icon on the left, the search IME action and a rounded
 * white background. A text watcher shows a clear icon on the right while the text has non-blank
 * characters. onTouchEvent clears the text when both the press and the release land within
 * dip2px(30f) of the right edge. Clearing runs the watcher again, which removes the icon.
 */
package com.obvavex.base.view.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

import com.obvavex.base.R;
import com.obvavex.base.library.Contexts;
import com.obvavex.base.util.StringUtil;

public class SearchView extends AppCompatEditText {
    /**
     * The press x, kept so the release can check that the whole tap stayed in the clear area.
     */
    private float startX;
    private float endX;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTextColor(getResources().getColor(R.color.black));
        setHintTextColor(Contexts.INSTANCE.getColor(R.color.transparent_4D));
        Drawable leftDrawable = Contexts.INSTANCE.getDrawable(R.mipmap.ic_search_icon);
        setCompoundDrawablePadding(Contexts.INSTANCE.dip2px(5f));
        setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        int padding = Contexts.INSTANCE.dip2px(5f);
        // Horizontal padding is three times the vertical padding: dip2px(5f) on top and bottom,
        // three times that on the sides.
        setPadding(padding * 3, padding, padding * 3, padding);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        setBackgroundResource(R.drawable.round_white);
        setGravity(Gravity.CENTER_VERTICAL);

        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only text counts as empty and shows no clear icon.
                if (StringUtil.INSTANCE.isNotTrimBlank(editable.toString())) {
                    Drawable rightDrawable = Contexts.INSTANCE.getDrawable(R.mipmap.ic_close_gray_input);
                    setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null);
                } else {
                    setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            endX = event.getX();
            // 按下和抬起都落在右侧清除区域时清空内容
            float realRight = this.getWidth() - Contexts.INSTANCE.dip2px(30f);
            if (startX > realRight && endX > realRight) {
                this.setText("");
            }
        }
        // The touch still goes to the EditText, so cursor placement and focus work as usual.
        return super.onTouchEvent(event);
    }

    public void setColorWhite() {
        setTextColor(Color.WHITE);
    }
}
