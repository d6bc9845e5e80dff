/*
 * Movement method for rich-text editors that lets taps reach ClickableSpans while keeping
 * arrow-key cursor handling. getCharIndexAt maps a touch to a character index: it finds the
 * touched line, subtracts leading margins and walks the character widths, scaled by any
 * AbsoluteSizeSpans. A press selects the span's range and a release calls its onClick. Any other
 * touch falls through to ArrowKeyMovementMethod. getInstance hands out one shared instance.
 */
package com.obvavex.base.view.text;

import android.graphics.Rect;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.LeadingMarginSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class RTEditorMovementMethod extends ArrowKeyMovementMethod {
    private static RTEditorMovementMethod sInstance;
    /**
     * A scratch rectangle reused by all callers, so access to it is synchronized.
     */
    private static Rect sLineBounds = new Rect();

    public static synchronized MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new RTEditorMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        // 必须是弹起或者按下的动作
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // 获取点击的位置
            int index = getCharIndexAt(widget, event);
            // 如果位置有效则进行下一步判断
            if (index != -1) {
                // 获取点击位置的Span
                ClickableSpan[] spans = buffer.getSpans(index, index, ClickableSpan.class);
                if (spans.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        // Only the first span found at the index is clicked.
                        spans[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer, buffer.getSpanStart(spans[0]), buffer.getSpanEnd(spans[0]));
                    }
                    // The touch is consumed, so the parent class does not also move the cursor for
                    // it.
                    return true;
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * 获取点击文字的index
     */
    private int getCharIndexAt(TextView widget, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Turns view coordinates into layout coordinates: remove the padding, then add the scroll.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();

        // WHAT:这个方法得到手指触碰到的某点的行数是点击有效范围的关键
        int line = layout.getLineForVertical(y);
        synchronized (sLineBounds) {
            layout.getLineBounds(line, sLineBounds);
            // Taps outside the touched line's bounds count as missing the text.
            if (!sLineBounds.contains(x, y)) {
                return -1;
            }
        }

        Spanned buffer = (Spanned) widget.getText();

        int lineStart = layout.getLineStart(line);
        int lineEnd = layout.getLineEnd(line);
        int lineLength = lineEnd - lineStart;
        if (lineLength == 0) {
            return -1;
        }
        // From here on, span positions are relative to the line, from 0 to lineLength.
        buffer = (Spanned) buffer.subSequence(lineStart, lineEnd);

        int leadingMargin = 0;
        LeadingMarginSpan[] leadingMarginSpans = buffer.getSpans(0, lineLength, LeadingMarginSpan.class);
        if (leadingMarginSpans != null) {
            for (LeadingMarginSpan margin : leadingMarginSpans) {
                leadingMargin += margin.getLeadingMargin(true);
            }
        }
        // Margins such as list indents shift the text, so x is measured from where the first
        // character starts.
        x -= leadingMargin;

        float[] widths = new float[lineLength];
        widget.getPaint().getTextWidths(buffer, 0, lineLength, widths);
        float defaultSize = widget.getTextSize();
        AbsoluteSizeSpan[] absoluteSizeSpans = buffer.getSpans(0, lineLength, AbsoluteSizeSpan.class);
        if (absoluteSizeSpans != null) {
            for (AbsoluteSizeSpan sizeSpan : absoluteSizeSpans) {
                int start = buffer.getSpanStart(sizeSpan);
                int end = buffer.getSpanEnd(sizeSpan);
                float size = sizeSpan.getSize();
                // E.g. a span of size 48 over a default text size of 24 doubles the widths of its
                // characters.
                float multiple = size / defaultSize;
                // span位置相对于本行，下标在0到lineLength之间
                for (int i = Math.max(0, start); i < Math.min(lineLength, end); ++i) {
                    widths[i] *= multiple;
                }
            }
        }

        float extra = 0;
        for (int i = 0; i < lineLength; ++i) {
            // Finds the first character whose right edge reaches x, then snaps to its nearer edge.
            // With widths 10, 10, 10, an x of 14 hits the second character and 4 < 6 gives
            // lineStart + 1, while an x of 17 gives lineStart + 2.
            if (extra + widths[i] >= x) {
                // WHAT:通过这个逻辑后的索引就是精确的索引
                return i + ((x - extra < extra + widths[i] - x) ? lineStart : lineStart + 1);
            }
            extra += widths[i];
        }

        // x lies beyond the summed widths of the line.
        return -1;
    }
}
