/*
 * Renames an entry inside an archive. It runs the archiver binary's "rn" command through a shell
 * when the 1 flag is set, or calls C2JBridge.cRename otherwise. It then sets the status and, on
 * success only, calls the one-argument onTaskFinished.
 */
package app.archive.task;

import common.util.ArchiveUtils;
import app.archive2.ArchivePath;
import app.shell.ArchiveContext;
import app.shell.ArchiveHandleImpl;
import app.shell.ArchiveRunner;
import app.shell.Shell;
import app.task2.TaskRunner;
import ui.helpers.PathEscaper;

import com.mivivex.ziparchiver.rar7z.archiver.C2JBridge;
import com.mivivex.ziparchiver.rar7z.service.ZipArchiverService;

public class RenameTask extends ArchiveTask {
   public int flags;
   public ArchivePath archive;
   public String oldName;
   public String newName;
   public String switches;

   public RenameTask(ZipArchiverService service, int id) {
      super(service, (byte)9, id, 0);
   }

   @Override
   public void execute() {
      boolean success = false;
      ArchiveContext ctx = null;
      ArchiveUtils.startOperation(this.taskIndex, false, this.archive.path);
      if ((this.flags & 1) == 1) {
         ctx = this.createContext();
         Shell shell;
         if (!ctx.isAvailable()) {
            shell = new ArchiveHandleImpl();
         } else {
            shell = ctx;
         }

         if (shell.isAvailable()) {
            shell.handle = this.taskIndex;
            shell.stopAnswer = "$C";
            TaskRunner.registerTask(shell);
            String archivePath = PathEscaper.escape(this.archive.path);
            String args = this.switches.replace('\\', ' ');
            // The shell path joins oldName and newName into one string before quoting; the native
            // call receives them separately.
            String quotedNames = TaskRunner.quoteShellPath(this.oldName + this.newName);
            // Unlike compression and extraction, no cd step runs first; success needs the command
            // to start and waitForExit to return 2.
            if (shell.run(ArchiveRunner.getBinaryPath() + " rn '" + archivePath + "' " + args + " -- " + quotedNames) && ArchiveRunner.waitForExit(shell) == 2) {
               success = true;
            }

            TaskRunner.unregisterTask(shell);
            // A fallback ArchiveHandleImpl is closed here; the task context is closed after the
            // status is set.
            if (shell != ctx) {
               shell.close();
            }
         }
      } else {
         success = C2JBridge.cRename(this.taskIndex, this.archive.path, this.switches, this.oldName, this.newName);
      }

      this.setStatus(success ? 1179648 : 1114112);
      if (ctx != null) {
         ctx.close();
      }

      if (success) {
         this.service.onTaskFinished(this.taskIndex);
      }

   }
}
