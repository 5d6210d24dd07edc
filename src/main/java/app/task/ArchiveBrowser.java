package app.task;

import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.archive2.ArchivePath;
import app.archive2.FileOps;
import app.dialog.BaseDialog;
import app.dialog.BottomMenuDialog;
import app.filelist.FileItem;
import app.filelist.ListEntry;
import app.thumbs.FileTypes;

import com.mivivex.ziparchiver.rar7z.R;
import com.mivivex.ziparchiver.rar7z.ZApp;
import com.mivivex.ziparchiver.rar7z.ZipArchiver;
import com.mivivex.ziparchiver.rar7z.activity.SettingsActivity;

/**
 * The main screen's controller: it lists the current folder through the FileOps sources, goes into
 * folders and back up, tracks the open dialogs and takes the menus' answers.
 */
public class ArchiveBrowser {

    public final List<BaseDialog> dialogs = new ArrayList<>();
    public final ActionHandler actionHandler = new ActionHandler();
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
     * offset and depth. flags go to FileOps.execute (1 reopens an archive, 4 adds "..").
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
        // the position here is restored when the user comes back up
        while (positions.size() <= depth)
            positions.add(0);
        positions.set(depth, archiver.gvFiles.getFirstVisiblePosition());
        open(path, 0, 0, depth + 1);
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
        if (currentPath.path.equals(homePath.path) && !currentPath.isArch())
            return false;
        return goUp();
    }

    /** A tap on row position: ".." goes up, a folder opens, a file gets its menu; selecting several, it selects. */
    public void onItemClick(int position, int x, int y) {
        FileItem item;
        synchronized (lock) {
            if (position < 0 || position >= files.size())
                return;
            item = files.get(position);
        }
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
     * A tap on a file at screen point x, y. Here the menus plug in: the builder of the current
     * scheme (ArchiveMenu, FileMenu, ReadOnlyMenu, archive2 ArchiveMenuBuilder) shows its
     * buildFileMenu for the row, and the chosen id comes back to actionHandler.confirm.
     */
    public void onFileClick(int position, int x, int y) {
    }

    /** Runs menu id on the rows the menu was built for. The ids are listed in gaps/sources.md 1e. */
    public void runAction(int id, int[] items, boolean dirMenu) {
        switch (id) {
            case 90: openSettings(); break;
            case 91: selectMode = true; break;
            case 97: archiver.finish(); break;
            case 98: remount(items); break;
            default:
                break;
        }
    }

    /** The main menu, from the action bar: settings, select several, new folder, exit. */
    public void showMainMenu() {
        app.icons.ArchiveMenuBuilder factory = new app.icons.ArchiveMenuBuilder(archiver);
        List<ListEntry> entries = new ArrayList<>();
        for (int id : new int[]{90, 91, 94, 97})
            factory.addMenuItems(entries, id, null);
        BottomMenuDialog menu = new BottomMenuDialog(this, archiver, entries, archiver.getString(R.string.app_name));
        menu.confirmListener = actionHandler;
        menu.hide();
        actionHandler.markItems(null, false);
    }

    // The main screen loads the settings again when the user comes back (ZipArchiver.onActivityResult).
    void openSettings() {
        archiver.startActivityForResult(new Intent(archiver, SettingsActivity.class), 90);
    }

    // The mount that holds the row goes read-write when it is read-only, else read-only.
    void remount(int[] items) {
        File file = new File(currentPath.path, files.get(items[0]).name);
        RemountTask task = new RemountTask(archiver, file.getPath(), (FileTypes.getType(file) & 2) == 0);
        archiver.activeTasks.add(task);
        task.executeOnPool();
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
                runAction(((BottomMenuDialog) d).selectedIndex, items, dirMenu);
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
                if (ops.execute(archiver, path, list, flags))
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
            int message = ops.getCompletedCount();
            if (message != 0)
                ZApp.showToastById(message);
        }
    }
}
