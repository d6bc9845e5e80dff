// Stand-in for SpinKit's FoldingCube style (not served here): a diamond of four squares that appear one after another and vanish again.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class FoldingCube extends Sprite {

    @Override
    protected long duration() {
        return 2400;
    }

    @Override
    protected void draw(Canvas canvas, Rect b, float phase) {
        float half = Math.min(b.width(), b.height()) / (2f * (float) Math.sqrt(2)); // fits when turned 45°
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        canvas.save();
        canvas.rotate(45f, cx, cy);
        // quarters in clockwise order: top-left, top-right, bottom-right, bottom-left
        float[][] corner = {{-1, -1}, {0, -1}, {0, 0}, {-1, 0}};
        for (int i = 0; i < 4; i++) {
            // the quarters fold in one after another (every 1/8 cycle) and vanish again in the same order
            float p = shifted(phase, i / 8f);
            // Quarters only blink on and off; SpinKit's cubes also turn while folding.
            float opacity = p < 0.5f ? 1f : 0f;
            float l = cx + corner[i][0] * half;
            float t = cy + corner[i][1] * half;
            canvas.drawRect(l, t, l + half, t + half, paint(opacity));
        }
        canvas.restore();
    }
}
