/*
 * Shows a content view as a bottom-anchored dialog whose body is a sliding-up panel. Every setting
 * comes from a Builder, which holds a weak reference to the context and the caller's options.
 * create() resolves a theme id and hands the Builder to the private constructor. onCreate reads
 * most options once, sizes and attaches the content, and wires helper listeners that each keep the
 * dialog: pre-draw slide-in, outside-touch dismissal, panel state changes, window insets and show.
 * Options changed after onCreate has run therefore have little effect. Callback actions are
 * reported from onCreate, dismiss and the panel listener.
 */
package app.ui.sheet.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.intuit.sdp.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The content view must contain a SlidingUpPanelLayout with id italic and, when cancelable, a view
 * with id outside. The callback, if set, gets 0 after setup, 1 on dismiss, 2 when anchored and 3
 * when expanded.
 */
public class BottomSheetDialog extends Dialog {

    public final Builder builder;
    /**
     * Copied from the builder at construction, so assigning builder.callback after create() never
     * reaches this dialog.
     */
    public final SheetCallback callback;

    private BottomSheetDialog(Context context, int theme, Builder builder) {
        super(context, theme);
        this.builder = builder;
        this.callback = this.builder.callback;
    }

    /**
     * Reports action 1 before the base dismissal. The panel listener, the outside-touch listener
     * and onTouchEvent all dismiss through here, so each of them reports 1, and calling dismiss
     * twice reports it twice.
     */
    @Override
    public void dismiss() {
        if (null != callback) {
            callback.handleMenuAction(this, 1);
        }

        super.dismiss();
    }

    /**
     * Throws IllegalStateException when the builder or its content view is missing. The window
     * attributes are set before super.onCreate: bottom gravity combined with the builder's
     * gravity, no window animations, full width and optional translucent navigation. With no
     * window, translucentNavigation is switched off on the builder so that the insets handling
     * below is skipped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (builder == null || builder.contentView == null) {
            throw new IllegalStateException("Unable to create BottomSheet, missing params");
        }

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = builder.gravity | Gravity.BOTTOM;
            layoutParams.windowAnimations = 0;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

            if (builder.translucentNavigation) {
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            }

            window.setAttributes(layoutParams);
        } else {
            Log.e("BottomSheet", "Window came back as null, unable to set defaults");
            builder.translucentNavigation = false;
        }

        super.onCreate(savedInstanceState);

        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelable);

        Context context = builder.contextRef.get();

        // contentWidth is used as the view width when positive. Otherwise the _108sdp dimension is
        // used, and the display is measured only if that is not positive either.
        int width = builder.contentWidth;
        if (width <= 0) {
            width = context.getResources().getDimensionPixelSize(R.dimen._108sdp);
        }

        if (width <= 0) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point point = new Point(0, 0);
            display.getSize(point);

            // Fallback sizing. In landscape (x >= y) the width becomes the display height, unless
            // an Activity reports multi-window mode (checked only on API 24 and up), which gives
            // MATCH_PARENT. Portrait always gives MATCH_PARENT.
            if (point.x >= point.y) {
                if (context instanceof Activity) {
                    Activity act = (Activity) context;
                    boolean isMultiWindow = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        isMultiWindow = act.isInMultiWindowMode();
                    }
                    if (isMultiWindow) {
                        width = WindowManager.LayoutParams.MATCH_PARENT;
                    } else {
                        width = point.y;
                    }
                } else {
                    width = point.y;
                }
            } else {
                width = WindowManager.LayoutParams.MATCH_PARENT;
            }

            // Only a real pixel width above 100 is narrowed, by twice _120sdp; MATCH_PARENT is -1
            // and is left as it is. For example, a height of 1080 with _120sdp at 300 px gives
            // 1080 - 600 = 480.
            if (width > 100) {
                width -= context.getResources().getDimensionPixelSize(R.dimen._120sdp) * 2;
            }
        }

        // The content gets that width and full height, and the pre-draw listener registered next
        // starts the slide-in animation when the view is first drawn.
        ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(builder.contentView, viewParams);
        builder.contentView.getViewTreeObserver().addOnPreDrawListener(new SheetPreDrawListener(this));

        // The outside view is needed only by cancelable sheets; its listener dismisses on touches
        // that land above the info view.
        if (builder.cancelable) {
            View viewOutside = findViewById(com.mivivex.ziparchiver.rar7z.R.id.outside);
            viewOutside.setOnTouchListener(new OutsideTouchListener(this));
        }

        final SlidingUpPanelLayout panelLayout = findViewById(com.google.firebase.R.id.italic);

        // With the Builder default of -1, the panel keeps its own anchor setting.
        if (builder.anchorOffset > 0) {
            panelLayout.setAnchorOffset(builder.anchorOffset);
        }

        panelLayout.setPanelSlideListener(new SheetPanelSlideListener(this));

        // Whether the device has a navigation bar is asked of the system window manager by
        // reflection through ServiceManager and IWindowManager. Any reflective failure falls back
        // to true, so the insets listener is still installed when the lookup cannot answer.
        boolean hasNavigationBar = true;
        if (builder.translucentNavigation) {
            try {
                Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
                Method getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
                IBinder retbinder = (IBinder) getServiceMethod.invoke(serviceManagerClass, "window");
                Class<?> stub = Class.forName("android.view.IWindowManager$Stub");
                Method asInterface = stub.getMethod("asInterface", IBinder.class);
                Object windowManagerService = asInterface.invoke(stub, retbinder);
                Method hasNavBar = windowManagerService.getClass().getMethod("hasNavigationBar");
                hasNavigationBar = (Boolean) hasNavBar.invoke(windowManagerService);
            } catch (final ClassNotFoundException | ClassCastException | NoSuchMethodException | SecurityException
                    | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                hasNavigationBar = true;
            }

            if (hasNavigationBar) {
                if (getWindow() != null) {
                    View v = findViewById(com.google.firebase.R.id.info);
                    // The decor view's insets listener pads the info view and the panel by the
                    // bottom system inset.
                    getWindow().getDecorView().setOnApplyWindowInsetsListener(new InsetsPaddingListener(this, v, panelLayout));
                }
            }
        }

        // A view with the framework list id, if the layout has one, is registered as the panel's
        // scrollable view.
        View v = findViewById(android.R.id.list);
        if (v != null) {
            panelLayout.setScrollableView(v);
        }

        setOnShowListener(new SheetShowListener(this, panelLayout));

        // Action 0 is reported last, after every listener has been installed.
        if (null != callback) {
            callback.handleMenuAction(this, 0);
        }
    }

    /**
     * Any ACTION_DOWN that reaches the dialog's own touch handling dismisses it, whatever the
     * cancelable setting, and the base handling still runs afterward.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dismiss();
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * dimBehind is applied after the base show by clearing the window's dim flag, and this is
     * redone on every show call.
     */
    @Override
    public void show() {
        super.show();

        if (!builder.dimBehind) {
            Window window = getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
    }

    /**
     * Holds the settings read by onCreate. anchorOffset is applied only when positive, and
     * contentWidth only when above 0.
     */
    public static class Builder {

        /**
         * A weak reference, so the builder does not keep the context alive; create() returns null
         * once the reference has been cleared.
         */
        public final WeakReference<Context> contextRef;
        public View contentView;
        public SheetCallback callback;

        /**
         * Also governs cancel on touch outside and whether the outside view gets its touch
         * listener.
         */
        public boolean cancelable = true;
        public int anchorOffset = -1;
        public int contentWidth = 0;
        /**
         * Combined by OR with Gravity.BOTTOM in onCreate; the default centers the sheet
         * horizontally.
         */
        public int gravity = Gravity.CENTER_HORIZONTAL;
        public boolean translucentNavigation = false;
        public boolean dimBehind = true;

        public Builder(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        /**
         * Resolves the attribute named below from the context's theme and uses its resourceId as
         * the dialog theme. If nothing resolves, resourceId stays 0, and Dialog then falls back to
         * the context's default dialog theme.
         */
        public BottomSheetDialog create() {
            Context context = contextRef.get();
            if (context == null) {
                return null;
            }

            // resolve theme
            TypedValue value = new TypedValue();
            context.getTheme().resolveAttribute(android.support.v7.work.R.bool.enable_system_job_service_default, value, true);

            return new BottomSheetDialog(context, value.resourceId, this);
        }
    }
}
