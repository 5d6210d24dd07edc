package com.mivivex.ziparchiver.rar7z;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Drives the main screen as a user does: taps rows and menu rows, presses Back, reads the rows. */
public class ScreenDriver {
    public final ZipArchiver screen;

    public ScreenDriver(File storage) throws InterruptedException {
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        screen = Robolectric.buildActivity(ZipArchiver.class).setup().get();
        waitForListing();
    }

    // the listing runs on a worker thread and is shown from the main looper (clicks are posted there too)
    public void waitForListing() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3000 && screen.browser.listTask != null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    View row(int position) {
        return screen.adapter.getView(position, null, screen.gvFiles);
    }

    /** Row texts: the names, or with a view id the texts of that view. */
    public List<String> rows(int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < screen.adapter.getCount(); i++)
            texts.add(((TextView) row(i).findViewById(id)).getText().toString());
        return texts;
    }

    public List<String> rows() {
        return rows(com.google.firebase.R.id.chronometer);
    }

    public void tap(String name) throws InterruptedException {
        int position = rows().indexOf(name);
        screen.gvFiles.performItemClick(row(position), position, position);
        waitForListing();
    }

    /** Taps the row of menu id in the menu on screen. */
    public void pick(int id) throws InterruptedException {
        ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        ListAdapter menu = list.getAdapter();
        for (int i = 0; i < menu.getCount(); i++)
            if (menu.getItemId(i) == id)
                list.performItemClick(menu.getView(i, null, list), i, id);
        waitForListing();
    }

    public void pressBack() throws InterruptedException {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitForListing();
    }

    public String title() {
        return ((TextView) screen.findViewById(R.id.nTitle)).getText().toString();
    }

    /** Types text into the dialog on screen's field id and presses its OK button. */
    public void answer(int field, String text) throws InterruptedException {
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(field)).setText(text);
        ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitForListing();
    }
}
