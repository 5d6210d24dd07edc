/*
 * Base for the three menu builders, all of which ArchiveMenuBuilder overrides; each base version
 * throws NullPointerException, so a working menu only comes from a subclass.
 */
package app.archive2;

import android.content.Context;

import app.filelist.FileItem;
import app.filelist.FileListItem;

import java.util.List;

public class MenuBase {

    public boolean buildFileMenu(Context context, ArchivePath path, int[] selection, List<FileItem> files, int x, int y) {
        throw null;
    }

    public boolean buildResultMenu(Context context, ArchivePath path, int[] selection, List<FileListItem> files, int x, int y) {
        throw null;
    }

    public boolean buildSelectionMenu(Context context, ArchivePath path, int[] selection, List<FileItem> files, int x, int y) {
        throw null;
    }

}
