/*
 * Copies one source file into the app storage directory under its display path, using buffered
 * streams and 2048-byte reads. When the file is large enough to be split into progress chunks,
 * each completed chunk may send a progress update, and the stop value 15 is checked only at chunk
 * boundaries. A stopped copy deletes its partial output. An exception reports its message and
 * leaves the result false. Every path ends with a status, onTaskFinished and onTempCopyDone.
 */
package app.archive.task;

import app.archive2.ArchivePath;
import app.archive2.VirtualFile;
import app.task2.TaskStateManager;

import ui.helpers.UiUtils;

import com.mivivex.ziparchiver.rar7z.archiver.C2JBridge;
import com.mivivex.ziparchiver.rar7z.service.ZipArchiverService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;

public class TempCopyTask extends ArchiveTask {

    public ArchivePath source;
    public int flags;

    public TempCopyTask(ZipArchiverService svc, int handle) {
        super(svc, (byte) 13, handle, 0);
    }

    @Override
    public void execute() {
        int[] taskFlags = TaskStateManager.flags;
        // The copy mirrors the source's display path under the storage directory, so two sources
        // with the same display path write to the same file.
        ArchivePath dest = new ArchivePath("file", UiUtils.getAppStorageDir() + "/" + source.getDisplayPath());
        VirtualFile src = VirtualFile.create(source);
        VirtualFile temp = VirtualFile.create(dest);
        boolean result = false;
        try {

            // Progress is reported once per chunk of 1% (or 5% for small files); tiny files get none
            int chunkSize = (int) (src.getSize() / 100);
            // Worked example: 500,000,000 bytes gives chunks of 5,000,000 and a count of 100.
            // 50,000,000 gives 500,000, then 2,500,000 after multiplying by 5, and a count of
            // 20. 10,000,000 ends at 500,000, so no progress is reported.
            int chunkCount = 100;
            if (chunkSize < 0x100000) {
                chunkCount = 20;
                chunkSize *= 5;
                if (chunkSize < 0x100000) {
                    chunkCount = 0;
                }
            }

            BufferedOutputStream out = new BufferedOutputStream(temp.openOutput(-1L));
            BufferedInputStream in = new BufferedInputStream(src.openInput());

            byte[] buf = new byte[2048];
            int n;
            if (chunkCount > 0) {
                int chunkFill = 0, chunksDone = 0;
                while ((n = in.read(buf, 0, buf.length)) != -1) {
                    out.write(buf, 0, n);
                    chunkFill += n;
                    // A read that crosses the chunk boundary starts the next chunk at zero, so the
                    // bytes past the boundary are not counted toward it.
                    if (chunkFill >= chunkSize) {
                        chunksDone++;
                        // With 20 chunks each one adds 5 percent (5, 10 … 100). The service is
                        // called only when the stored percentage changes.
                        if (chunksDone * 100 / chunkCount != C2JBridge.progress[taskIndex]) {
                            C2JBridge.progress[taskIndex] = (chunksDone * 100 / chunkCount);
                            try {
                                // Errors from the progress callback are swallowed so that
                                // reporting cannot abort the copy.
                                this.service.setTaskProgress(taskIndex, C2JBridge.progress[taskIndex]);
                            } catch (Exception e) {

                            }
                        }
                        if ((taskFlags[taskIndex] == 15)) {
                            break;
                        }
                        chunkFill = 0;
                    }
                }
            } else {
                while ((n = in.read(buf, 0, buf.length)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            out.flush();

            in.close();
            out.close();

            // The outcome depends only on the stop value after the loop; a stopped copy removes
            // the file it wrote.
            result = !((taskFlags[taskIndex] == 15));
            if (!result) {
                temp.delete();
            }
        } catch (Exception e) {
            // The localized message is preferred, with the plain message as a fallback. An
            // exception with neither is not reported at all.
            if (e.getLocalizedMessage() != null && e.getLocalizedMessage().length() > 0) {
                String err = e.getLocalizedMessage();
                try {
                    this.service.reportError(taskIndex, 0, err);
                } catch (Exception e2) {

                }
            } else if (e.getMessage() != null && e.getMessage().length() > 0) {
                String err = e.getMessage();
                try {
                    this.service.reportError(taskIndex, 0, err);
                } catch (Exception e2) {

                }
            }
        }
        setStatus(result ? 1179648 : 1114112);
        // Status is set before the null check, but the service callbacks run only when a service
        // is present.
        if (service != null) {
            service.onTaskFinished(taskIndex, result, (taskFlags[taskIndex] & 15) != 0, null);
            // flags & 8 passes the int 0 or 8 rather than a boolean.
            this.service.onTempCopyDone(this.taskIndex, this.flags & 8);
        }
    }
}
