/*
 * Exposes a file descriptor opened through a content provider client as a FileInputStream that
 * counts the bytes it has read or skipped, so available() can report what remains of a known size.
 * Closing the stream also closes the descriptor and releases the client, so the stream owns both
 * once constructed.
 */
package app.provider;

import android.content.ContentProviderClient;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import app.archive2.ArchivePath;

import java.io.FileInputStream;
import java.io.IOException;

public class DocumentInputStream extends FileInputStream
{
    public final ParcelFileDescriptor pfd;
    public final ContentProviderClient client;
    /**
     * size is the expected total length and bytesRead grows with each read or skip; close sets
     * size to 0 so available() reports nothing afterwards.
     */
    public long size, bytesRead = 0;

    public DocumentInputStream(ContentProviderClient client, ArchivePath archive, ParcelFileDescriptor pfd, long size)
    {
        super(pfd.getFileDescriptor());
        this.client = client;
        this.pfd = pfd;
        this.size = size;
    }

    @Override
    public int available()
    {
        // An unknown or zero size, and any closed stream, report 0 rather than a negative
        // remainder.
        if (size <= 0)
            return 0;
        long result = size - bytesRead;
        // Clamped to the int range: a 3 GiB size with nothing read exceeds Integer.MAX_VALUE and
        // returns that maximum.
        if (result > Integer.MAX_VALUE)
            return Integer.MAX_VALUE;
        return (int) result;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException
    {
        int result = super.read(buffer, offset, count);
        // Only positive counts are added, so the -1 returned at end of stream never lowers the
        // total.
        if (result > 0)
            bytesRead += result;
        return result;
    }

    @Override
    public long skip(long n) throws IOException
    {
        long skipped = super.skip(n);
        if (skipped > 0)
            bytesRead += skipped;
        return skipped;
    }

    @Override
    public void close() throws IOException
    {
        int sdk = Build.VERSION.SDK_INT;
        try
        {
            // The finally block releases the descriptor and client even when super.close() throws;
            // close() on the client exists from API 24 (N), and older versions use release().
            super.close();
        }
        finally
        {
            this.size = 0;
            pfd.close();
            if (sdk >= Build.VERSION_CODES.N)
                client.close();
            else //noinspection deprecation
                client.release();
        }
    }
}
