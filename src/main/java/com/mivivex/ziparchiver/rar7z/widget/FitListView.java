/*
 * A ListView that takes system window insets as its own padding, using only one side inset
 * depending on where it sits in its parent.
 */
package com.mivivex.ziparchiver.rar7z.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.ListView;

public class FitListView extends ListView {

    public FitListView(Context context, AttributeSet attr) {
        super(context, attr);
        // The platform's fitSystemWindows applies the rect passed in onApplyWindowInsets as
        // padding only while this flag is set.
        setFitsSystemWindows(true);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // A list whose left edge is at 0 in its parent pads for the left inset, and any other pads
        // for the right. Top and bottom always apply. Insets are returned unconsumed.
        final boolean fitLeft = getLeft() == 0;
        fitSystemWindows(new Rect(
                fitLeft ? insets.getSystemWindowInsetLeft() : 0,
                insets.getSystemWindowInsetTop(),
                fitLeft ? 0 : insets.getSystemWindowInsetRight(),
                insets.getSystemWindowInsetBottom()
        ));
        return insets;
    }

}
