package app.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import app.archive2.ArchivePath;
import app.archive2.FileOps;
import app.dialog.BaseDialog;
import app.dialog.BottomMenuDialog;
import app.dialog.ProcessDialog;
import app.filelist.FileItem;

import com.mivivex.ziparchiver.rar7z.R;
import com.mivivex.ziparchiver.rar7z.ZApp;
import com.mivivex.ziparchiver.rar7z.ZipArchiver;
import com.mivivex.ziparchiver.rar7z.activity.InstallApkDlg;
import com.mivivex.ziparchiver.rar7z.service.ZipArchiverService;
import com.mivivex.ziparchiver.rar7z.tool.Mime;
import common.util.ArchiveUtils;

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

    /** A tap on row position: ".." goes up, a folder opens, a file gets its menu. */
    public void onItemClick(int position, int x, int y) {
        FileItem item;
        synchronized (lock) {
            if (position < 0 || position >= files.size())
                return;
            item = files.get(position);
        }
        if (item.type == 3)
            goUp();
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
            case 3: openItem(items[0], false); break;
            case 4: openItem(items[0], true); break;
            case 12: installItems(items); break;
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
            ZipArchiverService.extractToOpen(archiver, new ArchivePath("file", file.path), entryName(file), chooser ? 16 | 8 : 16);
        else if (file.isFile())
            ArchiveUtils.openFile(archiver, file, chooser);
        else
            ZipArchiverService.copyToTemp(archiver, file, chooser ? 8 : 0);
    }

    // The path of an entry inside its archive, without the leading slash.
    static String entryName(ArchivePath entry) {
        return entry.fragment.startsWith("/") ? entry.fragment.substring(1) : entry.fragment;
    }

    /**
     * 12: installs the APK of the row, or the split APKs of the rows as one app. One inside an
     * archive is extracted into the app's storage folder first (onTaskBroadcast installs it).
     */
    public void installItems(int[] items) {
        ArchivePath apk = new ArchivePath(currentPath, files.get(items[0]).name);
        if (apk.isArch()) {
            ZipArchiverService.extractToOpen(archiver, new ArchivePath("file", apk.path), entryName(apk), 128);
            return;
        }
        String[] names = null;
        if (items.length > 1) {
            names = new String[items.length];
            for (int i = 0; i < items.length; i++)
                names[i] = files.get(items[i]).name;
        }
        install(apk, names);
    }

    /**
     * Installs apk, or with names the split APKs names of its folder, in InstallApkTask. Without
     * the permission to install apps InstallApkDlg asks for it first and then installs.
     */
    public void install(ArchivePath apk, String[] names) {
        ArchivePath dir = new ArchivePath(apk);
        dir.goUp();
        // a bundle (.apks) is left to the installer, which asks for the permission itself
        if (Build.VERSION.SDK_INT >= 26 && !archiver.getPackageManager().canRequestPackageInstalls()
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
        dialog.dismissDialog();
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
