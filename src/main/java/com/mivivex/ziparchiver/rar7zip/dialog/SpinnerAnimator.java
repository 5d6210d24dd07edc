/*
 * Draws a rounded bar filled with a horizontal gradient whose offset comes from the time elapsed
 * since start, so each redraw moves the colours. start stamps that time and calls run, which
 * invalidates the drawable and schedules itself again every frame while running; stop clears the
 * flag and removes the pending callback. Every look is read from the SpinnerBuilder at each draw.
 */
package com.mivivex.ziparchiver.rar7zip.dialog;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * An indeterminate bar: the colours slide along it for as long as it runs. ProgressBar starts and
 * stops it, as it is Animatable.
 */
class SpinnerAnimator extends Drawable implements Animatable, Runnable {
    private static final long FRAME_MILLIS = 16;
    private final SpinnerBuilder look;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final long sweepMillis;
    private boolean running;
    private long startTime;

    SpinnerAnimator(SpinnerBuilder look) {
        this.look = look;
        // Milliseconds per sweep: 1 s at speed 2 gives 500. It is held at 1 or more, so the modulo
        // in draw never divides by zero.
        sweepMillis = Math.max(1, (long) (look.duration * 1000 / look.speed));
        paint.setColor(look.color);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(look.borderWidth * look.density);
        borderPaint.setColor(look.color);
        if (look.shadow) {
            paint.setShadowLayer(2 * look.density, 0, look.density, Color.argb(80, 0, 0, 0));
        }
        setAlpha(255);
    }

    @Override
    public void draw(Canvas canvas) {
        bar.set(getBounds());
        // Fraction of the current sweep, from 0 to under 1. At 250 ms into a 500 ms sweep this
        // gives 0.5. With a linear interpolator and startOffset 0.25 the phase becomes 0.75, so a
        // 200 px bar is shifted by 150 px, or by -150 px when reversed.
        float phase = (SystemClock.uptimeMillis() - startTime) % sweepMillis / (float) sweepMillis;
        phase = look.interpolator.getInterpolation(phase) + look.startOffset;
        float shift = (look.reverse ? -phase : phase) % 1f * bar.width();
        // With fewer than two colours no shader is set and the bar keeps the builder's single
        // colour. Otherwise a new shifted gradient is built each frame, and MIRROR tiling fills
        // the part the shift uncovers.
        if (look.colors != null && look.colors.length > 1) {
            paint.setShader(new LinearGradient(bar.left + shift, 0, bar.right + shift, 0,
                    look.colors, null, Shader.TileMode.MIRROR));
        }
        // The builder gives the radius in dp; density turns it into pixels.
        float radius = look.radius * look.density;
        canvas.drawRoundRect(bar, radius, radius, paint);
        if (look.showBorder) {
            canvas.drawRoundRect(bar, radius, radius, borderPaint);
        }
    }

    @Override
    public void start() {
        // The guard keeps a repeated start from resetting the phase or starting a second chain of
        // scheduled frames.
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            run();
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    // One frame: redraw and come back while running.
    @Override
    public void run() {
        invalidateSelf();
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MILLIS);
        }
    }

    // Never above the builder's maximum.
    @Override
    public void setAlpha(int alpha) {
        // maxAlpha 0.5 caps alpha at 127, so the constructor's setAlpha(255) ends at 127.
        int max = (int) (255 * Math.min(1f, look.maxAlpha));
        paint.setAlpha(Math.min(alpha, max));
        borderPaint.setAlpha(Math.min(alpha, max));
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        borderPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
