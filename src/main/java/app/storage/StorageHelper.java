/*
 * Caches whether each known storage volume is writable, directly or through a granted tree Uri.
 * updateStorageState computes this once and reuses it until asked to reset, and release clears the
 * shared resolver and the storage helpers' static state.
 */
package app.storage;

import android.content.ContentResolver;

import com.mivivex.ziparchiver.rar7z.io.SAF;
import com.mivivex.ziparchiver.rar7z.io.ZAIO;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class StorageHelper
{
    /**
     * 0 means not yet checked, 1 means every volume is writable, and 2 means some volume needs a
     * tree Uri selected.
     */
    public static int storageState = 0;
    public static ContentResolver resolver = null;

    public static void release()
    {
        resolver = null;
        ZAIO.current = null;
        SAF.uninit();
    }

    public static boolean updateStorageState(boolean cacheReset)
    {
        if (storageState == 0 || cacheReset)
        {
            boolean needSelect = false;
            List<SAF.Volume> volumes = SAF.volumes;
            if (volumes != null)
                for (SAF.Volume volume : volumes)
                    if (volume.treeUri == null && !canWrite(volume.path))
                    {
                        needSelect = true;
                        break;
                    }
            storageState = needSelect ? 2 : 1;
        }
        return storageState == 1;
    }

    public static boolean canWrite(String path)
    {
        // Probes inside the volume's Android folder when it exists, otherwise the volume root, by
        // creating a marker file.
        File dir = new File(path + "/Android");
        if (!dir.exists())
            dir = new File(path);
        File check = new File(dir, ".za_sd_check");
        boolean result = check.exists();
        if (!result)
            try
            {
                result = check.createNewFile();
            }
            catch (IOException ignored)
            {
            }
        // Writable only if the marker existed or was created and then could be deleted again.
        if (result && check.exists())
            result = check.delete();
        return result;
    }
}
