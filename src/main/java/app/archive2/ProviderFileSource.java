/*
 * Serves paths backed by a document provider plugin, answering info, size, search and folder
 * listing requests. getInfo and the measure methods go through VirtualFile. search and listFolder
 * acquire a ContentProviderClient, query it with the selection "get=search" or "get=list", release
 * the client right after the query, then walk the cursor. Cursor columns are read by position: 0
 * name, 2 size, 3 folder flag, 4 modified time, and in search also 5 the containing directory.
 * When no cursor comes back, the provider's error text, if any, is shown as a toast.
 */
package app.archive2;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;

import app.filelist.FileItem;
import app.provider.DocumentProviderOps;

import com.mivivex.ziparchiver.rar7z.R;
import com.mivivex.ziparchiver.rar7z.ZApp;
import com.mivivex.ziparchiver.rar7z.tool.Mime;

import java.util.List;

import ui.helpers.TextUtils;

public class ProviderFileSource extends FileOps {
    /**
     * Message resource set by listFolder, 0 when none; search leaves it unchanged.
     */
    public int errorRes = 0;

    @Override
    public Progress getInfo(final ArchivePath path, AsyncTask<?, ?, ?> task) {
        // Any exception from VirtualFile is caught and turned into null.
        if (path == null || !path.isPlugin())
            return null;
        try {
            final VirtualFile vf = VirtualFile.create(path);
            if (!vf.exists())
                return null;
            Progress info = new Progress();
            info.isFile = vf.isFile();
            info.lastModified = vf.getLastModified();
            info.size = vf.getSize();
            return info;
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public Progress measure(final ArchivePath path, String[] names, AsyncTask<?, ?, ?> task) {
        // A null names array yields null. An empty array yields a Progress with size 0.
        if (path == null || !path.isPlugin() || names == null)
            return null;
        // Sums the sizes of the named children: names "a" and "b" with sizes 10 and 20 give 30.
        // Exceptions here are not caught and reach the caller.
        Progress info = new Progress();
        for (String name : names) {
            VirtualFile vf = VirtualFile.create(new ArchivePath(path, name));
            info.size += vf.getSize();
        }
        return info;
    }

    @Override
    public Progress measureEach(final ArchivePath[] paths, String[] names, AsyncTask<?, ?, ?> task) {
        // Pairs paths[i] with names[i], so paths must hold at least one entry and at least as many
        // entries as names.
        if (paths == null || !paths[0].isPlugin() || names == null)
            return null;
        Progress info = new Progress();
        for (int i = 0; i < names.length; i++) {
            VirtualFile vf = VirtualFile.create(new ArchivePath(paths[i], names[i]));
            info.size += vf.getSize();
        }
        return info;
    }

    @Override
    public int getMessageRes() {
        return errorRes;
    }

    @Override
    public boolean search(final Thread thread, final ArchivePath path, final String key, final FileOpsListener listener) {
        // Non-plugin paths and a null listener return false before onStart is called.
        if (!path.isPlugin() || listener == null)
            return false;
        listener.onStart();
        try {
            Cursor cursor = null;
            final ContentProviderClient provider = DocumentProviderOps.acquireClient(path);
            if (provider != null) {
                try {
                    cursor = provider.query(DocumentProviderOps.buildUri(path), DocumentProviderOps.listProjectionWithPath, "get=search", new String[]{key}, null);
                } catch (Exception e) {
                } finally {
                    // The client is released in finally whether or not the query succeeded: close
                    // on API 24 and up, release before that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        provider.close();
                    else
                        provider.release();
                }
            }
            if (cursor != null) {
                ArchivePath folder = new ArchivePath(path);
                while (cursor.moveToNext()) {
                    // An interrupted search closes the cursor and returns false without calling
                    // onFinish.
                    if (thread.isInterrupted()) {
                        cursor.close();
                        return false;
                    }
                    final String name = cursor.getString(0);
                    // Names starting with '.' are skipped unless showHidden is set. Empty names are
                    // kept.
                    if (!showHidden && !name.isEmpty() && name.charAt(0) == '.')
                        continue;
                    Progress info = new Progress();
                    // Column 3 is 1 for folders, as in listFolder, so isFile is true only for
                    // non-folders.
                    info.isFile = cursor.getInt(3) == 0;
                    info.lastModified = cursor.getLong(4);
                    info.size = cursor.getLong(2);
                    final String dir = cursor.getString(5);
                    // With no directory column value, the result is reported against the searched
                    // path itself.
                    if (TextUtils.isEmpty(dir)) {
                        listener.onResult(info, path, name);
                        continue;
                    }
                    // reuse the previous path object while results stay in the same directory
                    if (!folder.path.equals(dir)) {
                        // A new object is made instead of changing the old one, which earlier
                        // onResult calls already received. Dirs "/a", "/a", "/b" create one object
                        // for "/a" and one for "/b".
                        folder = new ArchivePath(path);
                        folder.path = dir;
                    }
                    listener.onResult(info, folder, name);
                }
                cursor.close();
            } else {
                // A missing cursor, from no client or a failed query, still ends with onFinish and
                // true.
                final String error = DocumentProviderOps.getError(path);
                if (error != null)
                    ZApp.showToast(error);
            }
        } catch (Exception e) {
            // Any exception returns false without onFinish.
            return false;
        }
        listener.onFinish();
        return true;
    }

    @Override
    public boolean listFolder(final Context context, final ArchivePath path, List<FileItem> files, final int mode) {
        if (!path.isPlugin())
            return false;
        errorRes = 0;
        files.clear();
        try {
            Cursor cursor = null;
            final ContentProviderClient provider = DocumentProviderOps.acquireClient(path);
            if (provider != null) {
                try {
                    cursor = provider.query(DocumentProviderOps.buildUri(path), DocumentProviderOps.listProjection, "get=list", null, null);
                } catch (Exception e) {
                } finally {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        provider.close();
                    else
                        provider.release();
                }
            }
            if (cursor == null) {
                final String error = DocumentProviderOps.getError(path);
                if (error != null)
                    ZApp.showToast(error);
            } else {
                while (cursor.moveToNext()) {
                    final String name = cursor.getString(0);
                    if (!showHidden && !name.isEmpty() && name.charAt(0) == '.')
                        continue;
                    // A folder flag of 1 gives type 4. Anything else takes its type from the
                    // name's MIME code. Color is always 0.
                    final byte type = cursor.getInt(3) == 1 ? (byte) 4 : Mime.getTypeCode(name);
                    files.add(new FileItem(name, cursor.getString(1), type, (byte) 0, cursor.getLong(4), cursor.getLong(2)));
                }
                cursor.close();
                sortList(files);
            }
            // This also runs when no cursor came back, so a provider failure with a null cursor
            // reports MES_EMPTY_FOLDER.
            if (files.size() <= 0)
                errorRes = R.string.MES_EMPTY_FOLDER;
        } catch (Exception ex) {
            // An exception while reading returns false with MES_ACCESS_DENIED; rows added before
            // it stay in files.
            errorRes = R.string.MES_ACCESS_DENIED;
            return false;
        }
        // ".." is added only below the root, where the path is longer than one character. It also
        // needs showParent or mode bit value 4.
        if (path.path.length() > 1 && (showParent || (mode & 4) != 0))
            files.add(0, new FileItem("..", (byte) 3, 0L, 0L));
        // The scheme is set only on a successful listing.
        path.scheme = "plugin";
        return true;
    }

}
