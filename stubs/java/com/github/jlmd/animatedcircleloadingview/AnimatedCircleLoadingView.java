// Stand-in for the AnimatedCircleLoadingView library: a spinning arc that ends as a green tick or a red cross.
package com.github.jlmd.animatedcircleloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AnimatedCircleLoadingView extends View {
    private static final int IDLE = 0, RUNNING = 1, OK = 2, FAILURE = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile int state = IDLE;
    private float angle;

    public AnimatedCircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void startIndeterminate() {
        state = RUNNING;
        postInvalidate();
    }

    /**
     * Jumps straight to the finished tick, where the library plays an animation into it.
     */
    public void stopOk() {
        state = OK;
        postInvalidate();
    }

    public void stopFailure() {
        state = FAILURE;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == IDLE) return;
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2 * 0.8f, cx = w / 2, cy = h / 2;
        paint.setStrokeWidth(r / 10);
        if (state == RUNNING) {
            paint.setColor(Color.rgb(0x3f, 0x51, 0xb5));
            canvas.drawArc(cx - r, cy - r, cx + r, cy + r, angle, 270, false, paint);
            angle = (angle + 6) % 360;
            postInvalidateOnAnimation();
            return;
        }
        paint.setColor(state == OK ? Color.rgb(0x4c, 0xaf, 0x50) : Color.rgb(0xf4, 0x43, 0x36));
        canvas.drawCircle(cx, cy, r, paint);
        float d = r / 2;
        if (state == OK) {
            canvas.drawLine(cx - d, cy, cx - d / 4, cy + d * 0.7f, paint);
            canvas.drawLine(cx - d / 4, cy + d * 0.7f, cx + d, cy - d * 0.6f, paint);
        } else {
            canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
            canvas.drawLine(cx - d, cy + d, cx + d, cy - d, paint);
        }
    }
}
