package com.mivivex.ziparchiver.rar7z.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

import app.archive.ArchiveEntry;
import app.archive.ArchiveResult;

/**
 * Runs the archive tasks (ArchiveTask threads) in five slots and shows their progress.
 * SKELETON: the members the tasks and C2JBridge call; the engine work fills the bodies.
 */
public class ZipArchiverService extends Service {

    public int broadcastFlags;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public Intent createIntent(int slot, int x) { throw new UnsupportedOperationException(); }

    public void setTaskState(int slot, int state) { throw new UnsupportedOperationException(); }

    public void onTaskEnded() { throw new UnsupportedOperationException(); }

    public void onTaskFinished(int slot) { throw new UnsupportedOperationException(); }

    public void onTaskFinished(int slot, boolean ok, boolean stopped, List<ArchiveResult> errors) { throw new UnsupportedOperationException(); }

    public void setTaskTitle(int slot, String title) { throw new UnsupportedOperationException(); }

    public void setProgressAndFile(int slot, int percent, String name) { throw new UnsupportedOperationException(); }

    public void setCurrentFile(int slot, String name) { throw new UnsupportedOperationException(); }

    public void setTaskProgress(int slot, int percent) { throw new UnsupportedOperationException(); }

    public void reportError(int slot, int code, String message) { throw new UnsupportedOperationException(); }

    public void onTempCopyDone(int slot, int flags) { throw new UnsupportedOperationException(); }

    public void handleExtracted(int slot, int flags) { throw new UnsupportedOperationException(); }

    public void onFilesChanged(int slot) { throw new UnsupportedOperationException(); }

    public void finishTask(int slot, int x) { throw new UnsupportedOperationException(); }

    public int askOverwrite(int slot, ArchiveEntry entry) { throw new UnsupportedOperationException(); }

    public String askPassword(int slot, String archive) { throw new UnsupportedOperationException(); }
}
