// Stand-in for SpinKit's RotatingPlane style (not served here): a square flipping about its vertical, then its horizontal axis.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class RotatingPlane extends Sprite {

    @Override
    protected void draw(Canvas canvas, Rect b, float phase) {
        float half = Math.min(b.width(), b.height()) / 2f;
        // first half of the cycle: flip round the y axis (width shrinks and grows), second half: round the x axis
        float flip = (float) Math.abs(Math.cos(2 * Math.PI * phase));
        float hw = phase < 0.5f ? half * flip : half;
        float hh = phase < 0.5f ? half : half * flip;
        canvas.drawRect(b.exactCenterX() - hw, b.exactCenterY() - hh, b.exactCenterX() + hw, b.exactCenterY() + hh, paint(1f));
    }
}
