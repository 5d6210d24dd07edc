// Stand-in for the system's external storage documents provider (com.android.externalstorage.documents): one removable volume.
package standin.storage;

import android.Manifest;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.robolectric.Robolectric;

/**
 * Serves the volume's content from root, as the system sees the card; document ids are
 * "<volume>:<path under root>", as on a device.
 */
public class CardDocuments extends DocumentsProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";

    public String volume;
    public File root;

    /** Registers the provider, with the permissions the framework demands of a documents provider. */
    public static CardDocuments register(String volume, File root) {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = info.grantUriPermissions = true;
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        CardDocuments card = Robolectric.buildContentProvider(CardDocuments.class).create(info).get();
        card.volume = volume;
        card.root = root;
        return card;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    File file(String id) throws FileNotFoundException {
        File f = new File(root, id.substring(id.indexOf(':') + 1));
        if (!id.startsWith(volume + ":") || !f.exists())
            throw new FileNotFoundException(id);
        return f;
    }

    String id(File f) {
        return volume + ":" + root.toPath().relativize(f.toPath());
    }

    void add(MatrixCursor c, File f) {
        // Every file gets the type application/octet-stream here, whereas the system provider
        // guesses the type from the file's extension.
        c.newRow().add(Document.COLUMN_DOCUMENT_ID, id(f)).add(Document.COLUMN_DISPLAY_NAME, f.getName())
                .add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(Document.COLUMN_LAST_MODIFIED, f.lastModified()).add(Document.COLUMN_SIZE, f.length());
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // Returns no rows, unlike the system provider, which lists a root for each mounted volume.
        return new MatrixCursor(projection);
    }

    @Override
    public Cursor queryDocument(String id, String[] projection) throws FileNotFoundException {
        MatrixCursor c = new MatrixCursor(projection);
        add(c, file(id));
        return c;
    }

    @Override
    public Cursor queryChildDocuments(String parentId, String[] projection, String sortOrder) throws FileNotFoundException {
        MatrixCursor c = new MatrixCursor(projection);
        for (File f : file(parentId).listFiles())
            add(c, f);
        return c;
    }

    @Override
    public boolean isChildDocument(String parentId, String id) {
        return id.startsWith(parentId.endsWith(":") ? parentId : parentId + "/");
    }

    @Override
    public ParcelFileDescriptor openDocument(String id, String mode, CancellationSignal signal) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(id), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String createDocument(String parentId, String mimeType, String name) throws FileNotFoundException {
        File f = new File(file(parentId), name);
        try {
            // A name that already exists makes this throw, unlike the system provider, which picks
            // a unique name instead.
            if (Document.MIME_TYPE_DIR.equals(mimeType) ? f.mkdir() : f.createNewFile())
                return id(f);
        } catch (IOException ignored) {
        }
        throw new FileNotFoundException(name);
    }

    @Override
    public void deleteDocument(String id) throws FileNotFoundException {
        if (!delete(file(id)))
            throw new FileNotFoundException(id);
    }

    static boolean delete(File f) {
        if (f.isDirectory())
            for (File child : f.listFiles())
                delete(child);
        return f.delete();
    }

    @Override
    public String renameDocument(String id, String name) throws FileNotFoundException {
        File f = file(id), to = new File(f.getParentFile(), name);
        if (!f.renameTo(to))
            throw new FileNotFoundException(name);
        return id(to);
    }

    @Override
    public String moveDocument(String id, String sourceParentId, String targetParentId) throws FileNotFoundException {
        File f = file(id), to = new File(file(targetParentId), f.getName());
        if (!f.renameTo(to))
            throw new FileNotFoundException(id);
        return id(to);
    }
}
