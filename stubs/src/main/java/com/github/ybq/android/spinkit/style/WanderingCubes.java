// Stand-in for SpinKit's WanderingCubes style (not served here): two small squares chasing each other round the edge of a square.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class WanderingCubes extends Sprite {

    @Override
    protected long duration() {
        return 1800;
    }

    @Override
    protected void draw(Canvas canvas, Rect b, float phase) {
        float size = Math.min(b.width(), b.height());
        float cube = size / 4f;
        float track = size - cube;           // distance the cube's corner travels along one side
        float left = b.exactCenterX() - size / 2f;
        float top = b.exactCenterY() - size / 2f;
        for (int i = 0; i < 2; i++) {
            float p = shifted(phase, i / 2f) * 4f;   // 0..4: which side and how far along it
            int side = (int) p;
            float along = (p - side) * track;
            float x, y;
            switch (side) {
                case 0: x = along; y = 0; break;              // top, to the right
                case 1: x = track; y = along; break;          // right, down
                case 2: x = track - along; y = track; break;  // bottom, to the left
                default: x = 0; y = track - along; break;     // left, up
            }
            // Cubes only slide here; SpinKit's cubes also turn and shrink on each side.
            canvas.drawRect(left + x, top + y, left + x + cube, top + y + cube, paint(1f));
        }
    }
}
