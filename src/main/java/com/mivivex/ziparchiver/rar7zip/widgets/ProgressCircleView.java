/*
 * Draws a white stroked arc that starts at the top and whose sweep is the progress as a percentage
 * of a full turn. animateProgress moves the progress over two seconds, and each frame writes the
 * label and asks for a redraw.
 */
package com.mivivex.ziparchiver.rar7zip.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

/**
 * A ring that fills clockwise with the progress, 0 to 100.
 */
public class ProgressCircleView extends View {
    private static final float STROKE = 8f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;

    public ProgressCircleView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE);
        paint.setColor(Color.WHITE);
    }

    /**
     * Runs the ring from 0 up to target and writes the whole percentage into label as it goes.
     */
    public void animateProgress(float target, final TextView label) {
        // It always starts from 0, whatever progress the ring already shows.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, target);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                // The cast truncates, so 42.9 shows as 42%.
                label.setText((int) progress + "%");
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by the stroke width on each side keeps the stroke, which is centred on the
        // oval's edge, inside the view.
        oval.set(STROKE, STROKE, getWidth() - STROKE, getHeight() - STROKE);
        // -90° is the top. Progress 25 sweeps 90° and progress 100 draws the full circle.
        canvas.drawArc(oval, -90f, 360f * progress / 100f, false, paint);
    }
}
