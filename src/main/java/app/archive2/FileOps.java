/*
 * getOps lazily builds one shared array of FileOps subclasses, and the static comparators and
 * flags hold list settings shared by every source. setSortOrder must run before sortList for any
 * order other than name, because sortList falls back to name comparators only while they are null.
 * The instance methods form the per-source API and return a Progress record. In this base class
 * they throw NullPointerException, except search, which returns false.
 */
package app.archive2;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import app.filelist.FileItem;
import ui.helpers.DateComparator;
import ui.helpers.DateComparatorReversed;
import ui.helpers.NameComparator;
import ui.helpers.NameComparatorReversed;
import ui.helpers.SizeComparator;
import ui.helpers.SizeComparatorReversed;
import ui.helpers.TypeComparator;
import ui.helpers.TypeComparatorReversed;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileOps {


    // cached array of file operations for different sources
    public static FileOps[] cachedOps;


    /**
     * The array is built once and cached. Below API level R it has five slots, with
     * StorageFileSystem third; otherwise it has four. The pre-increments fill the slots in order,
     * so none is left null.
     */
    public static FileOps[] getOps() {
        if (cachedOps == null) {
            boolean useStorage = Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
            cachedOps = new FileOps[useStorage ? 5 : 4];
            int i = 0;
            cachedOps[i] = new ArchiveFileProvider();
            cachedOps[++i] = new FileTypes();
            if (useStorage)
                cachedOps[++i] = new StorageFileSystem();
            cachedOps[++i] = new ProviderFileSource();
            cachedOps[++i] = new LocalFileSource();
        }
        return cachedOps;
    }

    public interface FileOpsListener {
        void onResult(Progress info, ArchivePath folder, String name);

        void onStart();

        void onProgress(int percent);

        void onFinish();
    }

    public static boolean showParent = false;
    public static boolean showHidden = false;


    public static Comparator<FileItem> defaultComparator = null;
    public static Comparator<FileItem> largeListComparator = null;

    /**
     * Sets both comparators from one order code, using the same reversed flag: 1 is date, 2 is
     * size, 3 is type, and 0 or any other value is name.
     */
    public static void setSortOrder(int order, boolean reversed) {
        switch (order) {
            case 1:
                defaultComparator = new DateComparator(reversed);
                largeListComparator = new DateComparatorReversed(reversed);
                break;
            case 2:
                defaultComparator = new SizeComparator(reversed);
                largeListComparator = new SizeComparatorReversed(reversed);
                break;
            case 3:
                defaultComparator = new TypeComparator(reversed);
                largeListComparator = new TypeComparatorReversed(reversed);
                break;
            case 0:
            default:
                defaultComparator = new NameComparator(reversed);
                largeListComparator = new NameComparatorReversed(reversed);
                break;

        }
    }

    public static void sortList(List<FileItem> target) {
        // lists of more than 10000 files use the second comparator
        if (target.size() > 10000) {
            if (largeListComparator == null)
                largeListComparator = new NameComparatorReversed(false);
            Collections.sort(target, largeListComparator);
        } else {
            if (defaultComparator == null)
                defaultComparator = new NameComparator(false);
            Collections.sort(target, defaultComparator);
        }
    }

    /**
     * The base versions of the source operations throw NullPointerException; search is the only
     * one with a non-throwing default.
     */
    public Progress getInfo(ArchivePath source, AsyncTask<?, ?, ?> task) {
        throw null;
    }

    public Progress measure(ArchivePath source, String[] paths, AsyncTask<?, ?, ?> task) {
        throw null;
    }

    public Progress measureEach(ArchivePath[] sources, String[] paths, AsyncTask<?, ?, ?> task) {
        throw null;
    }

    public int getMessageRes() {
        throw null;
    }

    public boolean search(Thread t, ArchivePath source, String fileName, FileOpsListener l) {
        return false;
    }

    
    public boolean listFolder(Context context, ArchivePath source, List<FileItem> files, int ops) {
        throw null;
    }


    /**
     * Result record returned by getInfo and the measure calls; mode starts at -1 and every other
     * field at zero, false or null.
     */
    static public class Progress {
        public boolean isFile = false;
        public long size = 0L;
        public long lastModified = 0L;
        public int errorCode = 0;
        public boolean isLink = false;
        public String linkTarget = null;
        public String owner = null;
        public String group = null;
        public int mode = -1;

    }

}
