// Stand-in for SpinKit's Wave style (not served here): five bars stretching up and down in a wave.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class Wave extends Sprite {

    private static final int BARS = 5;

    @Override
    protected void draw(Canvas canvas, Rect b, float phase) {
        float slot = b.width() / (float) BARS;
        float barWidth = slot * 0.6f;
        float full = b.height() / 2f;
        for (int i = 0; i < BARS; i++) {
            float halfHeight = full * (0.4f + 0.6f * pulse(shifted(phase, i / 10f)));
            float cx = b.left + slot * i + slot / 2f;
            canvas.drawRect(cx - barWidth / 2f, b.exactCenterY() - halfHeight,
                    cx + barWidth / 2f, b.exactCenterY() + halfHeight, paint(1f));
        }
    }
}
