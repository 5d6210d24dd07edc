package com.mivivex.ziparchiver.rar7zip.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Collects the looks of a SpinnerAnimator; each setter returns the builder.
 */
class SpinnerBuilder {
    final float density;
    int color = Color.WHITE;
    Interpolator interpolator = new LinearInterpolator();
    int borderWidth;
    int duration = 1;
    float radius;
    float speed = 1f;
    float maxAlpha = 1f;
    float startOffset;
    boolean reverse;
    boolean showBorder;
    boolean shadow;
    int[] colors;

    SpinnerBuilder(LoadingDialog loadingDialog, Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    // Border colour, and the bar's single colour when no colours are set.
    SpinnerBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    SpinnerBuilder setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    // In dp.
    SpinnerBuilder setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        return this;
    }

    // Seconds the colours take to slide one bar width at speed 1.
    SpinnerBuilder setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    // Corner radius, in dp.
    SpinnerBuilder setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    SpinnerBuilder setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    // 1 or more is fully opaque.
    SpinnerBuilder setMaxAlpha(float maxAlpha) {
        this.maxAlpha = maxAlpha;
        return this;
    }

    // In bar widths; only the fraction matters.
    SpinnerBuilder setStartOffset(float startOffset) {
        this.startOffset = startOffset;
        return this;
    }

    SpinnerBuilder setReverse(boolean reverse) {
        this.reverse = reverse;
        return this;
    }

    SpinnerBuilder setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        return this;
    }

    SpinnerBuilder setShadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    SpinnerBuilder setColors(int[] colors) {
        this.colors = colors;
        return this;
    }

    SpinnerAnimator build() {
        return new SpinnerAnimator(this);
    }
}
