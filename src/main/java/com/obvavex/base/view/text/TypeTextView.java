/*
 * Animates a text view's text in one of two styles: TYPEWRITING shows a growing prefix, and
 * CHANGE_COLOR shows the whole text while a colored span grows from its start. start() resets the
 * position and posts mRunnable on the view's message queue. Each run of mRunnable draws one step,
 * reports it through onChange, and reposts itself every mDuration milliseconds until the full
 * length is reached, then calls onComplete. mIsStart is true while steps are scheduled, and mText
 * holds the full text, which stays apart from the prefix being displayed.
 */
package com.obvavex.base.view.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.obvavex.base.R;

public class TypeTextView extends AppCompatTextView {

    /**
     * Milliseconds between steps. It is read on every repost, so changing it mid-run affects the
     * following steps; mDelay is read only once, in start().
     */
    private int mDuration = 20;
    private int mDelay = 0;
    private int mSelectedColor = 0xffff00ff;//文字选中的颜色

    private CharSequence mText;

    /**
     * Length of the prefix drawn on the next run, starting at 0, so the first step shows empty
     * text or no color.
     */
    private int mPosition;
    private boolean mIsStart;
    private DynamicStyle mDynamicStyle = DynamicStyle.TYPEWRITING;

    private OnDynamicListener mOnDynamicListener;

    public TypeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public TypeTextView(Context context) {
        this(context, null);
    }

    public TypeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attributes absent from XML keep the field defaults above; an unknown style integer falls
        // back to TYPEWRITING through getFromInt.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TypeTextView);
        mText = typedArray.getText(R.styleable.TypeTextView_dynamicText);
        mDuration = typedArray.getInt(R.styleable.TypeTextView_duration, mDuration);
        mDelay = typedArray.getInt(R.styleable.TypeTextView_delay, mDelay);
        mSelectedColor = typedArray.getColor(R.styleable.TypeTextView_selectedColor, mSelectedColor);
        mDynamicStyle = DynamicStyle.getFromInt(typedArray.getInt(R.styleable.TypeTextView_dynamicStyle, 0));
        typedArray.recycle();
    }

    public void start() {
        start(mOnDynamicListener);
    }

    /**
     * 开始动画
     */
    public void start(OnDynamicListener onDynamicListener) {
        // The listener is replaced even when an animation is already running, so the new listener
        // receives that run's remaining callbacks, and no restart happens.
        mOnDynamicListener = onDynamicListener;
        if (mIsStart) return;
        // Falls back to the text currently displayed, for example text set through android:text.
        // Once set, mText is kept for later calls.
        if (TextUtils.isEmpty(mText)) mText = getText();
        mPosition = 0;
        // With no text, onComplete runs synchronously inside start() and nothing is posted.
        if (TextUtils.isEmpty(mText)) {
            mIsStart = false;
            if (mOnDynamicListener != null) {
                mOnDynamicListener.onComplete();
            }
        } else {
            mIsStart = true;
            if (mDelay > 0) {
                postDelayed(mRunnable, mDelay);
            } else {
                post(mRunnable);
            }
        }
    }

    /**
     * 设置高亮文字
     */
    private void setChangeColorText(int position) {
        // Builds the span over the full text each step; position 0 gives a zero-length span, so
        // nothing is colored yet.
        SpannableString spannableString = new SpannableString(mText);
        spannableString.setSpan(new ForegroundColorSpan(mSelectedColor), 0,
                position, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        setText(spannableString);
    }

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // For "abc", the runs show "", "a", "ab" and "abc", with onChange receiving 0, 1, 2
            // and 3 and onComplete following the fourth run. That is length plus one steps in all.
            try {
                if (mDynamicStyle == DynamicStyle.TYPEWRITING) {//打字机
                    setText(mText.subSequence(0, mPosition));
                } else if (mDynamicStyle == DynamicStyle.CHANGE_COLOR) {//高亮文字
                    setChangeColorText(mPosition);
                } else {
                    setText(mText);
                    mIsStart = false;
                    if (mOnDynamicListener != null) {
                        mOnDynamicListener.onComplete();
                    }
                    return;
                }
                if (mPosition < mText.length()) {
                    if (mOnDynamicListener != null) {
                        mOnDynamicListener.onChange(mPosition);
                    }
                    mPosition++;
                    postDelayed(this, mDuration);
                } else {
                    if (mOnDynamicListener != null) {
                        mOnDynamicListener.onChange(mPosition);
                    }
                    mIsStart = false;
                    if (mOnDynamicListener != null) {
                        mOnDynamicListener.onComplete();
                    }
                }
            } catch (Exception e) {
                // Any failure during a step shows the full text and ends the run, so listeners
                // still get onComplete.
                e.printStackTrace();
                setText(mText);
                mIsStart = false;
                if (mOnDynamicListener != null) {
                    mOnDynamicListener.onComplete();
                }
            }
        }
    };


    public void setDynamicText(int textResId) {
        this.mText = getResources().getText(textResId);
    }

    public void setDynamicText(CharSequence text) {
        this.mText = text;
    }

    public CharSequence getDynamicText() {
        return this.mText;
    }

    public enum DynamicStyle {
        TYPEWRITING(0),
        CHANGE_COLOR(1);

        private final int mValue;

        DynamicStyle(int value) {
            this.mValue = value;
        }

        /**
         * Maps the XML integer to a style; unmatched values yield TYPEWRITING.
         */
        private static DynamicStyle getFromInt(int value) {
            for (DynamicStyle item : DynamicStyle.values()) {
                if (item.mValue == value) {
                    return item;
                }
            }
            return TYPEWRITING;
        }
    }

    public void setDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    public int getDuration() {
        return this.mDuration;
    }

    public DynamicStyle getDynamicStyle() {
        return mDynamicStyle;
    }

    public void setDynamicStyle(DynamicStyle dynamicStyle) {
        mDynamicStyle = dynamicStyle;
    }

    /**
     * Callbacks have empty defaults, so subclasses override only what they need.
     */
    public abstract static class OnDynamicListener {
        public void onComplete() {
        }

        public void onChange(int position) {
        }
    }

    public void setOnDynamicListener(OnDynamicListener onDynamicListener) {
        mOnDynamicListener = onDynamicListener;
    }


    public void setSelectedColor(int color) {
        this.mSelectedColor = color;
    }

    public void setSelectedColorResource(int colorRes) {
        this.mSelectedColor = ContextCompat.getColor(getContext(), colorRes);
    }

}
