package com.mivivex.ziparchiver.rar7z.io;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import app.archive2.ArchivePath;
import app.storage.StorageHelper;
import ui.helpers.UiUtils;

import com.mivivex.ziparchiver.rar7z.ZApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Files on removable volumes that the app may write only through the Storage Access Framework. A
 * plain path under a volume ("/storage/1234-ABCD/dir/a.zip") maps to a document of the tree that
 * the user granted for that volume. Results: int 0 or boolean true is success.
 */
public class SAF {

    public static class SafEntry {
        public String name;
        public boolean isDir;
        public long lastModified;
        public long size;
        public Uri uri;
    }

    public static class Volume {
        // the UUID, as StorageRegistry.getStorageInfo knows the volume
        public String id;
        public String path;
        // null until the user grants the volume's tree
        public Uri treeUri;
    }

    /** The removable volumes; null until first needed and after uninit. */
    public static List<Volume> volumes;

    static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_SIZE};

    static ContentResolver resolver() {
        return ZApp.applicationContext.getContentResolver();
    }

    /** Fills volumes on first use; StorageHelper.updateStorageState reads the field itself. */
    public static synchronized List<Volume> getVolumes() {
        if (volumes != null)
            return volumes;
        Context ctx = ZApp.applicationContext;
        List<Volume> list = new ArrayList<>();
        // the app's folder on each volume is <volume>/Android/data/<package>/files; 0 is primary
        File[] dirs = ctx.getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            int end = dirs[i] == null ? -1 : dirs[i].getAbsolutePath().indexOf("/Android/data/");
            if (end <= 0)
                continue;
            Volume v = new Volume();
            v.path = dirs[i].getAbsolutePath().substring(0, end);
            v.id = new File(v.path).getName();
            for (UriPermission p : ctx.getContentResolver().getPersistedUriPermissions())
                if (p.isWritePermission() && DocumentsContract.isTreeUri(p.getUri())
                        && (v.id + ":").equals(DocumentsContract.getTreeDocumentId(p.getUri())))
                    v.treeUri = p.getUri();
            list.add(v);
        }
        return volumes = list;
    }

    static Volume volumeOf(String path) {
        for (Volume v : getVolumes())
            if (path.equals(v.path) || path.startsWith(v.path + "/"))
                return v;
        return null;
    }

    /** The document of a path, or null when no granted tree holds it. */
    static Uri documentUri(String path) {
        Volume v = volumeOf(path);
        if (v == null || v.treeUri == null)
            return null;
        String rel = path.length() > v.path.length() ? path.substring(v.path.length() + 1) : "";
        return DocumentsContract.buildDocumentUriUsingTree(v.treeUri, v.id + ":" + rel);
    }

    static SafEntry read(Cursor c, Uri tree) {
        SafEntry e = new SafEntry();
        e.uri = DocumentsContract.buildDocumentUriUsingTree(tree, c.getString(0));
        e.name = c.getString(1);
        e.isDir = Document.MIME_TYPE_DIR.equals(c.getString(2));
        e.lastModified = c.getLong(3);
        e.size = c.getLong(4);
        return e;
    }

    /** The path is on a volume written through its granted tree. */
    public static boolean isUse(String path) {
        Volume v = volumeOf(path);
        return v != null && v.treeUri != null;
    }

    public static SafEntry getFile(String path) {
        Uri uri = documentUri(path);
        if (uri == null)
            return null;
        try (Cursor c = resolver().query(uri, COLUMNS, null, null, null)) {
            return c != null && c.moveToFirst() ? read(c, uri) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isExist(String path) {
        return getFile(path) != null;
    }

    /** The children of a folder document, or of the folder at path when uri is null; null on failure. */
    public static List<SafEntry> list(Uri uri, String path) {
        if (uri == null && path != null)
            uri = documentUri(path);
        if (uri == null)
            return null;
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        try (Cursor c = resolver().query(children, COLUMNS, null, null, null)) {
            if (c == null)
                return null;
            List<SafEntry> list = new ArrayList<>();
            while (c.moveToNext())
                list.add(read(c, uri));
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    static Uri create(String path, String mime) {
        Uri parent = documentUri(UiUtils.getParentPath(path));
        try {
            return parent == null ? null : DocumentsContract.createDocument(resolver(), parent, mime, UiUtils.getFileName(path));
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean createFile(ArchivePath path) {
        return create(path.path, "application/octet-stream") != null;
    }

    public static int mkdir(String path) {
        return create(path, Document.MIME_TYPE_DIR) != null ? 0 : -1;
    }

    public static int mkdirs(String path) {
        if (isExist(path))
            return 0;
        String parent = UiUtils.getParentPath(path);
        if (volumeOf(parent) == null || mkdirs(parent) != 0)
            return -1;
        return mkdir(path);
    }

    public static boolean remove(Uri uri) {
        try {
            return DocumentsContract.deleteDocument(resolver(), uri);
        } catch (Exception e) {
            return false;
        }
    }

    public static int remove(String path) {
        Uri uri = documentUri(path);
        return uri != null && remove(uri) ? 0 : -1;
    }

    public static boolean moveTo(String parentDir, String name, String destDir) {
        Uri src = documentUri(parentDir + "/" + name);
        Uri from = documentUri(parentDir);
        Uri to = documentUri(destDir);
        if (src == null || from == null || to == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            return false;
        try {
            return DocumentsContract.moveDocument(resolver(), src, from, to) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean renameTo(String dir, String oldName, String newName) {
        Uri uri = documentUri(dir + "/" + oldName);
        try {
            return uri != null && DocumentsContract.renameDocument(resolver(), uri, newName) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static InputStream openInStream(SafEntry entry) throws FileNotFoundException {
        if (entry.uri == null)
            throw new FileNotFoundException(entry.name);
        return resolver().openInputStream(entry.uri);
    }

    /** An entry without a uri is a placeholder: the file is created at path first. */
    public static OutputStream openOutStream(SafEntry entry, String path) throws FileNotFoundException {
        if (entry.uri == null)
            entry.uri = create(path, "application/octet-stream");
        if (entry.uri == null)
            throw new FileNotFoundException(path);
        return resolver().openOutputStream(entry.uri, "wt");
    }

    public static OutputStream openOutStream(String path) throws FileNotFoundException {
        SafEntry entry = getFile(path);
        return openOutStream(entry != null ? entry : new SafEntry(), path);
    }

    /**
     * Keeps the tree the user granted (FixSdDialog's request) for the volume whose root it is, with
     * its permission persisted; false for any other tree.
     */
    public static boolean grant(Uri tree) {
        for (Volume v : getVolumes())
            if ((v.id + ":").equals(DocumentsContract.getTreeDocumentId(tree))) {
                resolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                v.treeUri = tree;
                StorageHelper.updateStorageState(true);
                return true;
            }
        return false;
    }

    public static synchronized void uninit() {
        volumes = null;
    }

    /** The id of a volume that the app cannot write and whose tree is not granted yet, or null. */
    public static String getUnavailableStorageID() {
        for (Volume v : getVolumes())
            if (v.treeUri == null && !StorageHelper.canWrite(v.path))
                return v.id;
        return null;
    }
}
