/*
 * Lists and measures local filesystem paths through a shell handle, using a root shell when the
 * device is rooted and one is available. getInfo and measure each fill the rootShell field, run a
 * FileLister listing through it, then close and clear the field before returning, so the field is
 * only set during one of those calls. listFolder builds its own handle instead. When a non-root
 * listing fails, it probes fixed directory names; it then turns entries into sorted FileItem rows
 * with type and folder color and records a message resource that getMessageRes reports.
 */
package app.archive2;

import android.content.Context;
import android.os.AsyncTask;

import app.filelist.FileItem;
import app.settings.Settings;
import app.shell.ArchiveContext;
import app.shell.ArchiveHandleImpl;
import app.shell.FileEntry;
import app.shell.FileLister;
import app.shell.Shell;
import app.thumbs.FileTypes;

import com.mivivex.ziparchiver.rar7z.R;
import com.mivivex.ziparchiver.rar7z.tool.Mime;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFileSource extends FileOps {
    /**
     * Names probed under "/" when the non-root listing of the root directory fails; each is
     * checked by name through listEntriesIn instead of being read from a directory listing.
     */
    public static final String[] SYSTEM_DIRS = {
        "bin", "data", "dev", "oem", "odm", "etc", "mnt", "proc", "sdcard", "storage", "system", "sys", "vendor"
    };
    /**
     * Names probed the same way under "/storage/emulated".
     */
    public static final String[] EMULATED_DIRS = {
        "0", "1", "999", "legacy"
    };

    /**
     * Message resource from the last listFolder call, 0 when there is none; listFolder resets it
     * on entry.
     */
    public int errorRes = 0;
    /**
     * The root shell lives only for the duration of getInfo or measure and is closed before
     * they return. It is null when the device is not rooted or the shell is unavailable.
     */
    public ArchiveContext rootShell = null;

    /**
     * Lists the one path with flag value 5 and uses the first entry. Null comes back only for null
     * arguments, a failed listing or no entries; if the first entry's path does not end with the
     * file name, an empty Progress with default fields is returned instead.
     */
    public static Progress readFileInfo(final Shell handle, final File file) {
        if (handle == null || file == null)
            return null;
        ArrayList<FileEntry> entries = new ArrayList<>();
        if (!FileLister.listEntries(handle, entries, file.getAbsolutePath(), 5, true) || entries.size() <= 0)
            return null;
        Progress info = new Progress();
        final FileEntry entry = entries.get(0);
        if (entry.path != null && entry.path.endsWith(file.getName())) {
            info.isFile = !entry.isDirectory;
            info.lastModified = entry.modified;
            info.size = entry.size;
            info.isLink = entry.isSymlink;
            info.linkTarget = entry.linkTarget;
            info.group = entry.group;
            info.owner = entry.owner;
            info.mode = entry.mode;
        }
        return info;
    }

    @Override
    public Progress getInfo(final ArchivePath path, AsyncTask<?, ?, ?> task) {
        // Paths that are not files give null before any shell is opened.
        if (path == null || !path.isFile())
            return null;
        // Without root the field stays null, so readFileInfo returns null and getInfo gives null.
        openRootShell();
        Progress info = null;
        final File file = path.toFile();
        if (file != null)
            info = readFileInfo(rootShell, file);
        if (rootShell != null) {
            rootShell.close();
            rootShell = null;
        }
        return info;
    }

    @Override
    public Progress measure(final ArchivePath path, String[] names, AsyncTask<?, ?, ?> task) {
        if (path == null || !path.isFile() || names == null)
            return null;
        openRootShell();
        Progress info = null;
        try {
            ArrayList<FileEntry> entries = new ArrayList<>();
            // Lists only the given names inside the local path; a failed listing or no matching
            // entries leaves info null.
            if (FileLister.listEntriesIn(rootShell, entries, path.getLocalPath(), names, 5, true) && entries.size() > 0) {
                info = new Progress();
                for (FileEntry entry : entries) {
                    // Directory entries add nothing to size.
                    if (!entry.isDirectory)
                        info.size += entry.size;
                }
            }
        } catch (Exception ex) {
        }
        // The shell is closed here even when the listing threw, since the catch above swallows the
        // exception.
        if (rootShell != null) {
            rootShell.close();
            rootShell = null;
        }
        return info;
    }

    @Override
    public Progress measureEach(final ArchivePath[] paths, String[] names, AsyncTask<?, ?, ?> task) {
        return null;
    }

    @Override
    public int getMessageRes() {
        return errorRes;
    }

    @Override
    public boolean listFolder(final Context context, final ArchivePath path, List<FileItem> files, final int mode) {
        // Cleared so a message from an earlier listing does not carry over.
        errorRes = 0;
        Shell handle = null;
        final File file = path.toFile();
        if (file == null)
            return false;
        files.clear();
        // The root shell is used only when the root setting is on, the device is rooted and the
        // shell reports available; otherwise a non-root ArchiveHandleImpl does the listing.
        if (Settings.rootAccess && Shell.isRooted()) {
            final ArchiveContext rootHandle = new ArchiveContext();
            handle = rootHandle;
            if (!rootHandle.isAvailable())
                handle = null;
        }
        if (handle == null)
            handle = new ArchiveHandleImpl();

        boolean status;
        final String filePath = file.getAbsolutePath();
        ArrayList<FileEntry> entries = new ArrayList<>();
        // Bit value 4 is added only when hidden files are shown, and 8 is always set: showHidden
        // gives 12, otherwise 8.
        final int flags = (showHidden ? 4 : 0) | 8;
        status = FileLister.listEntries(handle, entries, filePath, flags, false);
        // without root, fall back to probing well-known directories that cannot be listed directly
        if (!status && handle instanceof ArchiveHandleImpl) {
            entries.clear();
            String[] dirs = null;
            if ("/".equals(filePath))
                dirs = SYSTEM_DIRS;
            else if ("/storage/emulated".equals(filePath))
                dirs = EMULATED_DIRS;
            if (dirs != null)
                FileLister.listEntriesIn(handle, entries, filePath, dirs, (showHidden ? 4 : 0) | 2, false);
            status = entries.size() > 0;
        }
        // A failed listing still returns true, with only the ".." row where allowed and
        // MES_ACCESS_DENIED as the message.
        if (!status) {
            handle.close();

            if (file.getParent() != null && (showParent || (mode & 4) != 0))
                files.add(0, new FileItem("..", (byte) 3, 0L, 0L));
            errorRes = R.string.MES_ACCESS_DENIED;
            return true;
        }

        // Computed once per listing and passed to the per-name lookup as its fallback.
        final byte unknownFolderColor = FileTypes.defaultFolderColor(file, true);
        try {
            for(final FileEntry entry : entries) {
                if(entry.path == null)
                    continue;
                byte type;
                byte color = 0;
                if (entry.isDirectory) {
                    type = 4;
                    color = FileTypes.folderColorByName(entry.path, unknownFolderColor);
                    // When the name lookup yields 0, the color is looked up again by the full
                    // child path.
                    if (color == 0)
                        color = FileTypes.folderColorByPath(file.getAbsolutePath() + "/" + entry.path);
                } else
                    type = Mime.getTypeCode(entry.path);
                // Symlinks get the size -2 instead of their listed size.
                files.add(new FileItem(entry.path, type, color, entry.modified, entry.isSymlink ? -2L : entry.size));
            }
            // Entries with null paths are skipped, so a listing can end up empty here; the method
            // still returns true.
            if (files.size() <= 0)
                errorRes = R.string.MES_EMPTY_FOLDER;
            sortList(files);
        } catch (Exception ex) {
            errorRes = R.string.MES_EMPTY_FOLDER;
        }

        handle.close();

        // Inserted after sorting so ".." stays at index 0; it needs a parent and either showParent
        // or mode bit value 4.
        if (file.getParent() != null && (showParent || (mode & 4) != 0))
            files.add(0, new FileItem("..", (byte) 3, 0L, 0L));
        // "root" only when the root shell did the listing.
        path.scheme = handle instanceof ArchiveContext ? "root" : "file";
        return true;
    }

    /**
     * On a device that is not rooted, rootShell is left unchanged, which stays null because every
     * user resets it after closing.
     */
    public final void openRootShell() {
        if (!Shell.isRooted())
            return;
        rootShell = new ArchiveContext();
        if (!rootShell.isAvailable())
            rootShell = null;
    }

}
