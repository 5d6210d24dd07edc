/*
 * Deletes the entries given in names from an archive. It uses ArchiveRunner.execute through a
 * shell when the 1 flag is set, or C2JBridge.cDelFiles otherwise; both use the archive's parent
 * directory as the working directory.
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
import ui.helpers.UiUtils;

import com.mivivex.ziparchiver.rar7z.archiver.C2JBridge;
import com.mivivex.ziparchiver.rar7z.service.ZipArchiverService;

public class DeleteTask extends ArchiveTask {
   public int flags;
   public ArchivePath archive;
   public String switches;
   /**
    * All entry names in one string, quoted for the shell or passed as is to the native call.
    */
   public String names;

   public DeleteTask(ZipArchiverService service, int id) {
      super(service, (byte)8, id, 0);
   }

   @Override
   public void execute() {
      boolean success = false;
      ArchiveContext ctx = null;
      ArchiveUtils.startOperation(this.taskIndex, false, this.archive.path);
      if ((this.flags & 1) == 1) {
         ctx = this.createContext();
         String parentPath = UiUtils.getParentPath(this.archive.path);
         Shell shell;
         // Falls back to an ArchiveHandleImpl when the task context is unavailable; if neither is
         // available, success stays false.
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
            String workDir = PathEscaper.escape(parentPath);
            // Backslash-separated switches become space-separated arguments for the shell.
            success = ArchiveRunner.execute(shell, false, archivePath, this.switches.replace('\\', ' '), TaskRunner.quoteShellPath(this.names), workDir);
            TaskRunner.unregisterTask(shell);
            if (shell != ctx) {
               shell.close();
            }
         }
      } else {
         success = C2JBridge.cDelFiles(this.taskIndex, this.archive.path, this.switches, this.names, UiUtils.getParentPath(this.archive.path));
      }

      this.setStatus(success ? 1179648 : 1114112);
      if (ctx != null) {
         ctx.close();
      }

      // onTaskFinished runs only after success; a failed delete just sets the second status code.
      if (success) {
         this.service.onTaskFinished(this.taskIndex);
      }

   }
}
