/*
 * Copies (type 4) or moves (type 10) items into target, given either as names under source or as
 * full paths in sources. Bit 1 of mode routes every item through TaskRunner with one task-owned
 * shell context. Otherwise items go through ArchiveUtils.copy/move, which receive this task, or
 * through the document provider when both ends are plugin paths with the same fragment. The public
 * helpers below keep progress, the current name, the overwrite question and the stop check on the
 * shared arrays. One int result is threaded through all items, and a negative value ends the loop.
 */
package app.archive.task;

import common.util.ArchiveUtils;

import app.archive2.ArchivePath;
import app.archive2.VirtualFile;
import app.provider.DocumentProviderOps;
import app.shell.ArchiveContext;
import app.task2.ExtractOptions;
import app.task2.TaskRunner;
import app.task2.TaskStateManager;

import ui.helpers.TextUtils;

import com.mivivex.ziparchiver.rar7z.archiver.C2JBridge;
import com.mivivex.ziparchiver.rar7z.service.ZipArchiverService;

import java.util.ArrayList;
import java.util.List;

public class TransferTask extends ArchiveTask {

    public float progressScale = 1.0F;
    public int doneCount = 0;
    public ArchivePath source;
    public ArchivePath target;
    public int mode;
    public List<String> names;
    public List<ArchivePath> sources;

    public TransferTask(ZipArchiverService svc, boolean isMove, int handle) {
        super(svc, isMove ? (byte) 10 : (byte) 4, handle, 0);
    }

    @Override
    public void execute() {
        int[] flags = TaskStateManager.flags;
        // && binds tighter than ||, so a move onto its own source, or a request with neither names
        // nor sources, ends at once as a success.
        if (this.type == 10 && target.equals(source) || (this.names == null && this.sources == null)) {
            setStatus(1179648);
            service.onTaskFinished(taskIndex, true, false, null);
            return;
        }

        ArchiveContext shellShared = (mode & 1) == 1 ? this.createContext() : null;
        boolean scanMoved = false;
        if (this.type == 10) {
            if (source == null) {
                // Whether moved items need a media scan is judged from the first source only, and
                // only for storage type 1.
                scanMoved = sources.size() > 0 && ArchiveUtils.getStorageType(sources.get(0)) == 1 && ArchiveUtils.needsMediaScan(sources.get(0));
            } else {
                scanMoved = ArchiveUtils.getStorageType(source) == 1 && ArchiveUtils.needsMediaScan(source);
            }
        }
        // The list exists only when a scan is needed; notifyRemoved receives null otherwise.
        List<ArchivePath> movedForScan = scanMoved ? new ArrayList<>() : null;
        int result = 0;
        // result is seeded with 17 when overwrite prompts are off, and each call gets the previous
        // item's result, so one item's return value is the next item's input.
        if (!ExtractOptions.askOnOverwrite) {
            result = 17;
        }
        if ((mode & 1) == 1) {
            if (source == null) {
                for (ArchivePath srcFile : this.sources) {
                    if (flags[taskIndex] == 15) {
                        break;
                    }
                    if (this.type == 4) {
                        result = TaskRunner.copyFile(shellShared, srcFile, target, result, taskIndex);
                    } else if (this.type == 10) {
                        result = TaskRunner.moveFile(shellShared, srcFile, target, result, taskIndex);
                        // Only a move returning exactly 0 is queued for the scan.
                        if (result == 0 && scanMoved) {
                            movedForScan.add(srcFile);
                        }
                    }
                    // A negative result stops the remaining items; zero or positive goes on.
                    if (result < 0) {
                        break;
                    }
                }
            } else {
                for (String name : names) {
                    if (flags[taskIndex] == 15) {
                        break;
                    }
                    ArchivePath srcFile = new ArchivePath(source, name);
                    if (this.type == 4) {
                        result = TaskRunner.copyFile(shellShared, srcFile, target, result, taskIndex);
                    } else if (this.type == 10) {
                        result = TaskRunner.moveFile(shellShared, srcFile, target, result, taskIndex);
                        if (result == 0 && scanMoved) {
                            movedForScan.add(srcFile);
                        }
                    }
                    if (result < 0) {
                        break;
                    }
                }
            }
        } else {
            // Files are counted only in the two file cases below. Otherwise fileCount stays 0.
            long fileCount = 0;
            // Files are counted only when the first selected item is a file. For folders the scale
            // stays 100, so percent is (doneCount + fileProgress) * 100.
            if (this.source != null && this.source.isFile()) {
                for (String name : this.names) {
                    VirtualFile f = VirtualFile.create(new ArchivePath(this.source, name));
                    fileCount += ArchiveUtils.countFiles(f, 0);
                }
            } else if (this.sources != null && this.sources.size() > 0 && this.sources.get(0).isFile()) {
                for (ArchivePath srcFile : this.sources) {
                    VirtualFile f = VirtualFile.create(srcFile);
                    fileCount += ArchiveUtils.countFiles(f, 0);
                }
            }
            // Worked example: fileCount = 400 gives a scale of 0.25, so doneCount + fileProgress =
            // 200 shows 50. With fileCount of 0 or less, the divisor is 1.
            progressScale = 100.0F / (fileCount <= 0 ? 1 : fileCount);
            doneCount = 0;
            // The shared context is stored in C2JBridge.sharedContext, is not closed here, and is
            // reused by later tasks. It stays null if the shell is unavailable, and copy/move then
            // receive null.
            if (ExtractOptions.sharedShellEnabled && C2JBridge.sharedContext == null) {
                ArchiveContext context = new ArchiveContext();
                C2JBridge.sharedContext = context;
                if (!context.isAvailable()) {
                    C2JBridge.sharedContext = null;
                }
            }

            if (this.source == null) {
                boolean targetIsPlugin = this.target.isPlugin();
                for (ArchivePath srcFile : this.sources) {
                    if (flags[taskIndex] == 15) {
                        break;
                    }
                    // A provider transfer needs both ends to be plugin paths with fragments that
                    // sameText matches. Its boolean maps to 0 or -1, so a provider failure stops
                    // the loop.
                    if (targetIsPlugin && srcFile.isPlugin() && TextUtils.sameText(srcFile.fragment, this.target.fragment)) {
                        // In this case the target path, not the source, is shown as the current
                        // name.
                        setCurrentName(target.getDisplayPath());
                        result = DocumentProviderOps.transfer(srcFile, target, this.type == 10) ? 0 : -1;
                    } else if (this.type == 4) {
                        // Full-path items pass 1 as the last argument, where the name form passes
                        // skipChars.
                        result = ArchiveUtils.copy(
                                this,
                                C2JBridge.sharedContext,
                                srcFile,
                                this.target,
                                result,
                                1);
                    } else if (this.type == 10) {
                        result = ArchiveUtils.move(
                                this,
                                C2JBridge.sharedContext,
                                srcFile,
                                this.target,
                                result,
                                1);
                        if (result == 0 && scanMoved) {
                            movedForScan.add(srcFile);
                        }
                    }
                    if (result < 0) {
                        break;
                    }
                }
            } else if (this.source.isPlugin() && this.target.isPlugin() && TextUtils.sameText(source.fragment, this.target.fragment)) {
                for (String name : names) {
                    if (flags[taskIndex] == 15) {
                        break;
                    }
                    setCurrentName(name);
                    result = DocumentProviderOps.transfer(new ArchivePath(source, name), target, this.type == 10) ? 0 : -1;
                    if (result < 0) {
                        break;
                    }
                }
            } else {
                // skipChars is the source path length plus one; for example, a 12-character source
                // path gives 13.
                int skipChars = this.source.path.length() + 1;
                for (String name : names) {
                    if (flags[taskIndex] == 15) {
                        break;
                    }
                    ArchivePath srcFile = new ArchivePath(source, name);
                    if (this.type == 4) {
                        result = ArchiveUtils.copy(
                                this,
                                C2JBridge.sharedContext,
                                srcFile,
                                this.target,
                                result,
                                skipChars);
                    } else if (this.type == 10) {
                        result = ArchiveUtils.move(
                                this,
                                C2JBridge.sharedContext,
                                srcFile,
                                this.target,
                                result,
                                skipChars);
                        if (result == 0 && scanMoved) {
                            movedForScan.add(srcFile);
                        }
                    }
                    if (result < 0) {
                        break;
                    }
                }
            }
        }
        // The target folder is refreshed only for storage type 1, whatever the outcome.
        if (ArchiveUtils.getStorageType(target) == 1) {
            ArchiveUtils.refreshFolder(target);
        }
        ArchiveUtils.notifyRemoved(movedForScan);
        // A result of -2 first sets status 15, then the next line sets the failure status because
        // -2 is negative. The same -2 is the stopped argument to onTaskFinished.
        if (result == -2) {
            setStatus(15);
        }
        setStatus(result >= 0 ? 1179648 : 1114112);
        if (shellShared != null) {
            shellShared.close();
        }
        // Success means the last result was zero or positive.
        service.onTaskFinished(taskIndex, result >= 0, result == -2, null);
        service.onFilesChanged(taskIndex);
    }

    public int askOverwrite(VirtualFile src, VirtualFile dest) {
        int overwriteResult = 0;
        try {
            // Modification times are passed as whole seconds (milliseconds / 1000, cast to int).
            overwriteResult = C2JBridge.jAskOverwrite(taskIndex, dest.getDisplayPath(), dest.getSize(), (int) (dest.getLastModified() / 1000), src.getDisplayPath(), src.getSize(), (int) (src.getLastModified() / 1000));
        } catch (Exception e) {
        }
        // Any exception from the bridge leaves the answer at 0.
        return overwriteResult;
    }

    public boolean isStopped() {
        // Only the exact value 15 counts as stopped, while the callbacks test the low four bits.
        return TaskStateManager.flags[taskIndex] == 15;
    }

    public void incrementDone() {
        ++doneCount;
    }

    public void updateProgress(float fileProgress) {
        // Example: doneCount 3, fileProgress 0.5 and a scale of 10 (10 files) give 35. The value
        // is sent only when it differs from the stored one.
        int percent = (int) ((doneCount + fileProgress) * progressScale);
        if (percent != C2JBridge.progress[taskIndex]) {
            C2JBridge.progress[taskIndex] = percent;
            try {
                service.setTaskProgress(taskIndex, percent);
            } catch (Exception e) {
            }
        }
    }

    public void setCurrentName(String name) {
        // The name is stored before the service is told, and service failures are ignored.
        C2JBridge.currentFiles[taskIndex] = name;
        try {
            service.setCurrentFile(taskIndex, name);
        } catch (Exception e) {

        }
    }
}
