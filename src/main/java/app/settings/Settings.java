package app.settings;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.archive2.FileOps;
import common.util.ArchiveUtils;

import com.mivivex.ziparchiver.rar7z.R;

import java.util.Set;

/**
 * The user's settings. Every value lives in the default SharedPreferences under the field's name;
 * load() reads them all at start and after the settings screen, and derives the sizes and the
 * theme resources from them. The settings screen keeps numbers as text (a list's choice) and flag
 * fields as sets of texts (the chosen bits).
 */
public class Settings {

    // Bit 2 grid view, 4 separate landscape layouts, 8 crop thumbnails, 32 fade thumbnails in.
    public static byte viewFlags = 32;
    // Bit 1 size, 2 date, 4 time after the date.
    public static byte infoFlags = 3;
    // Thumbnails of 1 pictures, 2 APKs, 4 PDF, 8 video, 0x10 audio covers, 0x20 also in archives.
    public static int thumbnailFlags = 1 | 2 | 8;
    public static boolean singleLineItems;
    // Icon size in dp and text size in sp, as chosen by the user.
    public static int iconSizeDp = 40;
    public static float textSize = 16;
    // The derived sizes in pixels.
    public static int iconSize = 120;
    public static int baseIconSize = 120;
    public static int thumbnailSize = 240;
    // Icon set 0 default, 1 "m", 2 "n".
    public static int iconSet;
    // theme: 0 follow the system, 1 dark, 2 light, 3 black (AMOLED).
    public static byte theme;
    // The theme in use: 0 dark, 1 light, 3 black; themeResId is its style.
    public static int themeId;
    public static int themeResId = R.style.AppTheme_Dark;
    // Non-zero colours the status bar like the action bar.
    public static int themeStyle;
    // "" follows the system, else "de", "pt_BR", "zh_Hant_TW"...
    public static String language = "";

    // 0 name, 1 date, 2 size, 3 type.
    public static int sortOrder;
    public static boolean sortReversed;
    public static boolean showHidden;
    public static boolean showParent = true;

    // Open archives as folders on a tap.
    public static boolean archiveMode;
    public static boolean archiveActions = true;
    public static boolean extendedMenu = true;
    // Folder that compressing falls back to when the current one is not writable; null = none.
    public static String fallbackOutput;
    public static boolean rootAccess;

    public static boolean rootWarning = true;
    public static boolean fixSdPrompt = true;

    private static Context appContext;

    private static SharedPreferences prefs(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static void load(Context ctx) {
        appContext = ctx.getApplicationContext();
        SharedPreferences p = prefs(ctx);
        viewFlags = (byte) num(p, "viewFlags", viewFlags);
        infoFlags = (byte) num(p, "infoFlags", infoFlags);
        thumbnailFlags = num(p, "thumbnailFlags", thumbnailFlags);
        singleLineItems = p.getBoolean("singleLineItems", singleLineItems);
        iconSizeDp = num(p, "iconSizeDp", iconSizeDp);
        textSize = num(p, "textSize", (int) textSize);
        iconSet = num(p, "iconSet", iconSet);
        theme = (byte) num(p, "theme", theme);
        themeStyle = p.getInt("themeStyle", themeStyle);
        language = p.getString("language", language);
        sortOrder = num(p, "sortOrder", sortOrder);
        sortReversed = p.getBoolean("sortReversed", sortReversed);
        showHidden = p.getBoolean("showHidden", showHidden);
        showParent = p.getBoolean("showParent", showParent);
        archiveMode = p.getBoolean("archiveMode", archiveMode);
        archiveActions = p.getBoolean("archiveActions", archiveActions);
        extendedMenu = p.getBoolean("extendedMenu", extendedMenu);
        fallbackOutput = p.getString("fallbackOutput", fallbackOutput);
        // an emptied folder field is no folder
        if (fallbackOutput != null && fallbackOutput.isEmpty())
            fallbackOutput = null;
        rootAccess = p.getBoolean("rootAccess", rootAccess);
        rootWarning = p.getBoolean("rootWarning", rootWarning);
        fixSdPrompt = p.getBoolean("fixSdPrompt", fixSdPrompt);

        float density = ctx.getResources().getDisplayMetrics().density;
        iconSize = baseIconSize = (int) (iconSizeDp * density);
        thumbnailSize = iconSize * 2;
        if (theme == 0) {
            themeId = ArchiveUtils.isDarkModeEnabled() ? 0 : 1;
        } else {
            themeId = theme == 2 ? 1 : theme == 3 ? 3 : 0;
        }
        themeResId = getThemeRes(themeId);
        // the sources read these
        FileOps.setSortOrder(sortOrder, sortReversed);
        FileOps.showHidden = showHidden;
        FileOps.showParent = showParent;
    }

    private static int num(SharedPreferences p, String key, int dflt) {
        Object v = p.getAll().get(key);
        if (v instanceof Set) {
            int bits = 0;
            for (Object bit : (Set<?>) v)
                bits |= Integer.parseInt((String) bit);
            return bits;
        }
        return v instanceof String ? Integer.parseInt((String) v) : dflt;
    }

    public static int getThemeRes(int themeId) {
        return themeId == 1 ? R.style.AppTheme_Light : R.style.AppTheme_Dark;
    }

    /** Total memory of the device in kB. */
    public static long memorySize() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = appContext == null ? null : (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null)
            return 0;
        am.getMemoryInfo(info);
        return info.totalMem / 1024;
    }

    public static void resetFixSd(Context ctx) {
        setFixSdPrompt(ctx, true);
    }

    public static void setFixSdPrompt(Context ctx, boolean show) {
        fixSdPrompt = show;
        prefs(ctx).edit().putBoolean("fixSdPrompt", show).apply();
    }

    public static void setRootWarningEnabled(Context ctx, boolean enabled) {
        rootWarning = enabled;
        prefs(ctx).edit().putBoolean("rootWarning", enabled).apply();
    }
}
