// Stand-in for SpinKit's Sprite (com.github.ybq:Android-SpinKit, not served here): an animated loading Drawable.
package com.github.ybq.android.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Runs a phase from 0 to 1 over {@link #duration()} again and again while started; each style
 * draws its shapes for the current phase in {@link #draw(Canvas, Rect, float)}.
 */
public abstract class Sprite extends Drawable implements Animatable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.WHITE;
    private int alpha = 255;
    private float phase;
    private ValueAnimator animator;

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    /** Length of one cycle in ms. */
    protected long duration() {
        return 1200;
    }

    /** Draws the shapes for {@code phase} (0..1) inside {@code bounds}. */
    protected abstract void draw(Canvas canvas, Rect bounds, float phase);

    /** The paint in the sprite's colour with {@code opacity} (0..1) applied on top of the colour's and the drawable's alpha. */
    protected Paint paint(float opacity) {
        paint.setColor(color);
        paint.setAlpha((int) (Color.alpha(color) * (alpha / 255f) * Math.max(0f, Math.min(1f, opacity))));
        return paint;
    }

    /** 0 → 1 → 0 over one cycle (smooth), for the pulsing styles. */
    protected static float pulse(float phase) {
        return (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * phase));
    }

    /** {@code phase} shifted by {@code delay} cycles, kept in 0..1. */
    protected static float shifted(float phase, float delay) {
        float p = (phase - delay) % 1f;
        return p < 0 ? p + 1f : p;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) return;
        draw(canvas, bounds, phase);
    }

    @Override
    public void start() {
        if (isRunning()) return;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidateSelf();
        });
        animator.start();
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
