/*
 * Lists directory entries by running ls -l through a Shell and parsing each tab-separated output
 * line into a FileEntry added to the caller's list. When isHelperAvailable() is false, the work
 * goes to ArchiveUtils.listFiles instead. listEntriesIn calls listEntries once per name with the
 * -d bit forced, then shortens the collected paths relative to the base directory. Both methods
 * return false on the first failure and leave already added entries in the list.
 */
package app.shell;

import common.util.ArchiveUtils;
import ui.helpers.TextUtils;

import java.util.List;

/**
 * Extended file listing using ls -l.
 */
public class FileLister extends ShellBase {

    /**
     * Lists the entries of a path.
     * lsType bits: 1 adds -d, 2 adds -L, 4 adds -A.
     */
    public static boolean listEntries(Shell sh, List<FileEntry> entries, String path, int lsType, boolean needOwners) {
        // A null list or path returns false before any command runs.
        if (entries == null || path == null) {
            return false;
        }
        // Escape single quotes so the path stays inside the quoted shell argument
        path = path.replace("'", "'\\''");
        if (!isHelperAvailable()) {
            return ArchiveUtils.listFiles(sh, entries, path, lsType, needOwners);
        }
        StringBuilder cmd = new StringBuilder();
        cmd.append(commandPrefix());
        cmd.append(" ls -l");
        // lsType 5 gives " ls -ldA", while lsType 0 gives plain " ls -l".
        if ((lsType & 1) == 1) {
            cmd.append("d");
        }
        if ((lsType & 2) == 2) {
            cmd.append("L");
        }
        if ((lsType & 4) == 4) {
            cmd.append("A");
        }
        cmd.append(" '").append(path).append("'");
        if (!sh.run(cmd.toString())) {
            return false;
        }
        while (true) {
            String line = sh.readResponse(true);
            if (line != null) {
                // A line whose numbers fail to parse is dropped without stopping the listing.
                try {
                    String[] parts = TextUtils.split(line, '\t');
                    // Lines with fewer than six fields, a mode field shorter than ten characters
                    // or no name are skipped; fields are mode, owner, group, size, seconds, path,
                    // then an optional link field.
                    if (parts.length < 6 || parts[0] == null || parts[0].length() < 10 || parts[5] == null) {
                    } else {
                        FileEntry entry = new FileEntry();
                        entry.isDirectory = parts[0].charAt(0) == 'd';
                        entry.isSymlink = parts[0].charAt(0) == 'l';
                        // Directories and symlinks get size 0, so field 3 is parsed only for other
                        // entries.
                        if (entry.isDirectory || entry.isSymlink) {
                            entry.size = 0;
                        } else {
                            entry.size = parseLong(parts[3]);
                        }
                        // Field 4 is in seconds and is multiplied by 1000 for milliseconds, so 42
                        // becomes 42000.
                        entry.modified = parseLong(parts[4]) * 1000L;
                        entry.path = parts[5];
                        // When needOwners is false, mode, owner and group stay at 0 and null.
                        if (needOwners) {
                            entry.mode = ArchiveUtils.parseMode(parts[0]);
                            entry.owner = parts[1];
                            entry.group = parts[2];
                        }
                        if (!entry.isSymlink || parts.length <= 6) {
                            entry.linkTarget = null;
                        } else {
                            // The link field's first character marks a directory target, and the
                            // first two characters are dropped, so "d /x" gives target "/x" and
                            // isDirectory true.
                            entry.linkTarget = parts[6].substring(2);
                            entry.isDirectory = parts[6].charAt(0) == 'd';
                        }
                        entries.add(entry);
                    }
                } catch (Exception e1) {
                }
            } else {
                // The exit value decides the result even when entries were already added.
                if(sh.exitValue() != 0) return false;
                return true;
            }
        }
    }

    /**
     * List many paths at once.
     */
    public static boolean listEntriesIn(Shell sh, List<FileEntry> entries, String basePath, String[] names, int lsType, boolean needOwners) {
        // The trailing slash makes basePath end at a separator, so the cut below leaves bare
        // names.
        if (!basePath.endsWith("/")) {
            basePath = basePath + "/";
        }
        for (String name : names) {
            // Bit 1 adds -d, so each name is listed as itself rather than by its contents.
            if (!listEntries(sh, entries, basePath + name, lsType | 1, needOwners)) {
                return false;
            }
        }
        // The loop covers every entry in the list, including ones present before this call, and
        // cuts the first len characters of any longer path: base "/sdcard/" and "/sdcard/a.txt"
        // give "a.txt".
        int len = basePath.length();
        for (FileEntry entry : entries) {
            if (entry.path.length() > len) {
                entry.path = entry.path.substring(len);
            }
        }
        return true;
    }
}
