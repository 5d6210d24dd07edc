/*
 * Defines an Animation subclass whose per-frame applyTransformation step leaves the given
 * Transformation exactly as it receives it.
 */
package app.ui.sheet;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.mivivex.ziparchiver.rar7z.widget.SwipeView;

public class SwipeAnimation extends Animation {

    public SwipeAnimation(SwipeView view) {
        super();
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
    }
}
