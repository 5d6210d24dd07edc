package app.archiver.common.archive;

/**
 * The password entered for the archive being browsed, kept so that later opens of the same archive
 * (the shared handle, entry streams) hand it to the library again.
 */
public class ArchivePasswords {
    private static String archivePath;
    private static String password;

    /** Whether a password is kept for the archive at path. */
    public static synchronized boolean hasPassword(String path) {
        return password != null && path != null && path.equals(archivePath);
    }

    /** The kept password; clear also forgets it. */
    public static synchronized String getPassword(boolean clear) {
        String result = password;
        if (clear) {
            archivePath = null;
            password = null;
        }
        return result;
    }

    /** Keeps the password the user typed for the archive at path (null forgets it). */
    public static synchronized void setPassword(String path, String pwd) {
        archivePath = path;
        password = pwd;
    }
}
