package app.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.archive2.ArchivePath;
import app.dialog.BaseDialog;
import app.dialog.DialogHost;
import app.dialog.MessageDialog;
import app.dialog.TextInputDialog;
import app.filelist.FileItem;
import app.settings.Settings;
import common.util.ArchiveUtils;
import ui.helpers.UiUtils;

import com.mivivex.ziparchiver.rar7z.R;
import com.mivivex.ziparchiver.rar7z.ZipArchiver;
import com.mivivex.ziparchiver.rar7z.service.ZipArchiverService;

/**
 * The main screen's archive work, run by ZipArchiverService: extract, test and compress the rows on
 * disk; extract, delete and rename the entries of the open archive, and set its comment.
 */
public class ArchiveActions {

    final ArchiveBrowser browser;

    ArchiveActions(ArchiveBrowser browser) {
        this.browser = browser;
    }

    // The names of the rows at these positions.
    List<String> names(int[] items) {
        List<String> names = new ArrayList<>();
        synchronized (browser.lock) {
            for (int i : items)
                names.add(browser.files.get(i).name);
        }
        return names;
    }

    // The rows' paths in the current folder on disk.
    List<ArchivePath> paths(List<String> names) {
        List<ArchivePath> paths = new ArrayList<>();
        for (String name : names)
            paths.add(new ArchivePath(browser.currentPath, name));
        return paths;
    }

    // The rows of the open archive as entry paths, with no leading slash.
    List<String> entries(List<String> names) {
        List<String> entries = new ArrayList<>();
        for (String name : names)
            entries.add(UiUtils.joinPath(UiUtils.normalizePath(browser.currentPath.fragment), name));
        return entries;
    }

    // The open archive's file.
    ArchivePath archive() {
        return new ArchivePath("file", browser.currentPath.path);
    }

    // What a dialog is about: the row's name, or "selected files".
    String title(List<String> names) {
        return names.size() == 1 ? names.get(0) : browser.archiver.getString(R.string.MENU_SELECTED_FILES);
    }

    /**
     * 5 extracts to a folder the user types, 6 here, 7 into a folder named after each archive; in
     * an open archive, 5 extracts the rows, its own folder first offered.
     */
    public void extract(int id, int[] items) {
        ArchivePath dir = browser.currentPath;
        List<String> names = names(items);
        List<ArchivePath> archives = dir.isArch() ? Collections.singletonList(archive()) : paths(names);
        List<String> entries = dir.isArch() ? entries(names) : null;
        if (id == 5)
            askFolder(title(names), dir.isArch() ? UiUtils.getParentPath(dir.path) : dir.path, archives, entries);
        else
            extract(archives, dir.path, id == 7, null);
    }

    // Each archive into folder, or with own into a folder there named after it.
    void extract(List<ArchivePath> archives, String folder, boolean own, List<String> entries) {
        List<ArchivePath> destinations = new ArrayList<>();
        for (ArchivePath archive : archives)
            destinations.add(new ArchivePath("file", own ? folder + "/" + UiUtils.stripExtension(archive.getDisplayPath()) : folder));
        ZipArchiverService.extract(browser.archiver, archives, destinations, entries);
    }

    void askFolder(String what, String folder, final List<ArchivePath> archives, final List<String> entries) {
        ZipArchiver archiver = browser.archiver;
        final TextInputDialog input = new TextInputDialog(browser, archiver, archiver.getString(R.string.MENU_EXTRACT_TO), what, 0, true);
        input.confirmListener = new BaseDialog.ConfirmListener() {
            @Override
            public void confirm(BaseDialog dialog) {
                if (!input.text.trim().isEmpty())
                    extract(archives, input.text.trim(), false, entries);
            }
        };
        // the field is there once the dialog shows
        input.show();
        input.setText(folder);
    }

    /** 11: tests the archives; the service tells whether they are intact, or lists the errors. */
    public void test(int[] items) {
        ZipArchiverService.test(browser.archiver, paths(names(items)));
    }

    /** 9 *.zip, 10 *.7z: the rows at once into an archive named after the row, or the folder for several. */
    public void compress(int[] items, String format) {
        List<String> names = names(items);
        compress(names, archiveName(items, names), format, 5, null);
    }

    /** 8: asks the archive's name, format, level and password, then compresses the rows. */
    public void compressTo(int[] items) {
        final List<String> names = names(items);
        final DialogHost form = new DialogHost(browser, browser.archiver, archiveName(items, names));
        form.confirmListener = new BaseDialog.ConfirmListener() {
            @Override
            public void confirm(BaseDialog dialog) {
                if (!form.name.isEmpty())
                    compress(names, form.name, form.format, form.level, form.password);
            }
        };
        BaseDialog.showSafely(form.dialog);
    }

    // The row's name without extension, or the folder's for several rows.
    String archiveName(int[] items, List<String> names) {
        if (names.size() > 1)
            return browser.currentPath.getDisplayPath();
        FileItem item = browser.files.get(items[0]);
        return item.type == 4 ? item.name : UiUtils.stripExtension(item.name);
    }

    void compress(List<String> names, String name, String format, int level, String password) {
        ArchivePath dir = browser.currentPath;
        // a folder the app cannot write in sends the archive to the one the settings name
        String out = ArchiveUtils.getWriteMode(dir) != 1 && Settings.fallbackOutput != null ? Settings.fallbackOutput : dir.path;
        ZipArchiverService.compress(browser.archiver, new ArchivePath("file", out + "/" + name + "." + format), dir, names,
                format, level, password);
    }

    /** 56: deletes the rows from the open archive once the user says yes. */
    public void delete(int[] items) {
        List<String> names = names(items);
        final List<String> entries = entries(names);
        final ArchivePath archive = archive();
        ZipArchiver archiver = browser.archiver;
        MessageDialog question = new MessageDialog(browser, archiver, (byte) 1, archiver.getString(R.string.MENU_DELETE) + ": " + title(names) + "?");
        question.confirmListener = new BaseDialog.ConfirmListener() {
            @Override
            public void confirm(BaseDialog dialog) {
                ZipArchiverService.deleteInArchive(browser.archiver, archive, entries);
            }
        };
        question.show();
    }

    /** 57: asks the new name of the row in the open archive. */
    public void rename(int[] items) {
        List<String> names = names(items);
        final String name = names.get(0);
        final String entry = entries(names).get(0);
        final ArchivePath archive = archive();
        ZipArchiver archiver = browser.archiver;
        final TextInputDialog input = new TextInputDialog(browser, archiver, archiver.getString(R.string.MENU_RENAME), name, 0, true);
        input.confirmListener = new BaseDialog.ConfirmListener() {
            @Override
            public void confirm(BaseDialog dialog) {
                if (!input.text.isEmpty() && !input.text.equals(name))
                    ZipArchiverService.renameInArchive(browser.archiver, archive, entry, input.text);
            }
        };
        input.show();
        input.setText(name);
    }

    /** Asks the open archive's comment and writes it (zip). */
    public void comment() {
        final ArchivePath archive = new ArchivePath(browser.currentPath);
        final ZipArchiver archiver = browser.archiver;
        final TextInputDialog input = new TextInputDialog(browser, archiver, archiver.getString(R.string.arc_comment), UiUtils.getFileName(archive.path), 0, true);
        input.confirmListener = new BaseDialog.ConfirmListener() {
            @Override
            public void confirm(BaseDialog dialog) {
                browser.fileActions.start(new VerifyArchiveTask(archiver, archive, input.text));
            }
        };
        input.show();
    }
}
