package app.archive.task;

import app.archive.ArchiveResult;
import app.archive2.ArchivePath;
import app.shell.ArchiveContext;
import app.shell.ArchiveHandleImpl;
import app.shell.Shell;
import app.shell.ArchiveRunner;
import app.task2.TaskRunner;
import app.task2.TaskStateManager;
import ui.helpers.PathEscaper;

import common.util.ArchiveUtils;

import com.mivivex.ziparchiver.rar7z.archiver.C2JBridge;
import com.mivivex.ziparchiver.rar7z.service.ZipArchiverService;

import java.util.ArrayList;
import java.util.List;

/**
 * Tests each archive in archives with the switches at the same index, through a shell command or
 * the native bridge, and reports one combined result for the whole list.
 */
public class TestTask extends ArchiveTask {

    public List<ArchivePath> archives;
    public List<String> switches;
    public int flags;
    public List<String> displayNames;

    public TestTask(ZipArchiverService svc, int handle) {
        super(svc, (byte) 11, handle, 0);
    }

    @Override
    public void execute() {
        // archives and switches are paired by index. If either list is missing or their sizes
        // differ, the task ends at once with the same status and success callback as a clean run.
        if (archives == null || switches == null || archives.size() != switches.size()) {
            setStatus(1179648);
            service.onTaskFinished(taskIndex, true, false, null);
            return;
        }
        // With bit 0 of flags set, one context is built up front and reused for every archive. It
        // is closed only after the loop.
        ArchiveContext shellShared = (flags & 1) == 1 ? this.createContext() : null;
        boolean ok = true;
        boolean stopped = false;
        // Per-archive results are kept only when more than one archive is tested. They are handed
        // on only for a failed run that was not stopped.
        ArrayList<ArchiveResult> results = (archives.size() > 1 ? new ArrayList<>(archives.size()) : null);
        for (int i = 0; i < archives.size(); i++) {
            if (displayNames != null) {
                // Label example: names ["a.zip", "b.zip"] give "a.zip (1/2)" and then "b.zip
                // (2/2)". displayNames is indexed by i, so it needs at least as many items as
                // archives.
                C2JBridge.taskTitles[taskIndex] = displayNames.get(i) + " (" + (i + 1) + "/" + displayNames.size() + ")";
                service.setTaskTitle(taskIndex, C2JBridge.taskTitles[taskIndex]);
            }
            ArchiveUtils.startOperation(taskIndex, true, archives.get(i).path);
            boolean result;
            if ((flags & 1) == 1) {
                // Test through a shell: the shared context if there is one, else a fresh one, else a plain shell
                ArchiveContext context = shellShared != null ? shellShared : new ArchiveContext();
                Shell shell = context;
                if (!context.isAvailable()) {
                    shell = new ArchiveHandleImpl();
                }
                if (!shell.isAvailable()) {
                    result = false;
                } else {
                    shell.handle = taskIndex;
                    shell.stopAnswer = "$C";
                    TaskRunner.registerTask(shell);
                    String archive = PathEscaper.escape(archives.get(i).path);
                    // Backslashes become spaces before quoting. Empty switches add no argument
                    // at all.
                    String quotedSwitches = quoteArgument(switches.get(i).replace('\\', ' '));
                    // An archive passes only if the command runs and waitForExit returns 2.
                    result = shell.run(ArchiveRunner.getBinaryPath() + " t '" + archive + "' " + quotedSwitches) && ArchiveRunner.waitForExit(shell) == 2;
                    TaskRunner.unregisterTask(shell);
                    // A shell made for this archive alone is closed here. The shared one stays
                    // open for the next archive.
                    if (shell != shellShared) {
                        shell.close();
                    }
                }
            } else {
                result = C2JBridge.cTest(taskIndex, archives.get(i).path, switches.get(i));
            }
            if (results != null) {
                ArchiveResult testedResult = ArchiveUtils.lastResult(taskIndex);
                if (testedResult != null) {
                    results.add(testedResult);
                }
            }
            // Once any archive fails, ok stays false, but the remaining archives are still tested.
            ok = ok && result;
        }
        if (shellShared != null) {
            shellShared.close();
        }
        setStatus(ok ? 1179648 : 1114112);
        // 15 in the low bits marks a stopped task
        if ((TaskStateManager.flags[taskIndex] & 15) == 15) {
            stopped = true;
        }
        // A stopped run never passes on per-archive results.
        if (ok || stopped) {
            service.onTaskFinished(taskIndex, ok, stopped, null);
        } else {
            service.onTaskFinished(taskIndex, false, false, (results == null || results.size() <= 0) ? null : results);
        }
    }

    /**
     * Wraps the value in single quotes and turns each embedded ' into '\'' so the shell reads one
     * literal word. For example, it's becomes 'it'\''s'.
     */
    private static String quoteArgument(String value) {
        if (value.isEmpty()) {
            return value;
        }
        return "'" + value.replace("'", "'\\''") + "'";
    }
}
