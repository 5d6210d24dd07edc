package app.task2;

import android.os.CancellationSignal;
import android.os.FileUtils;

import app.archive.task.TransferTask;

/**
 * Progress callback for FileUtils copies. It turns a stopped task into cancellation and reports a
 * fraction only when sizeMb, the file's size in whole MiB, exceeds 5.
 */
public final class ProgressReporter implements FileUtils.ProgressListener
{
    public final TransferTask task;
    public final CancellationSignal cancelSignal;
    public final int sizeMb;
    public final long totalSize;

    public ProgressReporter(TransferTask task, CancellationSignal cancelSignal, int sizeMb, long totalSize)
    {
        this.task = task;
        this.cancelSignal = cancelSignal;
        this.sizeMb = sizeMb;
        this.totalSize = totalSize;
    }

    @Override
    public void onProgress(long current)
    {
        if (task.isStopped())
            cancelSignal.cancel();
        // Float division, so a totalSize of 0 yields NaN or Infinity rather than throwing.
        if (sizeMb > 5)
            task.updateProgress((float) current / (float) totalSize);

    }


}
