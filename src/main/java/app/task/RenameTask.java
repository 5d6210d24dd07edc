/*
 * Renames an item from oldName to newName inside the entry's directory on a background thread,
 * then moves the cached thumbnail to the new name and refreshes the view. There are three routes:
 * a java.io rename with a storage access framework fallback, a root shell move followed by media
 * scans, and VirtualFile.rename for entries that are not files. In both file routes an existing
 * target makes the rename fail at once, so nothing is overwritten. The result is a Boolean that
 * onPostExecute unboxes.
 */
package app.task;

import android.graphics.Bitmap;

import app.archive2.ArchivePath;
import app.archive2.VirtualFile;
import app.shell.ArchiveContext;
import app.shell.FileCopier;
import app.thumbs.MediaPathUpdater;
import app.thumbs.ThumbnailCache;

import common.util.ArchiveUtils;

import com.mivivex.ziparchiver.rar7z.R;
import com.mivivex.ziparchiver.rar7z.ZApp;
import com.mivivex.ziparchiver.rar7z.ZipArchiver;
import com.mivivex.ziparchiver.rar7z.io.SAF;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RenameTask extends BaseArchiveTask<Object> {
    public final WeakReference<ZipArchiver> archiverRef;
    public final ArchivePath entry;
    public final String oldName;
    public final String newName;

    public RenameTask(ZipArchiver archiver, ArchivePath entry, String oldName, String newName) {
        this.archiverRef = new WeakReference<>(archiver);
        this.entry = entry;
        this.oldName = oldName;
        this.newName = newName;
    }

    @Override
    public Object computeInBackground() {
        boolean success;
        if (this.entry.isFile()) {
            boolean renamed;
            // Path type 1 uses direct file access; any other path type of a file entry goes
            // through the root shell branch below.
            if (ArchiveUtils.getPathType(this.entry) == 1) {
                String directory = this.entry.getLocalPath();
                String fileName = this.oldName;
                String newFileName = this.newName;
                File oldFile = new File(directory, fileName);
                File newFile = new File(directory, newFileName);
                if (newFile.exists()) {
                    return false;
                }
                String oldPath;
                boolean isNewFileOnPrimaryStorage;
                // renamed stays false when oldFile does not exist, or when renameTo fails and SAF
                // is not used for the directory.
                renamed = false;
                if (oldFile.exists()) {
                    if (oldFile.renameTo(newFile)) {
                        oldPath = oldFile.getAbsolutePath();
                        String newPath = newFile.getAbsolutePath();
                        // The flag passed to MediaPathUpdater as isNewFileOnPrimaryStorage is true
                        // when the renamed item is not a regular file, for example a directory.
                        isNewFileOnPrimaryStorage = !newFile.isFile();
                        // Media paths are updated on a separate single-thread executor, so the
                        // rename result is not held back by it; its thread ends after that one job.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(new MediaPathUpdater(oldPath, newPath, isNewFileOnPrimaryStorage));
                        executor.shutdown();
                        renamed = true;
                    } else if (SAF.isUse(directory)) {
                        renamed = SAF.renameTo(directory, fileName, newFileName);
                    }
                }
            } else {
                String directory = this.entry.getLocalPath();
                String fileName = this.oldName;
                String newFileName = this.newName;
                File oldFile = new File(directory, fileName);
                File newFile = new File(directory, newFileName);
                if (newFile.exists()) {
                    return false;
                }
                // Rename through a root shell
                ArchiveContext shell = new ArchiveContext();
                if (!shell.isAvailable()) {
                    shell.close();
                    return false;
                }
                // Any failure of moveOrCopy closes the shell and reports failure. On success the
                // shell is also closed before any media scanning starts.
                if (!FileCopier.moveOrCopy(shell, true, false, true, true, oldFile.getAbsolutePath(), newFile.getAbsolutePath())) {
                    shell.close();
                    return false;
                }
                shell.close();
                // For storage type 1, the media store reads the old path, which drops it, and the
                // new one. The new path decides whether the tree under it is read too.
                if (ArchiveUtils.getStorageType(this.entry) == 1) {
                    if (newFile.isFile()) {
                        ArchiveUtils.scanFilePath(oldFile.getAbsolutePath());
                        ArchiveUtils.scanFilePath(newFile.getAbsolutePath());
                    } else {
                        ArchiveUtils.scanFilePath(oldFile.getAbsolutePath());
                        ArchiveUtils.scanFolderPath(newFile.getAbsolutePath());
                    }
                }
                renamed = true;
            }
            success = renamed;
        } else {
            // For entries that are not files, the child named oldName is wrapped as its own
            // ArchivePath and renamed through VirtualFile.
            VirtualFile virtualFile = VirtualFile.create(new ArchivePath(this.entry, this.oldName));
            success = virtualFile.rename(this.newName);
        }
        return success;
    }

    @Override
    public void onPostExecute(Object result) {
        Boolean status = (Boolean) result;
        ZipArchiver archiver = this.archiverRef.get();
        if (archiver == null) {
            return;
        }
        ArchiveUtils.removeTask(archiver.activeTasks, this);
        if (status.booleanValue()) {
            ThumbnailCache thumbCache = archiver.thumbCache;
            if (thumbCache != null) {
                // The bitmap cache is locked so the get, remove and put act as one step. The
                // thumbnail moves to newName, so the renamed item keeps it without reloading.
                // Nothing changes when oldName had no bitmap.
                synchronized(thumbCache.bitmapCache) {
                    if (thumbCache.bitmapCache.get(oldName) != null) {
                        Bitmap bitmap = thumbCache.bitmapCache.get(oldName);
                        thumbCache.bitmapCache.remove(oldName);
                        thumbCache.bitmapCache.put(newName, bitmap);
                    }
                }
            }
            archiver.updateView(true, 0);
            return;
        }
        // On failure only a toast is shown; the view is not refreshed.
        ZApp.showToastById(R.string.MES_END_WITH_ERROR);
    }

    @Override
    public int getTaskType() {
        return 101;
    }
}
