// Stand-in for a plugin app's provider: it serves one folder by the plugin protocol (app.provider, ProviderFileEntry).
package standin.plugin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

/**
 * A uri's path is a path under root (the account is not used). Cursors: selection get=list (the
 * folder's children; null for a missing folder), get=file (the entry itself), get=search with the
 * key (names that contain it, anywhere below). Calls answer _ret 0, or -1 with the reason kept for
 * "error"; openFile takes "r", "w" and "w<length>".
 */
public class FolderPlugin extends ContentProvider {
    public static final String AUTHORITY = "standin.plugin";

    public File root;
    // Why the last cursor or call failed, for the "error" call.
    String error;

    @Override
    public boolean onCreate() {
        return true;
    }

    File file(Uri uri) {
        return new File(root, uri.getPath() == null ? "" : uri.getPath());
    }

    void add(MatrixCursor c, File f) {
        String id = root.toPath().relativize(f.toPath()).toString();
        c.newRow().add("_name", f.getName()).add("_id", id).add("_size", f.length()).add("_dir", f.isDirectory() ? 1 : 0)
                .add("_last_mod", f.lastModified()).add("_path", "/" + root.toPath().relativize(f.getParentFile().toPath()));
    }

    void search(MatrixCursor c, File dir, String key) {
        for (File f : dir.listFiles()) {
            if (f.getName().toLowerCase(Locale.ROOT).contains(key))
                add(c, f);
            if (f.isDirectory())
                search(c, f, key);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        File f = file(uri);
        boolean entry = "get=file".equals(selection);
        if (!entry && !f.isDirectory()) {
            error = "No folder " + uri.getPath();
            return null;
        }
        MatrixCursor c = new MatrixCursor(projection);
        if (entry) {
            if (f.exists())
                add(c, f);
        } else if ("get=search".equals(selection)) {
            search(c, f, args[0].toLowerCase(Locale.ROOT));
        } else {
            for (File child : f.listFiles())
                add(c, child);
        }
        return c;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("error".equals(method)) {
            out.putString("_text", error);
            return out;
        }
        Uri uri = extras.getParcelable("_uri");
        Uri to = extras.getParcelable("_uri_to");
        File f = file(uri);
        String name = extras.getString("_name");
        boolean ok;
        try {
            switch (method) {
                case "remove":
                    ok = delete(f);
                    break;
                case "mkdir":
                    ok = new File(f, name).mkdir();
                    break;
                case "rename":
                    ok = f.renameTo(new File(f.getParentFile(), name));
                    break;
                case "move":
                case "copy":
                    // both ends are this plugin's
                    ok = AUTHORITY.equals(to.getAuthority()) && f.exists() && copy(f, new File(file(to), f.getName()), method.equals("move"));
                    break;
                default:
                    // "flush": the descriptor wrote the file already
                    ok = f.isFile();
            }
        } catch (IOException e) {
            ok = false;
        }
        if (!ok)
            error = method + " failed: " + uri.getPath();
        out.putInt("_ret", ok ? 0 : -1);
        return out;
    }

    static boolean delete(File f) {
        if (f.isDirectory())
            for (File child : f.listFiles())
                delete(child);
        return f.delete();
    }

    static boolean copy(File from, File to, boolean move) throws IOException {
        if (to.exists())
            return false;
        if (move)
            return from.renameTo(to);
        if (from.isFile()) {
            Files.copy(from.toPath(), to.toPath());
            return true;
        }
        boolean ok = to.mkdir();
        for (File child : from.listFiles())
            ok &= copy(child, new File(to, child.getName()), false);
        return ok;
    }

    /** "w<length>" announces the size to come; the file is written whole either way. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int m = mode.startsWith("w") ? ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE
                | ParcelFileDescriptor.MODE_TRUNCATE : ParcelFileDescriptor.MODE_READ_ONLY;
        return ParcelFileDescriptor.open(file(uri), m);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
