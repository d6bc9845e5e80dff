// Stand-in for SpinKit's FadingCircle style (not served here): twelve dots round a ring, fading in and out in turn.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class FadingCircle extends Sprite {

    private static final int DOTS = 12;

    @Override
    protected void draw(Canvas canvas, Rect b, float phase) {
        float size = Math.min(b.width(), b.height());
        float dot = size / 14f;
        float ring = size / 2f - dot;
        for (int i = 0; i < DOTS; i++) {
            double angle = 2 * Math.PI * i / DOTS;
            float opacity = pulse(shifted(phase, i / (float) DOTS));
            canvas.drawCircle(b.exactCenterX() + ring * (float) Math.sin(angle),
                    b.exactCenterY() - ring * (float) Math.cos(angle), dot, paint(opacity));
        }
    }
}
