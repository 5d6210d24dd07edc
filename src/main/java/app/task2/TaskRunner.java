/*
 * Runs file operations and archive commands for a task slot through a Shell, preferring the given
 * or a fresh ArchiveContext and falling back to ArchiveHandleImpl when the context is unavailable.
 * Each operation tags the shell with the task id and the "$C" stop answer and keeps it in
 * activeTasks while it runs, which lets TaskStateManager send the stop answer to every shell of a
 * stopped slot. A caller-supplied engine stays open, while a replacement shell is closed
 * afterwards.
 */
package app.task2;

import app.archive2.ArchivePath;
import ui.helpers.PathEscaper;
import app.shell.ArchiveContext;
import app.shell.ArchiveHandleImpl;
import app.shell.ArchiveRunner;
import app.shell.FileCopier;
import app.shell.Shell;
import app.shell.ShellBase;

import common.util.ArchiveUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TaskRunner
{
    /**
     * Guarded by its own monitor in registerTask, unregisterTask and
     * TaskStateManager.updateStatus.
     */
    public final static List<Shell> activeTasks = new ArrayList<>();

    /**
     * Uses a new ArchiveContext when none is given, and falls back to ArchiveHandleImpl if the
     * context is unavailable. Returns -1 if neither is available. The shell is registered with
     * taskId as handle and "$C" as stopAnswer only while copying. Returns flags on success, and flags 17
     * sets the third moveOrCopy argument.
     */
    public static int moveFile(ArchiveContext engine, ArchivePath oldEntry, ArchivePath newEntry, int flags, int taskId)
    {
        ArchiveContext context = engine;
        Shell shell = context;
        if (context == null)
        {
            context = new ArchiveContext();
            shell = context;
        }
        // Availability is judged on the context, so an unavailable caller engine is bypassed but
        // left open.
        if (!context.isAvailable())
            shell = new ArchiveHandleImpl();
        if (!shell.isAvailable())
            return -1;
        shell.handle = taskId;
        shell.stopAnswer = "$C";
        registerTask(shell);
        String oldEntryPath = PathEscaper.escape(oldEntry.path),
                newEntryPath = PathEscaper.escape(newEntry.path);
        // moveFile passes true and copyFile false as moveOrCopy's second argument; symlink support
        // is probed on the escaped destination path.
        int result = FileCopier.moveOrCopy(shell, true, (flags == 17), true, ArchiveUtils.supportsSymlinks(new File(newEntryPath)), oldEntryPath, newEntryPath) ? flags : -1;
        // The shell leaves activeTasks before it may be closed, so a later stop of this slot is
        // not sent to a closed shell.
        unregisterTask(shell);
        if (shell != engine)
            shell.close();
        return result;
    }

    /**
     * Same steps as moveFile, differing only in passing false as the second moveOrCopy argument.
     */
    public static int copyFile(ArchiveContext engine, ArchivePath oldEntry, ArchivePath newEntry, int flags, int taskId)
    {
        ArchiveContext context = engine;
        Shell shell = context;
        if (context == null)
        {
            context = new ArchiveContext();
            shell = context;
        }
        if (!context.isAvailable())
            shell = new ArchiveHandleImpl();
        if (!shell.isAvailable())
            return -1;
        shell.handle = taskId;
        shell.stopAnswer = "$C";
        registerTask(shell);
        String oldEntryPath = PathEscaper.escape(oldEntry.path),
                newEntryPath = PathEscaper.escape(newEntry.path);
        int result = FileCopier.moveOrCopy(shell, false, (flags == 17), true, ArchiveUtils.supportsSymlinks(new File(newEntryPath)), oldEntryPath, newEntryPath) ? flags : -1;
        unregisterTask(shell);
        if (shell != engine)
            shell.close();
        return result;
    }

    /**
     * Removes the entry recursively through a shell rm command and succeeds only when the command
     * starts and its exit value is 0.
     */
    public static boolean deleteFile(ArchiveContext engine, ArchivePath entry, int taskId)
    {
        boolean deleted = false;
        ArchiveContext context = engine;
        Shell shell = context;
        if (context == null)
        {
            context = new ArchiveContext();
            shell = context;
        }
        if (!context.isAvailable())
            shell = new ArchiveHandleImpl();
        if (!shell.isAvailable())
            return false;
        shell.handle = taskId;
        shell.stopAnswer = "$C";
        registerTask(shell);
        String name = PathEscaper.escape(entry.path);
        if (name != null)
        {
            // Each single quote ends the quoted text, adds an escaped quote and reopens it: a'b
            // becomes 'a'\''b' inside the quotes.
            name = name.replace("'", "'\\''");
            // With a command prefix, -f is added so rm neither prompts nor fails on missing files.
            if (!ShellBase.hasCommandPrefix())
            {
                if (shell.run("rm -r '" + name + "'"))
                {
                    shell.readResponse(false);
                    if (shell.exitValue() == 0)
                        deleted = true;
                }
            } else
            {
                if (shell.run(ShellBase.commandPrefix() + " rm -r -f '" + name + "'"))
                {
                    shell.readResponse(false);
                    if (shell.exitValue() == 0)
                        deleted = true;
                }
            }
        }
        unregisterTask(shell);
        if (shell != engine)
            shell.close();
        return deleted;
    }

    /**
     * switches and names go through quoteShellPath, while archive and workDir are only escaped.
     */
    public static boolean runTask(ArchiveContext engine, int taskId, String archive, String switches, String names, String workDir)
    {
        ArchiveContext context = engine;
        if (context == null)
            context = new ArchiveContext();
        Shell shell = context;
        if (!context.isAvailable())
            shell = new ArchiveHandleImpl();
        if (!shell.isAvailable())
            return false;
        shell.handle = taskId;
        shell.stopAnswer = "$C";
        registerTask(shell);
        String escapedArchive = PathEscaper.escape(archive),
                escapedWorkDir = PathEscaper.escape(workDir);
        boolean status = ArchiveRunner.execute(shell, true, escapedArchive, quoteShellPath(switches), quoteShellPath(names), escapedWorkDir);
        unregisterTask(shell);
        // only a shell created here is closed
        if (shell != engine)
            shell.close();
        return status;
    }

    public static void registerTask(Shell engine)
    {
        synchronized (activeTasks)
        {
            activeTasks.add(engine);
        }
    }

    public static void unregisterTask(Shell engine)
    {
        synchronized (activeTasks)
        {
            activeTasks.remove(engine);
        }
    }

    /**
     * Splits text on backslashes, drops one empty part at each end, and joins the rest as
     * single-quoted words separated by spaces. Example: "\a b\c'd\" splits into "", "a b", "c'd",
     * ""; start becomes 1 and end 3, giving 'a b' 'c'\''d'. Null or empty text is returned
     * unchanged.
     */
    public static String quoteShellPath(String text)
    {
        if (text == null || text.isEmpty())
            return text;
        // The -1 limit keeps trailing empty strings so the end trim below can see them.
        String[] parts = text.split("\\\\", -1);
        int start = 0, end = parts.length;
        // The size check keeps a lone empty part: "\" splits into two empty parts, one is dropped
        // and the other becomes ''.
        if (end - start > 1 && parts[start].isEmpty())
            start++;
        if (end - start > 1 && parts[end - 1].isEmpty())
            end--;
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; ++i)
        {
            if (i > start)
                sb.append(' ');
            sb.append('\'').append(parts[i].replace("'", "'\\''")).append('\'');
        }
        return sb.toString();
    }


}
