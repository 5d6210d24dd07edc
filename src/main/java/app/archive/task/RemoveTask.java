/*
 * Deletes a set of items, given either as full paths in entries or as names under a source folder,
 * and reports each name, with a percentage when there are several, to the service. Each item goes
 * to one of three deleters: the document provider for plugin paths, TaskRunner with one shared
 * shell context when bit 1 of flags is set, or direct VirtualFile deletion otherwise. A failed
 * item does not stop the loop; it only clears ok, which picks the final status. Items deleted
 * directly that need a media scan are collected and handed to notifyRemoved at the end.
 */
package app.archive.task;

import common.util.ArchiveUtils;

import app.archive2.ArchivePath;
import app.archive2.VirtualFile;
import app.provider.DocumentProviderOps;
import app.shell.ArchiveContext;
import app.task2.TaskRunner;
import app.task2.TaskStateManager;

import com.mivivex.ziparchiver.rar7z.archiver.C2JBridge;
import com.mivivex.ziparchiver.rar7z.service.ZipArchiverService;

import java.util.ArrayList;
import java.util.List;

public class RemoveTask extends ArchiveTask {

    public ArchivePath source;
    public List<String> names;
    public List<ArchivePath> entries;
    public int flags;

    public RemoveTask(ZipArchiverService svc, int handle) {
        super(svc, (byte) 6, handle, 0);
    }

    @Override
    public void execute() {
        boolean ok = true;
        String[] currentFiles = C2JBridge.currentFiles;
        int[] taskFlags = TaskStateManager.flags;
        // An empty request counts as success, with the same status and callback as a clean run,
        // but onFilesChanged is not called.
        if ((this.names == null || this.names.size() <= 0) && (this.entries == null || this.entries.size() <= 0)) {
            setStatus(1179648);
            this.service.onTaskFinished(this.taskIndex, true, false, null);
            return;
        }
        // One context serves every shell deletion in the loop and is closed after it.
        ArchiveContext shellShared = (this.flags & 1) == 1 ? this.createContext() : null;
        final List<ArchivePath> removedForScan = new ArrayList<>();
        if (this.source == null) {
            // The single-file display choice and the media-scan decision are taken from the first
            // entry only and applied to every entry.
            boolean isSingleFile = (this.entries.get(0)).isFile();
            final int scanRemoved = (this.flags & 1) == 0 && ArchiveUtils.needsMediaScan(this.entries.get(0)) ? 1 : 0;
            int i = 0;
            for (ArchivePath entry : this.entries) {
                currentFiles[taskIndex] = entry.getDisplayPath();
                if (isSingleFile) {
                    this.service.setCurrentFile(taskIndex, currentFiles[taskIndex]);
                } else {
                    // Percent is computed before the item is handled: with 4 entries it reads 0,
                    // 25, 50, 75, so this loop never reports 100.
                    this.service.setProgressAndFile(this.taskIndex, i * 100 / this.entries.size(), currentFiles[taskIndex]);
                }
                i++;
                // The stop value 15 is checked after the name is shown but before deletion, so the
                // item just shown and all later ones are left in place.
                if (taskFlags[taskIndex] == 15) {
                    break;
                }
                if (entry.isPlugin()) {
                    // ok comes last in the && so the removal still runs after an earlier failure.
                    ok = DocumentProviderOps.remove(entry) && ok;
                } else {
                    if ((this.flags & 1) != 1) {
                        VirtualFile file = VirtualFile.create(entry);
                        // Items that no longer exist are skipped and leave ok unchanged.
                        if (file.exists()) {
                            ok = ArchiveUtils.delete(this, file) && ok;
                            if (scanRemoved != 0) {
                                removedForScan.add(entry);
                            }
                            continue;
                        }
                        continue;
                    }
                    ok = TaskRunner.deleteFile(shellShared, entry, taskIndex) && ok;
                }
            }
        } else {
            // In the name form, plugin routing, single-file display and the scan decision all come
            // from source rather than from each item.
            boolean isSourcePlugin = this.source.isPlugin(), isSingleFile = this.source.isFile();
            final int scanRemoved = (this.flags & 1) == 0 && ArchiveUtils.needsMediaScan(this.source) ? 1 : 0;
            int i = 0;
            for (String name : this.names) {
                currentFiles[taskIndex] = name;
                if (isSingleFile) {
                    this.service.setCurrentFile(taskIndex, currentFiles[taskIndex]);
                } else {
                    this.service.setProgressAndFile(this.taskIndex, i * 100 / this.names.size(), currentFiles[taskIndex]);
                }
                i++;
                if (taskFlags[taskIndex] == 15) {
                    break;
                }
                ArchivePath entry = new ArchivePath(this.source, name);
                if (isSourcePlugin) {
                    ok = DocumentProviderOps.remove(entry) && ok;
                } else {
                    if ((this.flags & 1) != 1) {
                        VirtualFile file = VirtualFile.create(entry);
                        if (file.exists()) {
                            ok = ArchiveUtils.delete(this, file) && ok;
                            if (scanRemoved != 0) {
                                removedForScan.add(entry);
                            }
                            continue;
                        }
                        continue;
                    }
                    ok = TaskRunner.deleteFile(shellShared, entry, taskIndex) && ok;
                }
            }
        }
        ArchiveUtils.notifyRemoved(removedForScan);
        // Status 1179648 marks success and 1114112 marks failure, matching the other tasks.
        setStatus(ok ? 1179648 : 1114112);
        if (shellShared != null) {
            shellShared.close();
        }
        // The stopped argument is true only when all four low bits of the task flags are set.
        this.service.onTaskFinished(this.taskIndex, ok, (taskFlags[taskIndex] & 15) == 15, null);
        this.service.onFilesChanged(taskIndex);
    }
}
