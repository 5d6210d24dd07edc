package com.mivivex.ziparchiver.rar7z;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.dialog.BaseDialog;
import com.mivivex.ziparchiver.rar7z.service.ZipArchiverService;

/**
 * Drives the main screen as a user does: taps rows, row icons and menu rows, long-presses rows,
 * presses Back and dialog buttons, reads the rows; runs the service that the screen starts.
 */
public class ScreenDriver {
    public final ZipArchiver screen;
    ServiceController<ZipArchiverService> service;

    public ScreenDriver(File storage) throws InterruptedException {
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        screen = Robolectric.buildActivity(ZipArchiver.class).setup().get();
        waitForListing();
    }

    // the listing and a search run on worker threads and are shown from the main looper (clicks are posted there too)
    public void waitForListing() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3000 && (screen.browser.listTask != null
                || screen.browser.search != null && screen.browser.search.searchTask != null); i++) {
            Thread.sleep(10);
            idle(10);
        }
        idle(10);
    }

    public void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    View row(int position) {
        return screen.gvFiles.getAdapter().getView(position, null, screen.gvFiles);
    }

    /** Row texts: the texts of view id in each row. */
    public List<String> rows(int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < screen.gvFiles.getAdapter().getCount(); i++)
            texts.add(((TextView) row(i).findViewById(id)).getText().toString());
        return texts;
    }

    /** Each row's name, or name and second line (a search result's folder), as the list shows them. */
    public List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < screen.gvFiles.getAdapter().getCount(); i++) {
            View row = row(i);
            TextView name = row.findViewById(com.google.firebase.R.id.chronometer);
            rows.add(name != null ? name.getText().toString() : ((TextView) row.findViewById(R.id.name)).getText()
                    + " " + ((TextView) row.findViewById(R.id.desc)).getText());
        }
        return rows;
    }

    public void tap(String name) throws InterruptedException {
        tap(rows().indexOf(name));
    }

    public void tap(int position) throws InterruptedException {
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

    /** Runs the main looper (and the service once started) until done holds and no listing runs. */
    public void idleUntil(BooleanSupplier done) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (service == null && shadowOf(app).peekNextStartedService() != null)
                service = Robolectric.buildService(ZipArchiverService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            if (screen.browser.listTask == null && done.getAsBoolean())
                return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The service and its static state outlive a test otherwise. */
    public void stopService() {
        if (service != null)
            service.destroy();
    }

    public void tapIcon(String name) {
        row(rows().indexOf(name)).findViewById(R.id.icon).performClick();
    }

    public void longPress(String name) {
        int position = rows().indexOf(name);
        screen.gvFiles.getOnItemLongClickListener().onItemLongClick(screen.gvFiles, null, position, position);
    }

    /** The open dialog of that type (BaseDialog.getType), null when none. */
    public AlertDialog dialog(int type) {
        BaseDialog d = screen.browser.findDialog(-1, type);
        try {
            return d == null ? null : (AlertDialog) d.getClass().getField("dialog").get(d);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public void press(AlertDialog dialog, int button) throws InterruptedException {
        dialog.getButton(button).performClick();
        idleUntil(() -> true);
    }

    public String message(int type) {
        return shadowOf(dialog(type)).getMessage().toString();
    }

    public CharSequence subtitle() {
        return screen.getActionBar().getSubtitle();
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

    /** The rows the menus take: positions of the named rows in the browser's listing. */
    public int[] positions(String... names) {
        int[] rows = new int[names.length];
        for (int i = 0; i < names.length; i++)
            for (int p = 0; p < screen.browser.files.size(); p++)
                if (screen.browser.files.get(p).name.equals(names[i]))
                    rows[i] = p;
        return rows;
    }
}
