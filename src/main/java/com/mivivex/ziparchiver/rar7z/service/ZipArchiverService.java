package com.mivivex.ziparchiver.rar7z.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.archive.ArchiveEntry;
import app.archive.ArchiveExtractor;
import app.archive.ArchiveManager;
import app.archive.ArchiveResult;
import app.archive.task.AddFilesTask;
import app.archive.task.AddFolderTask;
import app.archive.task.ArchiveTask;
import app.archive.task.CompressTask;
import app.archive.task.DeleteTask;
import app.archive.task.ExtractTask;
import app.archive.task.RemoveTask;
import app.archive.task.RenameTask;
import app.archive.task.TempCopyTask;
import app.archive.task.TestTask;
import app.archive.task.TransferTask;
import app.archive2.ArchivePath;
import app.dialog.ArchiveProgressDialog;
import app.dialog.BaseDialog;
import app.dialog.ErrorListDialog;
import app.dialog.OverwriteDialog;
import app.dialog.PasswordDialog;
import app.task2.ProgressNotification;
import app.task2.TaskStateManager;

import common.util.ArchiveUtils;
import ui.helpers.UiUtils;

import com.mivivex.ziparchiver.rar7z.R;
import com.mivivex.ziparchiver.rar7z.ZApp;
import com.mivivex.ziparchiver.rar7z.ZipArchiver;
import com.mivivex.ziparchiver.rar7z.archiver.C2JBridge;

/**
 * Runs the archive tasks (ArchiveTask threads) in five slots and shows what they do: a progress
 * dialog on the main screen while it is in front, and a notification. The main screen calls the
 * static entry points; each one queues its task and starts the service, which runs the task in a
 * free slot. Paths are ArchivePaths of files on disk (scheme file), entry paths inside an archive
 * have no leading slash.
 */
public class ZipArchiverService extends Service {

    // The main screen while it is in front: it sets this in onResume and clears it in onPause.
    public static ZipArchiver screen;

    // The action of the broadcasts the tasks send to the main screen (extras iAction, sFilePath...).
    public static final String ACTION_TASK = "com.mivivex.ziparchiver.rar7z.TASK";
    static final String CHANNEL = "tasks";

    // The progress text of each task type (ArchiveTask.type).
    static final int[] MESSAGES = {0, R.string.MENU_EXTRACT_TO, 0, R.string.MES_COMPRESS_FILE_PROCESS,
            R.string.MENU_COPY, R.string.MENU_EXTRACT_TO, R.string.MENU_DELETE, R.string.MES_COMPRESS_FILE_PROCESS,
            R.string.MENU_DELETE, R.string.MENU_RENAME, R.string.MENU_CUT, R.string.MENU_TEST,
            R.string.MES_COMPRESS_FILE_PROCESS, R.string.MENU_OPEN, R.string.MENU_EXTRACT_TO};

    interface Job {
        ArchiveTask create(ZipArchiverService service, int slot);
    }

    // Tasks that wait for the service and a free slot; its lock also guards tasks.
    static final List<Job> jobs = new ArrayList<>();
    static ZipArchiverService instance;

    public int broadcastFlags;
    final ArchiveTask[] tasks = new ArchiveTask[C2JBridge.SLOTS];
    // Main thread only: the slots' dialogs and notifications, hidden and reported flags.
    final ArchiveProgressDialog[] dialogs = new ArchiveProgressDialog[C2JBridge.SLOTS];
    final boolean[] hidden = new boolean[C2JBridge.SLOTS];
    final boolean[] reported = new boolean[C2JBridge.SLOTS];
    final SparseArray<ProgressNotification> notifications = new SparseArray<>();
    Handler handler;
    NotificationManager notificationManager;

    // ---- entry points (main thread) ----

    /**
     * Extracts each archive into the folder of the same index. entries: for one archive, the
     * entries to extract; null extracts all.
     */
    public static void extract(Context context, final List<ArchivePath> archives, final List<ArchivePath> destinations,
                               final List<String> entries) {
        post(context, (service, slot) -> {
            ExtractTask task = new ExtractTask(service, slot);
            task.sources = archives;
            task.destinations = destinations;
            task.flags = ArchiveUtils.shellFlag(archives) | ArchiveUtils.shellFlag(destinations);
            // One switch string and one entry list for each archive.
            task.switches = new ArrayList<>();
            task.names = new ArrayList<>();
            task.displayNames = new ArrayList<>();
            for (ArchivePath archive : archives) {
                task.switches.add(switches(archive.path));
                task.names.add(entries == null ? "" : ArchiveExtractor.joinNames(entries));
                task.displayNames.add(archive.getDisplayPath());
            }
            return task;
        });
    }

    /** Tests the archives. */
    public static void test(Context context, final List<ArchivePath> archives) {
        post(context, (service, slot) -> {
            TestTask task = new TestTask(service, slot);
            task.archives = archives;
            task.flags = ArchiveUtils.shellFlag(archives);
            task.switches = new ArrayList<>();
            task.displayNames = new ArrayList<>();
            for (ArchivePath archive : archives) {
                task.switches.add(switches(archive.path));
                task.displayNames.add(archive.getDisplayPath());
            }
            return task;
        });
    }

    /**
     * Compresses the names (relative to baseDir) into archive. format is 7z, zip, tar... (the
     * archiver's -t), level 0-9, password null for none.
     */
    public static void compress(Context context, final ArchivePath archive, final ArchivePath baseDir, final List<String> names,
                                final String format, final int level, final String password) {
        post(context, (service, slot) -> {
            CompressTask task = new CompressTask(service, slot);
            task.archives = Collections.singletonList(archive);
            task.baseDir = baseDir;
            task.names = names;
            task.flags = ArchiveUtils.shellFlag(Arrays.asList(archive, baseDir));
            task.switches = "\\-t" + format + "\\-mx" + level + (password == null || password.isEmpty() ? "" : "\\-p" + password);
            return task;
        });
    }

    /** Deletes the entries from the archive. */
    public static void deleteInArchive(Context context, final ArchivePath archive, final List<String> entries) {
        post(context, (service, slot) -> {
            DeleteTask task = new DeleteTask(service, slot);
            task.archive = archive;
            task.flags = ArchiveUtils.shellFlag(Arrays.asList(archive));
            task.switches = switches(archive.path);
            task.names = ArchiveExtractor.joinNames(entries);
            return task;
        });
    }

    /** Renames the entry (a path inside the archive) to newName in the same folder. */
    public static void renameInArchive(Context context, final ArchivePath archive, final String entry, final String newName) {
        post(context, (service, slot) -> {
            RenameTask task = new RenameTask(service, slot);
            task.archive = archive;
            task.flags = ArchiveUtils.shellFlag(Arrays.asList(archive));
            String dir = UiUtils.getParentPath(entry);
            // The old path as a one-name list, the new one as a path.
            task.oldName = "\\" + entry + "\\";
            task.newName = dir.isEmpty() ? newName : dir + "/" + newName;
            task.switches = switches(archive.path);
            return task;
        });
    }

    /** Adds the files and folders on disk into the folder dir of the archive ("" is its root). */
    public static void addFiles(Context context, final ArchivePath archive, final String dir, final List<ArchivePath> files) {
        post(context, (service, slot) -> {
            AddFilesTask task = new AddFilesTask(service, slot);
            task.archive = archive;
            task.basePath = dir;
            task.flags = ArchiveUtils.shellFlag(Arrays.asList(archive)) | ArchiveUtils.shellFlag(files);
            // One name list for each run of files in the same folder.
            task.names = new ArrayList<>();
            task.sourceDirs = new ArrayList<>();
            String last = null;
            for (ArchivePath file : files) {
                String folder = UiUtils.getParentPath(file.path);
                if (!folder.equals(last)) {
                    task.sourceDirs.add(new ArchivePath(file.scheme, folder));
                    task.names.add("");
                    last = folder;
                }
                int i = task.names.size() - 1;
                task.names.set(i, task.names.get(i) + "\\" + file.getDisplayPath());
            }
            return task;
        });
    }

    /** Makes an empty folder name inside the folder dir of the archive. */
    public static void addFolder(Context context, final ArchivePath archive, final String dir, final String name) {
        post(context, (service, slot) -> {
            AddFolderTask task = new AddFolderTask(service, slot);
            task.archive = archive;
            task.flags = ArchiveUtils.shellFlag(Arrays.asList(archive));
            task.basePath = dir;
            task.folderName = name;
            return task;
        });
    }

    /** Deletes files and folders. */
    public static void removeFiles(Context context, final List<ArchivePath> files) {
        post(context, (service, slot) -> {
            RemoveTask task = new RemoveTask(service, slot);
            task.entries = files;
            task.flags = ArchiveUtils.shellFlag(files);
            return task;
        });
    }

    /** Copies, or with move moves, files and folders into the folder target. */
    public static void copyFiles(Context context, final List<ArchivePath> files, final ArchivePath target, final boolean move) {
        post(context, (service, slot) -> {
            TransferTask task = new TransferTask(service, move, slot);
            task.sources = files;
            task.target = target;
            task.mode = ArchiveUtils.shellFlag(files) | ArchiveUtils.shellFlag(Arrays.asList(target));
            return task;
        });
    }

    /**
     * Copies a file into the app's storage folder to open it; when done the screen gets iAction 13
     * with sFilePath (the copy) and iFlags (flags & 8).
     */
    public static void copyToTemp(Context context, final ArchivePath file, final int flags) {
        post(context, (service, slot) -> {
            TempCopyTask task = new TempCopyTask(service, slot);
            task.source = file;
            task.flags = flags;
            return task;
        });
    }

    /**
     * Extracts the entry of the archive into the app's storage folder to open it (flags 16, with 8
     * for the chooser) or to install it (128); when done the screen gets iAction 16 with sFilePath
     * (the extracted file) and iFlags (flags & 8, or 128).
     */
    public static void extractToOpen(Context context, final ArchivePath archive, final String entry, final int flags) {
        post(context, (service, slot) -> {
            ExtractTask task = new ExtractTask(service, slot);
            task.sources = Collections.singletonList(archive);
            // an older copy is replaced without asking
            task.setTarget(new ArchivePath("file", UiUtils.getAppStorageDir()), "\\-y" + switches(archive.path), flags);
            task.names = Collections.singletonList(ArchiveExtractor.joinNames(Collections.singletonList(entry)));
            return task;
        });
    }

    // The switches of an archive: its password when one is kept for it.
    static String switches(String archive) {
        String password = ArchiveUtils.getPassword(archive);
        return password == null ? "" : "\\-p" + password;
    }

    static void post(Context context, Job job) {
        synchronized (jobs) {
            jobs.add(job);
        }
        context.startService(new Intent(context, ZipArchiverService.class));
        if (instance != null)
            instance.runJobs();
    }

    // Starts waiting jobs in free slots.
    void runJobs() {
        synchronized (jobs) {
            for (int slot = 0; slot < tasks.length && !jobs.isEmpty(); slot++) {
                if (tasks[slot] != null)
                    continue;
                hidden[slot] = reported[slot] = false;
                tasks[slot] = jobs.remove(0).create(this, slot);
                tasks[slot].start();
            }
        }
    }

    /** Stops the slot's task: the Cancel of its progress dialog. */
    public void stopTask(int slot) {
        TaskStateManager.updateStatus(this, slot, 15);
    }

    // ---- the service ----

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        C2JBridge.service = this;
        C2JBridge.loadLibrary();
        handler = new Handler(Looper.getMainLooper());
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        runJobs();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (instance == this)
            instance = null;
        if (C2JBridge.service == this)
            C2JBridge.service = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // ---- what the tasks call (worker threads) ----

    public Intent createIntent(int slot, int x) {
        return new Intent(ACTION_TASK).setPackage(getPackageName()).putExtra("iSlot", slot);
    }

    /** 3: the task runs; its dialog and notification show. */
    public void setTaskState(final int slot, int state) {
        final int type = tasks[slot] != null ? tasks[slot].type : 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                showProgress(slot, MESSAGES[type]);
            }
        });
    }

    public void setTaskTitle(final int slot, final String title) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ArchiveProgressDialog dialog = dialogs[slot];
                if (dialog != null && dialog.captionText != null) {
                    dialog.captionText.setText(title);
                    dialog.captionText.setVisibility(View.VISIBLE);
                }
                ProgressNotification notification = notifications.get(slot);
                if (notification != null) {
                    notification.builder.setContentTitle(title);
                    notification.notifyProgress(notificationManager);
                }
            }
        });
    }

    public void setProgressAndFile(int slot, int percent, String name) {
        setCurrentFile(slot, name);
        setTaskProgress(slot, percent);
    }

    public void setCurrentFile(final int slot, final String name) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialogs[slot] != null)
                    dialogs[slot].setFileName(name);
            }
        });
    }

    public void setTaskProgress(final int slot, final int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialogs[slot] != null)
                    dialogs[slot].setProgress(percent);
                ProgressNotification notification = notifications.get(slot);
                if (notification != null)
                    notification.setProgress(notificationManager, percent);
            }
        });
    }

    public void reportError(int slot, int code, String message) {
        ArchiveUtils.addError(slot, code, message);
    }

    /** The open archive or the folder changed. */
    public void onTaskFinished(int slot) {
        ArchiveTask task = tasks[slot];
        // Tasks that changed an archive: its listing is read again.
        final boolean changed = task != null && (task.type == 7 || task.type == 8 || task.type == 9 || task.type == 12);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (changed)
                    ArchiveManager.reset();
                refresh();
            }
        });
    }

    /** The end of a task or a batch; errors, when given, are shown. */
    public void onTaskFinished(final int slot, boolean ok, boolean stopped, final List<ArchiveResult> errors) {
        if (errors != null)
            reported[slot] = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (errors != null)
                    showErrors(errors);
                refresh();
            }
        });
    }

    public void onFilesChanged(int slot) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    /** A file was extracted to be opened: the screen gets iAction 16 with sFilePath and iFlags. */
    public void handleExtracted(int slot, int flags) {
        ExtractTask task = (ExtractTask) tasks[slot];
        String file = task.destinations.get(0).path + "/" + task.resolveFirstPath(false);
        sendBroadcast(createIntent(slot, 0).putExtra("iAction", 16).putExtra("sFilePath", file).putExtra("iFlags", flags));
    }

    public void onTempCopyDone(int slot, int flags) {
        TempCopyTask task = (TempCopyTask) tasks[slot];
        if ((TaskStateManager.flags[slot] & 0x20000) == 0)
            return;
        String file = UiUtils.getAppStorageDir() + "/" + task.source.getDisplayPath();
        sendBroadcast(createIntent(slot, 0).putExtra("iAction", 13).putExtra("sFilePath", file).putExtra("iFlags", flags));
    }

    /** The task's final status is set: its dialog and notification go. */
    public void finishTask(final int slot, int x) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialogs[slot] != null)
                    dialogs[slot].dismiss();
                dialogs[slot] = null;
                ProgressNotification notification = notifications.get(slot);
                if (notification != null) {
                    notification.updateForeground(notificationManager, ZipArchiverService.this, slot, notifications);
                    notifications.remove(slot);
                }
            }
        });
    }

    /** After every task: tells how it went unless its errors were shown, then runs waiting jobs. */
    public void onTaskEnded() {
        synchronized (jobs) {
            for (int i = 0; i < tasks.length; i++)
                if (tasks[i] == Thread.currentThread()) {
                    final int slot = i;
                    final int status = TaskStateManager.flags[i];
                    final boolean test = tasks[i].type == 11;
                    final ArchiveResult result = ArchiveUtils.lastResult(i);
                    tasks[i] = null;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ended(slot, status, test, result);
                        }
                    });
                }
        }
    }

    void ended(int slot, int status, boolean test, ArchiveResult result) {
        // A task without a final status of its own (ExtractTask) failed when it left errors.
        boolean failed = (status & 0x10000) != 0 || (status & 0x20000) == 0 && result != null;
        if (!reported[slot]) {
            if ((status & 15) == 15)
                ZApp.showToastById(R.string.MES_CANCEL_PROCES);
            else if (failed && result != null)
                showErrors(Collections.singletonList(result));
            else if (failed)
                ZApp.showToastById(R.string.MES_END_WITH_ERROR);
            else if (test)
                ZApp.showToast(getString(R.string.MENU_TEST) + ": " + getString(R.string.BTN_OK));
        }
        runJobs();
        synchronized (jobs) {
            for (ArchiveTask task : tasks)
                if (task != null)
                    return;
            if (jobs.isEmpty())
                stopSelf();
        }
    }

    /**
     * Asks whether the file on disk is replaced; blocks the worker until the user answers. Returns
     * 1 replace, 2 skip, 8 cancel, with 16 for "apply to all"; 2 when no screen is in front.
     */
    public int askOverwrite(final int slot, final ArchiveEntry entry) {
        final ZipArchiver front = screen;
        if (front == null)
            return 2;
        final int[] answer = {2};
        final CountDownLatch done = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                final OverwriteDialog dialog = new OverwriteDialog(front.browser, front, entry);
                dialog.confirmListener = new BaseDialog.ConfirmListener() {
                    @Override
                    public void confirm(BaseDialog d) {
                        answer[0] = dialog.applyToAll ? 17 : 1;
                        done.countDown();
                    }
                };
                dialog.cancelListener = new BaseDialog.CancelListener() {
                    @Override
                    public void cancel(BaseDialog d) {
                        answer[0] = dialog.cancelled ? 8 : dialog.applyToAll ? 18 : 2;
                        done.countDown();
                    }
                };
                if (!BaseDialog.showSafely(dialog.dialog))
                    done.countDown();
            }
        });
        return await(slot, done) ? answer[0] : 8;
    }

    /** Asks for an archive's password; blocks the worker until the user answers. null: cancelled. */
    public String askPassword(final int slot, String archive) {
        final ZipArchiver front = screen;
        if (front == null)
            return null;
        final String[] answer = {null};
        final CountDownLatch done = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                PasswordDialog dialog = new PasswordDialog(front.browser, front);
                dialog.confirmListener = new BaseDialog.ConfirmListener() {
                    @Override
                    public void confirm(BaseDialog d) {
                        answer[0] = ((PasswordDialog) d).password;
                    }
                };
                // Every way out (OK, Cancel, back) dismisses it.
                dialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        done.countDown();
                    }
                });
                dialog.show();
            }
        });
        return await(slot, done) ? answer[0] : null;
    }

    // Waits for an answer; false when the task is stopped meanwhile.
    static boolean await(int slot, CountDownLatch done) {
        try {
            while (!done.await(200, TimeUnit.MILLISECONDS))
                if ((TaskStateManager.flags[slot] & 15) == 15)
                    return false;
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    // ---- the screen (main thread) ----

    void showProgress(final int slot, int message) {
        String text = getString(message);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, CHANNEL) : new Notification.Builder(this);
        builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(text).setOngoing(true).setProgress(100, 0, true);
        ProgressNotification notification = new ProgressNotification(60 + slot, 60);
        notification.builder = builder;
        notifications.put(slot, notification);
        // The first notification keeps the service in the foreground.
        if (ProgressNotification.foregroundId == 0) {
            notification.notificationId = ProgressNotification.foregroundId = 69;
            startForeground(69, notification.buildNotification());
        } else
            notification.notifyProgress(notificationManager);

        ZipArchiver front = screen;
        if (front == null || hidden[slot])
            return;
        ArchiveProgressDialog dialog = new ArchiveProgressDialog(front.browser, front, message);
        dialog.confirmListener = new BaseDialog.ConfirmListener() {
            @Override
            public void confirm(BaseDialog d) {
                hidden[slot] = true;
                dialogs[slot] = null;
            }
        };
        dialog.cancelListener = new BaseDialog.CancelListener() {
            @Override
            public void cancel(BaseDialog d) {
                dialogs[slot] = null;
                stopTask(slot);
            }
        };
        dialogs[slot] = dialog;
        BaseDialog.showSafely(dialog.dialog);
    }

    void showErrors(List<ArchiveResult> errors) {
        ZipArchiver front = screen;
        if (front != null)
            new ErrorListDialog(front.browser, front, errors).show();
        else
            ZApp.showToastById(R.string.MES_END_WITH_ERROR);
    }

    void refresh() {
        ZipArchiver front = screen;
        if (front != null)
            front.reloadListing();
    }
}
