/*
 * Dialog that appends a single-line text field below the inherited title/confirm content; it runs
 * the callback and closes only when the typed text equals the dialog's content, otherwise it stays
 * open and shows a toast.
 */
package com.obvavex.base.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obvavex.base.R;
import com.obvavex.base.library.Contexts;
import com.obvavex.base.util.CommUtil;
import com.obvavex.base.util.StringUtil;

public class InputConfirmDialog extends TitleConfirmDialog {

    private EditText mInput;


    public InputConfirmDialog(Context context) {
        super(context);
        // Runs after the superclass constructor, so the field is added after the views the parent
        // has already added.
        attachInputView();
    }

    private void attachInputView() {
        mInput = new EditText(context);
        mInput.setLines(1);
        mInput.setSingleLine();
        mInput.setBackgroundResource(R.drawable.round_grayef_30dp);
        mInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        mInput.setTextColor(Contexts.INSTANCE.getColor(R.color.gray_22));
        mInput.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int hPadding = Contexts.INSTANCE.dip2px(15f);
        int vPadding = Contexts.INSTANCE.dip2px(6f);
        // Margins of 15dp left and right and 6dp top and bottom, converted to pixels for the
        // screen's density.
        params.setMargins(hPadding, vPadding, hPadding, vPadding);
        addView(mInput, params);
    }

    @Override
    public void onConfirmClick() {
        String input = mInput.getText().toString();
        String content = getContent();
        // String.equals is exact and case-sensitive, and the typed text is not trimmed; if the
        // content fails isNotTrimBlank, no input is ever accepted.
        if (StringUtil.INSTANCE.isNotTrimBlank(content) && content.equals(input)) {
            onCallback();
            dismiss();
        } else {
            CommUtil.INSTANCE.showToast("输入内容不匹配");
        }
    }
}
