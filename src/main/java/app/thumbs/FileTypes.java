package app.thumbs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * What a folder is: the badge its icon gets (FileItem.iconType, FileIconCache.iconResIds) and the
 * mount it lives on.
 */
public class FileTypes {

    // Badge ids, 1-based positions in FileIconCache.iconResIds.
    public static final byte CAMERA = 5, DOWNLOAD = 8, HOME = 9, MUSIC = 10, NOTIFICATIONS = 11,
            PICTURE = 13, PODCAST = 14, RINGTONE = 15, ROOT = 16, STORAGE = 18, TRASH = 19,
            VIDEO = 20, FRAMEWORK = 22, FONT = 23;
    // The folder's picture is loaded like a thumbnail (ThumbnailCache, kind 4): an app's icon.
    public static final byte APP_ICON = 126;

    public static final HashMap<String, Byte> NAMES = new HashMap<>();

    static {
        NAMES.put("dcim", CAMERA);
        NAMES.put("camera", CAMERA);
        NAMES.put("download", DOWNLOAD);
        NAMES.put("downloads", DOWNLOAD);
        NAMES.put("music", MUSIC);
        NAMES.put("notifications", NOTIFICATIONS);
        NAMES.put("pictures", PICTURE);
        NAMES.put("screenshots", PICTURE);
        NAMES.put("podcasts", PODCAST);
        NAMES.put("ringtones", RINGTONE);
        NAMES.put("alarms", RINGTONE);
        NAMES.put("movies", VIDEO);
        NAMES.put(".trash", TRASH);
        NAMES.put("fonts", FONT);
        NAMES.put("framework", FRAMEWORK);
    }

    public static class MountInfo {
        public String device;
        public String mountPoint;
        public String fsType;
        public boolean readWrite;
    }

    public static List<MountInfo> mounts;

    /** Reads /proc/mounts again, after a remount. */
    public static synchronized void refreshMounts() {
        List<MountInfo> list = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/mounts"))) {
            String line;
            while ((line = r.readLine()) != null) {
                // device mount-point type options dump pass; spaces in names are written as \040
                String[] f = line.split(" ");
                if (f.length < 4)
                    continue;
                MountInfo m = new MountInfo();
                m.device = f[0];
                m.mountPoint = f[1].replace("\\040", " ");
                m.fsType = f[2];
                m.readWrite = ("," + f[3] + ",").contains(",rw,");
                list.add(m);
            }
        } catch (Exception e) {
        }
        mounts = list;
    }

    /** The mount that holds the path (the longest mount point above it), or null. */
    public static synchronized MountInfo findMountInfo(String path) {
        if (mounts == null)
            refreshMounts();
        MountInfo found = null;
        for (MountInfo m : mounts) {
            String mp = m.mountPoint;
            boolean holds = path.equals(mp) || mp.equals("/") || path.startsWith(mp + "/");
            // the last of equal mount points is the one in effect
            if (holds && (found == null || mp.length() >= found.mountPoint.length()))
                found = m;
        }
        return found;
    }

    /**
     * The mount kind of the folder: bit 1 a block device (remountable), bit 2 mounted read-write.
     * So 1 is a read-only and 3 a writable block device mount; 0 and 2 are virtual file systems.
     */
    public static byte getType(File dir) {
        MountInfo m = findMountInfo(dir.getAbsolutePath());
        if (m == null)
            return 0;
        return (byte) ((m.device.startsWith("/dev/block/") ? 1 : 0) | (m.readWrite ? 2 : 0));
    }

    /**
     * The badge of subfolders that neither their name nor their path tells: the root badge inside a
     * local folder that only a root shell can list, none elsewhere.
     */
    public static byte defaultFolderColor(File dir, boolean local) {
        return local && dir.exists() && !dir.canRead() ? ROOT : 0;
    }

    /** The badge of a well-known folder name (Download, DCIM, Music...), else dflt. */
    public static byte folderColorByName(String name, byte dflt) {
        Byte b = NAMES.get(name.toLowerCase(Locale.ROOT));
        return b != null ? b : dflt;
    }

    /** The badge that a folder's full path gives: storage roots and the folders of apps. */
    public static byte folderColorByPath(String path) {
        if (path.equals(StorageRegistry.getInstance().rootDir.getAbsolutePath()))
            return HOME;
        String parent = new File(path).getParent();
        if ("/storage".equals(parent) || "/mnt/media_rw".equals(parent))
            return STORAGE;
        // Android/data/<package> and Android/obb/<package> show the app's icon
        if (parent != null && (parent.endsWith("/Android/data") || parent.endsWith("/Android/obb")))
            return APP_ICON;
        return 0;
    }
}
