/*
 * Exercises file work on the main screen through ScreenDriver: selection by icon taps and menu
 * items, copy or cut then paste, delete, rename, new folder, info and share. Most tests write
 * their files under the temporary storage root before calling start, since the driver lists that
 * root when it is created. Operations that finish asynchronously are awaited with idleUntil on a
 * visible result. Outcomes are read from disk, dialog messages, toasts, the subtitle or the intent
 * handed to the chooser.
 */
package com.mivivex.ziparchiver.rar7z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.archive2.ArchivePath;

/** Work on files from the main screen: select, copy, cut, paste, delete, rename, new folder, info, share. */
@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    ScreenDriver s;

    /**
     * s is still null when a test fails before start(), hence the check.
     */
    @After
    public void stopService() {
        if (s != null)
            s.stopService();
    }

    /**
     * Created on demand so that files written before it are already in the first listing.
     */
    void start() throws InterruptedException {
        s = new ScreenDriver(storage.getRoot());
    }

    // OK in the input dialog on screen, after the text
    void enter(String text) throws InterruptedException {
        s.answer(ScreenDriver.FIELD, text);
    }

    /**
     * Writes text in the platform charset, creating parent folders first, and returns the file for
     * later existence checks.
     */
    File file(String path, String text) throws Exception {
        File f = new File(storage.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    /**
     * Reads entry names with java.util.zip and sorts them, so assertions do not depend on the
     * order of entries in the archive.
     */
    List<String> entries(File zip) throws Exception {
        try (ZipFile z = new ZipFile(zip)) {
            return z.stream().map(ZipEntry::getName).sorted().collect(Collectors.toList());
        }
    }

    @Test
    public void selectsByIconTapAndFromTheMenus() throws Exception {
        file("a.txt", "aa");
        file("b.txt", "bbb");
        start();
        // An icon tap selects the row without opening it; the subtitle shows count / total size,
        // and a.txt is 2 bytes.
        s.tapIcon("a.txt");
        assertEquals("1 / 2 B", s.subtitle().toString());
        s.longPress("..");
        // After item 14 both files are selected: 2 files, 2 + 3 = 5 B.
        s.pick(14);
        assertEquals("2 / 5 B", s.subtitle().toString());
        s.tapIcon("b.txt");
        s.longPress("..");
        // With b.txt's icon tapped again first, item 16 leaves one 3-byte file, b.txt, selected.
        s.pick(16);
        assertEquals("1 / 3 B", s.subtitle().toString());
        s.longPress("..");
        // After item 15 nothing is selected and the subtitle becomes null.
        s.pick(15);
        assertNull(s.subtitle());
    }

    @Test
    public void copiesAndReplacesWhenAsked() throws Exception {
        file("src/a.txt", "new");
        file("src/b.txt", "b");
        file("dst/a.txt", "old");
        start();
        s.screen.browser.enter("src");
        s.idleUntil(() -> s.rows().contains("b.txt"));
        s.tapIcon("a.txt");
        s.tapIcon("b.txt");
        // A long press on a selected row, then item 24, copies the whole selection: a.txt and
        // b.txt.
        s.longPress("a.txt");
        s.pick(24);
        s.screen.browser.goUp();
        s.idleUntil(() -> s.rows().contains("dst"));
        s.screen.browser.enter("dst");
        s.idleUntil(() -> s.rows().contains("a.txt"));
        s.longPress("a.txt");
        // Pasting runs into the existing dst/a.txt and waits on dialog 9; the positive button
        // replaces it, b.txt is copied as well, and the copy leaves src/a.txt in place.
        s.pick(93);
        s.idleUntil(() -> s.dialog(9) != null);
        s.answer(s.dialog(9), 0, null, AlertDialog.BUTTON_POSITIVE);
        s.idleUntil(() -> s.rows().contains("b.txt"));
        assertEquals("new", s.text("dst/a.txt"));
        assertEquals("new", s.text("src/a.txt"));
    }

    @Test
    public void cutAndPasteMoves() throws Exception {
        file("a.txt", "a");
        new File(storage.getRoot(), "dst").mkdir();
        start();
        s.longPress("a.txt");
        s.pick(25);
        s.screen.browser.enter("dst");
        s.idleUntil(() -> true);
        s.longPress("..");
        s.pick(93);
        s.idleUntil(() -> s.rows().contains("a.txt"));
        assertEquals("a", s.text("dst/a.txt"));
        // Cut then paste moves the file, so the source is gone.
        assertFalse(new File(storage.getRoot(), "a.txt").exists());
    }

    @Test
    public void whileACopyWaitsARowGivesTheFolderMenu() throws Exception {
        file("a.txt", "a");
        start();
        s.longPress("a.txt");
        s.pick(24);
        s.longPress("a.txt");
        // With a copy pending, a long press on a file row still offers item 94, which here creates
        // "new" and enters it.
        s.pick(94);
        enter("new");
        s.idleUntil(() -> s.screen.browser.currentPath.path.endsWith("/new"));
        s.longPress("..");
        // Item 96 clears the pending copy, which leaves pendingAction at 0.
        s.pick(96);
        assertEquals(0, s.screen.browser.pendingAction);
    }

    @Test
    public void pastesIntoAnArchiveTappedWhileACopyWaits() throws Exception {
        file("doc.txt", "d");
        start();
        File zip = s.archive("a.zip", "x.txt", "x");
        // The archive was written after the driver listed the root, so the listing is reloaded and
        // awaited before a.zip is tapped.
        s.screen.reloadListing();
        s.waitForListing();
        s.longPress("doc.txt");
        s.pick(24);
        // With the copy still pending, tapping a.zip opens it, and pasting there adds doc.txt next
        // to x.txt inside the zip.
        s.tap("a.zip");
        s.longPress("..");
        s.pick(93);
        s.idleUntil(() -> s.rows().contains("doc.txt"));
        assertEquals(Arrays.asList("doc.txt", "x.txt"), entries(zip));
    }

    @Test
    public void deletesAfterConfirmation() throws Exception {
        File a = file("a.txt", "a");
        start();
        s.longPress("a.txt");
        s.pick(23);
        // The confirmation names the file, and nothing is deleted until the positive button is
        // pressed.
        assertEquals("Delete a.txt?", s.message(4));
        s.answer(s.dialog(4), 0, null, AlertDialog.BUTTON_POSITIVE);
        s.idleUntil(() -> !s.rows().contains("a.txt"));
        assertFalse(a.exists());
    }

    @Test
    public void renames() throws Exception {
        file("a.txt", "a");
        start();
        s.longPress("a.txt");
        s.pick(27);
        enter("b.txt");
        s.idleUntil(() -> s.rows().contains("b.txt"));
        assertEquals("a", s.text("b.txt"));
        assertFalse(s.rows().contains("a.txt"));
        // an existing name is refused
        file("c.txt", "c");
        s.longPress("b.txt");
        s.pick(27);
        enter("c.txt");
        // Renaming onto the existing c.txt ends with this toast, and b.txt keeps its content.
        s.idleUntil(() -> "Finished with errors".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("a", s.text("b.txt"));
        // a file gone since the listing is reported, not taken as renamed
        int toasts = ShadowToast.shownToastCount();
        // The toast count is taken first so the wait ends on a new toast rather than the earlier
        // error; b.txt is then deleted on disk while its row is still listed.
        assertTrue(new File(storage.getRoot(), "b.txt").delete());
        s.longPress("b.txt");
        s.pick(27);
        enter("d.txt");
        s.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void makesAFolderOnDiskAndInAnArchive() throws Exception {
        start();
        File zip = s.archive("a.zip", "x.txt", "x");
        s.longPress("..");
        s.pick(94);
        enter("new");
        s.idleUntil(() -> s.rows().contains("new"));
        assertTrue(new File(storage.getRoot(), "new").isDirectory());
        // Opens the zip at its root; runAction(94, null, false) runs the same new-folder action
        // without a row menu.
        s.open(new ArchivePath("arch", zip.getPath(), "/"), 0);
        s.screen.browser.runAction(94, null, false);
        enter("sub");
        s.idleUntil(() -> s.rows().contains("sub"));
        // Inside the archive the new folder is the directory entry "sub/".
        assertEquals(Arrays.asList("sub/", "x.txt"), entries(zip));
    }

    @Test
    public void showsInfoOfAFileAndOfASelection() throws Exception {
        file("a.txt", "aa");
        file("d/b.txt", "bbb");
        start();
        s.longPress("a.txt");
        s.pick(22);
        s.idleUntil(() -> s.dialog(4) != null);
        // For one file the message is name, folder, size and a modified date that varies, so only
        // the prefix is compared.
        assertTrue(s.message(4), s.message(4).startsWith("a.txt\n" + storage.getRoot() + "\nSize: 2 B\nModified: "));
        s.answer(s.dialog(4), 0, null, AlertDialog.BUTTON_POSITIVE);
        s.tapIcon("a.txt");
        s.tapIcon("d");
        s.longPress("d");
        s.pick(22);
        s.idleUntil(() -> s.dialog(4) != null);
        // For a.txt and folder d together the count is 2 and the size 5 B, with d counted by
        // b.txt's 3 bytes.
        assertEquals("Selected files: 2\n" + storage.getRoot() + "\nSize: 5 B", s.message(4));
    }

    @Test
    public void sharesThroughTheFileProvider() throws Exception {
        file("a.txt", "a");
        file("b.txt", "b");
        start();
        s.longPress("a.txt");
        s.pick(20);
        // The started activity is a chooser that carries the send intent in EXTRA_INTENT.
        Intent send = shadowOf(s.screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The content URI is the provider authority followed by the file's absolute path.
        Uri a = Uri.parse("content://com.mivivex.ziparchiver.rar7z.files" + storage.getRoot() + "/a.txt");
        assertEquals(a, send.getParcelableExtra(Intent.EXTRA_STREAM));
        s.tapIcon("a.txt");
        s.tapIcon("b.txt");
        s.longPress("b.txt");
        s.pick(20);
        send = shadowOf(s.screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Two selected files are sent as ACTION_SEND_MULTIPLE with their URIs in selection order.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Arrays.asList(a, Uri.parse(a.toString().replace("a.txt", "b.txt"))),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }
}
