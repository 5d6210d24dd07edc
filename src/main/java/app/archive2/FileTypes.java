package app.archive2;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import app.filelist.FileItem;

import com.mivivex.ziparchiver.rar7z.io.SAF;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * The source in front of the storage and local ones. It lists nothing itself: it hands storage
 * paths that no SAF tree serves to the local listing, and it searches local folders, which
 * LocalFileSource does not.
 */
public class FileTypes extends FileOps {

    /** A storage path that is a plain folder; from API 30 StorageFileSystem is not in the chain. */
    public static boolean isPlainStorage(ArchivePath path) {
        return path.isStorage() && (Build.VERSION.SDK_INT >= 30 || !SAF.isUse(path.path));
    }

    @Override
    public boolean execute(Context context, ArchivePath path, List<FileItem> files, int flags) {
        if (isPlainStorage(path))
            path.scheme = "file";
        return false;
    }

    @Override
    public int getCompletedCount() {
        return 0;
    }

    @Override
    public Progress newTask(ArchivePath path, AsyncTask<?, ?, ?> task) {
        return null;
    }

    @Override
    public Progress newTaskFor(ArchivePath path, String[] names, AsyncTask<?, ?, ?> task) {
        return null;
    }

    @Override
    public Progress newMultiTask(ArchivePath[] paths, String[] names, AsyncTask<?, ?, ?> task) {
        return null;
    }

    /**
     * Searches a file or root folder and its subfolders. Like the other sources it returns false
     * when interrupted, and then the caller reports the end.
     */
    @Override
    public boolean cancel(Thread thread, ArchivePath location, String pattern, FileOpsListener listener) {
        if (listener == null)
            return false;
        ArchivePath path = isPlainStorage(location) ? new ArchivePath("file", location.path) : location;
        File dir = path.toFile();
        if (dir == null || !dir.isDirectory())
            return false;
        pattern = SearchController.globToRegex(pattern);
        listener.onStart();
        File[] list = dir.listFiles();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                search(thread, list[i], path.scheme, pattern, listener);
                if (thread.isInterrupted())
                    return false;
                listener.onProgress((i + 1) * 100 / list.length);
            }
        }
        listener.onFinish();
        return true;
    }

    /** Depth first; each match is reported with the folder that holds it. */
    public final void search(Thread thread, File f, String scheme, String pattern, FileOpsListener listener) {
        String name = f.getName();
        if (!hidden && name.startsWith("."))
            return;
        if (name.toLowerCase(Locale.getDefault()).matches(pattern)) {
            Progress p = new Progress();
            p.finished = f.isFile();
            p.doneBytes = f.lastModified();
            p.totalBytes = f.isFile() ? f.length() : 0;
            listener.onResult(p, new ArchivePath(scheme, f.getParent()), name);
        }
        if (!f.isDirectory())
            return;
        try {
            // links to folders are not followed, so a link loop cannot trap the walk
            if (!new File(f.getParentFile().getCanonicalFile(), name).equals(f.getCanonicalFile()))
                return;
        } catch (Exception e) {
            return;
        }
        File[] list = f.listFiles();
        if (list == null)
            return;
        for (File child : list) {
            if (thread.isInterrupted())
                return;
            search(thread, child, scheme, pattern, listener);
        }
    }
}
