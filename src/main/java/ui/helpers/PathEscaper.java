package ui.helpers;

/**
 * Puts a path into the form the shell commands take. The app's shells see the same file system
 * as Java, and the callers quote the result themselves, so a path passes unchanged; null stays
 * null.
 */
public class PathEscaper {
    public static String escape(String path) {
        return path;
    }
}
