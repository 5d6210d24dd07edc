package com.mivivex.ziparchiver.rar7z;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.archive2.ArchivePath;
import app.dialog.BaseDialog;
import com.mivivex.ziparchiver.rar7z.service.ZipArchiverService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/** Runs menu ids on the main screen's rows and the service's tasks, and answers their dialogs. */
public class TaskDriver {
    public final File storage;
    public final ZipArchiver screen;
    ServiceController<ZipArchiverService> service;

    public TaskDriver(File storage) throws InterruptedException {
        this.storage = storage;
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        screen = Robolectric.buildActivity(ZipArchiver.class).setup().get();
        idle();
    }

    /** Runs the main looper until the listing is shown and the screen's own tasks end. */
    public void idle() throws InterruptedException {
        // runs what the finished tasks posted first: it may start a listing
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 500 && (screen.browser.listTask != null || !screen.activeTasks.isEmpty()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public List<String> rows() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < screen.browser.files.size(); i++)
            names.add(screen.browser.files.get(i).name);
        return names;
    }

    /** Picks menu id for the named rows. */
    public void menu(int id, String... names) throws InterruptedException {
        screen.reloadListing();
        idle();
        int[] items = new int[names.length];
        for (int i = 0; i < names.length; i++)
            items[i] = rows().indexOf(names[i]);
        screen.browser.runAction(id, items, false);
        idle();
    }

    /** Opens the archive at the root of storage as a folder. */
    public void open(String archive) throws InterruptedException {
        screen.browser.open(new ArchivePath("arch", new File(storage, archive).getPath(), "/"), 1, 0, 1);
        idle();
    }

    /** Runs the started tasks until they end, or until a dialog of type waits for the user. */
    public void run(int type) throws InterruptedException {
        Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service == null && started != null)
            service = Robolectric.buildService(ZipArchiverService.class, started).create().startCommand(0, 1);
        for (int i = 0; i < 1000 && working() && dialog(type) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        idle();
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

    public BaseDialog dialog(int type) {
        return screen.browser.findDialog(-1, type);
    }

    /** Types text, when given, into the field id of the dialog on screen and presses button. */
    public void answer(AlertDialog d, int field, String text, int button) throws InterruptedException {
        if (text != null)
            ((TextView) d.findViewById(field)).setText(text);
        d.getButton(button).performClick();
        idle();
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

    public String text(String path) throws IOException {
        return Files.readString(new File(storage, path).toPath());
    }

    public void close() {
        if (service != null)
            service.destroy();
    }
}
