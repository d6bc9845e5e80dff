/*
 * Draws a drawable resource in place of text, scaled to mSize pixels high with its width following
 * the drawable's aspect ratio, and centered vertically in the line. getDrawable loads the resource
 * once and fixes its bounds. draw reads it through a weak-reference cache that falls back to
 * getDrawable, which returns the strongly held mDrawable.
 */
package com.obvavex.base.view.text.number;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import java.lang.ref.WeakReference;

public class FontsSpan extends DynamicDrawableSpan {

    private final Context mContext;
    private final int mResourceId;
    private final int mSize;
    private final int mTextSize;
    private Drawable mDrawable;
    private WeakReference<Drawable> mDrawableRef;

    private int mWidth;
    private int mHeight;
    private int mTop;

    public FontsSpan(Context context, int resourceId, int size, int textSize) {
        super(ALIGN_BASELINE);
        mContext = context;
        mResourceId = resourceId;
        mSize = size;
        mHeight = mSize;
        mWidth = size;
        mTextSize = textSize;
    }

    @Override
    public Drawable getDrawable() {
        if (mDrawable == null) {
            try {
                mDrawable = mContext.getResources().getDrawable(mResourceId);
                mHeight = mSize;
                // Integer arithmetic: with mSize 40 and an intrinsic size of 20×10, the width is
                // 40*20/10 = 80. With mTextSize 60, mTop is (60-40)/2 = 10, and the bounds are
                // (0,10,80,50).
                mWidth = (mHeight * mDrawable.getIntrinsicWidth() / mDrawable.getIntrinsicHeight());
                mTop = (mTextSize - mHeight) / 2;
                mDrawable.setBounds(0, mTop, mWidth, mTop + mHeight);
            } catch (Exception e) {
            }
        }
        return mDrawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable cachedDrawable = getCachedDrawable();

        canvas.save();
        Rect rect = cachedDrawable.getBounds();
        int transY = bottom - rect.bottom;

        // Baseline alignment centers the drawable vertically within the line
        if (mVerticalAlignment == ALIGN_BASELINE) {
            // The constructor always passes ALIGN_BASELINE, so this branch always runs. The line
            // centre, less half the drawable height, less mTop (the bounds already start at mTop):
            // with top 0, bottom 100 and bounds 10..50, transY is 50-20-10 = 20, and the drawable
            // spans 30..70, centered on 50.
            transY = top+(bottom -top)/2 - (cachedDrawable.getBounds().bottom - cachedDrawable.getBounds().top) / 2 - mTop;
        }

        canvas.translate(x, transY);
        cachedDrawable.draw(canvas);
        canvas.restore();
    }

    private Drawable getCachedDrawable() {
        WeakReference<Drawable> ref = mDrawableRef;
        Drawable drawable = null;

        if (ref != null)
            drawable = ref.get();

        if (drawable == null) {
            drawable = getDrawable();
            mDrawableRef = new WeakReference<>(drawable);
        }

        return drawable;
    }

}
