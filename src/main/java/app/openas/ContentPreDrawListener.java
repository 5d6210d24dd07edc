/*
 * Waits for the first pre-draw pass, when content has been laid out, to start
 * UiUtils.animateSlideIn on it.
 */
package app.openas;

import android.view.View;
import android.view.ViewTreeObserver;

import com.mivivex.ziparchiver.rar7z.activity.OpenAsDlg;

import ui.helpers.UiUtils;

public class ContentPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final OpenAsDlg activity;
    public final View content;

    public ContentPreDrawListener(OpenAsDlg activity, View content) {
        this.activity = activity;
        this.content = content;
    }

    /**
     * Slides the sheet in once, then unregisters so later redraws don't restart it.
     */
    @Override
    public boolean onPreDraw() {
        UiUtils.animateSlideIn(content);
        content.getViewTreeObserver().removeOnPreDrawListener(this);
        // True lets this frame draw; false would cancel it.
        return true;
    }
}
