/*
 * Static helpers for the app's screens: theme colors and action bar backgrounds, window and
 * navigation bar flags, menu tweaks done through reflection, bitmap decoding and scaling, short
 * view animations, the storage info panel, and string helpers for slash-separated paths. Several
 * methods read the static Settings fields themeId, themeStyle, viewFlags and language, so their
 * results follow whatever those hold when called. Reflection and resource lookups sit inside
 * catches that leave the UI unchanged or return null or 0 on failure. The only state the class
 * keeps itself is the cached externalDir path.
 */
package ui.helpers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.thumbs.StorageRegistry;
import common.util.ArchiveUtils;
import app.settings.Settings;

import com.mivivex.ziparchiver.rar7z.R;
import com.mivivex.ziparchiver.rar7z.ZApp;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

public class UiUtils {

    @TargetApi(Build.VERSION_CODES.O)
    static public Bitmap adaptiveIconToBitmap(AdaptiveIconDrawable adaptiveIcon, int size) {

        // The larger intrinsic side is fitted to size and the other keeps the aspect ratio: a
        // 216x162 icon with size 108 gives scale 0.5 and a 108x81 bitmap.
        final float scale = (float) size / Math.max(adaptiveIcon.getIntrinsicWidth(), adaptiveIcon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap((int) (scale * adaptiveIcon.getIntrinsicWidth()),
            (int) (scale * adaptiveIcon.getIntrinsicHeight()),
            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas, or the icon draws at its old bounds and may be clipped
        // or offset.
        adaptiveIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        adaptiveIcon.draw(canvas);

        return bitmap;
    }

    public static void adjustActionBarHeight(Activity activity) {
        // Below API 24 the method does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            return;
        try {
            // determine default action bar size
            int actionBarHeight = 0;
            // Reads the theme's actionBarSize in pixels; 0 means the attribute was absent, and the
            // method then leaves the bar alone.
            TypedArray styledAttributes = activity.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
            actionBarHeight = styledAttributes.getDimensionPixelSize(0, 0);
            styledAttributes.recycle();

            if (actionBarHeight <= 0)
                return;
            // The action bar container is found through the framework's internal id, looked up by
            // name; 0 means that id does not exist on this system.
            int actionBarResourceId = Resources.getSystem().getIdentifier("action_bar", "id", "android");
            if (actionBarResourceId == 0)
                return;
            ViewGroup actionBarContainer = activity.findViewById(actionBarResourceId);
            if (actionBarContainer == null)
                return;

            // Both the layout height and the minimum height are set, so the bar is held to the
            // theme size.
            ViewGroup.LayoutParams lp = actionBarContainer.getLayoutParams();
            if (lp != null)
                lp.height = actionBarHeight;

            actionBarContainer.setMinimumHeight(actionBarHeight);

        } catch (Exception e) { }
    }

    public static boolean hasFlag(byte flags, byte flag) {
        // True only when every bit of flag is set in flags: flags 6 with flag 2 gives 2 == 2,
        // true; flag 1 gives 0, false. A flag of 0 always matches.
        return (flags & flag) == flag;
    }

    /** Obtains color defined in the specified theme */
    public static int getThemeColor(Context context, int attr) {
        try {
            TypedArray styledAttributes = context.obtainStyledAttributes(new int[]{attr});
            // A missing attribute yields the default 0, fully transparent black, the same value
            // returned on an exception.
            int color = styledAttributes.getColor(0, 0);
            styledAttributes.recycle();
            return color;
        } catch (Exception e) {
            return 0;
        }
    }

    public static void tintProgressBar(final Context context, ProgressBar pb, int color) {
        // -3 means: take the color from the theme
        if (color == -3)
            color = getThemeColor(context, R.attr.colorPrimary);

        if (ArchiveUtils.isLollipopOrLater()) {
            pb.setProgressTintMode(PorterDuff.Mode.SRC_ATOP);
            pb.setProgressTintList(ColorStateList.valueOf(color));
            // Adding 0x20000000 changes only the top, alpha, byte of the ARGB int; for an opaque
            // color the 0xFF alpha becomes 0x1F because the carry is dropped.
            pb.setProgressBackgroundTintList(ColorStateList.valueOf(color + 0x20000000));
        } else {
            // Before Lollipop the filter is applied to the shared progress drawable itself; SRC_IN
            // keeps its shape and replaces its color.
            Drawable drawable = pb.getProgressDrawable();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static Drawable getThemeDrawable(Context context, int attr) {
        try {
            TypedArray styledAttributes = context.obtainStyledAttributes(new int[]{attr});
            // Returns null both when the attribute has no drawable and when reading throws.
            Drawable d = styledAttributes.getDrawable(0);
            styledAttributes.recycle();
            return d;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * setTheme only affects views created afterwards, so this must run before the activity
     * inflates its content.
     */
    public static void applyTheme(Activity context, boolean fullscreenDialog) {
        if (fullscreenDialog) {
            setTranslucentNavigation(context, true, null);
        }

        context.setTheme(Settings.getThemeRes(Settings.themeId));
    }

    @SuppressLint("InlinedApi")
    public static void setTranslucentNavigation(Activity context, boolean toggleOn, Configuration cfgNew) {
        if (!isPhoneLayout(context, false, cfgNew))
            return;

        Window window = context.getWindow();
        // Using the flag as the mask sets it when toggleOn is true and clears it otherwise,
        // leaving other window flags untouched.
        window.setFlags(toggleOn ? WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION : 0, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    public static boolean isPhoneLayout(Context context, boolean isPortraitRequired, Configuration cfgNew) {
        // When cfgNew is null the resources' current configuration is used.
        Configuration cfg = (cfgNew != null) ? cfgNew : context.getResources().getConfiguration();

        // Small and normal size classes, and an undefined size, count as phone layouts; large and
        // xlarge do not. With isPortraitRequired, a landscape or undefined orientation also fails.
        return (cfg.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE &&
            (!isPortraitRequired || cfg.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Chooses the main screen layout from orientation, multi-window state, screen size and view
     * flags 2 and 4.
     */
    static public int getMainLayoutId(Activity context, Configuration cfg) {
        int layoutId = R.layout.dlg_main_list;
        // flag 2: grid layout, flag 4: separate landscape layouts
        boolean gridLayout = UiUtils.hasFlag(Settings.viewFlags, (byte) 2);

        // Landscape in multi-window mode is treated like portrait and takes the size-based branch
        // below.
        if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context.isInMultiWindowMode())) {
            // Without flag 4 landscape reuses the basic portrait layouts, even on large screens.
            if (!hasFlag(Settings.viewFlags, (byte) 4))
                return gridLayout ? R.layout.dlg_main_grid : R.layout.dlg_main_list;
            else {
                if ((cfg.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    // Example: viewFlags 6 on a large screen in full-screen landscape gives
                    // dlg_main_grid_land_large.
                    layoutId = !gridLayout ? R.layout.dlg_main_list_land_large: R.layout.dlg_main_grid_land_large;
                } else {
                    layoutId = !gridLayout ? R.layout.dlg_main_list_land: R.layout.dlg_main_grid_land;
                }
            }
        } else {
            if ((cfg.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                // large screen
                layoutId = !gridLayout ? R.layout.dlg_main_list_large:
                    R.layout.dlg_main_grid_large;
            } else {
                layoutId = !gridLayout ? R.layout.dlg_main_list: R.layout.dlg_main_grid;
            }
        }

        return layoutId;
    }

    /**
     * Each target view is optional; any id not found in the current layout is skipped.
     */
    public static void updateStorageInfo(Activity activity, String dirText, String storageText, String fsText,
                                         String freeText, long storageProgress, long storageTotal) {
        TextView tv;
        tv = activity.findViewById(R.id.tvStorage);
        if (tv != null)
            tv.setText(dirText);

        tv = activity.findViewById(R.id.tvStorageSpace);
        if (tv != null)
            tv.setText(storageText);

        // The file-system text goes to whichever view carries this id in the current layout.
        tv = activity.findViewById(android.support.v7.appcompat.R.id.screen);
        if (tv != null)
            tv.setText(fsText);

        tv = activity.findViewById(R.id.tvFolderSize);
        if (tv != null)
            tv.setText(freeText);

        ProgressBar pb = activity.findViewById(R.id.pbFree);
        if (pb != null) {
            // A negative value on either side marks the size as unknown and shows an empty bar.
            if (storageProgress < 0 || storageTotal < 0) {
                pb.setMax(0);
                pb.setProgress(0);
            } else {
                // values beyond int range are shown in KiB
                if (storageTotal > Integer.MAX_VALUE) {
                    // Example: a 64 GiB total, 68719476736 bytes, shifts to 67108864, which fits
                    // in an int; progress is shifted the same way so the ratio holds.
                    pb.setMax((int) (storageTotal >> 10));
                    pb.setProgress((int) (storageProgress >> 10));
                } else {
                    pb.setMax((int) storageTotal);
                    pb.setProgress((int) storageProgress);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static public void openDocumentTree(Activity activity) {
        Intent intentSAF = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // Asks for persistable read and write grants on the folder the user picks; the result
        // arrives in onActivityResult with request code 105.
        intentSAF.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION
            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intentSAF.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intentSAF.putExtra("android.content.extra.SHOW_ADVANCED", true);

        // Only activities that match the default category are counted as handlers.
        boolean hasHandler = activity.getPackageManager().queryIntentActivities(intentSAF, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;

        // With no handler found the read and write flags are dropped before the launch is still
        // attempted.
        if (!hasHandler)
            intentSAF.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intentSAF, 105);
        } catch (ActivityNotFoundException e) {
            ZApp.showToast("Failed to call ACTION_OPEN_DOCUMENT_TREE");
        }
    }

    public static void showOptionalIcons(Menu menu) {
        if (menu == null)
            return;

        // On builds whose display string contains this marker the method does nothing.
        boolean isFlyme = Build.DISPLAY != null && TextUtils.toLowerCase(Build.DISPLAY).contains("flyme");
        if (isFlyme)
            return;

        try {
            // Matching the simple class name lets any class named MenuBuilder qualify; other Menu
            // implementations are left alone.
            if (!menu.getClass().getSimpleName().equals("MenuBuilder"))
                return;
            // Calls the hidden setOptionalIconsVisible(true) so overflow menu items show their
            // icons; any reflection failure is ignored.
            Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
            m.setAccessible(true);
            m.invoke(menu, true);
        } catch (Exception e) { }
    }

    public static void disablePermanentMenuKey(Activity activity) {
        try {
            ViewConfiguration config = ViewConfiguration.get(activity);
            Field menuKeyField = null;
            try {
                // The private field is read by ViewConfiguration.hasPermanentMenuKey; forcing it
                // to false makes the action bar show its overflow button.
                menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            } catch (NoSuchFieldException | SecurityException e) { }

            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) { }
    }

    /** Replaces the icon (and optionally the text) of the action mode close button; returns the previous icon */
    public static Drawable replaceActionModeCloseButton(Activity activity, Drawable icon, int textId) {
        // The close button is found by the framework's internal id name; a result of 0 finds no
        // view, so the method returns null.
        View closeButton = activity.findViewById(Resources.getSystem()
            .getIdentifier("action_mode_close_button", "id", "android"));
        Drawable oldIcon = null;
        if (closeButton == null)
            return null;

        try {
            if (closeButton instanceof ImageView) {
                ImageView iv = (ImageView) closeButton;
                oldIcon = iv.getDrawable();
                // A null icon only reads the current one without changing it.
                if (icon != null)
                    iv.setImageDrawable(icon);
            } else if (closeButton instanceof LinearLayout) {
                // In this form the icon is child 0 and the optional label child 1; a textId of 0
                // keeps the current label.
                LinearLayout ll = (LinearLayout) closeButton;
                if (ll.getChildCount() > 0) {
                    ImageView iv = (ImageView) ll.getChildAt(0);
                    oldIcon = iv.getDrawable();
                    if (icon != null)
                        iv.setImageDrawable(icon);
                    if (textId != 0 && ll.getChildCount() > 1)
                        ((TextView) ll.getChildAt(1)).setText(textId);
                }
            }
        } catch (Exception e) { }

        return oldIcon;
    }

    public static void applyActionBarColor(Activity activity, int attr) {
        ActionBar ab = activity.getActionBar();
        if (ab == null)
            return;

        // The fixed appcompat color is used only for the primary color with themeStyle 0 and
        // themeId 3; every other case reads attr from the theme.
        int colorInt = Settings.themeStyle == 0 &&
            attr == R.attr.colorPrimary &&
            Settings.themeId == 3 ? activity.getResources().getColor(android.support.v7.appcompat.R.color.abc_background_cache_hint_selector_material_light):getThemeColor(activity, attr);

        // A nonzero themeStyle paints the status bar and both action bar areas with the solid
        // color.
        if (Settings.themeStyle != 0) {
            Window window = activity.getWindow();
            window.setStatusBarColor(colorInt);
            Drawable colorDrawable = new ColorDrawable(colorInt);
            ab.setBackgroundDrawable(colorDrawable);
            ab.setSplitBackgroundDrawable(colorDrawable);
        } else if (attr == R.attr.colorPrimary && Settings.themeId != 3) {
            // For the primary color the action bar's own style backgrounds are restored instead of
            // a flat color.
            TypedArray actionbarStyleAttrs = activity.obtainStyledAttributes(new int[]{android.R.attr.actionBarStyle});
            int actionBarStyle = actionbarStyleAttrs.getResourceId(0, 0);

            // With no actionBarStyle in the theme, themeId 1 falls back to the light device
            // default and every other id to the dark one.
            if (actionBarStyle ==  0) {
                if (Settings.themeId ==  1)
                    actionBarStyle = android.R.style.Widget_DeviceDefault_Light_ActionBar_Solid;
                else
                    actionBarStyle = android.R.style.Widget_DeviceDefault_ActionBar_Solid;
            }
            actionbarStyleAttrs.recycle();

            // Reads background and backgroundSplit from that style in that order, so index 0 and 1
            // match the two setters below.
            actionbarStyleAttrs = activity.obtainStyledAttributes(actionBarStyle, new int[]{android.R.attr.background, android.R.attr.backgroundSplit});

            ab.setBackgroundDrawable(actionbarStyleAttrs.getDrawable(0));
            ab.setSplitBackgroundDrawable(actionbarStyleAttrs.getDrawable(1));

            actionbarStyleAttrs.recycle();
        } else {
            Drawable colorDrawable = new ColorDrawable(colorInt);
            ab.setBackgroundDrawable(colorDrawable);
            ab.setSplitBackgroundDrawable(colorDrawable);
        }
    }

    /** Applies the configured language ("lang" or "lang_COUNTRY"); an empty setting means the system locale */
    public static void applyLocale(Context context, boolean force) {
        // Without force an empty language setting leaves the current locale as it is.
        if (!force && TextUtils.isEmpty(Settings.language))
            return;

        Resources res = context.getResources();
        if (res == null)
            return;

        Locale locale;
        if (TextUtils.isEmpty(Settings.language)) {
            // A forced call with an empty setting returns to the system locale.
            locale = Resources.getSystem().getConfiguration().locale;
        } else {
            // Splits at the last underscore: "pt_BR" gives language "pt" and country "BR",
            // "zh_Hant_TW" gives "zh_Hant" and "TW", and "de" gives "de" with an empty country.
            int posSep = Settings.language.lastIndexOf('_');
            String country;
            String language;
            if (posSep >= 0) {
                country = Settings.language.substring(posSep + 1);
                language = Settings.language.substring(0, posSep);
            } else {
                language = Settings.language;
                country = "";
            }
            locale = new Locale(language, country);
        }

        // The resources' own Configuration is changed in place and then pushed back with the
        // current display metrics.
        Configuration cfg = res.getConfiguration();
        cfg.setLocale(locale);
        res.updateConfiguration(cfg, res.getDisplayMetrics());
    }

    public static void applyNavigationBarStyle(Activity activity, View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Window window = activity.getWindow();

            // Existing visibility flags are read first so only the light navigation bit changes.
            int uiVisibilityFlags = view.getSystemUiVisibility();
            // translucent navigation on a non-MIUI system keeps the dark navigation bar
            final boolean clearLightNavBar = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0 &&
                TextUtils.isEmpty(ArchiveUtils.getSystemProperty("ro.miui.ui.version.code")) &&
                TextUtils.isEmpty(ArchiveUtils.getSystemProperty("ro.miui.ui.version.name"));

            if (clearLightNavBar) {
                uiVisibilityFlags &= ~(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            } else {
                uiVisibilityFlags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(0x09000000);
            }
            view.setSystemUiVisibility(uiVisibilityFlags);
        }
    }

    static public int getNavigationBarHeight(Context context) {
        int result = 0;
        // Returns the system dimension whether or not a navigation bar is shown, and 0 when the
        // resource does not exist.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = context.getResources().getDimensionPixelSize(resourceId);

        return result;
    }

    /**
     * Ids that are not in the menu are skipped; a null menu does nothing.
     */
    static public void setMenuItemsEnabled(Menu m, int[] resIdArr, boolean enabledState) {
        if (m == null)
            return;

        for(int resId: resIdArr) {
            MenuItem mi = m.findItem(resId);
            if (mi != null)
                mi.setEnabled(enabledState);
        }
    }

    /**
     * Same lookup as setMenuItemsEnabled, toggling visibility instead.
     */
    static public void setMenuItemsVisible(Menu m, int[] resIdArr, boolean visibleState) {
        if (m == null)
            return;

        for(int resId: resIdArr) {
            MenuItem mi = m.findItem(resId);
            if (mi != null)
                mi.setVisible(visibleState);
        }
    }

    public static Bitmap decodeScaledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        try {
            // Returns null when the resource cannot be decoded.
            Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
            if (bitmap == null)
                return null;

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // Scaling runs when either side exceeds the request, and each axis is scaled on its
            // own.
            if (reqWidth < width || reqHeight < height) {
                // Each target is 110 percent of the request: a 200x100 bitmap with a 100x100
                // request gets scales 0.55 and 1.1, giving 110x110, so the aspect ratio is not
                // kept.
                float scaleWidth = ((float) reqWidth * 1.10f) / width;
                float scaleHeight = ((float) reqHeight * 1.10f) / height;

                // create a matrix for the manipulation
                Matrix matrix = new Matrix();
                // resize the bit map
                matrix.postScale(scaleWidth, scaleHeight);

                // recreate the new Bitmap
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            }

            return bitmap;
        } catch (Exception e) { }

        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Bitmap resourceToBitmap(Resources res, int resId, int width, int height) {
        // Draws the drawable without a theme.
        return resourceToBitmapWithTheme(res, null, resId, width, height);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Bitmap resourceToBitmapWithTheme(Resources res, Resources.Theme theme, int resId, int width, int height) {
        try {
            // The drawable is stretched to exactly width by height; a zero or negative size makes
            // createBitmap throw, and the method returns null.
            Drawable drawable = res.getDrawable(resId, theme);

            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bmp;
        } catch (Exception e) { }

        return null;
    }

    public static int dpToPx(int dp) {
        try {
            DisplayMetrics displayMetrics = ZApp.applicationContext.getResources().getDisplayMetrics();
            // Example: 16 dp at density 2.75 gives 44 px.
            return Math.round(dp * (displayMetrics.density));
        } catch (Exception e){ }

        // If the application context cannot be reached, a fixed density of 2 is assumed.
        return dp * 2;
    }

    public static Bitmap decodeSampledBitmap(byte[] data, int reqSize, byte[] tempStorage) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();

            // tempStorage is a decode buffer the caller may reuse across calls.
            options.inTempStorage = tempStorage;
            options.inJustDecodeBounds = true;

            // This first pass decodes only the dimensions; -1 means the data is not a readable
            // image.
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (options.outWidth == -1 || options.outHeight == -1)
                return null;
            options.inJustDecodeBounds = false;

            // Sample size is the smaller of the two ratios: 4000x3000 with reqSize 500 gives
            // min(8, 6) = 6, which the decoder rounds down to a power of two, 4. Results below 1
            // decode at full size. A reqSize of 0 throws, and the catch turns that into null.
            options.inSampleSize = Math.min(options.outWidth / reqSize, options.outHeight / reqSize);

            return BitmapFactory.decodeByteArray(data, 0, data.length, options);

        } catch (Exception e) { }

        return null;
    }

    public static void animateSlideIn(View v) {
        // Starts the view shifted down by its parent's bottom minus its own top, then animates it
        // back to its laid-out position over 500 ms.
        v.setTranslationY(((View) v.getParent()).getBottom() - v.getTop());
        v.animate()
            .translationY(0f)
            .setInterpolator(new DecelerateInterpolator(2.0f))
            .setDuration(500)
            .setListener(new SlideInListener(v));
    }

    public static void fadeIn(View v, int duration) {
        // Alpha is set to 0 first so the fade always starts from invisible, even if the view was
        // showing.
        v.setAlpha(0);
        v.animate()
            .alpha(1)
            .setInterpolator(new DecelerateInterpolator(2.0f))
            .setDuration(duration)
            .setListener(new FadeInListener(v));
    }

    public static void setPathText(View dlg, String caption)
    {
        if (dlg == null)
            return;

        // Splits the path at its last slash: "/sdcard/Download" shows "/sdcard" and "Download",
        // "/foo" shows "/" and "foo", and "name" or "/" shows "/" above the whole caption. caption
        // must not be null.
        String s = caption;
        String dir;

        int lastSeparator = s.lastIndexOf('/');
        if (lastSeparator >= 0 && s.length() > 1)
        {
            dir = s.substring(0, lastSeparator);
            s = s.substring(lastSeparator+1);
            if (lastSeparator == 0)
                dir = "/";
        }
        else
            dir = "/";

        TextView tv = dlg.findViewById(android.support.v7.core.R.id.dialog_button);
        if (tv != null) {
            // If setText throws ArrayIndexOutOfBoundsException, it is retried with ellipsizing off
            // and end gravity.
            try {
                tv.setText(dir);
            } catch (ArrayIndexOutOfBoundsException e) {
                tv.setEllipsize(null);
                tv.setGravity(Gravity.END);
                tv.setText(dir);
            }
        }

        tv = dlg.findViewById(R.id.nTitle);
        if (tv != null)
            tv.setText(s);
    }

    public static String getAppStorageDir() {
        // The first result is cached in externalDir; setting that field to null makes the next
        // call resolve it again.
        if (externalDir != null)
            return externalDir;

        File privateFileDir = null;
        try {
            privateFileDir = ZApp.applicationContext.getExternalFilesDir(null);
        } catch (Exception e) { }

        if (privateFileDir == null)
            privateFileDir = new File(StorageRegistry.getInstance().rootDir, "/Android/data/com.mivivex.ziparchiver.rar7z/files");

        try {
            // A .nomedia file tells media scanners to skip the folder; failure to create it is
            // ignored.
            File nomedia_file =  new File(privateFileDir, ".nomedia");
            nomedia_file.createNewFile();
        } catch (Exception e) { }

        return externalDir = privateFileDir.getAbsolutePath();
    }

    public static String externalDir;

    /**
     * Lowercase extension without the dot: "Backup.TAR.GZ" gives "gz", while "file." and "noext"
     * give "".
     */
    public static String getExtension(String fileName){
        String res;
        int posDot = fileName.lastIndexOf('.');
        if (posDot < 0 || fileName.length() <= posDot+1)
            return "";

        res = fileName.substring(posDot+1);
        return TextUtils.toLowerCase(res);
    }

    /**
     * Lowercase extension with its dot: "a.ZIP" gives ".zip" and "file." gives "."; a name with no
     * dot or only a leading dot, such as ".bashrc", gives null.
     */
    public static String getExtensionOrNull(String fileName){
        String res;
        int posDot = fileName.lastIndexOf('.');
        if (posDot <= 0 || fileName.length() <= posDot)
            return null;

        res = fileName.substring(posDot);
        return TextUtils.toLowerCase(res);
    }


    public static String addTrailingSlash(String item_name) {
        int len = item_name.length();
        // An empty string stays empty and gets no slash.
        if (len > 0 && item_name.charAt(len-1) != '/')
            item_name += '/';

        return item_name;
    }

    public static String removeTrailingSlash(String item_name) {
        int len = item_name.length();
        // Only one slash is removed, and a lone "/" is kept.
        if (len > 1 && item_name.charAt(len-1) == '/')
            item_name = item_name.substring(0, len-1);

        return item_name;
    }


    /**
     * "a" with "/b" gives "a/b"; an empty dir_name gives "b", since addTrailingSlash leaves empty
     * strings as they are.
     */
    public static String joinPath(String dir_name, String item_name) {
        if (dir_name == null)
            return removeLeadingSlash(item_name);
        else
            return addTrailingSlash(dir_name) + removeLeadingSlash(item_name);
    }

    public static String removeLeadingSlash(String item_name) {
        int len = item_name.length();
        if (len > 0 && item_name.charAt(0) == '/')
            return item_name.substring(1);
        else
            return item_name;
    }

    /**
     * Removes one slash from each end: "/a/b/" gives "a/b" and "/" gives "".
     */
    public static String normalizePath(String item_name) {
        item_name = removeLeadingSlash(item_name);
        return removeTrailingSlash(item_name);
    }

    public static String stripExtension(String item_name) {
        int posDot = item_name.lastIndexOf('.');
        // A dot at index 0 is not treated as an extension: ".nomedia" stays as it is, while
        // "a.tar.gz" gives "a.tar".
        if (posDot <= 0)
            return item_name;

        return item_name.substring(0, posDot);
    }

    public static String getParentPath(String item_name) {
        int posSlash = item_name.lastIndexOf('/');
        // A slash at index 0 or no slash gives "": "/a" and "a" both return "", while "a/b/c"
        // gives "a/b".
        if (posSlash < 1)
            return "";

        return item_name.substring(0, posSlash);
    }

    public static String getFileName(String item_name) {
        int lastSeparator = item_name.lastIndexOf('/');
        // "a/b" gives "b" and "a/" gives ""; a lone "/" is returned unchanged.
        if (lastSeparator == -1 || item_name.length() <= 1)
            return item_name;
        return item_name.substring(lastSeparator + 1);
    }

    static public Method findPublicMethod(Class<?> clazz, String name) {
        Method m = null;
        try {
            // Finds only public methods with no parameters, inherited ones included; returns null
            // when none matches or access is denied.
            m = clazz.getMethod(name);
        } catch (NoSuchMethodException e) {
        } catch (SecurityException e) {
        }

        return m;
    }
}
