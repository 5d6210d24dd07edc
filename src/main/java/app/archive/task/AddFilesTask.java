/*
 * Adds files to an existing archive, one call per entry of the parallel names and sourceDirs
 * lists. Each call goes through a context from createContext when the 1 flag is set, or through
 * the native C2JBridge.cAddFiles otherwise. Per-item results are gathered only when there are
 * several names, and they are handed to the four-argument onTaskFinished. A single name may
 * instead trigger a broadcast carrying the full local file path. The one-argument onTaskFinished
 * runs only if at least one item succeeded.
 */
package app.archive.task;

import android.content.Intent;

import common.util.ArchiveUtils;
import app.archive.ArchiveResult;
import app.archive2.ArchivePath;
import app.shell.ArchiveContext;
import app.task2.TaskRunner;
import app.task2.TaskStateManager;

import com.mivivex.ziparchiver.rar7z.archiver.C2JBridge;
import com.mivivex.ziparchiver.rar7z.service.ZipArchiverService;

import java.util.List;

public class AddFilesTask extends ArchiveTask {
   public int flags;
   public ArchivePath archive;
   public String basePath;
   /**
    * Entry names, parallel to sourceDirs by index; the single-item branch strips a leading
    * backslash from them.
    */
   public List<String> names;
   public List<ArchivePath> sourceDirs;

   public AddFilesTask(ZipArchiverService service, int id) {
      super(service, (byte)7, id, 0);
   }

   @Override
   public void execute() {
      boolean allOk = true;
      boolean success = false;
      ArchiveContext ctx = null;
      if ((this.flags & 1) == 1) {
         ctx = this.createContext();
      }

      java.util.ArrayList<ArchiveResult> results = null;
      if (this.names.size() > 1) {
         results = new java.util.ArrayList<>(this.names.size());
      }

      int count = this.names.size();

      for(int i = 0; i < count; ++i) {
         String pathName = this.names.get(i);
         // sourceDirs must hold at least as many entries as names.
         ArchivePath sourceDir = this.sourceDirs.get(i);
         boolean ok = true;
         ArchiveUtils.startOperation(this.taskIndex, false, this.archive.path);
         if ((this.flags & 1) == 1) {
            ok = TaskRunner.runTask(ctx, this.taskIndex, this.archive.path, this.basePath, pathName, sourceDir.path);
         } else {
            ok = C2JBridge.cAddFiles(this.taskIndex, this.archive.path, this.basePath, pathName, sourceDir.path);
         }

         if (results != null) {
            ArchiveResult result = ArchiveUtils.lastResult(this.taskIndex);
            if (result != null) {
               results.add(result);
            }
         }

         allOk = allOk && ok;
         // At least one entry was added
         success = success || ok;
      }

      // The first status code is set only when every item succeeded; one failure selects the
      // second, even if other items were added.
      this.setStatus(allOk ? 1179648 : 1114112);
      if (ctx != null) {
         ctx.close();
      }

      // This branch is also taken with exactly one name, and index 0 of both lists is read, so at
      // least one name is expected. It broadcasts only for a plain file name directly under a
      // local source dir: "\photo.jpg" under "/sdcard/Pics" sends "/sdcard/Pics/photo.jpg", while
      // "\dir\a.txt" still contains a backslash after stripping and sends nothing.
      if (this.names.size() <= 1) {
         ArchivePath sourceDir = this.sourceDirs.get(0);
         if (sourceDir != null && sourceDir.isLocal()) {
            String fileName = this.names.get(0);
            if (!fileName.isEmpty()) {
               if (fileName.charAt(0) == '\\') {
                  fileName = fileName.substring(1);
               }

               if (!fileName.contains("\\")) {
                  String filePath = sourceDir.getLocalPath() + "/" + fileName;
                  synchronized (service) {
                     // The 1 bit of the service's broadcastFlags gates the broadcast, and both the
                     // check and the send happen under the service lock.
                     if ((service.broadcastFlags & 1) != 0) {
                        Intent intent = service.createIntent(taskIndex, 0);
                        intent.putExtra("iAction", 20);
                        intent.putExtra("sFilePath", filePath);
                        service.sendBroadcast(intent);
                     }
                  }
               }
            }
         }
      } else {
         // results is passed only when non-empty, so a run where lastResult returned null every
         // time reports null.
         this.service.onTaskFinished(this.taskIndex, allOk, (TaskStateManager.flags[this.taskIndex] & 15) == 15, results != null && results.size() > 0 ? results : null);
      }

      if (success) {
         this.service.onTaskFinished(this.taskIndex);
      }

   }
}
