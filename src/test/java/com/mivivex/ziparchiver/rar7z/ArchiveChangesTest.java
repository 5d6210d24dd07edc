/*
 * Opens a three-entry zip as an archive path before each test, changes it through menu actions and
 * dialog answers, and checks both the zip on disk and the rows shown afterwards. Deletion and
 * rename reach the disk only after app.run(), while setting the comment needs no run. The driver's
 * service is stopped after every test.
 */
package com.mivivex.ziparchiver.rar7z;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;

import app.archive2.ArchivePath;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import net.lingala.zip4j.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Changes to an open archive from its menus, read back from the archive on disk. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveChangesTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    ScreenDriver app;
    File zip;

    @Before
    public void start() throws Exception {
        app = new ScreenDriver(storage.getRoot());
        // The arguments after the archive name are name and content pairs (a.txt=a, b.txt=b,
        // d/c.txt=c), as the read assertions show.
        zip = app.archive("a.zip", "a.txt", "a", "b.txt", "b", "d/c.txt", "c");
        // The archive is opened at its root "/".
        app.open(new ArchivePath("arch", zip.getPath(), "/"), 1);
    }

    @After
    public void stop() {
        app.stopService();
    }

    @Test
    public void deletesTwoEntries() throws Exception {
        app.menu(56, "a.txt", "b.txt");
        // Confirms dialog 4 with the positive button; the entries are removed from disk only after
        // run().
        app.answer(app.dialog(4), 0, null, BUTTON_POSITIVE);
        app.run();
        assertEquals(Collections.singletonList("d/c.txt=c"), ScreenDriver.read(zip, null));
        assertEquals(Arrays.asList("..", "d"), app.rows());
    }

    @Test
    public void renamesAnEntryInAFolderOfTheArchive() throws Exception {
        // Enters d inside the archive and waits for its listing, so the rename acts on d/c.txt.
        app.screen.browser.enter("d");
        app.waitForListing();
        app.menu(57, "c.txt");
        app.answer(app.dialog(3), ScreenDriver.FIELD, "e.txt", BUTTON_POSITIVE);
        app.run();
        // The renamed entry keeps its folder and content, and the other entries are left
        // unchanged.
        assertEquals(Arrays.asList("a.txt=a", "b.txt=b", "d/e.txt=c"), ScreenDriver.read(zip, null));
        assertEquals(Arrays.asList("..", "e.txt"), app.rows());
    }

    @Test
    public void setsTheCommentOfAZip() throws Exception {
        app.menu(99);
        app.answer(app.dialog(3), ScreenDriver.FIELD, "hello", BUTTON_POSITIVE);
        // The comment is read from disk right after OK, without a run() call.
        assertEquals("hello", new ZipFile(zip).getComment());
    }
}
