package app.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.archive2.ArchiveMenu;
import app.archive2.ArchivePath;
import app.archive2.FileMenu;
import app.archive2.FileOps;
import app.archive2.MenuBase;
import app.archive2.ReadOnlyMenu;
import app.archive2.SearchController;
import app.dialog.AddFavoriteDialog;
import app.dialog.BaseDialog;
import app.dialog.BottomMenuDialog;
import app.dialog.TextInputDialog;
import app.dialog.ProcessDialog;
import app.filelist.FileItem;
import app.filelist.FileListItem;
import app.filelist.ListEntry;
import app.icons.ArchiveMenuBuilder;
import app.icons.FileIconCache;
import app.thumbs.FileTypes;

import com.mivivex.ziparchiver.rar7z.R;
import com.mivivex.ziparchiver.rar7z.ZApp;
import com.mivivex.ziparchiver.rar7z.ZipArchiver;
import common.util.ArchiveUtils;
import ui.helpers.UiUtils;

import com.mivivex.ziparchiver.rar7z.activity.InstallApkDlg;
import com.mivivex.ziparchiver.rar7z.activity.SettingsActivity;
import com.mivivex.ziparchiver.rar7z.service.ZipArchiverService;
import com.mivivex.ziparchiver.rar7z.tool.Mime;

/**
 * The main screen's controller: it lists the current folder through the FileOps sources, goes into
 * folders and back up, tracks the open dialogs and takes the menus' answers.
 */
public class ArchiveBrowser {

    public final List<BaseDialog> dialogs = new ArrayList<>();
    public final ActionHandler actionHandler = new ActionHandler();
    // Extract, test, compress; change the open archive.
    public final ArchiveActions archiveActions = new ArchiveActions(this);
    public final ZipArchiver archiver;
    // Back in this folder (the primary storage) leaves the app.
    public final ArchivePath homePath;
    // The folder on screen; the source that lists a path sets its scheme.
    public ArchivePath currentPath;
    // Non-zero while an action waits for the user to pick a folder (copy, move, extract to...).
    public int pendingAction;
    // The list position shown after the next listing.
    public int offset;
    // How many folders above keep their list position in positions, restored on the way back up.
    public int depth;
    public final ArrayList<Integer> positions = new ArrayList<>();
    // The listing on screen and the lock that the adapter shares with it.
    public List<FileItem> files = new ArrayList<>();
    public Object lock = new Object();
    // The listing under way, null when none.
    public ListTask listTask;
    // What the menus do to files and folders.
    public final FileActions fileActions = new FileActions(this);
    // Selecting several (menu 91): a tap on a row selects it; it ends with the selection.
    public boolean selectMode;

    public ArchiveBrowser(ZipArchiver archiver, ArchivePath homePath) {
        this.archiver = archiver;
        this.homePath = homePath;
        this.currentPath = new ArchivePath(homePath);
    }

    /** 0 while browsing, 1 while a pending action waits for the folder it works in. */
    public int getState() {
        return pendingAction != 0 ? 1 : 0;
    }

    public BaseDialog findDialog(int requestCode, int type) {
        synchronized (dialogs) {
            for (BaseDialog d : dialogs)
                if (d.requestCode == requestCode && d.getType() == type)
                    return d;
        }
        return null;
    }

    /**
     * Lists path off the main thread; when a source takes it, it becomes currentPath with the given
     * offset and depth. flags go to FileOps.listFolder (1 reopens an archive, 4 adds "..").
     */
    public void open(ArchivePath path, int flags, int newOffset, int newDepth) {
        if (listTask != null)
            listTask.cancel(false);
        listTask = new ListTask(new ArchivePath(path), flags, newOffset, newDepth);
        listTask.executeOnPool();
    }

    /** Lists the current folder again, at offset. */
    public void reload(int flags) {
        open(currentPath, flags, offset, depth);
    }

    /** Goes into the named folder of the current one. */
    public void enter(String name) {
        ArchivePath path = new ArchivePath(currentPath);
        path.append(name);
        openBelow(path, 0);
    }

    // Opens a folder below the current one; the position here is restored when the user comes back up.
    void openBelow(ArchivePath path, int flags) {
        while (positions.size() <= depth)
            positions.add(0);
        positions.set(depth, archiver.gvFiles.getFirstVisiblePosition());
        open(path, flags, 0, depth + 1);
    }

    /** Opens the archive of row position as a folder, at its root "/"; the archive is read afresh. */
    public void openArchive(int position) {
        ArchivePath path = new ArchivePath(currentPath, files.get(position).name);
        path.scheme = "arch";
        path.fragment = "/";
        openBelow(path, 1);
    }

    /** Goes up one folder (out of an archive at its root); false at the top. */
    public boolean goUp() {
        ArchivePath path = new ArchivePath(currentPath);
        if (!path.goUp())
            return false;
        open(path, 0, depth > 0 ? positions.get(depth - 1) : 0, Math.max(depth - 1, 0));
        return true;
    }

    /** The Back key: up one folder; false in the storage folder or at the top, where the app leaves. */
    public boolean goBack() {
        // search results go back to the folder's rows
        if (showingResults()) {
            stopSearch();
            archiver.showResults(null);
            return true;
        }
        if (currentPath.path.equals(homePath.path) && !currentPath.isArch())
            return false;
        return goUp();
    }

    /** A tap on row position: ".." goes up, a folder opens, a file gets its menu; selecting several, it selects. */
    public void onItemClick(int position, int x, int y) {
        if (showingResults()) {
            openResult(position);
            return;
        }
        FileItem item = row(position);
        if (item == null)
            return;
        if (item.type == 3)
            goUp();
        else if (selectMode)
            archiver.adapter.toggleSelection(position);
        else if (item.type == 4)
            enter(item.name);
        else
            onFileClick(position, x, y);
    }

    /**
     * A tap on a file at screen point x, y: the builder of the current scheme (ArchiveMenu,
     * FileMenu, ReadOnlyMenu, archive2 ArchiveMenuBuilder) shows its buildFileMenu for the row,
     * and the chosen id comes back to actionHandler.confirm. While an action waits they all
     * decline; an archive then opens as a folder, so that what waits can be pasted into it.
     */
    public void onFileClick(int position, int x, int y) {
        int[] ids = {position};
        for (MenuBase menu : menus())
            if (menu.buildFileMenu(archiver, currentPath, ids, files, x, y))
                return;
        if (pendingAction != 0 && Mime.isArchiveType(files.get(position).getKind()))
            openArchive(position);
    }

    // The row at position; null when the listing no longer has it.
    FileItem row(int position) {
        synchronized (lock) {
            return position < 0 || position >= files.size() ? null : files.get(position);
        }
    }

    // The menu builders of the schemes; each declines the schemes that are not its own.
    MenuBase[] menus() {
        return new MenuBase[] {new ArchiveMenu(this), new FileMenu(this), new ReadOnlyMenu(this), new app.archive2.ArchiveMenuBuilder(this)};
    }

    /**
     * A long press on row position: the selection menu of the selected rows when it is one of
     * them, else of the row; the folder's own menu on ".." and where the row menus refuse (while
     * an action waits).
     */
    public void onItemLongClick(int position, int x, int y) {
        if (showingResults()) {
            showResultMenu(position, x, y);
            return;
        }
        FileItem item = row(position);
        if (item == null)
            return;
        int[] ids = item.selected ? archiver.adapter.getSelectedPositions() : new int[] {position};
        if (item.type != 3)
            for (MenuBase menu : menus())
                if (menu.buildSelectionMenu(archiver, currentPath, ids, files, x, y))
                    return;
        fileActions.showFolderMenu(x, y);
    }

    /** Runs menu id on the rows the menu was built for. */
    public void runAction(int id, int[] items, boolean dirMenu) {
        switch (id) {
            // view (0 is listed as 1), open as archive, and the extra buttons of their rows
            case 0: case 1: case 2: case 18: case 19: openArchive(items[0]); break;
            case 5: case 6: case 7: archiveActions.extract(id, items); break;
            case 8: archiveActions.compressTo(items); break;
            case 9: case 10: archiveActions.compress(items, id == 9 ? "zip" : "7z"); break;
            case 11: archiveActions.test(items); break;
            case 56: archiveActions.delete(items); break;
            case 57: archiveActions.rename(items); break;
            case 99: archiveActions.comment(); break;
            case 14: case 15: case 16: fileActions.select(id); break;
            case 20: fileActions.share(items); break;
            case 22: fileActions.info(items); break;
            case 23: fileActions.delete(items); break;
            case 24: case 25: fileActions.take(id, items); break;
            case 26: case 93: fileActions.paste(); break;
            case 27: fileActions.rename(items); break;
            case 94: fileActions.newFolder(); break;
            case 96: pendingAction = 0; break;
            case 70: addFavorite(items); break;
            case 71: removeFavorite(items); break;
            case 72: renameFavorite(items); break;
            case 3: openItem(items[0], false); break;
            case 4: openItem(items[0], true); break;
            case 12: installItems(items); break;
            case 90: openSettings(); break;
            case 91: selectMode = true; break;
            case 97: archiver.finish(); break;
            case 98: remount(items); break;
            default:
                break;
        }
    }

    /**
     * 3 and 4: opens the file of the row in an app (ArchiveUtils.openFile); 4 always lets the user
     * choose the app. A file inside an archive is extracted into the app's storage folder first,
     * one of another source copied there, and the service's broadcast opens it (onTaskBroadcast).
     */
    public void openItem(int position, boolean chooser) {
        ArchivePath file = new ArchivePath(currentPath, files.get(position).name);
        if (file.isArch())
            ZipArchiverService.extractToOpen(archiver, new ArchivePath("file", file.path), UiUtils.removeLeadingSlash(file.fragment), chooser ? 16 | 8 : 16);
        else if (file.isFile())
            ArchiveUtils.openFile(archiver, file, chooser);
        else
            ZipArchiverService.copyToTemp(archiver, file, chooser ? 8 : 0);
    }

    /**
     * 12: installs the APK of the row, or the split APKs of the rows as one app. One inside an
     * archive is extracted into the app's storage folder first (onTaskBroadcast installs it).
     */
    public void installItems(int[] items) {
        ArchivePath apk = new ArchivePath(currentPath, files.get(items[0]).name);
        if (apk.isArch()) {
            ZipArchiverService.extractToOpen(archiver, new ArchivePath("file", apk.path), UiUtils.removeLeadingSlash(apk.fragment), 128);
            return;
        }
        install(apk, items.length > 1 ? archiveActions.names(items).toArray(new String[0]) : null);
    }

    /**
     * Installs apk, or with names the split APKs names of its folder, in InstallApkTask. Without
     * the permission to install apps InstallApkDlg asks for it first and then installs.
     */
    public void install(ArchivePath apk, String[] names) {
        ArchivePath dir = new ArchivePath(apk);
        dir.goUp();
        // a bundle (.apks) is left to the installer, which asks for the permission itself
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !archiver.getPackageManager().canRequestPackageInstalls()
                && (names != null || Mime.getTypeCode(apk.path) == 6)) {
            Intent ask = new Intent(archiver, InstallApkDlg.class);
            if (names == null)
                ask.putExtra("apk_path", apk);
            else
                ask.putExtra("dir_path", dir).putExtra("name_list", names);
            archiver.startActivity(ask);
            return;
        }
        final ProcessDialog dialog = new ProcessDialog(this, archiver, R.string.MENU_INSTALL, 0);
        InstallApkTask task = new InstallApkTask(dialog, archiver, apk, dir, names) {
            @Override
            public void onPostExecute(Boolean ok) {
                super.onPostExecute(ok);
                // the installer has the APKs now; the task leaves the dialog open on success
                dialog.dismiss();
                if (!ok)
                    ZApp.showToastById(R.string.MES_END_WITH_ERROR);
            }
        };
        dialog.putExtra(0, task);
        dialog.show();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The service's broadcasts (ZipArchiverService.ACTION_TASK): a file extracted (iAction 16) or
     * copied (13) into the app's storage folder to open it opens now; iFlags 8 shows the chooser,
     * 128 installs it.
     */
    public void onTaskBroadcast(Intent intent) {
        switch (intent.getIntExtra("iAction", 0)) {
            case 13:
            case 16: openFetched(intent.getStringExtra("sFilePath"), intent.getIntExtra("iFlags", 0)); break;
        }
    }

    void openFetched(String path, int flags) {
        ArchivePath file = new ArchivePath("file", path);
        if (flags == 128)
            install(file, null);
        else
            ArchiveUtils.openFile(archiver, file, flags == 8);
    }

    /** The main menu, from the action bar: settings, select several, new folder, exit. */
    public void showMainMenu() {
        app.icons.ArchiveMenuBuilder factory = new app.icons.ArchiveMenuBuilder(archiver);
        List<ListEntry> entries = new ArrayList<>();
        for (int id : new int[]{90, 91, 94, 97})
            factory.addMenuItems(entries, id, null);
        BottomMenuDialog menu = new BottomMenuDialog(this, archiver, entries, archiver.getString(R.string.app_name));
        menu.confirmListener = actionHandler;
        menu.show();
        actionHandler.markItems(null, false);
    }

    // The main screen loads the settings again when the user comes back (ZipArchiver.onActivityResult).
    void openSettings() {
        archiver.startActivityForResult(new Intent(archiver, SettingsActivity.class), 90);
    }

    // The mount that holds the row goes read-write when it is read-only, else read-only.
    void remount(int[] items) {
        File file = new File(currentPath.path, files.get(items[0]).name);
        fileActions.start(new RemountTask(archiver, file.getPath(), (FileTypes.getType(file) & 2) == 0));
    }

    /** Takes the answers of the menus (BottomMenuDialog) built for this browser. */
    public class ActionHandler implements BaseDialog.ConfirmListener, BaseDialog.CancelListener {
        // The rows the open menu applies to; dirMenu when they are search results.
        public int[] items;
        public boolean dirMenu;

        public void markItems(int[] ids, boolean dirMenu) {
            this.items = ids;
            this.dirMenu = dirMenu;
        }

        @Override
        public void confirm(BaseDialog d) {
            if (d instanceof BottomMenuDialog)
                runAction(((BottomMenuDialog) d).selectedId, items, dirMenu);
            items = null;
        }

        @Override
        public void cancel(BaseDialog d) {
            items = null;
        }
    }

    /** Asks each source in turn until one takes the path, then shows the listing. */
    public class ListTask extends BaseArchiveTask<FileOps> {
        public final ArchivePath path;
        public final int flags, newOffset, newDepth;
        public final List<FileItem> list = new ArrayList<>();

        public ListTask(ArchivePath path, int flags, int newOffset, int newDepth) {
            this.path = path;
            this.flags = flags;
            this.newOffset = newOffset;
            this.newDepth = newDepth;
        }

        @Override
        public int getTaskType() {
            return 0;
        }

        @Override
        public FileOps computeInBackground() {
            // a source that declines may rewrite the path's scheme for the next ones
            for (FileOps ops : FileOps.getOps())
                if (ops.listFolder(archiver, path, list, flags))
                    return ops;
            return null;
        }

        @Override
        public void onPostExecute(FileOps ops) {
            if (listTask != this)
                return;
            listTask = null;
            // no source could list it: the screen stays where it was
            if (ops == null) {
                ZApp.showToastById(R.string.MES_ACCESS_DENIED);
                return;
            }
            currentPath = path;
            offset = newOffset;
            depth = newDepth;
            files = list;
            lock = new Object();
            archiver.showListing();
            int message = ops.getMessageRes();
            if (message != 0)
                ZApp.showToastById(message);
        }
    }

    // ---- favourites: added by menu 70, kept in the preferences, offered by the path title ----

    // A line each: icon index (AddFavoriteDialog's -2..11), tab, label, tab, folder path.
    public static final String FAVORITES = "favorites";

    public List<String[]> loadFavorites() {
        List<String[]> list = new ArrayList<>();
        for (String line : PreferenceManager.getDefaultSharedPreferences(archiver).getString(FAVORITES, "").split("\n"))
            if (!line.isEmpty())
                list.add(line.split("\t", 3));
        return list;
    }

    public void saveFavorites(List<String[]> list) {
        StringBuilder text = new StringBuilder();
        for (String[] favorite : list)
            text.append(favorite[0]).append('\t').append(favorite[1]).append('\t').append(favorite[2]).append('\n');
        PreferenceManager.getDefaultSharedPreferences(archiver).edit().putString(FAVORITES, text.toString()).apply();
    }

    /** Menu 70 on a folder row: it becomes a favourite with the label and icon the user picks. */
    public void addFavorite(int[] items) {
        String name = files.get(items[0]).name;
        editFavorite(-1, 11, name, new ArchivePath(currentPath, name));
    }

    /** Menu 71 on a favourite's menu; items holds its index. */
    public void removeFavorite(int[] items) {
        List<String[]> list = loadFavorites();
        list.remove(items[0]);
        saveFavorites(list);
    }

    /** Menu 72 on a favourite's menu: its label and icon asked again. */
    public void renameFavorite(int[] items) {
        String[] favorite = loadFavorites().get(items[0]);
        editFavorite(items[0], Integer.parseInt(favorite[0]), favorite[1], new ArchivePath("file", favorite[2]));
    }

    /** AddFavoriteDialog for path; OK adds the favourite (index -1) or replaces the one at index. */
    public void editFavorite(final int index, int icon, String label, ArchivePath path) {
        AddFavoriteDialog dialog = new AddFavoriteDialog(this, archiver, icon, label, path);
        dialog.confirmListener = new BaseDialog.ConfirmListener() {
            @Override
            public void confirm(BaseDialog dlg) {
                AddFavoriteDialog form = (AddFavoriteDialog) dlg;
                String text = form.inputText.replaceAll("[\t\n]", " ").trim();
                String[] fav = {String.valueOf(form.iconIndex), text.isEmpty() ? form.item.getDisplayPath() : text, form.item.path};
                List<String[]> list = loadFavorites();
                if (index < 0)
                    list.add(fav);
                else
                    list.set(index, fav);
                saveFavorites(list);
            }
        };
        dialog.showDialog();
    }

    /**
     * The favourites, each with its folder icon: a tap goes to the folder, the row's extra button
     * opens the favourite's menu (71 remove, 72 rename). Row ids are twice the index, so the extra
     * button's id + 1 is odd.
     */
    public void showFavorites() {
        final List<String[]> list = loadFavorites();
        if (list.isEmpty()) {
            ZApp.showToastById(R.string.MES_NO_FAVORITES);
            return;
        }
        List<ListEntry> rows = new ArrayList<>();
        for (int i = 0; i < list.size(); i++)
            rows.add(new ListEntry(2 * i, list.get(i)[1],
                    archiver.getDrawable(FileIconCache.getFolderIconId(Integer.parseInt(list.get(i)[0]))), true));
        BottomMenuDialog menu = new BottomMenuDialog(this, archiver, rows, archiver.getString(R.string.MENU_FAVORITES));
        menu.confirmListener = new BaseDialog.ConfirmListener() {
            @Override
            public void confirm(BaseDialog d) {
                int id = ((BottomMenuDialog) d).selectedId;
                String[] favorite = list.get(id / 2);
                if (id % 2 == 0) {
                    open(new ArchivePath("file", favorite[2]), 0, 0, 0);
                    return;
                }
                List<ListEntry> items = new ArrayList<>();
                ArchiveMenuBuilder factory = new ArchiveMenuBuilder(archiver);
                factory.addMenuItems(items, 71, "");
                factory.addMenuItems(items, 72, "");
                BottomMenuDialog own = new BottomMenuDialog(ArchiveBrowser.this, archiver, items, favorite[1]);
                own.confirmListener = actionHandler;
                own.show();
                actionHandler.markItems(new int[]{id / 2}, false);
            }
        };
        menu.show();
    }

    // ---- search: the folder on screen and its subfolders, or the open archive ----

    // The running search, the folder it searches and what it found so far (on the list while
    // ZipArchiver.results is its adapter).
    public SearchController search;
    public ArchivePath searchPath;
    public List<FileListItem> found = new ArrayList<>();

    /** Asks a name or pattern, then searches; ZipArchiver.onSearchRequested (the search key) opens it. */
    public void showSearchDialog() {
        TextInputDialog input = new TextInputDialog(this, archiver, R.string.MENU_SEARCH, R.string.search_pattern);
        input.confirmListener = new BaseDialog.ConfirmListener() {
            @Override
            public void confirm(BaseDialog dlg) {
                String pattern = ((TextInputDialog) dlg).text.trim();
                if (!pattern.isEmpty())
                    startSearch(pattern);
            }
        };
        input.show();
    }

    /** Lists the names under the current folder that match pattern (SearchController.globToRegex), with their folders. */
    public void startSearch(String pattern) {
        stopSearch();
        searchPath = new ArchivePath(currentPath);
        found = new ArrayList<>();
        archiver.showResults(found);
        search = new SearchController(new SearchListener(found), archiver);
        search.startSearch(searchPath, pattern);
    }

    public void stopSearch() {
        if (search != null)
            search.stopSearch();
        search = null;
        found = new ArrayList<>();
        archiver.setProgressVisible(false);
    }

    public boolean showingResults() {
        return archiver.gvFiles.getAdapter() == archiver.results;
    }

    /** A tap on a result opens the folder that holds it. */
    public void openResult(int position) {
        ArchivePath folder = found.get(position).file;
        stopSearch();
        open(folder, 0, 0, 0);
    }

    /** A long press on a result: buildResultMenu of the builder that takes the searched scheme, for the selected results or this one. */
    public boolean showResultMenu(int position, int x, int y) {
        int[] ids = archiver.results.getSelectedCount() > 0 ? archiver.results.getSelectedPositions() : new int[]{position};
        for (MenuBase menu : menus())
            if (menu.buildResultMenu(archiver, searchPath, ids, found, x, y))
                return true;
        return false;
    }

    /** Adds each match to its own list, so a stopped search's late results go nowhere. */
    public class SearchListener implements FileOps.FileOpsListener {
        public final List<FileListItem> list;

        public SearchListener(List<FileListItem> list) {
            this.list = list;
        }

        @Override
        public void onResult(FileOps.Progress p, ArchivePath folder, String name) {
            // isFile: a file, whose type comes from its name; else a folder
            list.add(new FileListItem(folder, name, p.isFile ? (byte) -1 : 4, p.size, p.lastModified));
            if (list == found)
                archiver.results.notifyDataSetChanged();
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(int percent) {
            if (list == found)
                archiver.setProgressValue(percent * 100);
        }

        @Override
        public void onFinish() {
            if (list != found)
                return;
            archiver.setProgressVisible(false);
            if (list.isEmpty())
                ZApp.showToastById(R.string.MES_NOT_FOUND);
        }
    }
}
