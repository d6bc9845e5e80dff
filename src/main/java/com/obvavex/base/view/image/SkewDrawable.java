/*
 * Paints a rectangle split by a slanted line into an upper and a lower filled region, each with
 * its own color. Builder collects the colors and where the line meets the left and right edges,
 * and build passes it to the private constructor, which makes one fill paint per region. On each
 * draw the two edge heights are worked out from the bounds, then both polygons are drawn against
 * that shared line. If either height falls below the bounds, a white panel with a text message is
 * drawn instead.
 */
package com.obvavex.base.view.image;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.annotation.NonNull;

/**
 * 倾斜角的drawable
 */

public class SkewDrawable extends ColorDrawable {
    /**
     * Kept by reference, so later position or reversal setter calls on this Builder change later
     * draws, while colors are already copied into the paints.
     */
    private final Builder builder;
    private final Paint topPaint;
    private final Paint bottomPaint;

    private SkewDrawable(Builder builder) {
        // Color 0 is fully transparent, so the inherited fill under the two regions shows nothing
        // by default.
        super(0);
        this.builder = builder;
        topPaint = new Paint();
        topPaint.setStyle(Paint.Style.FILL);
        topPaint.setAntiAlias(true);
        topPaint.setColor(builder.topColor);
        topPaint.setAlpha(Color.alpha(builder.topColor));

        bottomPaint = new Paint();
        bottomPaint.setStyle(Paint.Style.FILL);
        bottomPaint.setAntiAlias(true);
        bottomPaint.setColor(builder.bottomColor);
        bottomPaint.setAlpha(Color.alpha(builder.bottomColor));
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();

        int leftY;
        // A positive percent wins over the distance and is a fraction of bounds.bottom: bottom 200
        // and 0.25 give 50, or 150 with reversal.
        if (builder.leftPercent > 0) {
            leftY = (int) (bounds.bottom * (builder.reversal ? 1 - builder.leftPercent : builder.leftPercent));
        } else {
            // Reversal measures the distance up from bounds.bottom: bottom 200 and distance 30
            // give 170. A negative distance pins the edge to 0.
            if (builder.leftDistance >= 0) {
                leftY = builder.reversal ? bounds.bottom - builder.leftDistance : builder.leftDistance;
            } else {
                leftY = 0;
            }
        }

        int rightY;
        // Same rules as the left edge, applied to the right edge.
        if (builder.rightPercent > 0) {
            rightY = (int) (bounds.bottom * (builder.reversal ? 1 - builder.rightPercent : builder.rightPercent));
        } else {
            if (builder.rightDistance >= 0) {
                rightY = builder.reversal ? bounds.bottom - builder.rightDistance : builder.rightDistance;
            } else {
                rightY = 0;
            }
        }
        // Without reversal, a percent above 1 or a distance greater than bounds.bottom lands here
        // and draws the message instead of the shapes.
        if (leftY > bounds.bottom || rightY > bounds.bottom) {
            topPaint.setColor(Color.WHITE);
            canvas.drawRect(bounds, topPaint);
            TextPaint textPaint = new TextPaint();
            textPaint.setARGB(255, 255, 0, 0);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(40);
            textPaint.setStrokeWidth(5);
            StaticLayout layout = new StaticLayout("参数值错误", textPaint, bounds.right, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            canvas.save();
            // Moves the text 20 px in and a third of the way down; save and restore keep this
            // shift off any later drawing.
            canvas.translate(20, bounds.bottom / 3);
            layout.draw(canvas);
            canvas.restore();
            return;
        }

        // With no moveTo the path starts at the canvas origin, then runs down the left edge to
        // leftY, across the slant to rightY, and back up the right edge.
        Path topPath = new Path();
        topPath.lineTo(bounds.left, bounds.top);
        topPath.lineTo(bounds.left, leftY);
        topPath.lineTo(bounds.right, rightY);
        topPath.lineTo(bounds.right, bounds.top);
        canvas.drawPath(topPath, topPaint);

        Path bottomPath = new Path();
        // Starts on the same slant edge as the top path, so the two fills meet along one line.
        bottomPath.moveTo(bounds.left, leftY);
        bottomPath.lineTo(bounds.left, bounds.bottom);
        bottomPath.lineTo(bounds.right, bounds.bottom);
        bottomPath.lineTo(bounds.right, rightY);
        canvas.drawPath(bottomPath, bottomPaint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Both regions default to white and both heights to 0, so an unconfigured build puts the
         * slant on the top edge and fills everything with the bottom color.
         */
        private int topColor = Color.WHITE;
        private int bottomColor = Color.WHITE;
        private float leftPercent = 0F;
        private float rightPercent = 0F;
        private int leftDistance = 0;
        private int rightDistance = 0;
        /**
         * When true, percents and distances are measured up from the bottom instead of down from
         * the top.
         */
        private boolean reversal;

        private Builder() {
        }

        public Builder leftPercent(float leftPercent) {
            this.leftPercent = leftPercent;
            return this;
        }

        public Builder rightPercent(float rightPercent) {
            this.rightPercent = rightPercent;
            return this;
        }

        public Builder leftDistance(int leftDistance) {
            this.leftDistance = leftDistance;
            return this;
        }

        public Builder rightDistance(int rightDistance) {
            this.rightDistance = rightDistance;
            return this;
        }

        public Builder topColor(int topColor) {
            this.topColor = topColor;
            return this;
        }

        public Builder bottomColor(int bottomColor) {
            this.bottomColor = bottomColor;
            return this;
        }

        public Builder reversal(boolean reversal) {
            this.reversal = reversal;
            return this;
        }

        public SkewDrawable build() {
            return new SkewDrawable(this);
        }
    }
}
