// Stand-in for SpinKit's ThreeBounce style (not served here): three dots in a row swelling one after another.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class ThreeBounce extends Sprite {

    @Override
    protected long duration() {
        return 1400;
    }

    @Override
    protected void draw(Canvas canvas, Rect b, float phase) {
        float slot = Math.min(b.width(), b.height() * 3f) / 3f;
        float left = b.exactCenterX() - slot * 1.5f;
        for (int i = 0; i < 3; i++) {
            float radius = slot / 2f * 0.8f * pulse(shifted(phase, i / 6f));
            canvas.drawCircle(left + slot * i + slot / 2f, b.exactCenterY(), radius, paint(1f));
        }
    }
}
