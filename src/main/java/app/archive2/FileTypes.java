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
 * paths that no SAF tree serves to the local listing, it searches local folders, which
 * LocalFileSource does not, and it measures them, which LocalFileSource does only as root.
 */
public class FileTypes extends FileOps {

    /** A storage path that is a plain folder; from API 30 StorageFileSystem is not in the chain. */
    public static boolean isPlainStorage(ArchivePath path) {
        return path.isStorage() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || !SAF.isUse(path.path));
    }

    @Override
    public boolean listFolder(Context context, ArchivePath path, List<FileItem> files, int flags) {
        if (isPlainStorage(path))
            path.scheme = "file";
        return false;
    }

    @Override
    public int getMessageRes() {
        return 0;
    }

    /** A file or folder on disk: its date, and its size with all that is under it. */
    @Override
    public Progress getInfo(ArchivePath path, AsyncTask<?, ?, ?> task) {
        File f = localFile(path);
        if (f == null || !f.exists())
            return null;
        Progress p = new Progress();
        p.isFile = f.isFile();
        p.lastModified = f.lastModified();
        p.size = size(f, task);
        return p;
    }

    /** The size of the named files and folders of a folder on disk. */
    @Override
    public Progress measure(ArchivePath path, String[] names, AsyncTask<?, ?, ?> task) {
        File dir = localFile(path);
        if (dir == null || !dir.isDirectory())
            return null;
        Progress p = new Progress();
        for (String name : names)
            p.size += size(new File(dir, name), task);
        return p;
    }

    // Paths that the root shell listed are measured by LocalFileSource.
    static File localFile(ArchivePath path) {
        return path.isRoot() ? null : isPlainStorage(path) ? new File(path.path) : path.toFile();
    }

    // Links to folders are not followed.
    static long size(File f, AsyncTask<?, ?, ?> task) {
        File[] list = f.isDirectory() && !isLink(f) ? f.listFiles() : null;
        if (list == null)
            return f.isDirectory() ? 0 : f.length();
        long size = 0;
        for (File child : list) {
            if (task != null && task.isCancelled())
                break;
            size += size(child, task);
        }
        return size;
    }

    static boolean isLink(File f) {
        try {
            return !new File(f.getParentFile().getCanonicalFile(), f.getName()).equals(f.getCanonicalFile());
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public Progress measureEach(ArchivePath[] paths, String[] names, AsyncTask<?, ?, ?> task) {
        return null;
    }

    /**
     * Searches a file or root folder and its subfolders. Like the other sources it returns false
     * when interrupted, and then the caller reports the end.
     */
    @Override
    public boolean search(Thread thread, ArchivePath location, String pattern, FileOpsListener listener) {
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
        if (!showHidden && name.startsWith("."))
            return;
        if (name.toLowerCase(Locale.getDefault()).matches(pattern)) {
            Progress p = new Progress();
            p.isFile = f.isFile();
            p.lastModified = f.lastModified();
            p.size = f.isFile() ? f.length() : 0;
            listener.onResult(p, new ArchivePath(scheme, f.getParent()), name);
        }
        // links to folders are not followed, so a link loop cannot trap the walk
        if (!f.isDirectory() || isLink(f))
            return;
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
