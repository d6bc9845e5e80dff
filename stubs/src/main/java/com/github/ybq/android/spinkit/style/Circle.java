// Stand-in for SpinKit's Circle style (not served here): twelve dots round a ring, each swelling and shrinking in turn.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class Circle extends Sprite {

    private static final int DOTS = 12;

    @Override
    protected void draw(Canvas canvas, Rect b, float phase) {
        float size = Math.min(b.width(), b.height());
        float dotMax = size / 12f;
        float ring = size / 2f - dotMax;
        for (int i = 0; i < DOTS; i++) {
            double angle = 2 * Math.PI * i / DOTS;
            float scale = pulse(shifted(phase, i / (float) DOTS));
            canvas.drawCircle(b.exactCenterX() + ring * (float) Math.sin(angle),
                    b.exactCenterY() - ring * (float) Math.cos(angle), dotMax * scale, paint(1f));
        }
    }
}
