/*
 * Builds the action menu dialogs that ArchiveBrowser opens on list items, with one method each for
 * the file list, a result list and a selection. Each method returns false without showing anything
 * while browser.pendingAction is nonzero or the path is not a storage path. Otherwise it scans the
 * selected entries' kind and icon bytes and uses them to choose which numeric item ids go into a
 * ListEntry list. It then shows a BottomMenuDialog whose confirm listener is the browser's action
 * handler, and marks the selected indices on that handler. Callers must pass at least one index,
 * because the title reads selection[0].
 */
package app.archive2;

import android.content.Context;

import com.mivivex.ziparchiver.rar7z.R;
import com.mivivex.ziparchiver.rar7z.tool.Mime;

import app.task.ArchiveBrowser;
import app.dialog.BottomMenuDialog;
import app.filelist.FileItem;
import app.filelist.FileListItem;
import app.filelist.ListEntry;
import app.settings.Settings;

import java.util.ArrayList;
import java.util.List;

public class ArchiveMenuBuilder extends MenuBase {

    /**
     * The browser whose pendingAction gates every menu and whose actionHandler receives both the
     * dialog's choice and the marked selection.
     */
    public final ArchiveBrowser browser;

    public ArchiveMenuBuilder(ArchiveBrowser browser) {
        this.browser = browser;
    }

    @Override
    public boolean buildFileMenu(Context context, ArchivePath path, int[] selection, List<FileItem> files, int x, int y) {
        // Both gates return before any list or dialog is built, so a false result tells the caller
        // that no menu was shown.
        if (browser.pendingAction != 0) return false;
        if (!path.isStorage()) return false;

        // The flags start true and are narrowed item by item. isArchive survives only items that
        // are archive-like or APK, and isMtzPackage also survives MTZ kinds. shortExtension stays
        // true until an archive-like name with a long extension is seen, and hasApk turns on at
        // the first APK.
        boolean isArchive = true;
        boolean isMtzPackage = true;
        boolean shortExtension = true;
        boolean singleSelection = true;
        boolean hasApk = false;

        ArrayList<ListEntry> menuList = new ArrayList<>();
        // adds menu entries by their numeric item id
        app.icons.ArchiveMenuBuilder menu = new app.icons.ArchiveMenuBuilder(context);

        // build menu


        for (int pos : selection) {
            FileItem f = files.get(pos);
            // A folder-like item clears all three flags and ends the scan, so any folder hides the
            // single-item and archive entries; only the closing items 9, 10 and 8 remain.
            if (f.isFolderLike()) {
                singleSelection = false;
                isArchive = false;
                isMtzPackage = false;
                break;
            } else {
                byte type = f.getKind();
                byte icon = f.iconType;

                // The APK test comes first, so an APK sets hasApk without clearing isArchive. A
                // lone APK therefore gets 12, then 1, 6, 7, 5 and 11, then 9, 10 and 8.
                if (Mime.isApkType(type)) {
                    hasApk = true;
                } else if (Mime.isArchiveType(type) || type == 2 || icon == 28) {
                    // a name whose extension is longer than four characters drops item 7
                    if (shortExtension) {
                        if (icon == 27 || icon == 28) {
                            String name = f.name;
                            int dot = name.lastIndexOf('.');
                            // The condition holds when the extension (length - dot - 1) is longer
                            // than four. For "a.zipped", dot is 1 and 1 < 8 - 5, so item 7 is
                            // dropped; for "a.tar.gz", dot is 5 and 5 < 3 fails. A name with no
                            // dot gives -1, which drops item 7 once the name has five or more
                            // characters. Only icons 27 and 28 are checked, and a cleared flag is
                            // never looked at again.
                            if (dot < name.length() - 5)
                                shortExtension = false;
                        }

                    }
                } else {
                    // Any other kind rules out archive items, but isMtzPackage survives when the
                    // kind is MTZ. An all-MTZ selection therefore still reaches the archive block,
                    // with item 0 in place of item 1.
                    isArchive = false;
                    if (!Mime.isMtzType(type))
                        isMtzPackage = false;

                }
            }
        }

        // Only a folder clears singleSelection, so this block needs exactly one non-folder item:
        // it adds 12 for an APK and 3 for anything not counted as an archive.
        if (singleSelection && selection.length == 1) {
            if (hasApk) {
                menu.addMenuItems(menuList, 12, "");
            }
            if (!isArchive) {
                menu.addMenuItems(menuList, 3, "");
            }
        }

        // For archive or MTZ selections, item 1 (or 0 when isArchive is false) appears only for a
        // single item. Items 6 and 5 are always added, 7 only while shortExtension holds, and 11
        // only when isArchive.
        if (isArchive || isMtzPackage) {
            if (selection.length == 1)
                menu.addMenuItems(menuList, isArchive ? 1 : 0, "");
            menu.addMenuItems(menuList, 6, "");
            if (shortExtension)
                menu.addMenuItems(menuList, 7, "");
            menu.addMenuItems(menuList, 5, "");
            if (isArchive)
                menu.addMenuItems(menuList, 11, "");
        }

        // Items 9 (with the "*.zip" argument), 10 and 8 close every file menu, whatever the
        // selection held.
        menu.addMenuItems(menuList, 9, "*.zip");
        menu.addMenuItems(menuList, 10, "");
        menu.addMenuItems(menuList, 8, "");

        // create menu
        String title = selection.length > 1 ? context.getString(R.string.MENU_SELECTED_FILES) : (files.get(selection[0])).name;
        BottomMenuDialog dialog = new BottomMenuDialog(browser, context, menuList, title, x, y);
        // This builder hands the action handler both the confirm and the cancel callbacks, while
        // the other two builders set only confirm.
        dialog.confirmListener = browser.actionHandler;
        dialog.cancelListener = browser.actionHandler;
        dialog.show();
        // Marking happens after show(); this method and buildSelectionMenu pass false, while
        // buildResultMenu passes true.
        browser.actionHandler.markItems(selection, false);
        return true;
    }

    @Override
    public boolean buildResultMenu(Context context, ArchivePath path, int[] selection, List<FileListItem> files, int x, int y) {
        if (browser.pendingAction != 0) return false;
        if (!path.isStorage()) return false;

        boolean isArchive = true;
        boolean singleSelection = true;
        boolean hasApk = false;

        ArrayList<ListEntry> menuList = new ArrayList<>();
        app.icons.ArchiveMenuBuilder menu = new app.icons.ArchiveMenuBuilder(context);

        // build menu

        for (int pos : selection) {
            // An index past the end of the result list returns false with no menu. FileListItem
            // entries are read as FileItem, so the same kind and icon tests apply.
            if (pos >= files.size()) return false;
            FileItem f = files.get(pos);
            if (f.isFolderLike()) {
                singleSelection = false;
                isArchive = false;
                break;
            } else {
                byte type = f.getKind();
                // Only isArchive is tracked here: any kind that is not APK, archive, kind 2 or
                // icon 28 clears it, while APKs leave it set.
                if (Mime.isApkType(type)) {
                    hasApk = true;
                } else if (!Mime.isArchiveType(type) && type != 2 && f.iconType != 28)
                    isArchive = false;

            }
        }


        if (singleSelection && selection.length == 1) {
            if (hasApk)
                menu.addMenuItems(menuList, 12, "");
            // A single APK gets 12 and 18 and, because isArchive stays true, also 1, 11 and 5. A
            // single non-archive file gets only 18 before the shared closing items.
            if (!isArchive || hasApk) {
                menu.addMenuItems(menuList, 18, "");
            }
        }

        if (isArchive) {
            if (selection.length == 1)
                menu.addMenuItems(menuList, 1, "");
            menu.addMenuItems(menuList, 11, "");
            menu.addMenuItems(menuList, 5, "");
        }

        // Items 8, 22, 24, 25 and 23 end every result menu, in this order.
        menu.addMenuItems(menuList, 8, "");
        menu.addMenuItems(menuList, 22, "");
        menu.addMenuItems(menuList, 24, "");
        menu.addMenuItems(menuList, 25, "");
        menu.addMenuItems(menuList, 23, "");

        String title = selection.length > 1 ? context.getString(R.string.MENU_SELECTED_FILES) : (files.get(selection[0])).name;
        BottomMenuDialog dialog = new BottomMenuDialog(browser, context, menuList, title, x, y);
        dialog.confirmListener = browser.actionHandler;
        dialog.show();
        // Unlike the other builders, this one passes true to markItems and sets no cancel
        // listener.
        browser.actionHandler.markItems(selection, true);
        return true;
    }


    @Override
    public boolean buildSelectionMenu(Context context, ArchivePath path, int[] selection, List<FileItem> files, int x, int y) {
        if (browser.pendingAction != 0) return false;
        if (!path.isStorage()) return false;

        boolean isArchive = true;
        boolean isMtzPackage;
        boolean shortExtension;

        ArrayList<ListEntry> menuList = new ArrayList<>();
        app.icons.ArchiveMenuBuilder menu = new app.icons.ArchiveMenuBuilder(context);

        String title;

        if (selection.length > 1) {
            // With several items, shortExtension starts from Settings.archiveActions. With that
            // setting off, the extension scan is skipped and item 7 can never be added.
            shortExtension = Settings.archiveActions;
            for (int pos : selection) {
                FileItem f = files.get(pos);
                if (f.isFolderLike()) {
                    isArchive = false;
                    break;
                } else {
                    byte type = f.getKind();
                    byte icon = f.iconType;

                    // Here archive, MTZ, APK, kind 2 and icon 28 all keep isArchive true; a folder
                    // or any other kind clears it.
                    if (!(Mime.isArchiveType(type) || Mime.isMtzType(type) || Mime.isApkType(type) || type == 2 || icon == 28))
                        isArchive = false;
                    else {
                        // a name whose extension is longer than four characters drops item 7
                        if (shortExtension) {
                            if (icon == 27 || icon == 28) {

                                String name = f.name;
                                int dot = name.lastIndexOf('.');
                                if (dot < name.length() - 5)
                                    shortExtension = false;
                            }

                        }
                    }
                }
            }

            // Items 11, 6, 7 (if the extension check allows) and 5 need both the setting and an
            // all-archive selection. Items 9 and 10 need Settings.extendedMenu and a selection
            // that is not all-archive, so the two groups never appear together.
            if (Settings.archiveActions && isArchive) {
                menu.addMenuItems(menuList, 11, "");
                menu.addMenuItems(menuList, 6, "");
                if (shortExtension)
                    menu.addMenuItems(menuList, 7, "");
                menu.addMenuItems(menuList, 5, "");
            }

            if (Settings.extendedMenu && !isArchive) {
                menu.addMenuItems(menuList, 9, "*.zip");
                menu.addMenuItems(menuList, 10, "");
            }

            menu.addMenuItems(menuList, 8, "");
            menu.addMenuItems(menuList, 22, "");
            menu.addMenuItems(menuList, 24, "");
            menu.addMenuItems(menuList, 25, "");
            menu.addMenuItems(menuList, 23, "");
            title = context.getString(R.string.MENU_SELECTED_FILES);
        } else {
            // single item
            if (selection[0] < 0 || selection[0] >= files.size()) return false;
            // After the two-sided bounds check, a single item is classified by kind alone: only
            // archive and MTZ kinds count, unlike the multi-item scan.
            isArchive = Mime.isArchiveType(files.get(selection[0]).getKind());
            isMtzPackage = Mime.isMtzType(files.get(selection[0]).getKind());
            // With archive actions on, an archive gets 11, 6, 7 and 5 with no extension check.
            // Otherwise a non-MTZ item gets 18, and an MTZ item gets 0 only under
            // Settings.extendedMenu; with that setting off, item 8 is added instead.
            if (isArchive && Settings.archiveActions) {
                menu.addMenuItems(menuList, 11, "");
                menu.addMenuItems(menuList, 6, "");
                menu.addMenuItems(menuList, 7, "");
                menu.addMenuItems(menuList, 5, "");
            } else {
                if (!isMtzPackage)
                    menu.addMenuItems(menuList, 18, "");
                if (Settings.extendedMenu) {
                    if (isMtzPackage) {
                        menu.addMenuItems(menuList, 0, "");
                    }
                } else
                    menu.addMenuItems(menuList, 8, "");
            }
            // Kind 4 or the extended-menu setting adds 9 and 10 for items that are neither archive
            // nor MTZ, and then 8. For example, a plain kind-4 file with extendedMenu off gets 18
            // and 8 above, then 9, 10 and 8 here, before the fixed closing items.
            if (files.get(selection[0]).getKind() == 4 || Settings.extendedMenu) {
                if (!isArchive && !isMtzPackage) {
                    menu.addMenuItems(menuList, 9, "*.zip");
                    menu.addMenuItems(menuList, 10, "");
                }
                menu.addMenuItems(menuList, 8, "");
            }

            // Items 22, 24, 25 and 23 end every selection menu, and the single-item path adds 27
            // after them.
            menu.addMenuItems(menuList, 22, "");
            menu.addMenuItems(menuList, 24, "");
            menu.addMenuItems(menuList, 25, "");
            menu.addMenuItems(menuList, 23, "");
            menu.addMenuItems(menuList, 27, "");
            title = files.get(selection[0]).name;
        }
        BottomMenuDialog dialog = new BottomMenuDialog(browser, context, menuList, title, x, y);
        dialog.confirmListener = browser.actionHandler;
        dialog.show();
        browser.actionHandler.markItems(selection, false);
        return true;
    }
}
