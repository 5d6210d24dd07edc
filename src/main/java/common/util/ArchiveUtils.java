package common.util;

/**
 * Helpers shared by the whole app: paths, storage, media store, archives, tasks and apps.
 */
public class ArchiveUtils {

    // ---- system ----


    // ---- listing, menus and the main screen ----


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
