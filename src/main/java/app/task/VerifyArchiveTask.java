/*
 * Opens an archive with its stored password and writes name as its comment through
 * NArc.setComment, showing a cancellable ProcessDialog meanwhile. The archive field is shared
 * between threads: computeInBackground assigns it, and the dialog's cancel listener calls cancel
 * on whatever archive it holds. onPostExecute dismisses the dialog and reports any failure. It
 * then removes the task, resets ArchiveManager and refreshes the view.
 */
package app.task;

import app.archive.ArchiveManager;
import app.archive2.ArchivePath;
import app.dialog.BaseDialog;
import app.dialog.ProcessDialog;

import common.util.ArchiveUtils;

import com.mivivex.ziparchiver.rar7z.R;
import com.mivivex.ziparchiver.rar7z.ZApp;
import com.mivivex.ziparchiver.rar7z.ZipArchiver;
import com.mivivex.ziparchiver.rar7z.archiver.NArc;

import java.lang.ref.WeakReference;

public class VerifyArchiveTask extends BaseArchiveTask<Object> {
    public final WeakReference<ZipArchiver> archiverRef;
    public final ArchivePath entry;
    public final String name;
    public ProcessDialog progressDialog;
    public NArc archive;

    public VerifyArchiveTask(ZipArchiver archiver, ArchivePath entry, String name) {
        this.archiverRef = new WeakReference<>(archiver);
        this.entry = entry;
        this.name = name;
        this.archive = null;
    }

    @Override
    public Object computeInBackground() {
        int state;
        if (!this.entry.isArch()) {
            return false;
        }
        // state stays -1 if opening returns null or any exception is thrown, so only a setComment
        // result of 0 counts as success.
        state = -1;
        try {
            String archivePath = this.entry.path;
            // The password is looked up by the archive's own path; it goes in as the options.
            this.archive = NArc.openWithOptions(archivePath, null, ArchiveUtils.getPassword(archivePath));
            if (this.archive != null) {
                state = this.archive.setComment(this.name);
            }
        } catch (Exception ignored) {
        } finally {
            // The archive is closed in finally, whether the comment was written, an exception was
            // thrown, or the work was cancelled.
            if (this.archive != null) {
                this.archive.close();
            }
        }
        boolean status;
        if (state == 0) {
            status = true;
        } else {
            status = false;
        }
        return status;
    }

    @Override
    public void onPostExecute(Object result) {
        Boolean status = (Boolean) result;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // The failure toast does not depend on the archiver, so it appears even when the activity
        // is gone.
        if (!status) {
            ZApp.showToastById(R.string.MES_END_WITH_ERROR);
        }
        ZipArchiver archiver = archiverRef.get();
        if (archiver == null) {
            return;
        }
        ArchiveUtils.removeTask(archiver.activeTasks, this);
        ArchiveManager.reset();
        archiver.updateView(false, 0);
    }

    @Override
    public void onPreExecute() {
        ZipArchiver archiver = archiverRef.get();
        if (archiver == null) {
            return;
        }
        // No dialog is created if the archiver is already gone; onPostExecute copes with that by
        // checking progressDialog for null.
        progressDialog = new ProcessDialog(archiver.browser, archiver, R.string.MES_COMPRESS_FILE_PROCESS, 0);
        progressDialog.requestCode = 0;
        // archive is null until computeInBackground assigns it, so a cancel before that does
        // nothing.
        progressDialog.cancelListener = new BaseDialog.CancelListener() {
            @Override
            public void cancel(BaseDialog dialog) {
                NArc archive = VerifyArchiveTask.this.archive;
                if (archive != null) {
                    archive.cancel();
                }
            }
        };
        progressDialog.show();
    }

    @Override
    public int getTaskType() {
        return 103;
    }
}
