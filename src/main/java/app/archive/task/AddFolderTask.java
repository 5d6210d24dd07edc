/*
 * Adds an empty folder to an archive by creating a directory named folderName in the app storage
 * dir. It then adds that directory by the shell-context or native path chosen by the 1 flag, and
 * deletes it again.
 */
package app.archive.task;

import common.util.ArchiveUtils;
import app.archive2.ArchivePath;
import app.shell.ArchiveContext;
import app.task2.TaskRunner;
import ui.helpers.UiUtils;

import com.mivivex.ziparchiver.rar7z.archiver.C2JBridge;
import com.mivivex.ziparchiver.rar7z.service.ZipArchiverService;

import java.io.File;

public class AddFolderTask extends ArchiveTask {
   public int flags;
   public ArchivePath archive;
   public String basePath;
   public String folderName;

   public AddFolderTask(ZipArchiverService service, int id) {
      super(service, (byte)12, id, 0);
   }

   @Override
   public void execute() {
      boolean success = false;
      ArchiveContext ctx = null;
      String storageDir = UiUtils.getAppStorageDir();
      // Temporary empty folder that is added to the archive
      File folder = new File(storageDir, this.folderName);
      // mkdir returns false if the directory already exists or cannot be created; then nothing is
      // added and the second status code is set.
      if (folder.mkdir()) {
         ArchiveUtils.startOperation(this.taskIndex, false, this.archive.path);
         if ((this.flags & 1) == 1) {
            success = TaskRunner.runTask(ctx = this.createContext(), this.taskIndex, this.archive.path, this.basePath, this.folderName, storageDir);
         } else {
            success = C2JBridge.cAddFiles(this.taskIndex, this.archive.path, this.basePath, this.folderName, storageDir);
         }

         // The folder is removed whether or not the add worked; File.delete only removes an empty
         // directory.
         folder.delete();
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
