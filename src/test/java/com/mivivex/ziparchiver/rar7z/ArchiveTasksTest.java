/*
 * Checks the extract, test and compress tasks started from menu ids by creating archives and files
 * in the temporary storage folder, driving menus and dialogs, and then reading results from disk
 * or from toasts and dialogs. A fresh ScreenDriver on the storage root is created before each test
 * and its service is stopped after. Where a task stops to ask a question, run(n) runs until dialog
 * n appears; the test answers it and run() lets the task finish.
 */
package com.mivivex.ziparchiver.rar7z;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Spinner;

import app.archive2.ArchivePath;
import app.dialog.ErrorListDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.enums.CompressionMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Extract, test and compress from the menu ids, run by the service, to the files on disk. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTasksTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    ScreenDriver app;

    @Before
    public void start() throws Exception {
        app = new ScreenDriver(storage.getRoot());
    }

    @After
    public void stop() {
        app.stopService();
    }

    /**
     * Makes the parent folders first, so nested paths such as docs/a.txt can be written.
     */
    void write(String path, String text) throws Exception {
        File f = new File(storage.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
    }

    @Test
    public void extractsAZipA7zAndATarGzEachIntoAFolderNamedAfterIt() throws Exception {
        app.archive("a.zip", "x.txt", "zip", "d/y.txt", "deep");
        app.archive("b.7z", "x.txt", "7z");
        app.archive("c.tar.gz", "x.txt", "tgz");
        // Each archive goes into a folder named after it minus its last extension, so c.tar.gz
        // yields c.tar and not c.
        app.menu(7, "a.zip", "b.7z", "c.tar.gz");
        app.run();
        assertEquals("zip", app.text("a/x.txt"));
        assertEquals("deep", app.text("a/d/y.txt"));
        assertEquals("7z", app.text("b/x.txt"));
        assertEquals("tgz", app.text("c.tar/x.txt"));
    }

    @Test
    public void extractsTheSelectedEntriesOfAnOpenArchiveToTheFolderTyped() throws Exception {
        File zip = app.archive("a.zip", "x.txt", "x", "y.txt", "y");
        app.open(new ArchivePath("arch", zip.getPath(), "/"), 1);
        app.menu(5, "y.txt");
        // The typed destination is an absolute path; only the selected y.txt may land there and
        // x.txt must not.
        app.answer(app.dialog(3), ScreenDriver.FIELD, storage.getRoot() + "/out", BUTTON_POSITIVE);
        app.run();
        assertEquals("y", app.text("out/y.txt"));
        assertFalse(new File(storage.getRoot(), "out/x.txt").exists());
    }

    @Test
    public void testsAnIntactArchive() throws Exception {
        app.archive("a.7z", "x.txt", "x");
        app.menu(11, "a.7z");
        app.run();
        // An intact archive reports its result through a toast with exactly this text.
        assertEquals("Test: OK", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void testingADamagedArchiveListsItsErrors() throws Exception {
        File zip = app.archive("a.zip", "x.txt", "some text that deflate has to encode");
        // read() leaves the file pointer at 41, so the write replaces the byte at offset 41 with
        // byte 40 XOR 0x55.
        try (RandomAccessFile f = new RandomAccessFile(zip, "rw")) {
            f.seek(40);
            f.write(f.read() ^ 0x55);
        }
        app.menu(11, "a.zip");
        app.run();
        // The damage is reported in an ErrorListDialog that must be showing.
        ErrorListDialog errors = app.dialog(ErrorListDialog.class);
        assertTrue(errors.dialog.isShowing());
    }

    @Test
    public void compressesAFolderIntoAZipNamedAfterIt() throws Exception {
        write("docs/a.txt", "a");
        // The zip is named after the folder and holds the folder entry "docs/" with empty content
        // next to its file.
        app.menu(9, "docs");
        app.run();
        assertEquals(Arrays.asList("docs/=", "docs/a.txt=a"), ScreenDriver.read(new File(storage.getRoot(), "docs.zip"), null));
    }

    @Test
    public void compressesTo7zUnderTheNameTyped() throws Exception {
        write("a.txt", "a");
        write("b.txt", "b");
        app.menu(8, "a.txt", "b.txt");
        // Spinner position 1 selects the format that yields both.7z, and the name typed replaces
        // the default archive name.
        AlertDialog d = app.dialog(5);
        ((Spinner) d.findViewById(R.id.spFormat)).setSelection(1);
        app.answer(d, R.id.etArchiveName, "both", BUTTON_POSITIVE);
        app.run();
        assertEquals(Arrays.asList("a.txt=a", "b.txt=b"), ScreenDriver.read(new File(storage.getRoot(), "both.7z"), null));
    }

    @Test
    public void makesAPasswordProtectedZipAndExtractsItWithThePassword() throws Exception {
        write("s.txt", "secret");
        app.menu(8, "s.txt");
        AlertDialog d = app.dialog(5);
        ((Spinner) d.findViewById(R.id.spLevel)).setSelection(0);
        // Level position 0 gives STORE, checked below with zip4j; only the password is filled in,
        // so the default name s.zip is kept.
        app.answer(d, R.id.etArchivePassword, "pw", BUTTON_POSITIVE);
        app.run();
        ZipFile zip = new ZipFile(new File(storage.getRoot(), "s.zip"));
        assertTrue(zip.isEncrypted());
        assertEquals(CompressionMethod.STORE, zip.getFileHeaders().get(0).getCompressionMethod());

        app.menu(7, "s.zip");
        // run(12) stops when dialog 12 appears; answering it with "pw" lets the extraction into s/
        // finish.
        app.run(12);
        app.answer(app.dialog(12), ScreenDriver.FIELD, "pw", BUTTON_POSITIVE);
        app.run();
        assertEquals("secret", app.text("s/s.txt"));
    }

    @Test
    public void anExistingFileIsSkippedThenReplaced() throws Exception {
        app.archive("a.zip", "x.txt", "new");
        write("x.txt", "old");
        app.menu(6, "a.zip");
        // Extracting a.zip here writes x.txt beside it, where x.txt already exists, so the task
        // stops at dialog 9; the negative button keeps "old" and the positive one replaces it with
        // "new".
        app.run(9);
        app.answer(app.dialog(9), 0, null, BUTTON_NEGATIVE);
        app.run();
        assertEquals("old", app.text("x.txt"));

        app.menu(6, "a.zip");
        app.run(9);
        app.answer(app.dialog(9), 0, null, BUTTON_POSITIVE);
        app.run();
        assertEquals("new", app.text("x.txt"));
    }

    @Test
    public void cancelStopsTheTask() throws Exception {
        app.archive("a.zip", "x.txt", "new", "y.txt", "y");
        write("x.txt", "old");
        app.menu(6, "a.zip");
        app.run(9);
        // While the task waits, the negative button of dialog 2 stops it, so y.txt, which comes
        // after x.txt in the archive, is never written.
        app.dialog(2).getButton(BUTTON_NEGATIVE).performClick();
        app.run();
        assertFalse(new File(storage.getRoot(), "y.txt").exists());
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
    }
}
