/*
 * Checks the main screen's listing of a temporary storage root: row order, the title, entering a
 * folder, going up by the ".." row or by back, and leaving the screen with back at the storage
 * folder. Each test fills the folder first and then creates a ScreenDriver, whose listing is
 * checked straight away.
 */
package com.mivivex.ziparchiver.rar7z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen lists the primary storage folder, enters folders and goes back up. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Test
    public void listsTheStorageFolderFoldersFirst() throws Exception {
        assertTrue(storage.newFolder("Music").isDirectory());
        storage.newFolder("apps");
        storage.newFile("b.txt");
        storage.newFile("A.zip");
        ScreenDriver s = new ScreenDriver(storage.getRoot());
        // Folders come before files and each group is sorted ignoring case, so apps precedes Music
        // and A.zip precedes b.txt, with ".." leading.
        assertEquals(Arrays.asList("..", "apps", "Music", "A.zip", "b.txt"), s.rows());
        assertEquals(storage.getRoot().getName(), s.title());
    }

    @Test
    public void entersAFolderAndGoesBackUp() throws Exception {
        File music = storage.newFolder("Music");
        assertTrue(new File(music, "song.mp3").createNewFile());
        ScreenDriver s = new ScreenDriver(storage.getRoot());
        s.tap("Music");
        assertEquals(Arrays.asList("..", "song.mp3"), s.rows());
        assertEquals("Music", s.title());
        s.tap("..");
        assertEquals(Arrays.asList("..", "Music"), s.rows());
        s.tap("Music");
        // Back from a subfolder goes up one level, just like the ".." row, instead of leaving the
        // screen.
        s.pressBack();
        assertEquals(Arrays.asList("..", "Music"), s.rows());
        assertEquals(storage.getRoot().getName(), s.title());
    }

    @Test
    public void backInTheStorageFolderLeaves() throws Exception {
        ScreenDriver s = new ScreenDriver(storage.getRoot());
        // Back in the storage folder itself finishes the activity.
        s.pressBack();
        assertTrue(s.screen.isFinishing());
    }
}
