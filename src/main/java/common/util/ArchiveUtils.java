package common.util;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.FileUtils;
import android.os.OperationCanceledException;
import android.os.ParcelFileDescriptor;
import android.text.format.DateUtils;

import app.archive.ArchiveError;
import app.archive.ArchiveResult;
import app.archive.SharedManager;
import app.archive.task.ArchiveTask;
import app.archive.task.TransferTask;
import app.archive2.ArchivePath;
import app.archive2.VirtualFile;
import app.archiver.common.archive.ArchivePasswords;
import app.filelist.FileItem;
import app.settings.Settings;
import app.shell.ArchiveContext;
import app.shell.FileEntry;
import app.shell.Shell;
import app.task2.ProgressReporter;
import app.task2.SyncExecutor;
import app.task2.TaskStateManager;
import app.thumbs.FileTypes;
import app.thumbs.MediaScanner;
import c.a.a.db.Association;
import c.a.a.db.AssociationDbHelper;
import ui.helpers.SearchResult;
import ui.helpers.UiUtils;

import com.mivivex.ziparchiver.rar7z.R;
import com.mivivex.ziparchiver.rar7z.ZApp;
import com.mivivex.ziparchiver.rar7z.activity.OpenAsDlg;
import com.mivivex.ziparchiver.rar7z.archiver.NArc;
import com.mivivex.ziparchiver.rar7z.io.SAF;
import com.mivivex.ziparchiver.rar7z.tool.Mime;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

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
    public static boolean canRenameEntries(String archivePath) {
        // renaming an entry rewrites the archive like a deletion does
        return canDeleteEntries(archivePath);
    }

    /** Entries can be deleted from or added to the archive (menu 56): zip, 7z and tar files we can write. */
    public static boolean canDeleteEntries(String archivePath) {
        if (archivePath == null || archivePath.startsWith("/uri/"))
            return false;
        byte type = Mime.getTypeCode(archivePath);
        boolean editable = type == 18 || type == 19 || "tar".equals(UiUtils.getExtension(archivePath));
        File f = new File(archivePath);
        return editable && (f.canWrite() || SAF.isUse(f.getAbsolutePath()));
    }

    /** A task of the main screen has ended. */
    public static void removeTask(List<Object> tasks, Object task) {
        tasks.remove(task);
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

    // The result of the operation that runs in each task slot; the archiver's errors go into it.
    private static final ArchiveResult[] results = new ArchiveResult[5];

    /** Starts a fresh result for the archive that a task slot works on. */
    public static void startOperation(int slot, boolean isExtract, String archivePath) {
        results[slot] = new ArchiveResult(archivePath);
    }

    /** Adds an error to the result of the slot's operation. */
    public static void addError(int slot, int code, String message) {
        ArchiveResult result = results[slot];
        if (result == null)
            results[slot] = result = new ArchiveResult("");
        synchronized (result.items) {
            result.items.add(new ArchiveError(code, message));
        }
    }

    /** The result of the slot's last operation when it holds errors, else null. */
    public static ArchiveResult lastResult(int slot) {
        ArchiveResult result = results[slot];
        return result != null && !result.items.isEmpty() ? result : null;
    }

    /**
     * The task flag (bit 0) that runs a task's work in a root shell (the archiver executable, the
     * helper's cp, mv and rm): root access is on and a path lies where only root reaches.
     */
    public static int shellFlag(List<ArchivePath> paths) {
        if (!Settings.rootAccess || !Shell.isRooted())
            return 0;
        for (ArchivePath p : paths)
            if (p.isFile() && getPathType(p) != 1)
                return 1;
        return 0;
    }

    /** The password kept for this archive, or null. */
    public static String getPassword(String archivePath) {
        return ArchivePasswords.hasPassword(archivePath) ? ArchivePasswords.getPassword(false) : null;
    }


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
            if (time > now.getTimeInMillis() + DateUtils.DAY_IN_MILLIS) {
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
     * the FUSE or sdcardfs views of shared storage. The mounts are read afresh for it.
     */
    public static boolean supportsSymlinks(File target) {
        FileTypes.MountInfo mount;
        try {
            FileTypes.refreshMounts();
            mount = FileTypes.findMountInfo(target.getCanonicalPath());
        } catch (IOException e) {
            return false;
        }
        return mount != null && !mount.fsType.matches("vfat|msdos|exfat|texfat|ntfs|fuse.*|sdcardfs|esdfs");
    }


    // ---- files on disk: copy, move, delete, sizes, media store ----

    /** 1 for a path on the shared storage, which the media store indexes; else 0. */
    public static int getStorageType(ArchivePath p) {
        String storage = Environment.getExternalStorageDirectory().getPath();
        return p != null && p.isLocal() && (p.path.startsWith(storage) || p.path.startsWith("/storage/")) ? 1 : 0;
    }

    /**
     * 1 for a path on the device's storage volumes or in the app's own folders, which the app
     * changes with its own file access (SAF where File fails); 2 for the rest of the file system,
     * which only a root shell changes.
     */
    public static int getPathType(ArchivePath p) {
        String data = ZApp.applicationContext.getApplicationInfo().dataDir + "/";
        return getStorageType(p) == 1 || (p.path + "/").startsWith(data) || SAF.isUse(p.path) ? 1 : 2;
    }

    /** Whether the media store shows this path: shared storage and no hidden part. */
    public static boolean needsMediaScan(ArchivePath p) {
        return getStorageType(p) == 1 && !p.path.contains("/.");
    }

    /** Whether p is a folder on local storage. */
    public static boolean isLocalFolder(ArchivePath p) {
        return p.isLocal() && new File(p.path).isDirectory();
    }

    // The media store reads the paths again: new files are added, missing ones dropped.
    private static void mediaScan(String... paths) {
        MediaScannerConnection.scanFile(ZApp.applicationContext, paths, null, null);
    }

    /** A file made or deleted at this path. */
    public static void rescanFile(String path) {
        mediaScan(path);
    }

    /** Files extracted into this folder. */
    public static void rescanExtracted(ArchivePath dest) {
        mediaScan(dest.path);
    }

    public static void refreshFolder(ArchivePath dir) {
        mediaScan(dir.path);
    }

    /** Paths deleted or moved away; null is nothing. */
    public static void notifyRemoved(List<ArchivePath> removed) {
        if (removed == null || removed.isEmpty())
            return;
        String[] paths = new String[removed.size()];
        for (int i = 0; i < paths.length; i++)
            paths[i] = removed.get(i).path;
        mediaScan(paths);
    }

    /** The media store reads this path again: a file made, changed or gone. */
    public static void scanFilePath(String path) {
        mediaScan(path);
    }

    /** The media store reads a folder and all it holds; MediaScanner walks it once connected. */
    public static void scanFolderPath(String path) {
        new MediaScanner(new File(path)).connection.connect();
    }

    /** Deletes f, a folder with its contents; stops when the task is stopped. */
    public static boolean delete(ArchiveTask task, VirtualFile f) {
        if (f.isDirectory())
            for (VirtualFile child : f.listFiles()) {
                if (TaskStateManager.flags[task.taskIndex] == 15)
                    return false;
                delete(task, child);
            }
        return f.delete();
    }

    /** The number of files in f, itself when it is a file; the unit of TransferTask's progress. */
    public static long countFiles(VirtualFile f, int depth) {
        if (!f.isDirectory())
            return 1;
        long count = 0;
        for (VirtualFile child : f.listFiles())
            count += countFiles(child, depth + 1);
        return count;
    }

    /**
     * Copies src into the folder targetDir, a folder with its contents. state is the overwrite
     * answer that holds for all files (bit 16), 0 when each is asked; the result is the state for
     * the next file, -1 on an error, -2 when stopped or cancelled. skipChars leading characters of
     * the path are left out of the name shown.
     */
    public static int copy(TransferTask task, ArchiveContext shell, ArchivePath src, ArchivePath targetDir, int state, int skipChars) {
        return transfer(task, src, targetDir, state, skipChars, false);
    }

    /** As copy, and the source is gone afterwards. */
    public static int move(TransferTask task, ArchiveContext shell, ArchivePath src, ArchivePath targetDir, int state, int skipChars) {
        return transfer(task, src, targetDir, state, skipChars, true);
    }

    private static int transfer(TransferTask task, ArchivePath src, ArchivePath dir, int state, int skipChars, boolean move) {
        if (task.isStopped())
            return -2;
        VirtualFile from = VirtualFile.create(src);
        String name = src.getDisplayPath();
        ArchivePath destPath = new ArchivePath(dir, name);
        VirtualFile to = VirtualFile.create(destPath);
        task.setCurrentName(src.path.length() > skipChars ? src.path.substring(skipChars) : name);
        boolean exists = to.exists();
        if (move && !exists && from.moveTo(dir)) {
            task.incrementDone();
            return state;
        }
        if (from.isDirectory()) {
            if (!exists && !VirtualFile.create(dir).mkdir(name))
                return -1;
            for (VirtualFile child : from.listFiles()) {
                state = transfer(task, child.location, destPath, state, skipChars, move);
                if (state < 0)
                    return state;
            }
            if (move)
                from.delete();
            return state;
        }
        if (exists) {
            int answer = (state & 16) != 0 ? state : task.askOverwrite(from, to);
            if ((answer & 8) != 0)
                return -2;
            if ((answer & 16) != 0)
                state = answer;
            if ((answer & 1) == 0) {
                task.incrementDone();
                return state;
            }
        }
        long length = from.getSize();
        try (InputStream in = from.openInput(); OutputStream out = to.openOutput(length)) {
            CancellationSignal signal = new CancellationSignal();
            // Files over 5 MiB report their own progress.
            ProgressReporter reporter = new ProgressReporter(task, signal, (int) (length >> 20), length);
            FileUtils.copy(in, out, signal, new SyncExecutor(reporter), reporter);
        } catch (OperationCanceledException e) {
            to.delete();
            return -2;
        } catch (Exception e) {
            return -1;
        }
        if (move)
            from.delete();
        task.incrementDone();
        task.updateProgress(0);
        return state;
    }


    // ---- open, share and install ----

    // The authority of system.FileProvider in the manifest.
    public static final String FILES_AUTHORITY = "com.mivivex.ziparchiver.rar7z.files";

    /** The content URI under which system.FileProvider serves a file by its absolute path. */
    public static Uri getContentUri(String path) {
        return new Uri.Builder().scheme("content").authority(FILES_AUTHORITY).path(path).build();
    }

    /** Whether the extension names an archive (system.ArchiveFileProvider refuses writes into one). */
    public static boolean isArchivePath(String path) {
        return Mime.isArchiveType(Mime.getTypeCode(path));
    }

    /**
     * The app saved in OpenAsDlg for files of extension ext whose TYPE is at most maxType (0
     * "Always", 1 "Just once"), "Always" first; null when there is none.
     */
    public static Association findAssociation(String ext, int maxType) {
        try (SQLiteDatabase db = new AssociationDbHelper(ZApp.applicationContext).getReadableDatabase();
             Cursor c = db.query("FA", new String[]{"PKG", "CLS", "SCHEME", "TYPE"}, "EXT = ? AND TYPE <= ?",
                     new String[]{ext, String.valueOf(maxType)}, null, null, "TYPE")) {
            if (!c.moveToFirst())
                return null;
            Association a = new Association();
            a.ext = ext;
            a.pkg = c.getString(0);
            a.cls = c.getString(1);
            a.scheme = c.getInt(2);
            a.type = c.getInt(3);
            return a;
        } catch (SQLiteException e) {
            return null;
        }
    }

    public static void openFile(Context ctx, ArchivePath file) {
        openFile(ctx, file, false);
    }

    /**
     * Opens a file on disk in another app: ACTION_VIEW with its system.FileProvider URI and MIME
     * type, straight in the app saved with "Always" for its extension, else (and with chooser) in
     * the app that the user picks in OpenAsDlg.
     */
    public static void openFile(Context ctx, ArchivePath file, boolean chooser) {
        String type = Mime.getMimeType(file.path);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(getContentUri(file.path), type != null ? type : "*/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        Association saved = chooser ? null : findAssociation(Mime.getVolumeExtension(file.path), 0);
        if (saved != null)
            try {
                ctx.startActivity(new Intent(view).setClassName(saved.pkg, saved.cls));
                return;
            } catch (ActivityNotFoundException e) {
                // the app is gone: the user picks another
            }
        List<ResolveInfo> apps = ctx.getPackageManager().queryIntentActivities(view, PackageManager.MATCH_DEFAULT_ONLY);
        if (apps.isEmpty()) {
            ZApp.showToastById(R.string.MES_NO_APP);
            return;
        }
        Intent[] intents = new Intent[apps.size()];
        for (int i = 0; i < intents.length; i++)
            intents[i] = new Intent(view).setClassName(apps.get(i).activityInfo.packageName, apps.get(i).activityInfo.name);
        ctx.startActivity(new Intent(ctx, OpenAsDlg.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, intents).putExtra("OpenAsDlg.EXTRA_FILE_NAME", file.path));
    }

    /** Starts the system's package installer on one APK file on disk. */
    public static boolean installApk(Context ctx, ArchivePath apk) {
        try {
            ctx.startActivity(new Intent(Intent.ACTION_INSTALL_PACKAGE)
                    .setDataAndType(getContentUri(apk.path), "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Installs the split APKs names of the folder dir as one app. */
    public static boolean installApkWithExtras(Context ctx, ArchivePath dir, String[] names) {
        return installSplits(ctx, new File(dir.path), null, Arrays.asList(names));
    }

    /** Installs the split APKs that a bundle (.apks, .xapk: a zip of APKs) holds, as one app. */
    public static boolean installApkFromPath(Context ctx, ArchivePath bundle) {
        try (ZipFile zip = new ZipFile(bundle.path)) {
            List<String> names = new ArrayList<>();
            for (ZipEntry e : Collections.list(zip.entries()))
                if (e.getName().endsWith(".apk"))
                    names.add(e.getName());
            return installSplits(ctx, null, zip, names);
        } catch (IOException e) {
            return false;
        }
    }

    // Writes the APKs (files of dir, or entries of bundle) into one PackageInstaller session and
    // commits it; the installer then asks the user through INSTALL_STATUS.
    private static boolean installSplits(Context ctx, File dir, ZipFile bundle, List<String> names) {
        PackageInstaller installer = ctx.getPackageManager().getPackageInstaller();
        int id = -1;
        try {
            id = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try (PackageInstaller.Session session = installer.openSession(id)) {
                byte[] buf = new byte[65536];
                for (String name : names)
                    try (InputStream in = bundle != null ? bundle.getInputStream(bundle.getEntry(name)) : new FileInputStream(new File(dir, name));
                         OutputStream out = session.openWrite(UiUtils.getFileName(name), 0, -1)) {
                        for (int n; (n = in.read(buf)) > 0; )
                            out.write(buf, 0, n);
                        session.fsync(out);
                    }
                session.commit(installStatusSender(ctx.getApplicationContext(), id));
            }
            return true;
        } catch (IOException | RuntimeException e) {
            if (id >= 0)
                installer.abandonSession(id);
            return false;
        }
    }

    // The broadcast that a committed session's status comes with.
    static final String INSTALL_STATUS = "com.mivivex.ziparchiver.rar7z.INSTALL_STATUS";
    static BroadcastReceiver installStatus;

    private static synchronized IntentSender installStatusSender(Context app, int id) {
        if (installStatus == null) {
            installStatus = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                    // the installer's screen, where the user confirms
                    if (status == PackageInstaller.STATUS_PENDING_USER_ACTION)
                        c.startActivity(((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    else if (status != PackageInstaller.STATUS_SUCCESS && status != PackageInstaller.STATUS_FAILURE_ABORTED)
                        ZApp.showToastById(R.string.MES_END_WITH_ERROR);
                }
            };
            IntentFilter filter = new IntentFilter(INSTALL_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                app.registerReceiver(installStatus, filter, Context.RECEIVER_NOT_EXPORTED);
            else
                app.registerReceiver(installStatus, filter);
        }
        // the installer adds the status to the intent, so it is mutable
        Intent status = new Intent(INSTALL_STATUS).setPackage(app.getPackageName());
        return PendingIntent.getBroadcast(app, id, status, PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0)).getIntentSender();
    }


    // ---- thumbnails ----

    /** Kind 4, a folder: the icon of the app whose data folder it is (Android/data/<package>). */
    public static Bitmap loadAppIcon(Context ctx, ArchivePath dir, String name, int maxSize) {
        try {
            return drawableToBitmap(ctx.getPackageManager().getApplicationIcon(name), maxSize);
        } catch (Exception e) {
            return null;
        }
    }

    /** Kind 13, a PDF: its first page. */
    public static Bitmap loadPdfThumbnail(ArchivePath dir, FileItem item, int maxSize) {
        File file = new File(dir.getLocalPath(), item.name);
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
             PdfRenderer.Page page = renderer.openPage(0)) {
            float scale = (float) maxSize / Math.max(page.getWidth(), page.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (page.getWidth() * scale)),
                    Math.max(1, (int) (page.getHeight() * scale)), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /** Kind 9, a picture, on disk, in a plugin folder or inside the open archive. */
    public static Bitmap loadImageThumbnail(ArchivePath dir, FileItem item, int maxSize, byte[] buffer) {
        try (InputStream in = openEntry(dir, item.name)) {
            if (in == null)
                return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            return UiUtils.decodeSampledBitmap(out.toByteArray(), maxSize, buffer);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    /** Kind 14, a video: a frame from its start. */
    public static Bitmap loadVideoThumbnail(Context ctx, ArchivePath dir, String name, int maxSize) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(dir.getLocalPath() + "/" + name);
            Bitmap frame = retriever.getFrameAtTime(0);
            return frame == null ? null : scaleDown(frame, maxSize);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Kind 6, an APK: the icon of the app it installs. */
    public static Bitmap loadApkIcon(Context ctx, ArchivePath dir, String name, int maxSize) {
        String path = dir.getLocalPath() + "/" + name;
        PackageManager pm = ctx.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if (info == null || info.applicationInfo == null)
            return null;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = path;
        return drawableToBitmap(info.applicationInfo.loadIcon(pm), maxSize);
    }

    /** The icon an XAPK bundle carries as icon.png. */
    public static Bitmap readXapkIcon(String path) throws IOException {
        try (ZipFile zip = new ZipFile(path)) {
            ZipEntry entry = zip.getEntry("icon.png");
            if (entry == null)
                return null;
            try (InputStream in = zip.getInputStream(entry)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** An entry's data: a file on disk, a plugin's document or an entry of the open archive. */
    private static InputStream openEntry(ArchivePath dir, String name) throws IOException {
        if (dir.isArch()) {
            synchronized (SharedManager.class) {
                if (SharedManager.instance == null)
                    SharedManager.instance = new SharedManager();
                NArc arc = SharedManager.instance.archive;
                if (arc == null || !arc.path.equals(dir.path)) {
                    SharedManager.reset();
                    try {
                        arc = SharedManager.instance.archive = NArc.openWithOptions(dir.path, null, getPassword(dir.path));
                    } catch (NArc.NArcException e) {
                        return null;
                    }
                }
                String inner = dir.fragment == null ? name : dir.fragment + "/" + name;
                return arc == null ? null : arc.openStreamByPath(inner);
            }
        }
        return VirtualFile.create(new ArchivePath(dir, name)).openInput();
    }

    private static Bitmap scaleDown(Bitmap bitmap, int maxSize) {
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale >= 1)
            return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }

    private static Bitmap drawableToBitmap(Drawable d, int size) {
        if (d == null)
            return null;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, size, size);
        d.draw(new Canvas(bitmap));
        return bitmap;
    }
}
