/*
 * Remounts the mount that holds a given path, read-write or read-only, through an ArchiveContext
 * shell. It reports the outcome by toast and, on success, resets the browser depth. Whenever a
 * shell was available, it is closed and the mount table refreshed, whether or not the command
 * worked.
 */
package app.task;

import app.shell.ArchiveContext;
import app.thumbs.FileTypes;

import common.util.ArchiveUtils;

import com.mivivex.ziparchiver.rar7z.R;
import com.mivivex.ziparchiver.rar7z.ZApp;
import com.mivivex.ziparchiver.rar7z.ZipArchiver;

import java.io.File;
import java.lang.ref.WeakReference;

public class RemountTask extends BaseArchiveTask<Object> {
    public final WeakReference<ZipArchiver> archiverRef;
    public final String path;
    public final boolean readWrite;

    public RemountTask(ZipArchiver archiver, String path, boolean readWrite) {
        this.archiverRef = new WeakReference<>(archiver);
        this.path = path;
        this.readWrite = readWrite;
    }

    @Override
    public Object computeInBackground() {
        String devicePath;
        ArchiveContext handle = new ArchiveContext();
        if (!handle.isAvailable()) {
            handle.close();
            return false;
        }
        // The path is resolved to the mount point it lies on; if no mount matches, the path itself
        // is passed to mount.
        FileTypes.MountInfo mountInfo = FileTypes.findMountInfo(new File(path).getAbsolutePath());
        if (mountInfo != null) {
            devicePath = mountInfo.mountPoint;
        } else {
            devicePath = path;
        }
        boolean status = false;
        if (devicePath == null) {
            status = false;
        } else if (handle.run("mount -o,remount," + (readWrite ? "rw" : "ro") + " '" + devicePath.replace("'", "'\\''") + "'")) {
            handle.readResponse(false);
            status = handle.exitValue() == 0;
        }
        handle.close();
        FileTypes.refreshMounts();
        return status;
    }

    @Override
    public void onPostExecute(Object result) {
        String msg;
        // A cancelled task shows nothing and returns before calling removeTask.
        if (isCancelled()) {
            return;
        }
        ZipArchiver activity = archiverRef.get();
        if (activity == null) {
            return;
        }
        Boolean status = (Boolean) result;
        ArchiveUtils.removeTask(activity.activeTasks, this);
        if (status.booleanValue()) {
            // %1 takes the path and %2 the mode text, RW or RO.
            String template = ZApp.applicationContext.getString(R.string.MES_REMOUNT_SUCESSFUL).replace("%1", path);
            if (readWrite) {
                msg = "RW";
            } else {
                msg = "RO";
            }
            msg = template.replace("%2", msg);
            ZApp.showToast(msg);
            ArchiveBrowser browser = activity.browser;
            browser.depth = 0;
            if (browser.getState() == 0) {
                activity.reloadListing();
                return;
            }
            return;
        }
        msg = activity.getResources().getString(R.string.MES_ERROR_ON_REMOUNT).replace("%1", path);
        ZApp.showToast(msg);
    }

    @Override
    public int getTaskType() {
        return 100;
    }
}
