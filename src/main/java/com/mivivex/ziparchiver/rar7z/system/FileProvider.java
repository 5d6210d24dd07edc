/*
 * Exposes plain files by treating the Uri path directly as a filesystem path. getType reports a
 * MIME type from the file name's extension, query reports the name and length, and delete removes
 * the file. openFile maps the standard mode strings to ParcelFileDescriptor flags, and files under
 * the app storage directory are opened read-only.
 */
package com.mivivex.ziparchiver.rar7z.system;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import ui.helpers.TextUtils;
import ui.helpers.UiUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class FileProvider extends ContentProvider
{
    public static final String[] DEFAULT_PROJECTION = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

    @Override
    public boolean onCreate()
    {
        // Return true so this provider is set up correctly.
        return true;
    }

    /**
     * The Uri path is used unchanged as the file path, and a provider with no context attached
     * throws IllegalStateException.
     */
    public final File getFileFromUri(Uri uri)
    {
        if (getContext() == null)
        {
            throw new IllegalStateException("No Context attached");
        }
        String path = uri.getPath();
        if (path == null)
        {
            throw new IllegalStateException("Incorrect Uri");
        }
        return new File(path);
    }

    @Override
    public String getType(Uri uri)
    {
        String extension = UiUtils.getExtension(getFileFromUri(uri).getName());
        if (TextUtils.hasText(extension))
        {
            final String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (type != null)
            {
                return type;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        throw new UnsupportedOperationException("No support inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("No support updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        // Returns 1 when File.delete succeeds and 0 otherwise, including when the file does not
        // exist.
        return getFileFromUri(uri).delete() ? 1 : 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        File file = getFileFromUri(uri);
        // A null projection falls back to name and size.
        if (projection == null)
        {
            projection = DEFAULT_PROJECTION;
        }
        // Unknown columns are skipped and the arrays are trimmed to i; a missing file reports
        // length 0, as File.length does.
        String[] cols = new String[projection.length];
        Object[] values = new Object[cols.length];
        int i = 0;
        // first OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE
        for (String col : projection)
        {
            if (OpenableColumns.DISPLAY_NAME.equals(col))
            {
                cols[i] = OpenableColumns.DISPLAY_NAME;
                values[i++] = file.getName();
            }
            else if (OpenableColumns.SIZE.equals(col))
            {
                cols[i] = OpenableColumns.SIZE;
                values[i++] = file.length();
            }
        }
        String[] finalColumns = new String[i];
        System.arraycopy(cols, 0, finalColumns, 0, i);
        Object[] finalValues = new Object[i];
        System.arraycopy(values, 0, finalValues, 0, i);
        MatrixCursor cursor = new MatrixCursor(finalColumns, 1);
        cursor.addRow(finalValues);
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        File file = getFileFromUri(uri);
        int m;
        // Only the exact strings are accepted: "rt", for example, is not mapped here and falls
        // through to the invalid-mode exception.
        if ("r".equals(mode))
        {
            m = ParcelFileDescriptor.MODE_READ_ONLY;
        }
        else if ("w".equals(mode) || "wt".equals(mode))
        {
            // "w" and "wt" both create and truncate the file.
            m = ParcelFileDescriptor.MODE_WRITE_ONLY |
                    ParcelFileDescriptor.MODE_CREATE |
                    ParcelFileDescriptor.MODE_TRUNCATE;
        }
        else if ("wa".equals(mode))
        {
            m = ParcelFileDescriptor.MODE_WRITE_ONLY |
                    ParcelFileDescriptor.MODE_APPEND |
                    ParcelFileDescriptor.MODE_CREATE;
        }
        else if ("rw".equals(mode))
        {
            // "rw" creates the file if needed but keeps its existing contents.
            m = ParcelFileDescriptor.MODE_READ_WRITE |
                    ParcelFileDescriptor.MODE_CREATE;
        }
        else if ("rwt".equals(mode))
        {
            m = ParcelFileDescriptor.MODE_READ_WRITE |
                    ParcelFileDescriptor.MODE_CREATE |
                    ParcelFileDescriptor.MODE_TRUNCATE;
        }
        else
        {
            throw new IllegalArgumentException("Invalid mode: " + mode);
        }
        // The match is a plain string prefix check on the absolute path; under that directory any
        // mode other than read-only is refused, and an open failure is rethrown as
        // FileNotFoundException.
        if (file.getAbsolutePath().startsWith(UiUtils.getAppStorageDir()))
        {
            try
            {
                if (m != ParcelFileDescriptor.MODE_READ_ONLY)
                {
                    throw new IllegalArgumentException("ZipArchiver: Edit file is supported only in Donation/Pro version");
                }
                return ParcelFileDescriptor.open(file, m);
            }
            catch (IOException e)
            {
                throw new FileNotFoundException();
            }
        }
        // Files outside the app storage directory open with whatever mode was mapped above.
        return ParcelFileDescriptor.open(file, m);
    }
}
