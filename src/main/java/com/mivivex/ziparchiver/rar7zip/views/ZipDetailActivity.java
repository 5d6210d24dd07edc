package com.mivivex.ziparchiver.rar7zip.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mivivex.ziparchiver.rar7zip.ads.AppSettings;
import com.mivivex.ziparchiver.rar7zip.analytics.AnalyticsRouter;
import com.mivivex.ziparchiver.rar7zip.analytics.ArchiveState;

import java.util.ArrayList;

/**
 * Shows up to two loaded views, trying the entries one after the other; finishes with a code that
 * tells how it ended.
 */
public class ZipDetailActivity extends Activity {
    /**
     * Something loading for this screen that must be let go when the flow ends.
     */
    public interface Loader {
        void unregister();
    }

    public static int fallThrough;
    public static boolean consumed;
    public static boolean launched;
    public static boolean dirty;
    public static boolean pendingReset;
    public static String pendingPath;
    public static Loader loader;
    private static ViewGroup firstView;
    private static ViewGroup secondView;

    // Which of the two views of the entry being loaded have arrived, and how many.
    public boolean visible;
    public boolean active;
    public int index;
    private FrameLayout container;
    private FrameLayout secondaryContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        container = new FrameLayout(this);
        secondaryContainer = new FrameLayout(this);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(secondaryContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    /**
     * Loads the entry at position into this screen's containers; the next step is taken from
     * its callbacks.
     */
    static void showResultsOn(ZipDetailActivity activity, int position, ArchiveState session, ArrayList<AppSettings> entries) {
        activity.visible = false;
        activity.active = false;
        activity.index = 0;
        ArchiveOpenTask task = new ArchiveOpenTask(activity, position, session, entries);
        AnalyticsRouter.getInstance().dispatchPrimary(activity, entries.get(position), activity.container,
                activity.secondaryContainer, position, new ZipDetailPageClickHandler(task, 0));
    }

    /**
     * Puts the loaded views on screen; the action names what loaded them.
     */
    static void launch(ZipDetailActivity activity, String action) {
        show(activity.container, firstView);
        show(activity.secondaryContainer, secondView);
    }

    private static void show(ViewGroup container, ViewGroup view) {
        if (view != null && view.getParent() == null) {
            container.addView(view);
        }
    }

    static ViewGroup getSecondaryContainer(ZipDetailActivity activity) {
        return activity.secondaryContainer;
    }

    static void setFirstView(ViewGroup view) {
        firstView = view;
    }

    static void setSecondView(ViewGroup view) {
        secondView = view;
    }

    void finishWithCode(int code) {
        setResult(code);
        finish();
    }
}
