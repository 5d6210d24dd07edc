/*
 * Builds small zip, 7z and tar.gz archives in the temporary storage folder with Commons Compress
 * and zip4j. It then drives the main screen through ScreenDriver to open each archive and checks
 * the rows, titles, sizes, dates and toasts shown. The shared write helper fills a zip or tar
 * stream with the same three entries, so several tests expect the same listing. Each test uses the
 * temporary folder both as the storage root the screen lists and as the place its archives are
 * written, and opens an archive by tapping it and picking item 1 of the menu that appears.
 */
package com.mivivex.ziparchiver.rar7z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

import app.filelist.FileItem;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;
import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import ui.helpers.TextUtils;

/** A tap on an archive, "view" in its menu, and the archive is browsed like a folder. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveBrowsingTest {

    /**
     * A new folder for each test, deleted afterwards, so archives from one test never show up in
     * another's listing.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * One fixed instant is stamped on every entry write makes, so the date column can be compared
     * with FileItem.dateFormat applied to the same instant.
     */
    static final long TIME = 1700000000000L;

    // entries "docs/" and "docs/b.txt" ("abc") after "a.txt" ("hello")
    @SuppressWarnings({"rawtypes", "unchecked"})
    static void write(ArchiveOutputStream out, boolean zip) throws Exception {
        // The folder entry sits between the two files, yet the assertions expect "docs" listed
        // before "a.txt", so the screen must order folders first rather than keep archive order.
        for (String name : new String[] {"a.txt", "docs/", "docs/b.txt"}) {
            // a.txt gets "hello" (5 bytes), the directory entry gets no data and docs/b.txt gets
            // "abc" (3 bytes); these are the 5 and 3 the size assertions format with
            // TextUtils.formatSize.
            byte[] data = (name.startsWith("a") ? "hello" : name.endsWith("/") ? "" : "abc").getBytes(StandardCharsets.UTF_8);
            ArchiveEntry e;
            if (zip) {
                e = new ZipArchiveEntry(name);
                ((ZipArchiveEntry) e).setTime(TIME);
            } else {
                // A tar header holds the entry size, so it is set before any data is written; the
                // zip branch sets only the time.
                e = new TarArchiveEntry(name);
                ((TarArchiveEntry) e).setSize(data.length);
                ((TarArchiveEntry) e).setModTime(TIME);
            }
            out.putArchiveEntry(e);
            out.write(data);
            out.closeArchiveEntry();
        }
        // Closing finishes the archive and closes the stream under it, so callers that pass a new
        // stream need not close it themselves.
        out.close();
    }

    /**
     * Starts a fresh driver on the storage root, taps the named row and picks item 1 of the menu
     * that tap brings up, the "view" choice in the class comment.
     */
    ScreenDriver openArchive(String name) throws Exception {
        ScreenDriver d = new ScreenDriver(storage.getRoot());
        d.tap(name);
        d.pick(1);
        return d;
    }

    @Test
    public void opensAZipAndItsSubfolder() throws Exception {
        write(new ZipArchiveOutputStream(storage.newFile("test.zip")), true);
        ScreenDriver d = openArchive("test.zip");
        // "docs" comes from the "docs/" entry and the docs/b.txt path; the ".." row leads even at
        // the archive root.
        assertEquals(Arrays.asList("..", "docs", "a.txt"), d.rows());
        assertEquals("test.zip", d.title());
        // Row 2 is a.txt, whose 5 bytes must be shown exactly as the app formats sizes.
        assertEquals(TextUtils.formatSize(5, 0, null), d.rows(R.id.info_size).get(2));
        assertEquals(FileItem.dateFormat.format(new Date(TIME)), d.rows(R.id.info_date).get(2));
        d.tap("docs");
        assertEquals(Arrays.asList("..", "b.txt"), d.rows());
        assertEquals("docs", d.title());
        assertEquals(TextUtils.formatSize(3, 0, null), d.rows(R.id.info_size).get(1));
        // ".." inside the archive's subfolder returns to the archive root, not to the folder on
        // disk.
        d.tap("..");
        assertEquals(Arrays.asList("..", "docs", "a.txt"), d.rows());
    }

    @Test
    public void leavesTheArchiveAtItsRoot() throws Exception {
        write(new ZipArchiveOutputStream(storage.newFile("test.zip")), true);
        ScreenDriver d = openArchive("test.zip");
        d.tap("docs");
        // The first back leaves docs for the archive root, and the second leaves the archive for
        // the folder that holds it.
        d.pressBack();
        d.pressBack();
        assertEquals(Arrays.asList("..", "test.zip"), d.rows());
        assertEquals(storage.getRoot().getName(), d.title());
        d.tap("test.zip");
        d.pick(1);
        // At the archive root ".." also leaves the archive, and afterwards the browser's
        // currentPath must answer true to isFile().
        d.tap("..");
        assertEquals(Arrays.asList("..", "test.zip"), d.rows());
        assertTrue(d.screen.browser.currentPath.isFile());
    }

    @Test
    public void opensA7zAndATarGz() throws Exception {
        // The 7z entry is made from an empty temporary file under the name docs/a.txt with no
        // separate folder entry, so the "docs" row at its root must be derived from the path.
        try (SevenZOutputFile out = new SevenZOutputFile(storage.newFile("test.7z"))) {
            SevenZArchiveEntry e = out.createArchiveEntry(storage.newFile("a.txt"), "docs/a.txt");
            out.putArchiveEntry(e);
            out.closeArchiveEntry();
        }
        // The tar entries pass through gzip into test.tar.gz; write closes the tar stream and with
        // it the gzip stream, before the try block closes it again.
        try (OutputStream gz = new GzipCompressorOutputStream(new FileOutputStream(storage.newFile("test.tar.gz")))) {
            write(new TarArchiveOutputStream(gz), false);
        }
        ScreenDriver d = openArchive("test.7z");
        assertEquals(Arrays.asList("..", "docs"), d.rows());
        d.tap("docs");
        assertEquals(Arrays.asList("..", "a.txt"), d.rows());
        // Two backs go from docs to the 7z root and then out to the storage folder, where
        // test.tar.gz can be tapped.
        d.pressBack();
        d.pressBack();
        d.tap("test.tar.gz");
        d.pick(1);
        assertEquals(Arrays.asList("..", "docs", "a.txt"), d.rows());
        // The tar entries carry TIME through setModTime, so the date row matches just as it does
        // for the zip.
        assertEquals(FileItem.dateFormat.format(new Date(TIME)), d.rows(R.id.info_date).get(2));
    }

    @Test
    public void tellsADamagedAndAnEmptyArchive() throws Exception {
        // The bytes start with the zip local file header signature followed by junk, so the file
        // looks like a zip but cannot be read as one.
        Files.write(storage.newFile("bad.zip").toPath(), "PK\003\004damaged".getBytes(StandardCharsets.UTF_8));
        // Closing a stream that received no entries leaves a valid zip with nothing in it.
        new ZipArchiveOutputStream(storage.newFile("empty.zip")).close();
        ScreenDriver d = openArchive("bad.zip");
        // A damaged archive is reported by a toast holding this string resource.
        assertEquals(text(R.string.MES_CORRUP_ARCHICHE), ShadowToast.getTextOfLatestToast());
        d.pressBack();
        d.tap("empty.zip");
        d.pick(1);
        // The empty archive still opens, with only ".." listed and a toast saying the folder is
        // empty.
        assertEquals(Arrays.asList(".."), d.rows());
        assertEquals(text(R.string.MES_EMPTY_FOLDER), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Resolves a string resource through the Robolectric application, so assertions follow
     * whatever text the resources hold.
     */
    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void asksThePasswordAgainWhenItIsWrong() throws Exception {
        // AES encryption with the password "right"; zip4j adds the empty s.txt to secret.zip
        // encrypted.
        ZipParameters p = new ZipParameters();
        p.setEncryptFiles(true);
        p.setEncryptionMethod(EncryptionMethod.AES);
        try (ZipFile zip = new ZipFile(new File(storage.getRoot(), "secret.zip"), "right".toCharArray())) {
            zip.addFile(storage.newFile("s.txt"), p);
        }
        ScreenDriver d = openArchive("secret.zip");
        // the listing waits for the password, with no message yet
        assertNotNull(d.screen.browser.findDialog(-1, 12));
        assertNull(ShadowToast.getTextOfLatestToast());
        // A wrong password lists only ".." and toasts the wrong-password error, but the prompt
        // comes back, and answering it with "right" then lists s.txt.
        d.answer(ScreenDriver.FIELD, "wrong");
        assertEquals(Arrays.asList(".."), d.rows());
        assertEquals(text(R.string.ERROR_WRONG_PASSWORD), ShadowToast.getTextOfLatestToast());
        d.answer(ScreenDriver.FIELD, "right");
        assertEquals(Arrays.asList("..", "s.txt"), d.rows());
    }
}
