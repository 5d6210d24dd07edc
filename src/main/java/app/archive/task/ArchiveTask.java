/*
 * Base class for background archive jobs. Each job runs on its own thread and is keyed by a handle
 * that indexes the shared per-task arrays in TaskStateManager and C2JBridge. The constructor
 * records the type and pending code and blanks every text and progress slot, so a reused handle
 * starts clean. run() holds a partial wake lock around the subclass's execute(), reports state to
 * the service before and after, and ends with onTaskEnded. Subclasses set their own public fields
 * after construction and before start(), since execute() reads them.
 */
package app.archive.task;

import android.content.Context;
import android.os.PowerManager;

import app.shell.ArchiveContext;
import app.task2.TaskStateManager;

import ui.helpers.TextUtils;

import com.mivivex.ziparchiver.rar7z.archiver.C2JBridge;
import com.mivivex.ziparchiver.rar7z.service.ZipArchiverService;

public abstract class ArchiveTask extends Thread {

    public ZipArchiverService service;
    public byte type;
    public int taskIndex;

    public ArchiveTask(ZipArchiverService svc, byte taskType, int handle, int flag) {
        // The thread name carries the type byte, and the last argument requests a stack of 2097152
        // bytes (2 MiB).
        super(null, null, "_za_task" + taskType, 2097152);
        service = svc;
        type = taskType;
        taskIndex = handle;
        // These writes go straight into shared arrays indexed by handle, so handle must lie within
        // their bounds.
        TaskStateManager.statuses[handle] = taskType;
        TaskStateManager.pendingCodes[handle] = flag;
        setStatus(0);
        C2JBridge.statusTexts[handle] = "";
        C2JBridge.currentFiles[handle] = "";
        C2JBridge.progress[handle] = 0;
        C2JBridge.subProgress[handle] = 0;
        C2JBridge.taskTitles[handle] = "";
    }

    public ArchiveContext createContext() {
        ArchiveContext ctx = new ArchiveContext();
        ctx.handle = taskIndex;
        return ctx;
    }

    public void setStatus(int status) {
        TaskStateManager.updateStatus(service, taskIndex, status);
    }

    public void setType(byte taskType) {
        this.type = taskType;
        TaskStateManager.statuses[taskIndex] = taskType;
    }

    @Override
    public void run() {
        PowerManager.WakeLock wakeLock = null;
        PowerManager powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // The wake-lock tag is fixed for one manufacturer string and otherwise names the task
            // type.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, android.os.Build.MANUFACTURER != null && TextUtils.toLowerCase(android.os.Build.MANUFACTURER).contains("huawei") ? "android.media.MediaPlayer" : "ZipArchiverTask[" + type + "]");
        }
        if (wakeLock != null) {
            wakeLock.acquire();
        }
        setStatus(0);
        service.setTaskState(taskIndex, 3);
        this.execute();
        if (wakeLock != null) {
            wakeLock.release();
        }
        // After execute, bits in the shared flags pick the closing statuses: 0x200000 adds
        // 2162688, and 1310720 follows unless 0x100000 is set.
        if ((TaskStateManager.flags[taskIndex] & 0x200000) == 0x200000) {
            setStatus(2162688);
        }
        if ((TaskStateManager.flags[taskIndex] & 0x100000) != 0x100000) {
            setStatus(1310720);
        }
        service.onTaskEnded();
    }

    public abstract void execute();
}
