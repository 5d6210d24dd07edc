package com.mivivex.ziparchiver.rar7z.archiver;

import app.archive.ArchiveEntry;
import app.shell.ArchiveContext;

import com.mivivex.ziparchiver.rar7z.service.ZipArchiverService;

/**
 * The Java face of the native archiver library. The c* methods run one archive job in a task slot
 * (0..4) and report through the j* callbacks while they run. Name and switch lists are single
 * strings with each item prefixed by a backslash ("\a.txt\dir", "\-tzip\-mx5").
 */
public class C2JBridge {

    public static final int SLOTS = 5;

    public static final String[] statusTexts = new String[SLOTS];
    public static final String[] currentFiles = new String[SLOTS];
    public static final int[] progress = new int[SLOTS];
    public static final int[] subProgress = new int[SLOTS];
    public static final String[] taskTitles = new String[SLOTS];

    // The root shell that tasks share when ExtractOptions.useShell is on.
    public static ArchiveContext sharedContext;

    public static boolean libraryLoaded;
    // The native task layer is up; set with the library.
    public static boolean ready;

    // The running service, which shows what the callbacks report.
    public static ZipArchiverService service;

    public static synchronized boolean loadLibrary() {
        if (!libraryLoaded) {
            try {
                System.loadLibrary("zarchiver");
            } catch (UnsatisfiedLinkError e) {
                return false;
            }
            libraryLoaded = ready = true;
        }
        return true;
    }

    public static native boolean cCompres(int slot, String archive, String switches, String names, String baseDir);

    // mode 0 extracts, 1 extracts a file to open it, 2 writes through the root shell.
    public static native boolean cExtract(int slot, String archive, String switches, String names, String destDir, int mode);

    public static native boolean cTest(int slot, String archive, String switches);

    public static native boolean cDelFiles(int slot, String archive, String switches, String names, String workDir);

    public static native boolean cRename(int slot, String archive, String switches, String oldName, String newName);

    public static native boolean cAddFiles(int slot, String archive, String basePath, String names, String sourceDir);

    // 15 asks the running job to stop, 0 resets the slot.
    public static native void cSetStatus(int slot, byte code);

    public static native void cSetOption(int id, int value);

    // Frees what the library holds for the slot.
    public static native void closeTask(int slot);

    /**
     * Asks whether an existing file is replaced. Blocks the worker until the user answers.
     * Returns a bit mask: 1 replace, 2 skip, 4 rename, 8 cancel, 16 apply to all.
     */
    public static int jAskOverwrite(int slot, String existingName, long existingSize, int existingTime,
                                    String newName, long newSize, int newTime) {
        ZipArchiverService svc = service;
        if (svc == null)
            return 8;
        return svc.askOverwrite(slot, new ArchiveEntry(newName != null ? newName : existingName,
                newSize, newTime, existingSize, existingTime));
    }

    /** Asks for the password of an archive; null when the user cancels. */
    public static String jAskPassword(int slot, String archive) {
        ZipArchiverService svc = service;
        return svc == null ? null : svc.askPassword(slot, archive);
    }

    public static void jSetProcessText(int slot, String text) {
        currentFiles[slot] = text;
        ZipArchiverService svc = service;
        if (svc != null)
            svc.setCurrentFile(slot, text);
    }

    public static void jSetProcessPercent(int slot, int percent) {
        if (progress[slot] == percent)
            return;
        progress[slot] = percent;
        ZipArchiverService svc = service;
        if (svc != null)
            svc.setTaskProgress(slot, percent);
    }

    /** An error of the running job, added to the slot's result. */
    public static void jReportError(int slot, int code, String message) {
        ZipArchiverService svc = service;
        if (svc != null)
            svc.reportError(slot, code, message);
    }
}
