/*
 * Builds a vertical input row from the view_input layout: an EditText with a clear button, an
 * optional tips text that runs a 60-second resend countdown, an optional password visibility
 * toggle and a bottom line. Most setters pass straight through to the EditText. The countdown
 * follows a fixed order. setOnClickTipsListener shows the tips and builds the timer, playCountDown
 * starts it and blocks restarts through playEnable until onFinish resets the label, and onDestroy
 * cancels and drops the timer. Content reads are trimmed, so the checks ignore surrounding spaces.
 */
package com.obvavex.base.view.text;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavex.base.R;
import com.obvavex.base.library.Contexts;
import com.obvavex.base.util.StringUtil;

import java.util.Locale;

public class InputView extends LinearLayout {
    private static final int SECOND = 1000;
    private static final int countDownTotal = 60 * SECOND;
    /**
     * Shown while the countdown runs, with the seconds filled in by onTick.
     */
    private static final String countDownFormat = "%d秒后重新发送";
    private EditText mContent;
    private ImageView mClear;
    private TextView mTips;
    private ImageView mPwdToggle;
    private View lineBottom;
    /**
     * Null until setOnClickTipsListener runs, and null again after onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Cleared when a countdown starts and set again in onFinish, so taps during a countdown cannot
     * restart it.
     */
    private boolean playEnable = true;
    private boolean showPwd = false;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_input, this, true);
        mContent = findViewById(R.id.input_et);
        mClear = findViewById(R.id.input_clear);
        mTips = findViewById(R.id.input_tips);
        mPwdToggle = findViewById(R.id.input_pwd_toggle);
        lineBottom = findViewById(R.id.lineBottom);
        //清空文字
        mClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContent.setText(null);
            }
        });
    }

    public void setOnClickTipsListener(OnClickListener onClickListener) {
        mTips.setVisibility(VISIBLE);
        // Builds a fresh timer on each call; the given listener is expected to call playCountDown
        // to start it.
        initCountDownTimer();
        mTips.setOnClickListener(onClickListener);
    }

    /**
     * Returns false while a countdown is already running, and needs the timer built by
     * setOnClickTipsListener.
     */
    public boolean playCountDown() {
        if (!playEnable) return false;
        playEnable = false;
        countDownTimer.start();
        return true;
    }

    public void setClearVisibility(boolean visibility) {
        mClear.setVisibility(visibility ? VISIBLE : GONE);
    }

    public void showPwdToggle() {
        mPwdToggle.setVisibility(VISIBLE);
        mPwdToggle.setImageResource(R.mipmap.ic_pwd_close);
        // Starts masked, which matches the closed icon and showPwd being false.
        mContent.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        mPwdToggle.setOnClickListener(v -> {
            showPwd = !showPwd;
            if (showPwd) {
                mPwdToggle.setImageResource(R.mipmap.ic_eye_open);
                // The visible-password variation shows the characters while keeping a text
                // keyboard.
                mContent.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            } else {
                mPwdToggle.setImageResource(R.mipmap.ic_pwd_close);
                mContent.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
            // Keeps the caret after the last character once the input type has been swapped.
            moveLast();
        });
    }

    public void setHint(String hint) {
        mContent.setHint(hint);
    }

    public void setLineColor(int color) {
        lineBottom.setBackgroundColor(color);
    }

    public void setLineHeight(int dp) {
        LayoutParams layoutParams = (LayoutParams) lineBottom.getLayoutParams();
        // The given value is in dp and goes through Contexts.INSTANCE.dip2px before it is set as
        // the height.
        layoutParams.height = Contexts.INSTANCE.dip2px(dp);
        lineBottom.setLayoutParams(layoutParams);
    }

    public void setHintColor(int color) {
        mContent.setHintTextColor(color);
    }

    public void setTextColor(int color) {
        mContent.setTextColor(color);
    }

    public void setTextSize(float size) {
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setContentMaxLength(int maxLength) {
        // Replaces every existing filter, including the 11-character cap that setInputType adds
        // for phone input, so whichever call comes later wins.
        mContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setInputType(int type) {
        mContent.setInputType(type);
        if (type == InputType.TYPE_CLASS_PHONE) {
            // Phone input is capped at 11 characters, the same length that isPhoneNumber checks.
            mContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        }
    }

    public void setCompoundDrawableLeft(int res) {
        Drawable drawableLeft = getResources().getDrawable(res);
        // Bounds must be set by hand because the drawable goes through setCompoundDrawables, which
        // does not size it.
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        setCompoundDrawables(drawableLeft, null, null, null);
    }

    public void setPhoneFormat() {
        // Lets only the ten digits in, while reporting the phone input type to the keyboard.
        mContent.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });
    }

    public String getContent() {
        // Trimmed, so "  123 " reads as "123".
        return mContent.getText().toString().trim();
    }

    public void setContent(String content) {
        mContent.setText(content);
    }

    public EditText getEditText() {
        return mContent;
    }

    public EditText getContentEditText() {
        return mContent;
    }

    public boolean contentNotNull() {
        return !StringUtil.INSTANCE.isTrimBlank(getContent());
    }

    public boolean isPhoneNumber() {
        String phone = getContent();
        // Checks only the trimmed length, so any 11 non-blank characters pass.
        return StringUtil.INSTANCE.isNotTrimBlank(phone) && phone.length() == 11;
    }

    public void setHasClear(boolean hasClear) {
        setClearVisibility(hasClear);
    }

    public void setOnInputChangeListener(OnInputChangeListener onInputChangeListener) {
        // Each call adds another watcher, and listeners from earlier calls keep firing.
        mContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null != onInputChangeListener) {
                    onInputChangeListener.onInputChange(s);
                }
            }
        });
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        mContent.setOnFocusChangeListener(onFocusChangeListener);
    }

    public void onDestroy() {
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void initCountDownTimer() {
        // Ticks once per second over 60 seconds.
        countDownTimer = new CountDownTimer(countDownTotal, SECOND) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, e.g. 59800 ms left shows 59.
                mTips.setText(String.format(Locale.CHINA, countDownFormat, millisUntilFinished / SECOND));
            }

            @Override
            public void onFinish() {
                // Puts back the get-code label and allows the next countdown.
                mTips.setText(R.string.hint_get_code);
                playEnable = true;
            }
        };
    }

    private void moveLast() {
        mContent.setSelection(mContent.getText().length());
    }

    private void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        mContent.setCompoundDrawables(left, top, right, bottom);
    }

    public interface OnInputChangeListener {
        void onInputChange(Editable s);
    }
}
