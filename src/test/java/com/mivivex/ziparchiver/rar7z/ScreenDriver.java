package com.mivivex.ziparchiver.rar7z;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.archive2.ArchivePath;
import app.dialog.BaseDialog;
import com.mivivex.ziparchiver.rar7z.activity.SettingsActivity;
import com.mivivex.ziparchiver.rar7z.service.ZipArchiverService;

/**
 * Drives the main screen as a user does: taps rows, row icons and menu rows, long-presses rows,
 * presses Back and dialog buttons, reads the rows; runs the service that the screen starts and the
 * tasks it runs; writes and reads the archives of the storage folder.
 */
public class ScreenDriver {
    // the text field of the app's input dialogs (name, password, favourite label)
    public static final int FIELD = R.id.adjust_height;

    public final File storage;
    final ActivityController<ZipArchiver> controller;
    // made anew when the screen recreates itself (back from the settings)
    public ZipArchiver screen;
    ServiceController<ZipArchiverService> service;

    public ScreenDriver(File storage) throws InterruptedException {
        this(storage, null);
    }

    /** The main screen on storage, started with intent (null: as the launcher starts it). */
    public ScreenDriver(File storage, Intent intent) throws InterruptedException {
        this.storage = storage;
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        controller = Robolectric.buildActivity(ZipArchiver.class, intent).setup();
        screen = controller.get();
        waitForListing();
    }

    // the listing, a search and the screen's own tasks run on worker threads and are shown from the
    // main looper (clicks are posted there too)
    public void waitForListing() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // a listing that waits for a password goes on when the user answers
        for (int i = 0; i < 3000 && (screen.browser.listTask != null && screen.browser.findDialog(-1, 12) == null
                || !screen.activeTasks.isEmpty()
                || screen.browser.search != null && screen.browser.search.searchTask != null); i++) {
            Thread.sleep(10);
            idle(10);
        }
        idle(10);
    }

    public void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lists path (flags as ArchiveBrowser.open takes them: 1 reads an archive afresh). */
    public void open(ArchivePath path, int flags) throws InterruptedException {
        screen.browser.open(path, flags, 0, 0);
        waitForListing();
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

    /** Picks id in the main menu, which the action bar's item opens. */
    public void mainMenu(int id) throws InterruptedException {
        shadowOf(screen).clickMenuItem(1);
        pick(id);
    }

    /** Menu 90: the settings screen that the main screen starts. */
    public SettingsActivity openSettings() throws InterruptedException {
        mainMenu(90);
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Back from the settings screen to the main screen, which makes itself anew. */
    public void back(SettingsActivity settings) throws InterruptedException {
        settings.finish();
        shadowOf(screen).receiveResult(settings.getIntent(), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        screen = controller.get();
        waitForListing();
    }

    /** Picks menu id for the named rows of a fresh listing. */
    public void menu(int id, String... names) throws InterruptedException {
        screen.reloadListing();
        waitForListing();
        screen.browser.runAction(id, positions(names), false);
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
        answer(ShadowDialog.getLatestDialog(), field, text, DialogInterface.BUTTON_POSITIVE);
    }

    /** Types text, when given, into the field id of the dialog and presses button. */
    public void answer(Dialog d, int field, String text, int button) throws InterruptedException {
        if (text != null)
            ((TextView) d.findViewById(field)).setText(text);
        ((AlertDialog) d).getButton(button).performClick();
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

    /** Runs the started tasks until they end, or until a dialog of type waits for the user. */
    public void run(int type) throws InterruptedException {
        idleUntil(() -> !working() || dialog(type) != null);
        waitForListing();
    }

    public void run() throws InterruptedException {
        run(-2);
    }

    static boolean working() {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().startsWith("_za_task") && t.isAlive())
                return true;
        return false;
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

    /** The rows the menus take: positions of the named rows in the browser's listing. */
    public int[] positions(String... names) {
        int[] rows = new int[names.length];
        for (int i = 0; i < names.length; i++)
            for (int p = 0; p < screen.browser.files.size(); p++)
                if (screen.browser.files.get(p).name.equals(names[i]))
                    rows[i] = p;
        return rows;
    }

    /** Writes the archive name (zip, 7z or tar.gz) in storage with the entries given as name, text pairs. */
    public File archive(String name, String... entries) throws IOException {
        File f = new File(storage, name);
        if (name.endsWith(".7z"))
            try (SevenZOutputFile z = new SevenZOutputFile(f)) {
                for (int i = 0; i < entries.length; i += 2) {
                    SevenZArchiveEntry e = new SevenZArchiveEntry();
                    e.setName(entries[i]);
                    z.putArchiveEntry(e);
                    z.write(entries[i + 1].getBytes());
                    z.closeArchiveEntry();
                }
            }
        else if (name.endsWith(".zip"))
            try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
                for (int i = 0; i < entries.length; i += 2) {
                    z.putNextEntry(new ZipEntry(entries[i]));
                    z.write(entries[i + 1].getBytes());
                }
            }
        else
            try (TarArchiveOutputStream t = new TarArchiveOutputStream(new GzipCompressorOutputStream(new FileOutputStream(f)))) {
                for (int i = 0; i < entries.length; i += 2) {
                    TarArchiveEntry e = new TarArchiveEntry(entries[i]);
                    e.setSize(entries[i + 1].length());
                    t.putArchiveEntry(e);
                    t.write(entries[i + 1].getBytes());
                    t.closeArchiveEntry();
                }
            }
        return f;
    }

    /** The entries of a zip (password or null) or a 7z, as "name=text". */
    public static List<String> read(File f, String password) throws IOException {
        List<String> out = new ArrayList<>();
        if (f.getName().endsWith(".7z"))
            try (SevenZFile z = SevenZFile.builder().setFile(f).get()) {
                for (SevenZArchiveEntry e; (e = z.getNextEntry()) != null; )
                    out.add(e.getName() + "=" + new String(z.getInputStream(e).readAllBytes()));
            }
        else
            try (ZipFile z = new ZipFile(f, password == null ? null : password.toCharArray())) {
                for (FileHeader h : z.getFileHeaders())
                    out.add(h.getFileName() + "=" + new String(z.getInputStream(h).readAllBytes()));
            }
        return out;
    }

    /** The text of the file at path in storage. */
    public String text(String path) throws IOException {
        return Files.readString(new File(storage, path).toPath());
    }
}
