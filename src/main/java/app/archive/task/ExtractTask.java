/*
 * Extracts each archive in sources into the destination at the same index, with per-item switches
 * and optional entry names. It uses a shell "x" or "xp" command when the 1 flag is set, or
 * C2JBridge.cExtract otherwise. Flags beyond 1 change the task type and pick a follow-up once
 * extraction ends: the 16 and 128 flags call handleExtracted, and the 32 flag broadcasts the first
 * source and destination. setTarget fills the destination and switch lists for a one-item task.
 * resolveFirstPath gates the handleExtracted follow-ups on the first entry name.
 */
package app.archive.task;

import android.content.Intent;

import common.util.ArchiveUtils;
import app.archive.ArchiveResult;
import app.archive2.ArchivePath;
import app.shell.ArchiveContext;
import app.shell.ArchiveHandleImpl;
import app.shell.ArchiveRunner;
import app.shell.Shell;
import app.task2.ExtractOptions;
import app.task2.TaskRunner;
import app.task2.TaskStateManager;
import ui.helpers.PathEscaper;

import com.mivivex.ziparchiver.rar7z.archiver.C2JBridge;
import com.mivivex.ziparchiver.rar7z.service.ZipArchiverService;

import java.io.File;
import java.util.List;

public class ExtractTask extends ArchiveTask {
   public int flags = 0;
   public List<ArchivePath> sources;
   public List<ArchivePath> destinations;
   public List<String> switches;
   public List<String> names;
   public List<String> displayNames;

   public ExtractTask(ZipArchiverService service, int id) {
      super(service, (byte)1, id, 0);
   }

   @Override
   public void execute() {
      // Plain extraction: no flag other than the shell bit is set
      boolean plainMode = (this.flags & -2) == 0;
      boolean allOk = true;
      if (!plainMode) {
         // The type is 14 when the 64 flag is set, else 5; plain extraction keeps the type given
         // at construction.
         if ((this.flags & 64) != 0) {
            this.setType((byte)14);
         } else {
            this.setType((byte)5);
         }
      }

      // All lists must have equal length, though names may be null. Otherwise the task ends with
      // the first status code and a four-argument onTaskFinished reporting true.
      if (this.sources != null && this.destinations != null && this.switches != null && (this.names == null || this.sources.size() == this.names.size()) && this.sources.size() == this.destinations.size() && this.sources.size() == this.switches.size()) {
         ArchiveContext ctx = null;
         if ((this.flags & 1) == 1) {
            ctx = this.createContext();
         }

         // The shared context is a static on C2JBridge, so once created during a plain extraction
         // it stays for later tasks. An unavailable one is dropped, so the next plain task tries
         // again.
         if (plainMode && ExtractOptions.useShell && C2JBridge.sharedContext == null) {
            C2JBridge.sharedContext = new ArchiveContext();
            if (!C2JBridge.sharedContext.isAvailable()) {
               C2JBridge.sharedContext = null;
            }
         }

         // mode goes only to cExtract: 1 with the 16 flag, 2 when a shared shell context exists,
         // else 0.
         int mode = 0;
         if ((this.flags & 16) != 0) {
            mode = 1;
         } else if (ExtractOptions.useShell && C2JBridge.sharedContext != null) {
            mode = 2;
         }

         java.util.ArrayList<ArchiveResult> allResults = null;
         if (this.sources.size() > 1) {
            allResults = new java.util.ArrayList<>(this.sources.size());
         }

         boolean anyLocal = false;
         int count = this.sources.size();

         for(int i = 0; i < count; ++i) {
            boolean succeeded;
            ArchivePath dest = this.destinations.get(i);
            // Non-storage destinations are replaced in place with their canonical, escaped path;
            // if canonicalization throws, the original path is kept.
            if (!dest.isStorage()) {
               try {
                  dest.path = PathEscaper.escape((new File(dest.path)).getCanonicalPath());
               } catch (Exception ignored) {
               }
            }

            // The count in the title comes from displayNames, e.g. the first of two gives "
            // (1/2)".
            if (this.sources.size() > 1 && this.displayNames != null) {
               C2JBridge.taskTitles[this.taskIndex] = this.displayNames.get(i) + " (" + (i + 1) + "/" + this.displayNames.size() + ")";
               this.service.setTaskTitle(this.taskIndex, C2JBridge.taskTitles[this.taskIndex]);
            }

            // Without names, the empty string is passed for every item.
            String entryNames = "";
            if (this.names != null) {
               entryNames = this.names.get(i);
            }

            ArchiveUtils.startOperation(this.taskIndex, true, this.sources.get(i).path);
            if ((this.flags & 1) == 1) {
               // Run the archiver binary through a shell
               Shell shell;
               ArchiveContext context;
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

               if (!shell.isAvailable()) {
                  succeeded = false;
               } else {
                  shell.handle = this.taskIndex;
                  shell.stopAnswer = "$C";
                  TaskRunner.registerTask(shell);
                  String archivePath = PathEscaper.escape(this.sources.get(i).path);
                  String outputPath = PathEscaper.escape(dest.path);
                  String args = this.switches.get(i).replace('\\', ' ');
                  String quotedNames = TaskRunner.quoteShellPath(entryNames);
                  boolean preserve = ExtractOptions.preserveAttributes;
                  // The preserveAttributes option selects "xp" instead of "x". Output goes to -o
                  // with the escaped destination, and the shell first changes into that same
                  // destination.
                  StringBuilder command = new StringBuilder().append(ArchiveRunner.getBinaryPath()).append(preserve ? " xp '" : " x '")
                          .append(archivePath).append("' ").append(args).append(" '-o").append(outputPath).append("' -- ").append(quotedNames);
                  if (shell.run("cd " + outputPath)) {
                     shell.readResponse(false);
                     succeeded = shell.run(command.toString()) && ArchiveRunner.waitForExit(shell) == 2;
                  } else {
                     succeeded = false;
                  }

                  TaskRunner.unregisterTask(shell);
                  if (shell != ctx) {
                     shell.close();
                  }
               }
            } else {
               succeeded = C2JBridge.cExtract(this.taskIndex, this.sources.get(i).path, this.switches.get(i), entryNames, dest.path, mode);
            }

            allOk = allOk && succeeded;
            if (allResults != null) {
               ArchiveResult result = ArchiveUtils.lastResult(this.taskIndex);
               if (result != null) {
                  allResults.add(result);
               }
            }

            // Once one destination of storage type 1 is a local folder, anyLocal stays true and no
            // further checks are made.
            if (!anyLocal) {
               anyLocal = ArchiveUtils.getStorageType(dest) == 1 && ArchiveUtils.isLocalFolder(dest);
            }
         }

         // Only plain extraction rescans, and it then rescans every destination of storage type 1,
         // not only the local ones.
         if (plainMode && anyLocal) {
            int destCount = this.sources.size();

            for(int j = 0; j < destCount; ++j) {
               ArchivePath entry = this.destinations.get(j);
               if (ArchiveUtils.getStorageType(entry) == 1) {
                  ArchiveUtils.rescanExtracted(entry);
               }
            }
         }

         if (ctx != null) {
            ctx.close();
         }

         if (this.sources.size() > 1) {
            this.service.onTaskFinished(this.taskIndex, allOk, (TaskStateManager.flags[this.taskIndex] & 15) == 15, allResults != null && allResults.size() > 0 ? allResults : null);
         }

         // After plain extraction, the later checks find none of 16, 32 or 128 set, since plain
         // mode allows no bit but 1. Other modes skip the follow-ups when the task state has all
         // four low bits set.
         if (plainMode) {
            this.service.onTaskFinished(this.taskIndex);
         } else if ((TaskStateManager.flags[this.taskIndex] & 15) == 15) {
            return;
         }

         if ((this.flags & 16) != 0) {
            // Existence is required when extraction failed or several sources were handled; after
            // a single successful item, the name is accepted as is. Only the 8 bit of flags is
            // forwarded.
            String extracted = this.resolveFirstPath(!allOk || allResults != null);
            if (extracted != null) {
               this.service.handleExtracted(this.taskIndex, this.flags & 8);
            }
         } else if ((this.flags & 32) != 0) {
            // Only the first source and destination are sent, with action code 23.
            ArchivePath source = this.sources.get(0);
            ArchivePath destination = this.destinations.get(0);
            synchronized (service) {
               Intent intent = service.createIntent(taskIndex, 0);
               intent.putExtra("iAction", 23);
               intent.putExtra("oPath", destination);
               intent.putExtra("sFilePath", source);
               service.sendBroadcast(intent);
            }
         } else if ((this.flags & 128) != 0) {
            // This uses the same gate as the 16 branch, but handleExtracted always receives 128.
            String extracted = this.resolveFirstPath(!allOk || allResults != null);
            if (extracted != null) {
               this.service.handleExtracted(this.taskIndex, 128);
            }
         }

      } else {
         this.setStatus(1179648);
         this.service.onTaskFinished(this.taskIndex, true, false, null);
      }
   }

   /**
    * Builds one-item destination and switch lists and replaces all flags. sources and names are
    * left as they are, so they must hold one entry for the size check in execute to pass.
    */
   public void setTarget(ArchivePath destination, String switches, int flags) {
      this.destinations = new java.util.ArrayList<>(1);
      this.destinations.add(destination);
      this.switches = new java.util.ArrayList<>(1);
      this.switches.add(switches);
      this.flags = flags;
   }

   public ExtractTask(ZipArchiverService service, int id, int flags) {
      super(service, (byte)1, id, flags);
   }

   /**
    * Returns the first entry name without a leading backslash, e.g. "\docs\a.txt" gives
    * "docs\a.txt", or null when names is null. With existsOnly set, it returns null unless a file
    * at that path, taken as given, exists and is non-empty.
    */
   public final String resolveFirstPath(boolean existsOnly) {
      if (this.names == null) {
         return null;
      } else {
         String path = this.names.get(0);
         if (!path.isEmpty() && path.charAt(0) == '\\') {
            path = path.substring(1);
         }

         if (!existsOnly) {
            return path;
         } else {
            File file = new File(path);
            return file.exists() && file.length() > 0L ? path : null;
         }
      }
   }
}
