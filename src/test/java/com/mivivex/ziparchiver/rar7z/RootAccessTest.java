/*
 * Checks listing, renaming and extracting in a folder outside the storage root, once
 * MenuDriver.root() has turned root access on for every test. The outside folder is a second
 * TemporaryFolder, opened by a "file" ArchivePath. Each test waits for the screen's work and then
 * compares rows or file contents.
 */
package com.mivivex.ziparchiver.rar7z;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.archive2.ArchivePath;
import app.task.RenameTask;
import com.mivivex.ziparchiver.rar7z.service.ZipArchiverService;

/**
 * With root access, a folder outside the device's storage and the app's own folders is listed,
 * changed and extracted into through su, the app's helper and its archiver (stand-ins in stubs/bin).
 */
@RunWith(RobolectricTestRunner.class)
public class RootAccessTest {

    /**
     * The storage root given to ScreenDriver.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    /**
     * The folder outside storage that root access must reach.
     */
    @Rule
    public TemporaryFolder system = new TemporaryFolder();
    @Rule
    public MenuDriver driver = new MenuDriver();

    /**
     * Runs before each test, so every test here runs rooted.
     */
    @Before
    public void rooted() {
        driver.root();
    }

    @Test
    public void listsThroughTheRootShell() throws Exception {
        system.newFolder("etc");
        // the helper tells times to the second, plain ls to the minute
        assertTrue(system.newFile("hosts").setLastModified(1700000007000L));
        // a link's line holds its target: here past 1024 bytes
        File deep = new File(system.getRoot(), "etc/" + "d".repeat(250) + "/" + "d".repeat(250) + "/" + "d".repeat(250) + "/" + "d".repeat(250));
        // Four levels of 250 characters each, so the link's target is over 1000 bytes long.
        assertTrue(deep.mkdirs());
        Files.createSymbolicLink(new File(system.getRoot(), "deep").toPath(), deep.toPath());
        ScreenDriver s = new ScreenDriver(storage.getRoot());
        s.open(new ArchivePath("file", system.getRoot().getPath()), 0);
        // The ".." row comes first, then the names sorted: the link, the folder and the file.
        assertEquals(asList("..", "deep", "etc", "hosts"), s.rows());
        // Index 3 in files is hosts; 1700000007000 is 7 seconds past a whole minute, so only a
        // listing to the second keeps it exactly.
        assertEquals(1700000007000L, s.screen.browser.files.get(3).date);
    }

    @Test
    public void renamesThroughTheRootShell() throws Exception {
        system.newFile("hosts");
        ScreenDriver s = new ScreenDriver(storage.getRoot());
        s.open(new ArchivePath("file", system.getRoot().getPath()), 0);
        // get() blocks until the task ends, so the rename has happened before the listing is
        // refreshed.
        new RenameTask(s.screen, s.screen.browser.currentPath, "hosts", "hosts.old").executeOnPool().get();
        s.waitForListing();
        assertEquals(asList("..", "hosts.old"), s.rows());
    }

    @Test
    public void extractsThroughTheRootShell() throws Exception {
        ScreenDriver s = new ScreenDriver(storage.getRoot());
        File zip = s.archive("a.zip", "dir/hello.txt", "hello");
        // extract only queues a start of the service; building it from that intent and calling
        // startCommand runs the job.
        ZipArchiverService.extract(s.screen, Collections.singletonList(new ArchivePath("file", zip.getPath())),
                Collections.singletonList(new ArchivePath("file", system.getRoot().getPath())), null);
        Robolectric.buildService(ZipArchiverService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        File hello = new File(system.getRoot(), "dir/hello.txt");
        // Polls for up to 300 rounds of 100 ms (30 s), running the main looper each round so the
        // service's posted work goes on.
        for (int i = 0; i < 300 && !hello.exists(); i++) {
            Thread.sleep(100);
            MenuDriver.idle();
        }
        assertEquals("hello", new String(Files.readAllBytes(hello.toPath())));
    }
}
