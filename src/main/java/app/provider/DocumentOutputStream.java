/*
 * Writes to a provider-supplied file descriptor and, on close, asks the provider to flush the
 * written document to its account before closing the descriptor and releasing the client. Only a
 * flush return code of 0 lets close() finish without an IOException.
 */
package app.provider;

import android.content.ContentProviderClient;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import app.archive2.ArchivePath;

import java.io.FileOutputStream;
import java.io.IOException;

public class DocumentOutputStream extends FileOutputStream
{
    public final ParcelFileDescriptor pfd;
    public final ContentProviderClient client;
    public final ArchivePath archive;

    public DocumentOutputStream(ContentProviderClient client, ArchivePath archive, ParcelFileDescriptor pfd)
    {
        super(pfd.getFileDescriptor());
        this.client = client;
        this.pfd = pfd;
        this.archive = archive;
    }

    @Override
    public void close() throws IOException
    {
        // Starts at -1 so that any failure of the call, including a null reply bundle, leaves a
        // nonzero code and makes close() throw after cleanup.
        int ret = -1;

        try
        {
            Bundle bundle = new Bundle();
            bundle.putString("_account", archive.fragment);
            bundle.putParcelable("_uri", DocumentProviderOps.buildUri(archive));
            Bundle out = client.call("flush", null, bundle);
            ret = out.getInt("_ret");
        }
        catch (Exception ignored)
        {
        }

        // Cleanup runs whatever the flush outcome, so the descriptor and client are released
        // before the error is thrown.
        pfd.close();
        super.close();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            client.close();
        else //noinspection deprecation
            client.release();

        if (ret != 0)
            throw new IOException("PUT file error!");
    }
}
