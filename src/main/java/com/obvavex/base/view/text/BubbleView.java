/*
 * Draws a speech-bubble background behind centered TextView text: a rounded rectangle with an
 * optional triangular pointer above or below it. onMeasure adds room for the pointer at both top
 * and bottom and records the sizes. onDraw then paints an optional stroke layer and a fill layer
 * before the text. Each layer draws the rectangle and the triangle with the same paint, and the
 * fill is inset by strokeWidth so the stroke shows as a border. Setters that change sizes request
 * a layout, while the others only redraw.
 */
package com.obvavex.base.view.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.obvavex.base.R;

public class BubbleView extends AppCompatTextView {

    private int bgColor;
    private int strokeColor;
    private int strokeWidth;
    /**
     * Negative means no fixed corner, so drawRound uses half the label height and the bubble ends
     * are fully round.
     */
    private int corner = -1;
    /**
     * 1 points the triangle up and 2 points it down; any other value draws no triangle.
     */
    private int triangleDirection;
    private int triangleHeight = 30;
    private int width, height;
    private int labelHeight;
    /**
     * Values of zero or below leave the triangle centered, and a positive left offset wins over a
     * right offset.
     */
    private int triangleLeftOffset = -1, triangleRightOffset = -1;
    private Paint mPaint;
    private Paint mStrokePaint;
    /**
     * Set just before each layer is drawn, since the stroke and the fill need different radii.
     */
    private int mRadius;

    public BubbleView(Context context) {
        this(context, null);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        // With no XML attributes the field defaults stay: no colors, corner -1 and a 30px
        // triangle.
        if (null != attrs) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BubbleView);
            bgColor = array.getColor(R.styleable.BubbleView_bubbleColor, 0);
            strokeColor = array.getColor(R.styleable.BubbleView_bubbleStrokeColor, 0);
            strokeWidth = array.getDimensionPixelOffset(R.styleable.BubbleView_bubbleStrokeWidth, 0);
            corner = array.getDimensionPixelOffset(R.styleable.BubbleView_bubbleCorner, -1);
            triangleHeight = array.getDimensionPixelOffset(R.styleable.BubbleView_triangleHeight, 30);
            triangleDirection = array.getInt(R.styleable.BubbleView_triangleDirection, 0);
            array.recycle();
        }
        setGravity(Gravity.CENTER);
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        int measureHeight = getMeasuredHeight();
        // Room for the triangle is added above and below whichever way it points, so the body
        // stays centered; e.g. text measured at 100 with triangleHeight 30 gives 160.
        height = triangleHeight * 2 + measureHeight;
        // Height of the fill inside the stroke; with 100 measured and stroke 4 this is 92.
        labelHeight = measureHeight - strokeWidth * 2;
        setMeasuredDimension(width, height);
    }

    public void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setDither(true);
        mPaint.setTextSize(getTextSize());
    }

    public void initStrokePaint() {
        mStrokePaint = new Paint();
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setStyle(Paint.Style.FILL);
        mStrokePaint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bubble first, so the text drawn by super lands on top of it.
        drawView(canvas);
        super.onDraw(canvas);
    }

    private void drawView(Canvas canvas) {
        // A stroke layer needs both a color and a width; 0 for either skips it.
        if (0 != strokeColor && 0 != strokeWidth) {
            initStrokePaint();
            mStrokePaint.setColor(strokeColor);
            // Equals half the measured text height, e.g. 92/2 + 4 = 50, which gives the outer pill
            // shape.
            mRadius = labelHeight / 2 + strokeWidth;
            drawRound(canvas, mStrokePaint, 0);
            drawTriangle(canvas, mStrokePaint, 0);
        }

        if (0 != bgColor) {
            mPaint.setColor(bgColor);
            mRadius = labelHeight / 2;
            // Inset by strokeWidth on every side, so a ring of stroke color is left around the
            // fill.
            drawRound(canvas, mPaint, strokeWidth);
            drawTriangle(canvas, mPaint, strokeWidth);
        }
    }

    private void drawRound(Canvas canvas, Paint paint, int offset) {
        int realCorner = corner < 0 ? mRadius : corner;
        // The vertical bounds skip the triangleHeight band at top and bottom; with height 160,
        // triangle 30 and offset 4 the rectangle spans y 34 to 126.
        canvas.drawRoundRect(offset, triangleHeight + offset, width - offset, height - triangleHeight - offset, realCorner, realCorner, paint);
    }

    private void drawTriangle(Canvas canvas, Paint paint, int offset) {
        Path trianglePath = new Path();

        // middle is the triangle's apex x, and its base runs triangleHeight to each side of it.
        int middle = width / 2;
        if (triangleLeftOffset > 0) {
            // A left offset places the apex itself that far from the left edge.
            middle = triangleLeftOffset;
        } else if (triangleRightOffset > 0) {
            // Chosen so the base's right corner, middle + triangleHeight, sits triangleRightOffset
            // from the right edge; e.g. width 200, offset 20 and triangle 30 give middle 150.
            middle = width - triangleRightOffset - triangleHeight;
        }

        switch (triangleDirection) {
            case 1:
                // Pointing up, the base sits on the rectangle's top edge and the apex at the top
                // of the view. With a fill offset the base narrows by offset/2 on each side and
                // the apex drops by 1.5 offset, so the fill stays inside the stroke triangle.
                trianglePath.moveTo(middle - triangleHeight + offset / 2f, triangleHeight + offset);
                trianglePath.lineTo(middle, offset + offset / 2f);
                trianglePath.lineTo(middle + triangleHeight - offset / 2f, triangleHeight + offset);
                break;
            case 2:
                // Pointing down mirrors the up case, with the base on the rectangle's bottom edge
                // and the apex near the view's bottom.
                trianglePath.moveTo(middle - triangleHeight + offset / 2f, height - triangleHeight - offset);
                trianglePath.lineTo(middle, height - offset - offset / 2f);
                trianglePath.lineTo(middle + triangleHeight - offset / 2f, height - triangleHeight - offset);
                break;
            default:
                // No direction is set, so no triangle is drawn.
                return;
        }
        canvas.drawPath(trianglePath, paint);
    }

    private int getFontHeight() {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        return Math.round(fm.descent - fm.ascent);
    }

    private int getFontWidth() {
        return (int) mPaint.measureText(getText().toString());
    }

    public void setBubbleColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    public void setStroke(int strokeColor, int strokeWidth) {
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        // Stroke width feeds labelHeight in onMeasure, so a new layout is needed and not just a
        // redraw.
        requestLayout();
        invalidate();
    }

    public void setCorner(int corner) {
        this.corner = corner;
        invalidate();
    }

    public void setTriangleDirection(boolean isUp) {
        // Maps to the values drawTriangle switches on: 1 for up, 2 for down.
        this.triangleDirection = isUp ? 1 : 2;
        invalidate();
    }

    public void setTriangleLeftOffset(int triangleLeftOffset) {
        this.triangleLeftOffset = triangleLeftOffset;
        invalidate();
    }

    public void setTriangleHeight(int triangleHeight) {
        this.triangleHeight = triangleHeight;
        // triangleHeight changes the measured height, hence the layout pass.
        requestLayout();
        invalidate();
    }

    public void setTriangleRightOffset(int triangleRightOffset) {
        this.triangleRightOffset = triangleRightOffset;
        invalidate();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
    }
}
