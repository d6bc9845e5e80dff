/*
 * Bold white text badge whose background shape is chosen by a level number: the constructor sets
 * fixed padding, an 8sp default size and white bold text, setSize can replace that size, and setLv
 * swaps only the background drawable.
 */
package com.obvavex.base.view.module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.obvavex.base.R;
import com.obvavex.base.library.Contexts;

public class FamilyLvView extends AppCompatTextView {
    public FamilyLvView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both padding values go through dip2px, giving 4 units on the left and right and 1 unit
        // on the top and bottom.
        int padding = Contexts.INSTANCE.dip2px(1);
        int leftPadding = Contexts.INSTANCE.dip2px(4);
        setPadding(leftPadding, padding, leftPadding, padding);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        setTextColor(Color.WHITE);
        setTypeface(null, Typeface.BOLD);
    }

    /**
     * The size is read as sp, so it replaces the constructor's 8sp default and scales with the
     * user's font setting.
     */
    public void setSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Levels 1 to 7 each get their own shape. Any other value, such as 0, a negative number or 8,
     * falls to the gray rounded background, so out-of-range levels still draw a badge. The text is
     * left unchanged.
     */
    public void setLv(int lv) {
        switch (lv) {
            case 1:
                setBackgroundResource(R.drawable.shape_family_lv1);
                break;
            case 2:
                setBackgroundResource(R.drawable.shape_family_lv2);
                break;
            case 3:
                setBackgroundResource(R.drawable.shape_family_lv3);
                break;
            case 4:
                setBackgroundResource(R.drawable.shape_family_lv4);
                break;
            case 5:
                setBackgroundResource(R.drawable.shape_family_lv5);
                break;
            case 6:
                setBackgroundResource(R.drawable.shape_family_lv6);
                break;
            case 7:
                setBackgroundResource(R.drawable.shape_family_lv7);
                break;
            default:
                setBackgroundResource(R.drawable.round_gray22_3dp);
                break;
        }
    }
}
