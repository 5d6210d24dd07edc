/*
 * Builds action-menu entries: each addMenuItems call maps one numeric action id to a ListEntry
 * with a string-resource label and a theme-resolved icon, and appends it to the caller's list. The
 * constructor wraps the context once with the theme chosen in Settings, and every later label and
 * icon lookup goes through that wrapped context, so icons follow the light or dark style. Several
 * ids share a label and icon but keep their own id. Ids 0 and 1 both produce an entry with id 1
 * that differs only in its boolean flag. An id with no case adds nothing.
 */
package app.icons;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import app.filelist.ListEntry;
import app.settings.Settings;
import ui.helpers.UiUtils;
import common.util.ArchiveUtils;

import com.mivivex.ziparchiver.rar7z.R;

import java.util.List;

public class ArchiveMenuBuilder {
    /**
     * Source of every string and themed icon lookup in addMenuItems; it is null if the constructor
     * was given null, and addMenuItems then throws NullPointerException at getResources.
     */
    public final Context themedContext;

    public ArchiveMenuBuilder(Context context) {
        themedContext = applyThemeWrapper(context);
    }

    /**
     * Returns the context wrapped in the light style when Settings.theme is 2, or in the dark
     * style when it is 0 and ArchiveUtils reports dark mode on. Any other case returns the context
     * unwrapped with its own theme: theme 1, for example, or theme 0 with dark mode off. A null
     * context gives null.
     */
    public static Context applyThemeWrapper(Context context) {
        if (null == context) {
            return null;
        }

        byte theme = Settings.theme;
        if (theme == 2) {
            context = new ContextThemeWrapper(context, R.style.AppTheme_Light);
        } else if (theme == 0 && ArchiveUtils.isDarkModeEnabled()) {
            context = new ContextThemeWrapper(context, R.style.AppTheme_Dark);
        }

        return context;
    }

    /**
     * Appends exactly one entry for a known id and leaves existing items in place; items must be
     * non-null. UiUtils.getThemeDrawable resolves each icon from a theme attribute against
     * themedContext, so the same attribute yields the wrapped style's drawable. text is read only
     * by ids 7, 9 and 10, which append a space and then text to the label. For example, id 9 with
     * text "zip" gives the compress-as string followed by " zip".
     */
    public void addMenuItems(List<ListEntry> items, int id, String text) {
        Resources res = themedContext.getResources();
        switch (id) {
            case 1:
                // Id 1 passes true as the fourth ListEntry argument; case 0 below builds the same
                // label and icon with false.
                items.add(new ListEntry(id, res.getString(R.string.MENU_VIEW), UiUtils.getThemeDrawable(themedContext,
                        R.attr.menuIconView), true));
                break;
            case 0:
                // listed under id 1, without the flag set
                items.add(new ListEntry(1, res.getString(R.string.MENU_VIEW), UiUtils.getThemeDrawable(themedContext,
                        R.attr.menuIconView), false));
                break;
            // Open takes the inverse of Settings.archiveMode while open-as-archive (id 18) takes
            // archiveMode itself, so for any setting exactly one of the two has its flag true.
            case 3:
                items.add(new ListEntry(id, res.getString(R.string.MENU_OPEN), UiUtils.getThemeDrawable(themedContext,
                        R.attr.menuIconOpen), !Settings.archiveMode));
                break;
            case 18:
                // Open-as-archive reuses the view icon attribute rather than having one of its
                // own.
                items.add(new ListEntry(id, res.getString(R.string.MENU_OPEN_AS_ARC),
                        UiUtils.getThemeDrawable(themedContext, R.attr.menuIconView), Settings.archiveMode));
                break;
            case 20:
                items.add(new ListEntry(id, res.getString(R.string.MENU_SHARE), UiUtils.getThemeDrawable(themedContext,
                        R.attr.menuIconSend)));
                break;
            // Ids 27 and 57 produce the same label and icon, and the entry keeps whichever id was
            // passed.
            case 27:
            case 57:
                items.add(new ListEntry(id, res.getString(R.string.MENU_RENAME), UiUtils.getThemeDrawable(themedContext,
                        R.attr.menuIconRename)));
                break;
            // Ids 23 and 56 share the delete label and icon in the same way, each keeping its own
            // id.
            case 23:
            case 56:
                items.add(new ListEntry(id, res.getString(R.string.MENU_DELETE), UiUtils.getThemeDrawable(themedContext,
                        R.attr.menuIconDelete)));
                break;
            case 6:
                items.add(new ListEntry(id, res.getString(R.string.MENU_EXTRACT_TO_CURRENT_DIR),
                        UiUtils.getThemeDrawable(themedContext, R.attr.menuIconExtract)));
                break;
            case 5:
                items.add(new ListEntry(id, res.getString(R.string.MENU_EXTRACT_TO),
                        UiUtils.getThemeDrawable(themedContext, R.attr.menuIconExtract)));
                break;
            case 7:
                // The label is the extract-to-folder string, a space, then text; a null text shows
                // as the word null through string concatenation.
                items.add(new ListEntry(id, res.getString(R.string.MENU_EXTRACT_TO_DIR) + " " + text,
                        UiUtils.getThemeDrawable(themedContext, R.attr.menuIconExtract)));
                break;
            case 8:
                items.add(new ListEntry(id, res.getString(R.string.MENU_COMPRESS_TO),
                        UiUtils.getThemeDrawable(themedContext, R.attr.menuIconCompress)));
                break;
            case 9:
            case 10:
                // Ids 9 and 10 produce identical labels for the same text and differ only in the
                // stored id.
                items.add(new ListEntry(id, res.getString(R.string.MENU_COMPRESS_AS) + " " + text,
                        UiUtils.getThemeDrawable(themedContext, R.attr.menuIconCompress)));
                break;
            case 11:
                items.add(new ListEntry(id, res.getString(R.string.MENU_TEST),
                        UiUtils.getThemeDrawable(themedContext, R.attr.menuIconTest)));
                break;
            // The new entry reuses the compress icon, and install (id 12) reuses the open icon.
            case 94:
                items.add(new ListEntry(id, res.getString(R.string.MENU_NEW),
                        UiUtils.getThemeDrawable(themedContext, R.attr.menuIconCompress)));
                break;
            case 12:
                items.add(new ListEntry(id, res.getString(R.string.MENU_INSTALL),
                        UiUtils.getThemeDrawable(themedContext, R.attr.menuIconOpen)));
                break;
            case 14:
                items.add(new ListEntry(id, res.getString(R.string.MENU_ALL_SELECT),
                        UiUtils.getThemeDrawable(themedContext, R.attr.menuIconSelectAll_menu)));
                break;
            case 15:
                items.add(new ListEntry(id, res.getString(R.string.MENU_CLEAR_SELECT),
                        UiUtils.getThemeDrawable(themedContext, R.attr.menuIconSelectClear_menu)));
                break;
            case 16:
                items.add(new ListEntry(id, res.getString(R.string.MENU_INVERT_SELECT),
                        UiUtils.getThemeDrawable(themedContext, R.attr.menuIconSelectInvert_menu)));
                break;
            case 24:
                items.add(new ListEntry(id, res.getString(R.string.MENU_COPY),
                        UiUtils.getThemeDrawable(themedContext, R.attr.menuIconCopy)));
                break;
            case 25:
                items.add(new ListEntry(id, res.getString(R.string.MENU_CUT),
                        UiUtils.getThemeDrawable(themedContext, R.attr.menuIconCut)));
                break;
            case 26:
                items.add(new ListEntry(id, res.getString(R.string.MENU_PAST),
                        UiUtils.getThemeDrawable(themedContext, R.attr.menuIconPast)));
                break;
            case 91:
                items.add(new ListEntry(id, res.getString(R.string.MENU_MULTISELECT),
                        UiUtils.getThemeDrawable(themedContext, R.attr.menuIconMultiSelect_menu)));
                break;
            // Ids 93 and 92 reuse the paste and extract-here labels of ids 26 and 6 but show the
            // menuIconTo icon instead.
            case 93:
                items.add(new ListEntry(id, res.getString(R.string.MENU_PAST),
                        UiUtils.getThemeDrawable(themedContext, R.attr.menuIconTo)));
                break;
            case 92:
                items.add(new ListEntry(id, res.getString(R.string.MENU_EXTRACT_TO_CURRENT_DIR),
                        UiUtils.getThemeDrawable(themedContext, R.attr.menuIconTo)));
                break;
            case 95:
                items.add(new ListEntry(id, res.getString(R.string.BTN_OK),
                        UiUtils.getThemeDrawable(themedContext, R.attr.menuIconOk)));
                break;
            case 96:
                items.add(new ListEntry(id, res.getString(R.string.BTN_CANCEL),
                        UiUtils.getThemeDrawable(themedContext, R.attr.menuIconCancel)));
                break;
            case 70:
                items.add(new ListEntry(id, res.getString(R.string.MENU_FAVORITE_ADD),
                        UiUtils.getThemeDrawable(themedContext, R.attr.menuIconAddToFavorite)));
                break;
            // Removing a favorite uses the delete icon, and id 72 below repeats the rename label
            // and icon of ids 27 and 57 under its own id.
            case 71:
                items.add(new ListEntry(id, res.getString(R.string.MENU_FAVORITE_DEL),
                        UiUtils.getThemeDrawable(themedContext, R.attr.menuIconDelete)));
                break;
            case 72:
                items.add(new ListEntry(id, res.getString(R.string.MENU_RENAME),
                        UiUtils.getThemeDrawable(themedContext, R.attr.menuIconRename)));
                break;
            case 22:
                items.add(new ListEntry(id, res.getString(R.string.MENU_INFO), UiUtils.getThemeDrawable(themedContext,
                        R.attr.menuIconInfo)));
                break;
            case 97:
                items.add(new ListEntry(id, res.getString(R.string.MENU_EXIT),
                        UiUtils.getThemeDrawable(themedContext, R.attr.menuIconClose)));
                break;
            case 90:
                items.add(new ListEntry(id, res.getString(R.string.MENU_SETTINGS),
                        UiUtils.getThemeDrawable(themedContext, R.attr.menuIconSettings)));
                break;
            case 98:
                items.add(new ListEntry(id, res.getString(R.string.MENU_PERMISSIONS),
                        UiUtils.getThemeDrawable(themedContext, R.attr.menuIconPermission)));
                break;
        }
    }
}
