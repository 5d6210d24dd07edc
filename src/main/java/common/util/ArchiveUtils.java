package common.util;

/**
 * Helpers shared by the whole app: paths, storage, media store, archives, tasks and apps.
 */
public class ArchiveUtils {

    // ---- system ----


    // ---- listing, menus and the main screen ----


    // ---- archive tasks and the service ----


    // ---- shell ----


    // ---- files on disk: copy, move, delete, sizes, media store ----


    // ---- open, share and install ----


    // ---- thumbnails ----


    // ---- storage access and plugins ----

}
