/*
 * Creates or updates one or more archives from files under baseDir. It runs the archiver binary's
 * "a" command in a shell when the 1 flag is set, or calls C2JBridge.cCompres otherwise. With
 * several archives, each one gets the name at the same index; with one archive, all names are
 * joined into a single argument. After the loop, the 4 flag deletes the source names from baseDir
 * if every archive succeeded. Results go to the four-argument onTaskFinished when there are
 * several archives, and the one-argument onTaskFinished always runs at the end.
 */
package app.archive.task;

import common.util.ArchiveUtils;
import app.archive.ArchiveExtractor;
import app.archive.ArchiveResult;
import app.archive2.ArchivePath;
import app.archive2.VirtualFile;
import app.shell.ArchiveContext;
import app.shell.ArchiveHandleImpl;
import app.shell.ArchiveRunner;
import app.shell.Shell;
import app.task2.TaskRunner;
import app.task2.TaskStateManager;
import ui.helpers.PathEscaper;

import com.mivivex.ziparchiver.rar7z.archiver.C2JBridge;
import com.mivivex.ziparchiver.rar7z.service.ZipArchiverService;

import java.util.Iterator;
import java.util.List;

public class CompressTask extends ArchiveTask {
   public int flags;
   public List<ArchivePath> archives;
   public List<String> names;
   public String switches;
   public ArchivePath baseDir;

   public CompressTask(ZipArchiverService service, int id) {
      super(service, (byte)3, id, 0);
   }

   @Override
   public void execute() {
      ArchiveContext ctx = null;
      // Rejected input (a null list, or several archives whose count differs from names) ends at
      // once with the first status code and a four-argument onTaskFinished reporting true; one
      // archive with any number of names passes.
      if (this.archives == null || this.names == null || this.archives.size() > 1 && this.archives.size() != this.names.size()) {
         this.setStatus(1179648);
         this.service.onTaskFinished(this.taskIndex, true, false, null);
         return;
      }

      boolean allOk = true;
      if ((this.flags & 1) == 1) {
         ctx = this.createContext();
      }

      java.util.ArrayList<ArchiveResult> results = null;
      if (this.archives.size() > 1) {
         results = new java.util.ArrayList<>(this.archives.size());
      }

      if ((this.flags & 4) == 4) {
         this.setStatus(2097152);
      }

      int size = this.archives.size();

      for(int i = 0; i < size; ++i) {
         String entryNames;
         // The title shows the position, e.g. the second of three archives appends " (2/3)".
         if (this.archives.size() > 1) {
            C2JBridge.taskTitles[this.taskIndex] = this.archives.get(i).getDisplayPath() + " (" + (i + 1) + "/" + this.archives.size() + ")";
            this.service.setTaskTitle(this.taskIndex, C2JBridge.taskTitles[this.taskIndex]);
            // Each archive receives only its own name, prefixed with a backslash.
            entryNames = "\\" + this.names.get(i);
         } else {
            entryNames = ArchiveExtractor.joinNames(this.names);
         }

         ArchiveUtils.startOperation(this.taskIndex, false, this.archives.get(i).path);
         if ((this.flags & 1) == 1) {
            // Run the archiver binary through a shell
            Shell shell;
            ArchiveContext context;
            // Uses the task context if one was created, else a fresh ArchiveContext. If that is
            // unavailable an ArchiveHandleImpl is tried, and if that is unavailable too, the item
            // fails without running anything.
            if (ctx == null) {
               context = new ArchiveContext();
               shell = context;
            } else {
               context = ctx;
               shell = context;
            }

            if (!context.isAvailable()) {
               shell = new ArchiveHandleImpl();
            }

            boolean ok;
            if (!shell.isAvailable()) {
               ok = false;
            } else {
               shell.handle = this.taskIndex;
               shell.stopAnswer = "$C";
               TaskRunner.registerTask(shell);
               String archivePath = PathEscaper.escape(this.archives.get(i).path);
               String workDir = PathEscaper.escape(this.baseDir.path);
               // Switches are stored backslash-separated. For the shell, the "\-m0=FLZMA2" entry
               // is dropped and the rest become space-separated, e.g. "\-tzip\-mx5" becomes "
               // -tzip -mx5"; the native path receives the switches unchanged.
               String args = this.switches.replace("\\-m0=FLZMA2", "").replace('\\', ' ');
               String quotedNames = TaskRunner.quoteShellPath(entryNames);
               StringBuilder command = new StringBuilder().append(ArchiveRunner.getBinaryPath()).append(" a '").append(archivePath)
                       .append("' ").append(args).append(" -- ").append(quotedNames);
               // The command runs only after changing into baseDir, so entry names resolve
               // relative to it. readResponse clears the cd output first, and success needs
               // waitForExit to return 2.
               if (shell.run("cd " + workDir)) {
                  shell.readResponse(false);
                  ok = shell.run(command.toString()) && ArchiveRunner.waitForExit(shell) == 2;
               } else {
                  ok = false;
               }

               TaskRunner.unregisterTask(shell);
               // Only a shell created for this item is closed here; the task context is closed
               // once after all work.
               if (shell != ctx) {
                  shell.close();
               }
            }

            allOk = ok && allOk;
         } else {
            allOk = C2JBridge.cCompres(this.taskIndex, this.archives.get(i).path, this.switches, entryNames, this.baseDir.path) && allOk;
         }

         if (results != null) {
            ArchiveResult result = ArchiveUtils.lastResult(this.taskIndex);
            if (result != null) {
               results.add(result);
            }
         }

         // Archives of storage type 1 are rescanned after each write.
         if (ArchiveUtils.getStorageType(this.archives.get(i)) == 1) {
            ArchiveUtils.rescanFile(this.archives.get(i).path);
         }
      }

      // Delete the compressed files afterwards
      if ((this.flags & 4) == 4) {
         if (allOk) {
            java.util.ArrayList<ArchivePath> deleted = null;
            // Removed paths are collected for notifyRemoved only when baseDir is local and of
            // storage type 1.
            if (this.baseDir.isLocal() && ArchiveUtils.getStorageType(this.baseDir) == 1) {
               deleted = new java.util.ArrayList<>();
            }

            int index = 0;
            Iterator<String> iterator = this.names.iterator();

            while(iterator.hasNext()) {
               String name = iterator.next();
               C2JBridge.currentFiles[this.taskIndex] = name;
               // Progress is the share of names handled so far, e.g. the third of four names gives
               // 2*100/4 = 50.
               this.service.setProgressAndFile(this.taskIndex, index * 100 / this.names.size(), name);
               // The loop stops when the task's state entry equals exactly 15; names already
               // deleted stay deleted.
               if (TaskStateManager.flags[this.taskIndex] == 15) {
                  break;
               }

               ArchivePath delEntry = new ArchivePath(this.baseDir, name);
               VirtualFile file = VirtualFile.create(delEntry);
               if (file.exists()) {
                  // A failed delete clears allOk, so the final status reflects it.
                  allOk = ArchiveUtils.delete(this, file) && allOk;
                  if (deleted != null) {
                     deleted.add(delEntry);
                  }
               }

               ++index;
            }

            if (deleted != null) {
               ArchiveUtils.notifyRemoved(deleted);
            }
         }

         // This status is set whether or not deletion ran, so it also follows a failed
         // compression.
         this.setStatus(2162688);
      }

      this.setStatus(allOk ? 1179648 : 1114112);
      if (ctx != null) {
         ctx.close();
      }

      if (this.archives.size() > 1) {
         this.service.onTaskFinished(this.taskIndex, allOk, (TaskStateManager.flags[this.taskIndex] & 15) == 15, results != null && results.size() > 0 ? results : null);
      }

      this.service.onTaskFinished(this.taskIndex);
   }

   /**
    * flags goes to the base constructor; the flags field read by execute is a separate field that
    * the caller sets.
    */
   public CompressTask(ZipArchiverService service, int id, int flags) {
      super(service, (byte)3, id, flags);
   }
}
