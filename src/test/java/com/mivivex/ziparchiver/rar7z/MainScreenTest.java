package com.mivivex.ziparchiver.rar7z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The main screen lists the primary storage folder, enters folders and goes back up. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    ZipArchiver screen;

    ZipArchiver start() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        screen = Robolectric.buildActivity(ZipArchiver.class).setup().get();
        waitForListing();
        return screen;
    }

    // the listing runs on a worker thread and is shown from the main looper
    void waitForListing() throws InterruptedException {
        for (int i = 0; i < 500 && screen.browser.listTask != null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the names the rows show, from the first to the last
    List<String> rows() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < screen.adapter.getCount(); i++) {
            View row = screen.adapter.getView(i, null, screen.gvFiles);
            names.add(((TextView) row.findViewById(com.google.firebase.R.id.chronometer)).getText().toString());
        }
        return names;
    }

    void tap(String name) throws InterruptedException {
        int position = rows().indexOf(name);
        screen.gvFiles.performItemClick(screen.gvFiles.getChildAt(position - screen.gvFiles.getFirstVisiblePosition()), position, position);
        waitForListing();
    }

    void pressBack() throws InterruptedException {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitForListing();
    }

    String title() {
        return ((TextView) screen.findViewById(R.id.nTitle)).getText().toString();
    }

    @Test
    public void listsTheStorageFolderFoldersFirst() throws Exception {
        assertTrue(storage.newFolder("Music").isDirectory());
        storage.newFolder("apps");
        storage.newFile("b.txt");
        storage.newFile("A.zip");
        start();
        assertEquals(Arrays.asList("..", "apps", "Music", "A.zip", "b.txt"), rows());
        assertEquals(storage.getRoot().getName(), title());
    }

    @Test
    public void entersAFolderAndGoesBackUp() throws Exception {
        File music = storage.newFolder("Music");
        assertTrue(new File(music, "song.mp3").createNewFile());
        start();
        tap("Music");
        assertEquals(Arrays.asList("..", "song.mp3"), rows());
        assertEquals("Music", title());
        tap("..");
        assertEquals(Arrays.asList("..", "Music"), rows());
        tap("Music");
        pressBack();
        assertEquals(Arrays.asList("..", "Music"), rows());
        assertEquals(storage.getRoot().getName(), title());
    }

    @Test
    public void backInTheStorageFolderLeaves() throws Exception {
        start();
        pressBack();
        assertTrue(screen.isFinishing());
    }
}
