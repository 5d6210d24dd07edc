/*
 * A ConstraintLayout that passes the start and end of animations run on itself to one listener.
 * SwipeView uses it as its pull-down panel, to chain a second animation and a refresh call when
 * the slide-back ends.
 */
package com.mivivex.ziparchiver.rar7z.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.animation.Animation;

public class ExtendConstraintLayout extends ConstraintLayout {

    /**
     * When this is null, nothing is forwarded. Repeat events are never relayed.
     */
    public Animation.AnimationListener animationListener = null;

    public ExtendConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (this.animationListener != null) {
            this.animationListener.onAnimationEnd(getAnimation());
        }
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (this.animationListener != null) {
            this.animationListener.onAnimationStart(getAnimation());
        }
    }

    public void setAnimationListener(Animation.AnimationListener animationListener) {
        this.animationListener = animationListener;
    }
}
