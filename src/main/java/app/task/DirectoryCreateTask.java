/*
 * Creates a named subdirectory under an entry on a background thread. It tries VirtualFile first;
 * if that fails for a file entry with root access enabled, it runs mkdir in a root shell.
 * onPostExecute removes the task from the archiver's active task list, may point the browser at
 * the new directory, and refreshes the view. The archiver is held weakly, so a task that finishes
 * after the activity is gone does nothing.
 */
package app.task;

import app.archive2.ArchivePath;
import app.archive2.VirtualFile;
import app.settings.Settings;
import app.shell.ArchiveContext;
import app.shell.ArchiveHandleImpl;
import app.shell.Shell;

import common.util.ArchiveUtils;

import com.mivivex.ziparchiver.rar7z.ZipArchiver;

import java.lang.ref.WeakReference;

public class DirectoryCreateTask extends BaseArchiveTask<Object> {
    public final WeakReference<ZipArchiver> archiverRef;
    public final ArchivePath entry;
    public final String fileName;

    public DirectoryCreateTask(ZipArchiver archiver, ArchivePath entry, String name) {
        this.archiverRef = new WeakReference<>(archiver);
        this.entry = entry;
        this.fileName = name;
    }

    @Override
    public Object computeInBackground() {
        VirtualFile vfile = VirtualFile.create(entry);
        boolean status;
        // mkdirs is tried first; a VirtualFile that throws UnsupportedOperationException for it
        // gets a single-level mkdir instead.
        try {
            status = vfile.mkdirs(fileName);
        } catch (UnsupportedOperationException e) {
            status = vfile.mkdir(fileName);
        }
        // The root route is reached only when the normal attempt failed, the entry reports isFile,
        // and root access is enabled in Settings.
        if (status || !entry.isFile() || !Settings.rootAccess) {
            return status;
        }
        // Fall back to creating the directory through a root shell
        if (Shell.isRooted()) {
            String folderPath = entry.getLocalPath() + "/" + fileName;
            Shell shell = new ArchiveContext();
            if (!shell.isAvailable()) {
                shell = new ArchiveHandleImpl();
            }
            boolean created;
            if (shell.isAvailable()) {
                // Each single quote in the path is closed, escaped and reopened, so a folder named
                // a'b ends in a'\''b' and the shell sees one literal argument.
                if (folderPath == null || !shell.run("mkdir '" + folderPath.replace("'", "'\\''") + "'")) {
                    created = false;
                } else {
                    shell.readResponse(false);
                    // The shell's reply is read before the exit value is checked, and only exit
                    // code 0 from mkdir counts as created.
                    created = shell.exitValue() == 0;
                }
                shell.close();
                return created;
            }
            return false;
        }
        return false;
    }

    @Override
    public void onPostExecute(Object result) {
        Boolean status = (Boolean) result;
        ZipArchiver archiver = archiverRef.get();
        if (archiver == null) {
            return;
        }
        ArchiveUtils.removeTask(archiver.activeTasks, this);
        // After a success in browser state 1, point the browser at the new entry and reset offset
        // and depth.
        if (status && archiver.browser.getState() == 1) {
            ArchiveBrowser browser = archiver.browser;
            browser.currentPath = new ArchivePath(entry, fileName);
            browser.offset = 0;
            browser.depth = 0;
        }
        archiver.updateView(true, 0);
    }

    @Override
    public int getTaskType() {
        return 102;
    }
}
