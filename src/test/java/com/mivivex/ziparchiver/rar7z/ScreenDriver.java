package com.mivivex.ziparchiver.rar7z;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.dialog.BaseDialog;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** Drives the main screen on a storage folder: waits for its work, reads and taps its rows and dialogs. */
public class ScreenDriver {

    public final ZipArchiver screen;

    public ScreenDriver(File storage) throws InterruptedException {
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        screen = Robolectric.buildActivity(ZipArchiver.class).setup().get();
        waitForListing();
    }

    /** Runs the main looper's clock on until the listing and the search are done. */
    public void waitForListing() throws InterruptedException {
        for (int i = 0; i < 500 && (screen.browser.listTask != null
                || screen.browser.search != null && screen.browser.search.searchTask != null); i++) {
            Thread.sleep(10);
            idle(10);
        }
        idle(10);
    }

    public void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Each row's name, or name and second line (a search result's folder), as the list shows them. */
    public List<String> rows() {
        List<String> rows = new ArrayList<>();
        ListAdapter a = screen.gvFiles.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, screen.gvFiles);
            TextView name = row.findViewById(com.google.firebase.R.id.chronometer);
            rows.add(name != null ? name.getText().toString() : ((TextView) row.findViewById(R.id.name)).getText()
                    + " " + ((TextView) row.findViewById(R.id.desc)).getText());
        }
        return rows;
    }

    public void tap(int position) throws InterruptedException {
        screen.gvFiles.performItemClick(screen.gvFiles.getChildAt(position - screen.gvFiles.getFirstVisiblePosition()), position, position);
        waitForListing();
    }

    public String title() {
        return ((TextView) screen.findViewById(R.id.nTitle)).getText().toString();
    }

    /** The newest open dialog of this kind. */
    public <T extends BaseDialog> T dialog(Class<T> kind) {
        T found = null;
        for (BaseDialog d : screen.browser.dialogs)
            if (kind.isInstance(d))
                found = kind.cast(d);
        return found;
    }

    /** Types text into the alert dialog's field and presses OK. */
    public void enterAndConfirm(android.app.Dialog d, String text) throws InterruptedException {
        ((TextView) d.findViewById(R.id.adjust_height)).setText(text);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForListing();
    }
}
