package app.shell;

import com.mivivex.ziparchiver.rar7z.ZApp;

/**
 * Runs the command-line archiver through a shell. It takes 7-Zip's commands and switches, names
 * after "--", and reports through the "~\t" messages that FileCopier serves.
 */
public class ArchiveRunner {

    /** The archiver executable; it ships as a library so that it is installed executable. */
    public static String getBinaryPath() {
        return ZApp.applicationContext.getApplicationInfo().nativeLibraryDir + "/libza7z.so";
    }

    /** Serves the running archiver until its output ends; 2 when it exited with 0, else 1. */
    public static int waitForExit(Shell sh) {
        return FileCopier.readMessages(sh) ? 2 : 1;
    }

    /**
     * Adds (add) or deletes the names in an archive, run in workDir. The switches and the names
     * are already shell words; the paths go in single quotes.
     */
    public static boolean execute(Shell sh, boolean add, String archive, String switches, String names, String workDir) {
        if (!sh.run("cd '" + workDir.replace("'", "'\\''") + "'"))
            return false;
        sh.readResponse(false);
        return sh.run(getBinaryPath() + (add ? " a '" : " d '") + archive.replace("'", "'\\''") + "' " + switches
                + " -- " + names) && waitForExit(sh) == 2;
    }
}
