/*
 * Exposes the entries inside an archive through the FileOps interface: measuring sizes, listing
 * one folder and searching by a glob pattern. Each call treats the location's fragment as the path
 * inside the archive and delegates to ArchiveManager's static helpers or to its shared instance
 * store. listFolder reopens the archive through ArchiveExtractor when needed, lists the sub-path
 * and turns ArchiveManager's status code into errorRes, which getMessageRes then returns. search
 * prefers the store's indexed search and falls back to walking listings with scanRecursive.
 */
package app.archive2;

import android.content.Context;
import android.os.AsyncTask;

import com.mivivex.ziparchiver.rar7z.R;
import com.mivivex.ziparchiver.rar7z.ZipArchiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.task.ArchiveBrowser;
import app.archive.ArchiveExtractor;
import app.archive.ArchiveManager;
import app.archive.FileNode;
import app.filelist.FileItem;

public class ArchiveFileProvider extends FileOps
{
    /**
     * Holds only the outcome of the latest listFolder call, which resets it to 0 on entry, so read
     * it through getMessageRes straight after that call.
     */
    public int errorRes = 0;

    @Override
    public Progress getInfo(ArchivePath path, AsyncTask<?, ?, ?> task) {

        // Non-archive paths, and any exception thrown by the store, yield null.
        if( path == null || !path.isArch() ) return null;

        try {
            String sourcePath = path.fragment;
            return ArchiveManager.instance.store.measure(sourcePath, task);

        } catch(Exception ignore) {
        }
        return null;
    }

    @Override
    public Progress measure(ArchivePath path, String[] files, AsyncTask<?, ?, ?> task) {

        // Null names are skipped, and an empty files array still reaches measureAll with an empty
        // list.
        if( path == null || !path.isArch() || files == null ) return null;

        try {
            List<String> entries = new ArrayList<>();
            String sourcePath = path.fragment;

            for(String file : files) {
                if( file != null ) {
                    // Joins with exactly one separator: fragment "docs" or "docs/" with file
                    // "a.txt" both give "docs/a.txt".
                    entries.add((sourcePath.endsWith("/") ? sourcePath : sourcePath + "/") + file);
                }
            }
            return ArchiveManager.instance.store.measureAll(entries, task);

        }catch(Exception ignore) {
        }
        return null;
    }

    @Override
    public Progress measureEach(ArchivePath[] dirs, String[] files, AsyncTask<?, ?, ?> task) {

        // dirs[i] is paired with files[i]; extra dirs are ignored, while a files array longer than
        // dirs throws inside the try and the method returns null.
        if( dirs == null || !dirs[0].isArch() || files == null ) return null;

        try {
            List<String> entries = new ArrayList<>();

            for(int i = 0; i < files.length; i++) {
                if( dirs[i] != null && files[i] != null ) {
                    entries.add((dirs[i].fragment.endsWith("/") ? dirs[i].fragment : dirs[i].fragment + "/") + files[i]);
                }
            }
            return ArchiveManager.instance.store.measureAll(entries, task);

        } catch(Exception ignore) {
        }
        return null;
    }

    @Override
    public int getMessageRes() {
        return errorRes;
    }

    @Override
    public boolean search(Thread thread, ArchivePath location, String pattern, FileOpsListener listener) {

        if( !location.isArch() ) return false;
        if( listener == null ) return false;

        String archivePath = location.path;
        String subPath = location.fragment;

        // A trailing slash lets child names be appended directly; an empty fragment, the archive
        // root, stays empty.
        if( !subPath.isEmpty() && !subPath.endsWith("/") ) {
            subPath = subPath + "/";
        }

        try {
            // A rejected archive returns false before onStart, so the listener sees no calls; an
            // exception from matchesName is ignored and the search goes on.
            if ( !ArchiveManager.matchesName(archivePath) ) {
                return false;
            }
        }
        catch(Exception e) {
        }

        // The converted pattern is used with String.matches, so it must match the whole
        // lower-cased name.
        pattern = SearchController.globToRegex(pattern);

        listener.onStart();

        try {

            listener.onProgress(10);

            // found stays null when there is no store or the store returns null, and that selects
            // the directory walk below.
            List<FileNode> found = null;

            if( ArchiveManager.instance != null && ArchiveManager.instance.store != null ) {
                found = ArchiveManager.instance.store.search(subPath, pattern, true, thread);
            }

            if( found == null ) {

                List<FileItem> list = new ArrayList<>();
                ArchiveManager.listDirectory(subPath, list, null);

                // The leading slash is dropped after listing, so result locations and child paths
                // are relative: "/docs/" becomes "docs/".
                if( !subPath.isEmpty() && subPath.startsWith("/") ) {
                    subPath = subPath.substring(1);
                }

                int progress = 0;
                int total = list.size();

                for(FileItem file : list) {

                    String fileName = null;
                    try {
                        // Matching uses the default-locale lower-case name; if lower-casing
                        // throws, the raw name is matched.
                        fileName = file.name.toLowerCase(Locale.getDefault());
                    }
                    catch(Exception e) {
                        fileName = file.name;
                    }

                    if( fileName.matches(pattern) ) {

                        Progress info = new Progress();
                        info.isFile = !file.isFolderLike();
                        info.lastModified = file.date;
                        info.size = file.size;

                        ArchivePath p = new ArchivePath("arch", archivePath, subPath);
                        // The result location is the folder being listed, and entryId carries the
                        // item's target so the entry can be addressed directly.
                        p.entryId = file.target;

                        listener.onResult(info, p, file.name);
                    }

                    // Subfolders are searched before progress advances, so the percentage counts
                    // only top-level items: with 4 items it reports 25, 50, 75, 100.
                    if( file.isFolderLike() ) {

                        String childPath = subPath + file.name + "/";
                        scanRecursive(thread, archivePath, childPath, pattern, listener);
                    }
                    // Interruption is checked only after each top-level item and its subtree.
                    if( thread.isInterrupted() )
                        break;

                    listener.onProgress(++progress * 100 / total);
                }
            }
            else {

                listener.onProgress(66);

                for(FileNode f : found) {

                    String name = f.getPath();
                    if( !name.isEmpty() && name.charAt(0) == '/' )
                        name = name.substring(1);

                    String folder = "";
                    int pos = name.lastIndexOf('/');
                    // Splits "docs/sub/a.txt": pos is 8, becomes 9, so folder is "docs/sub" and
                    // name is "a.txt"; names without a slash, or ending in one, keep an empty
                    // folder.
                    if( pos > 0 && ++pos < name.length() ) {
                        folder = name.substring(0, pos - 1);
                        name = name.substring(pos);
                    }

                    Progress info = new Progress();
                    info.isFile = !f.isDirectory();
                    // The store gives seconds; multiplying by 1000L yields milliseconds as a long.
                    info.lastModified = f.modifiedTime * 1000L;
                    info.size = f.size;

                    // Unlike the walk, these results carry no entryId.
                    listener.onResult(info, new ArchivePath("arch", archivePath, folder), name);
                }
                listener.onProgress(100);
            }

        }
        catch(Exception e) {
        }

        // Once onStart has run, onFinish is always called, because exceptions in between are
        // swallowed.
        listener.onFinish();
        return true;
    }

    @Override
    public boolean listFolder(Context context, ArchivePath path, List<FileItem> files, int flags) {

        errorRes = 0;

        if( !path.isArch() ) return false;

        // The list is cleared only for archive paths; other paths leave it untouched and return
        // false.
        files.clear();
        String archivePath = path.path;
        String subPath = path.fragment;

        try {
            // The archive is reopened when matchesName rejects it, when bit 0 of flags forces a
            // reload, or when the status is neither 0 nor 3; a library failure sets the error and
            // returns true with an empty list and no ".." entry.
            if ( !ArchiveManager.matchesName(archivePath) || (flags & 1) != 0
                    || ArchiveManager.getFlags() != 0 && ArchiveManager.getFlags() != 3 ) {

                try {
                    ArchiveBrowser archiveBrowser = context instanceof ZipArchiver ? ((ZipArchiver)context).browser : null;

                    ArchiveExtractor.open(archiveBrowser, context, archivePath);

                } catch (ArchiveExtractor.ExtractException e) {

                    errorRes = R.string.ERROR_7Z_LIB;
                    return true;
                }
            }
            // Status 13 without a forced reload reports cancellation and skips listing.
            if( (flags & 1) == 0 && ArchiveManager.getFlags() == 13 ) {

                errorRes = R.string.MES_CANCEL_PROCES;
            }
            else {
                ArchiveManager.listDirectory(subPath, files, null);

                // An empty listing is explained by the status: 2 wrong password, 3 corrupt
                // archive, 13 cancelled, 200 access denied, anything else an empty folder.
                if (files.size() <= 0) {

                    int res = ArchiveManager.getFlags();

                    if (res == 2)
                        errorRes = R.string.ERROR_WRONG_PASSWORD;
                    else if (res == 3)
                        errorRes = R.string.MES_CORRUP_ARCHICHE;
                    else if (res == 13)
                        errorRes = R.string.MES_CANCEL_PROCES;
                    else if (res == 200)
                        errorRes = R.string.MES_ACCESS_DENIED;
                    else
                        errorRes = R.string.MES_EMPTY_FOLDER;
                }

                // Sorting runs before ".." is inserted, so ".." always stays at index 0.
                sortList(files);
            }
        }
        catch(Exception e) {
        }
        // ".." is prepended when showParent is set and the location is not a Uri or its sub-path
        // is longer than one character, or whenever bit 2 (value 4) is set, even after a listing
        // error.
        if( (FileOps.showParent && (!path.isUri() || subPath.length() > 1)) || (flags & 4) != 0 ) {
            files.add(0, new FileItem("..", (byte)3, 0, 0));
        }
        return true;
    }

    /**
     * Walks folders depth-first; path must be empty or end with "/" because child paths are built
     * by concatenation. A null thread cannot be interrupted, and an exception quietly ends the
     * walk of that folder and everything below it.
     */
    public final void scanRecursive(Thread thread, String archive, String path, String pattern, FileOpsListener listener) {
        try {
            if( thread != null && thread.isInterrupted() ) return;

            List<FileItem> list = new ArrayList<>();
            ArchiveManager.listDirectory(path, list, null);

            for(FileItem file : list) {

                String fileName = null;
                try {
                    fileName = file.name.toLowerCase(Locale.getDefault());
                }
                catch(Exception e) {
                    fileName = file.name;
                }

                if( fileName.matches(pattern) ) {

                    Progress info = new Progress();
                    info.isFile = !file.isFolderLike();
                    info.lastModified = file.date;
                    info.size = file.size;

                    ArchivePath archivePath = new ArchivePath("arch", archive, path);
                    archivePath.entryId = file.target;

                    listener.onResult(info, archivePath, file.name);
                }

                if( file.isFolderLike() ) {

                    String childPath = path + file.name + "/";
                    scanRecursive(thread, archive, childPath, pattern, listener);
                }
                if( thread != null && thread.isInterrupted() ) break;
            }
        }
        catch(Exception e) {
        }
    }
}
