package app.task;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import app.archive2.ArchivePath;
import app.archive2.FileOps;
import app.dialog.BaseDialog;
import app.dialog.BottomMenuDialog;
import app.dialog.MessageDialog;
import app.dialog.TextInputDialog;
import app.filelist.FileItem;
import app.filelist.FileListAdapter;
import app.filelist.ListEntry;
import app.icons.ArchiveMenuBuilder;
import common.util.ArchiveUtils;
import ui.helpers.TextUtils;
import ui.helpers.UiUtils;

import com.mivivex.ziparchiver.rar7z.R;
import com.mivivex.ziparchiver.rar7z.ZipArchiver;
import com.mivivex.ziparchiver.rar7z.service.ZipArchiverService;
import com.mivivex.ziparchiver.rar7z.tool.Mime;

/**
 * The main screen's work on the rows of the listing: selection, copy or cut and paste, delete,
 * rename, new folder, info and share. Files on disk are changed by the service's tasks or by the
 * app.task tasks; in an open archive, pasted files and new folders are added to it.
 */
public class FileActions {

    final ArchiveBrowser browser;
    // What copy (24) or cut (25) took; pasted while browser.pendingAction holds that id.
    public final List<ArchivePath> clipboard = new ArrayList<>();

    FileActions(ArchiveBrowser browser) {
        this.browser = browser;
    }

    // The paths of the rows at these positions.
    List<ArchivePath> paths(int[] items) {
        return browser.archiveActions.paths(browser.archiveActions.names(items));
    }

    void start(BaseArchiveTask<?> task) {
        browser.archiver.activeTasks.add(task);
        task.executeOnPool();
    }

    /**
     * The folder's own menu, where no row menu applies (the ".." row, or any row while an action
     * waits): paste and cancel while a copy or cut waits, else the selection; a new folder.
     */
    public void showFolderMenu(int x, int y) {
        ZipArchiver archiver = browser.archiver;
        List<ListEntry> items = new ArrayList<>();
        ArchiveMenuBuilder menu = new ArchiveMenuBuilder(archiver);
        int pending = browser.pendingAction;
        if (pending == 24 || pending == 25)
            menu.addMenuItems(items, 93, "");
        if (pending == 0)
            for (int id = 14; id <= 16; id++)
                menu.addMenuItems(items, id, "");
        menu.addMenuItems(items, 94, "");
        if (pending != 0)
            menu.addMenuItems(items, 96, "");
        // the open archive's own comment (99)
        if (pending == 0 && browser.currentPath.isArch())
            items.add(new ListEntry(99, archiver.getString(R.string.arc_comment), UiUtils.getThemeDrawable(archiver, R.attr.menuIconRename)));
        BottomMenuDialog sheet = new BottomMenuDialog(browser, archiver, items, browser.currentPath.getDisplayPath(), x, y);
        sheet.confirmListener = browser.actionHandler;
        sheet.show();
        browser.actionHandler.markItems(new int[0], false);
    }

    /** 14 select all, 15 clear, 16 invert; the count shows under the title. */
    public void select(int id) {
        FileListAdapter adapter = browser.archiver.adapter;
        if (id == 14)
            adapter.selectAll();
        else if (id == 15)
            adapter.deselectAll();
        else
            adapter.invertSelection();
        // the adapter tells only when the selection starts or ends
        browser.archiver.onSelectionChanged(adapter.getSelectedCount() > 0, adapter.getSelectedCount());
    }

    /** 24 copy, 25 cut: the rows wait for a paste in another folder. */
    public void take(int id, int[] items) {
        clipboard.clear();
        clipboard.addAll(paths(items));
        browser.pendingAction = id;
        browser.archiver.adapter.deselectAll();
    }

    /** 26, 93: what was copied or cut goes into the current folder, or into the open archive. */
    public void paste() {
        List<ArchivePath> files = new ArrayList<>(clipboard);
        boolean move = browser.pendingAction == 25;
        browser.pendingAction = 0;
        clipboard.clear();
        ArchivePath dir = browser.currentPath;
        // into the folder they came from each file would be written over itself
        if (files.isEmpty() || UiUtils.getParentPath(files.get(0).path).equals(dir.path))
            return;
        // AddFilesTask only adds: what was cut stays on disk too
        if (dir.isArch())
            ZipArchiverService.addFiles(browser.archiver, new ArchivePath("file", dir.path), UiUtils.removeLeadingSlash(dir.fragment), files);
        else
            ZipArchiverService.copyFiles(browser.archiver, files, dir, move);
    }

    /** 23: deletes the rows once the user says yes. */
    public void delete(int[] items) {
        final List<ArchivePath> paths = paths(items);
        ZipArchiver archiver = browser.archiver;
        String what = paths.size() == 1 ? paths.get(0).getDisplayPath()
                : archiver.getString(R.string.MENU_SELECTED_FILES) + " (" + paths.size() + ")";
        MessageDialog question = new MessageDialog(browser, archiver, (byte) 1, archiver.getString(R.string.MES_DELETE_CONFIRM).replace("%1", what));
        question.confirmListener = new BaseDialog.ConfirmListener() {
            @Override
            public void confirm(BaseDialog dialog) {
                ZipArchiverService.removeFiles(browser.archiver, paths);
            }
        };
        question.show();
    }

    /** 27: asks the new name of the row. */
    public void rename(int[] items) {
        final ArchivePath dir = browser.currentPath;
        final String name = browser.files.get(items[0]).name;
        ZipArchiver archiver = browser.archiver;
        final TextInputDialog input = new TextInputDialog(browser, archiver, archiver.getString(R.string.MENU_RENAME), name, 0, true);
        input.confirmListener = new BaseDialog.ConfirmListener() {
            @Override
            public void confirm(BaseDialog dialog) {
                if (!input.text.isEmpty() && !input.text.equals(name))
                    start(new RenameTask(browser.archiver, dir, name, input.text));
            }
        };
        input.show();
        // the field exists once the dialog shows
        input.setText(name);
    }

    /** 94: asks the name of a new folder in the current one, or in the open archive. */
    public void newFolder() {
        final ArchivePath dir = new ArchivePath(browser.currentPath);
        ZipArchiver archiver = browser.archiver;
        final TextInputDialog input = new TextInputDialog(browser, archiver, archiver.getString(R.string.MENU_NEW), dir.getDisplayPath(), 0, true);
        input.confirmListener = new BaseDialog.ConfirmListener() {
            @Override
            public void confirm(BaseDialog dialog) {
                String name = input.text.trim();
                if (name.isEmpty())
                    return;
                if (dir.isArch())
                    ZipArchiverService.addFolder(browser.archiver, new ArchivePath("file", dir.path), UiUtils.removeLeadingSlash(dir.fragment), name);
                else
                    start(new DirectoryCreateTask(browser.archiver, dir, name));
            }
        };
        input.show();
    }

    /** 22: name, folder, size (the sources measure it off the main thread) and date of the rows. */
    public void info(int[] items) {
        final List<ArchivePath> paths = paths(items);
        final ArchivePath dir = browser.currentPath;
        final FileItem first = browser.files.get(items[0]);
        final String[] names = new String[items.length];
        for (int i = 0; i < names.length; i++)
            names[i] = paths.get(i).getDisplayPath();
        new BaseArchiveTask<FileOps.Progress>() {
            @Override
            public int getTaskType() {
                return 0;
            }

            @Override
            public FileOps.Progress computeInBackground() {
                for (FileOps ops : FileOps.getOps()) {
                    FileOps.Progress p = names.length == 1 ? ops.getInfo(paths.get(0), this) : ops.measure(dir, names, this);
                    if (p != null)
                        return p;
                }
                return null;
            }

            @Override
            public void onPostExecute(FileOps.Progress p) {
                ZipArchiver archiver = browser.archiver;
                StringBuilder text = new StringBuilder(names.length == 1 ? first.name
                        : archiver.getString(R.string.MENU_SELECTED_FILES) + ": " + names.length);
                text.append('\n').append(dir.getFullPath());
                if (p != null)
                    text.append('\n').append(TextUtils.formatSize(p.size, 0, archiver.getString(R.string.FINFO_SIZE)));
                if (names.length == 1)
                    text.append('\n').append(archiver.getString(R.string.FINFO_LAST_MOD)).append(' ')
                            .append(FileItem.dateFormat.format(first.date)).append(' ').append(FileItem.timeFormat.format(first.date));
                new MessageDialog(browser, archiver, (byte) 4, text.toString()).show();
            }
        }.executeOnPool();
    }

    /** 20: the files go to another app with ACTION_SEND(_MULTIPLE), as system.FileProvider URIs. */
    public void share(int[] items) {
        ArrayList<Uri> uris = new ArrayList<>();
        String type = null;
        synchronized (browser.lock) {
            for (int i : items) {
                FileItem item = browser.files.get(i);
                if (item.isFolderLike())
                    continue;
                String path = new ArchivePath(browser.currentPath, item.name).path;
                uris.add(ArchiveUtils.getContentUri(path));
                type = Mime.getMimeType(path);
            }
        }
        if (uris.isEmpty())
            return;
        Intent send = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        if (uris.size() == 1)
            send.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        else
            send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        send.setType(uris.size() == 1 && type != null ? type : "*/*");
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ZipArchiver archiver = browser.archiver;
        archiver.startActivity(Intent.createChooser(send, archiver.getString(R.string.MENU_SHARE)));
    }
}
