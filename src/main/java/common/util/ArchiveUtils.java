package common.util;

import android.content.res.Configuration;
import android.os.Build;

import app.archive2.ArchivePath;
import com.mivivex.ziparchiver.rar7z.ZApp;
import com.mivivex.ziparchiver.rar7z.io.SAF;
import com.mivivex.ziparchiver.rar7z.tool.Mime;
import ui.helpers.SearchResult;
import ui.helpers.UiUtils;

import java.io.File;

/**
 * Helpers shared by the whole app: paths, storage, media store, archives, tasks and apps.
 */
public class ArchiveUtils {

    // ---- system ----

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** A system property ("ro.build..."), "" when it is not set or cannot be read. */
    public static String getSystemProperty(String key) {
        try {
            // android.os.SystemProperties is hidden from the SDK.
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isDarkModeEnabled() {
        int night = ZApp.applicationContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES;
    }

    // ---- listing, menus and the main screen ----

    /**
     * 1 when the app can write in the folder, 2 when only a root shell can, 3 when nothing can
     * (inside archives and plugins, or a path that does not exist).
     */
    public static byte getWriteMode(ArchivePath path) {
        if (path == null)
            return 3;
        if (path.isStorage())
            return 1;
        File f = path.toFile();
        if (f == null || !f.exists())
            return 3;
        return f.canWrite() || SAF.isUse(f.getAbsolutePath()) ? (byte) 1 : (byte) 2;
    }

    /**
     * Splits a file name around its last number of at least minDigits digits: "app.part2.apk"
     * gives "app.part" and ".apk". With part set, only that number splits. Null when there is none.
     */
    public static SearchResult splitName(String path, String part, int minDigits) {
        String name = UiUtils.getFileName(path);
        int end = name.length();
        while (end > 0) {
            while (end > 0 && !Character.isDigit(name.charAt(end - 1)))
                end--;
            int start = end;
            while (start > 0 && Character.isDigit(name.charAt(start - 1)))
                start--;
            if (end - start >= minDigits && (part == null || part.equals(name.substring(start, end))))
                return new SearchResult(name.substring(0, start), name.substring(end));
            end = start;
        }
        return null;
    }

    /** Entries of the archive can be renamed in place (menu 57). */
    public static boolean canExtractTo(String archivePath) {
        // renaming an entry rewrites the archive like a deletion does
        return canImport(archivePath);
    }

    /** Entries can be deleted from or added to the archive (menu 56): zip, 7z and tar files we can write. */
    public static boolean canImport(String archivePath) {
        if (archivePath == null || archivePath.startsWith("/uri/"))
            return false;
        byte type = Mime.getTypeCode(archivePath);
        boolean editable = type == 18 || type == 19 || "tar".equals(UiUtils.getExtension(archivePath));
        File f = new File(archivePath);
        return editable && (f.canWrite() || SAF.isUse(f.getAbsolutePath()));
    }

    /** A folder that exists but that the app cannot list: only a root shell opens it. */
    public static boolean isRootDir(File file) {
        return file.exists() && file.isDirectory() && file.list() == null;
    }

    // ---- archive tasks and the service ----

    /** The format name NArc hands the library with an archive: its extension, or null. */
    public static String getFormatHint(String path) {
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf('/') ? path.substring(dot + 1).toLowerCase(java.util.Locale.ROOT) : null;
    }

    // ---- shell ----


    // ---- files on disk: copy, move, delete, sizes, media store ----


    // ---- open, share and install ----


    // ---- thumbnails ----


    // ---- storage access and plugins ----

}
