/*
 * Keeps one shared instance holding the primary external storage directory, made on the first
 * getInstance call under the class lock. It also looks a volume up by UUID through the system
 * StorageManager, wrapping its description and the volume itself in a StorageInfo of type 4.
 */
package app.thumbs;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;

import com.mivivex.ziparchiver.rar7z.ZApp;

/** The device's storage volumes. */
public class StorageRegistry {
    private static StorageRegistry instance;
    // The primary storage.
    public final File rootDir;

    private StorageRegistry(File rootDir) {
        this.rootDir = rootDir;
    }

    public static synchronized StorageRegistry getInstance() {
        // Built once; every later call returns the same object and root directory.
        if (instance == null)
            instance = new StorageRegistry(Environment.getExternalStorageDirectory());
        return instance;
    }

    public static class StorageInfo {
        public String label;
        // 4: volume holds the android.os.storage.StorageVolume.
        public int type;
        public Object volume;
    }

    /** The volume with that id (its UUID), or null. */
    public static StorageInfo getStorageInfo(String id) {
        Context ctx = ZApp.applicationContext;
        StorageManager sm = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
        for (StorageVolume v : sm.getStorageVolumes()) {
            // A null id throws here, and a volume whose getUuid is null never matches.
            if (id.equals(v.getUuid())) {
                StorageInfo info = new StorageInfo();
                info.label = v.getDescription(ctx);
                info.type = 4;
                info.volume = v;
                return info;
            }
        }
        return null;
    }
}
