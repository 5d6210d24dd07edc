/*
 * Sends file operations on ArchivePath entries to a content provider through
 * ContentProviderClient.call, taking the provider authority from the entry's host. Each operation
 * acquires an unstable client, packs the account (the entry's fragment) and target Uri into a
 * Bundle, reads "_ret" or "_text" from the reply, and releases the client in a finally block. Any
 * exception, a missing provider or a null reply turns into false or null instead of propagating.
 */
package app.provider;

import android.annotation.TargetApi;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import app.archive2.ArchivePath;

import com.mivivex.ziparchiver.rar7z.ZApp;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class DocumentProviderOps
{
    /**
     * Column names for directory listings; listProjectionWithPath adds "_path" to the same five
     * columns.
     */
    public final static String[] listProjection = new String[]{"_name", "_id", "_size", "_dir", "_last_mod"};
    public final static String[] listProjectionWithPath = new String[]{"_name", "_id", "_size", "_dir", "_last_mod", "_path"};

    public static boolean remove(ArchivePath archive)
    {
        int sdk = Build.VERSION.SDK_INT;
        boolean result = false;
        ContentProviderClient client = acquireClient(archive);
        // No provider is registered for the host, so nothing is called and the removal reports
        // failure.
        if (client == null)
            return false;
        try
        {
            Bundle bundle = new Bundle();
            bundle.putString("_account", archive.fragment);
            bundle.putParcelable("_uri", buildUri(archive));
            Bundle out = client.call("remove", null, bundle);
            // The provider signals success with 0; any other value, an exception or a null reply
            // leaves result false.
            result = out.getInt("_ret") == 0;
        }
        catch (Exception ignored)
        {
        }
        finally
        {
            // ContentProviderClient.close() exists from API 24 (N); older versions must use the
            // deprecated release().
            if (sdk >= Build.VERSION_CODES.N)
                client.close();
            else//noinspection deprecation
                client.release();
        }
        return result;
    }

    /**
     * Copies or moves src to dest in one provider call; the client and account both come from src,
     * while dest travels only as the "_uri_to" Uri.
     */
    public static boolean transfer(ArchivePath src, ArchivePath dest, boolean move)
    {
        boolean result = false;
        int sdk = Build.VERSION.SDK_INT;

        ContentProviderClient client = acquireClient(src);
        if (client == null)
            return false;
        try
        {
            Bundle bundle = new Bundle();
            bundle.putString("_account", src.fragment);
            bundle.putParcelable("_uri", buildUri(src));
            bundle.putParcelable("_uri_to", buildUri(dest));
            Bundle out = client.call(move ? "move" : "copy", null, bundle);
            result = out.getInt("_ret") == 0;
        }
        catch (Exception ignored)
        {
        }
        finally
        {
            if (sdk >= Build.VERSION_CODES.N)
                client.close();
            else //noinspection deprecation
                client.release();
        }

        return result;
    }

    /**
     * Maps host to authority, path to path, fragment to fragment and entryId to the query. No
     * scheme is set.
     */
    public static Uri buildUri(ArchivePath entry)
    {
        return new Uri.Builder()
                .authority(entry.host)
                .path(entry.path)
                .fragment(entry.fragment)
                .query(entry.entryId)
                .build();
    }

    public static ContentProviderClient acquireClient(ArchivePath entry)
    {
        ContentResolver resolver = ZApp.applicationContext.getContentResolver();
        // An unstable client is returned as null when no provider matches the authority, and each
        // caller checks for that.
        return resolver.acquireUnstableContentProviderClient(entry.host);
    }

    /**
     * Asks the provider for its error text for the entry's account; no Uri is sent, and null means
     * no provider, no text or a failed call.
     */
    public static String getError(ArchivePath entry)
    {
        int sdk = Build.VERSION.SDK_INT;
        String result = null;
        ContentProviderClient client = acquireClient(entry);
        if (client == null)
            return null;
        try
        {
            Bundle bundle = new Bundle();
            bundle.putString("_account", entry.fragment);
            Bundle out = client.call("error", null, bundle);
            result = out.getString("_text", null);
        }
        catch (Exception ignored)
        {
        }
        finally
        {
            if (sdk >= Build.VERSION_CODES.N)
                client.close();
            else //noinspection deprecation
                client.release();
        }
        return result;
    }

    public static class LongPair
    {
        public final long first, second;

        /**
         * Arguments are taken as second, then first: new LongPair(3, 7) gives first == 7 and
         * second == 3.
         */
        public LongPair(long second, long first)
        {
            this.first = first;
            this.second = second;
        }
    }

    public static class FileEntry
    {
        public boolean isDir;
        public long size, lastModified;
        public String name, docId;
    }

}
