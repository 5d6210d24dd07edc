/*
 * Installs an APK in the background through a weakly held context, using one of three ArchiveUtils
 * install routines. It then updates the ProcessDialog that started it.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import app.archive2.ArchivePath;
import app.dialog.ProcessDialog;

import common.util.ArchiveUtils;

import com.mivivex.ziparchiver.rar7z.tool.Mime;

import java.lang.ref.WeakReference;

public class InstallApkTask extends AsyncTask<Void, Void, Boolean> {
    public final WeakReference<ProcessDialog> dialogRef;
    public final WeakReference<Context> contextRef;
    public final ArchivePath entry;
    public final ArchivePath destination;
    public final String[] extraPaths;

    public InstallApkTask(ProcessDialog dialog, Context context, ArchivePath entry, ArchivePath destination, String[] extraPaths) {
        this.dialogRef = new WeakReference<>(dialog);
        this.contextRef = new WeakReference<>(context);
        this.entry = entry;
        this.destination = destination;
        this.extraPaths = extraPaths;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        Context context = contextRef.get();
        if (context == null) {
            return false;
        }
        // With extra paths, destination is installed together with them and entry is not used.
        // Otherwise the Mime type code of entry's path chooses between installApk and
        // installApkFromPath.
        if (extraPaths != null) {
            return ArchiveUtils.installApkWithExtras(context, destination, extraPaths);
        }
        if (Mime.getTypeCode(entry.path) == 6) {
            return ArchiveUtils.installApk(context, entry);
        }
        return ArchiveUtils.installApkFromPath(context, entry);
    }

    @Override
    public void onPostExecute(Boolean status) {
        ProcessDialog dialog = dialogRef.get();
        if (dialog != null) {
            SparseArray<Object> extras = dialog.extras;
            Object task = extras == null ? null : extras.get(0);
            // Slot 0 is cleared only while it still refers to this task, so a task stored there
            // later is left alone. The dialog is dismissed only on failure.
            if (task == this) {
                dialog.putExtra(0, null);
            }
            if (!status.booleanValue()) {
                dialog.dismiss();
            }
        }
    }
}
