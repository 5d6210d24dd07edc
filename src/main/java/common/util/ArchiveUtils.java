package common.util;

import app.shell.FileEntry;
import app.shell.Shell;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the whole app: paths, storage, media store, archives, tasks and apps.
 */
public class ArchiveUtils {

    // ---- system ----


    // ---- listing, menus and the main screen ----


    // ---- archive tasks and the service ----


    // ---- shell ----

    // A plain "ls -l" line: mode, links, owner, group, size (or "major, minor"), a date of two
    // words (toybox: 2024-01-31 12:00) or three (Jan 31 12:00, Jan 31 2023), then the name.
    // Old toolbox ls has no links, and no size for folders.
    private static final Pattern LS_LINE = Pattern.compile("([-bcdlps][-rwxsStT]{9})\\S*\\s+(?:\\d+\\s+)?(\\S+)\\s+(\\S+)\\s+"
            + "(?:(?:\\d+,\\s*)?(\\d+)\\s+)?(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d|[A-Z][a-z]{2}\\s+\\d+\\s+(?:\\d\\d:\\d\\d|\\d{4})) (.*)");

    /**
     * Lists a path with plain ls -l, for shells without the app's helper. The path is already
     * escaped for single quotes; lsType bits: 1 adds -d, 2 -L, 4 -A.
     */
    public static boolean listFiles(Shell sh, List<FileEntry> entries, String path, int lsType, boolean needOwners) {
        // The C locale keeps the month names that the date parsing reads.
        if (!sh.run("LC_ALL=C ls -l" + ((lsType & 1) != 0 ? "d" : "") + ((lsType & 2) != 0 ? "L" : "")
                + ((lsType & 4) != 0 ? "A" : "") + " '" + path + "'"))
            return false;
        File dir = new File(path.replace("'\\''", "'"));
        for (String line; (line = sh.readResponse(true)) != null; ) {
            Matcher m = LS_LINE.matcher(line);
            if (!m.matches())
                continue;
            FileEntry entry = new FileEntry();
            String name = m.group(6);
            entry.isSymlink = m.group(1).charAt(0) == 'l';
            entry.isDirectory = m.group(1).charAt(0) == 'd';
            if (entry.isSymlink) {
                int arrow = name.indexOf(" -> ");
                if (arrow >= 0) {
                    entry.linkTarget = name.substring(arrow + 4);
                    name = name.substring(0, arrow);
                }
                // ls does not tell what a link points to; a link to a folder counts as a folder
                entry.isDirectory = (name.startsWith("/") ? new File(name) : new File(dir, name)).isDirectory();
            }
            entry.path = name;
            if (!entry.isDirectory && !entry.isSymlink && m.group(4) != null)
                entry.size = Long.parseLong(m.group(4));
            entry.modified = parseLsDate(m.group(5));
            if (needOwners) {
                entry.mode = parseMode(m.group(1));
                entry.owner = m.group(2);
                entry.group = m.group(3);
            }
            entries.add(entry);
        }
        return sh.exitValue() == 0;
    }

    private static long parseLsDate(String date) {
        String[] w = date.split("\\s+");
        try {
            if (w.length == 2)
                return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(date).getTime();
            SimpleDateFormat format = new SimpleDateFormat("MMM d yyyy HH:mm", Locale.US);
            if (w[2].indexOf(':') < 0)
                return format.parse(w[0] + " " + w[1] + " " + w[2] + " 00:00").getTime();
            // ls leaves the year out for the last half year, so a date ahead of now is last year's
            Calendar now = Calendar.getInstance();
            long time = format.parse(w[0] + " " + w[1] + " " + now.get(Calendar.YEAR) + " " + w[2]).getTime();
            if (time > now.getTimeInMillis() + 86400000L) {
                now.setTimeInMillis(time);
                now.add(Calendar.YEAR, -1);
                time = now.getTimeInMillis();
            }
            return time;
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The permission bits of an ls mode such as "drwxr-xr-x" (with setuid, setgid, sticky). */
    public static int parseMode(String mode) {
        int bits = 0;
        for (int i = 1; i <= 9 && i < mode.length(); i++) {
            char c = mode.charAt(i);
            if (c == 'r' || c == 'w' || c == 'x' || c == 's' || c == 't')
                bits |= 0400 >> (i - 1);
            if (c == 's' || c == 'S' || c == 't' || c == 'T')
                bits |= 04000 >> ((i - 1) / 3);
        }
        return bits;
    }

    /**
     * Whether the file system that holds the target keeps symlinks: not FAT, exFAT, NTFS, nor
     * the FUSE or sdcardfs views of shared storage. Read from the longest matching mount point.
     */
    public static boolean checkTarget(File target) {
        String mountPoint = "", type = "";
        try (BufferedReader mounts = new BufferedReader(new FileReader("/proc/mounts"))) {
            String path = target.getCanonicalPath() + "/";
            for (String line; (line = mounts.readLine()) != null; ) {
                String[] f = line.split(" ");
                if (f.length < 3)
                    continue;
                String mp = f[1].endsWith("/") ? f[1] : f[1] + "/";
                // a later mount on the same point hides the earlier one
                if (path.startsWith(mp) && mp.length() >= mountPoint.length()) {
                    mountPoint = mp;
                    type = f[2];
                }
            }
        } catch (IOException e) {
            return false;
        }
        return !type.isEmpty() && !type.matches("vfat|msdos|exfat|texfat|ntfs|fuse.*|sdcardfs|esdfs");
    }


    // ---- files on disk: copy, move, delete, sizes, media store ----


    // ---- open, share and install ----


    // ---- thumbnails ----


    // ---- storage access and plugins ----

}
