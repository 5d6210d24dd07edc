/*
 * Exercises, under Robolectric, the app writing to a removable card through a document tree the
 * user grants, and browsing, copying into and deleting in a folder served by a content-provider
 * plugin. card() registers the card in three places: the StorageManager shadow, SAF.volumes and
 * CardDocuments. start() then opens a ScreenDriver over a fresh storage folder. Copies and deletes
 * go through ZipArchiverService and finish in the background, so tests poll with idleUntil before
 * checking files. SAF and Settings keep static state between tests, so release() resets both after
 * each test.
 */
package com.mivivex.ziparchiver.rar7z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.widget.CheckBox;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import app.archive2.ArchivePath;
import app.settings.Settings;
import com.mivivex.ziparchiver.rar7z.io.SAF;
import com.mivivex.ziparchiver.rar7z.service.ZipArchiverService;
import standin.plugin.FolderPlugin;
import standin.storage.CardDocuments;
import standin.storage.ShadowBundleQuery;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

/** Writing to a card through the tree the user grants, and a plugin's folders. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBundleQuery.class)
public class StorageAccessTest {

    /**
     * Gives each test a fresh root that is deleted afterwards; the storage, card and served
     * folders all live under it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Replaced in dontAskAgainIsKept by a second driver over the same storage, to stand for a
     * restart.
     */
    ScreenDriver s;

    /**
     * Call it once per test and after card(), so the volume exists when the screen starts;
     * newFolder throws if "storage" already exists.
     */
    void start(Intent intent) throws Exception {
        s = new ScreenDriver(tmp.newFolder("storage"), intent);
    }

    /**
     * Takes a string resource id and matches toasts by the resolved text.
     */
    boolean toasted(int message) {
        return ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(message));
    }

    // A removable card: the app's own path to it is not writable (on the host: absent), the
    // system's documents provider serves its content from another folder.
    String card(File content) {
        // The path is never created, so it is absent on the host, as the comment above says.
        String path = new File(tmp.getRoot(), "storage/ABCD-1234").getPath();
        StorageManager sm = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        // The fsUuid matches the SAF.Volume id below and the tree document id "ABCD-1234:" used in
        // the first test.
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("public:179,1", new File(path), "SD card",
                Process.myUserHandle(), "mounted").setIsRemovable(true).setFsUuid("ABCD-1234").build());
        // as getExternalFilesDirs reports it on a device (Robolectric lists the primary one only)
        SAF.Volume volume = new SAF.Volume();
        volume.id = "ABCD-1234";
        volume.path = path;
        // Replaces the whole list, so only this card is known; release() clears it again through
        // SAF.uninit().
        SAF.volumes = new ArrayList<>(Arrays.asList(volume));
        // Documents under this id are read from and written to content, not to path.
        CardDocuments.register("ABCD-1234", content);
        return path;
    }

    @After
    public void release() {
        // Without these resets, a card registered or a prompt choice saved in one test would carry
        // over to the next.
        SAF.uninit();
        Settings.resetFixSd(RuntimeEnvironment.getApplication());
    }

    @Test
    public void writesToTheCardThroughTheTreeTheUserGrants() throws Exception {
        File content = tmp.newFolder("card");
        String card = card(content);
        start(new Intent());
        File a = new File(tmp.getRoot(), "storage/a.txt");
        Files.write(a.toPath(), "hello".getBytes());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's follow-up is posted to the main looper; idling runs it, so the tree request
        // has been started before it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        Intent ask = shadowOf(s.screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, ask.getAction());
        Uri tree = DocumentsContract.buildTreeDocumentUri(CardDocuments.AUTHORITY, "ABCD-1234:");
        // Returns the card's root tree as if the user had picked it; the screen must persist that
        // grant, which the next line checks.
        shadowOf(s.screen).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree, s.screen.getContentResolver().getPersistedUriPermissions().get(0).getUri());

        // The target is the card's plain file path, which does not exist, so "hello" can only
        // reach content through the granted tree.
        ZipArchiverService.copyFiles(s.screen, Arrays.asList(new ArchivePath("file", a.getPath())), new ArchivePath("file", card), false);
        // The copy runs in the background; five bytes is the length of "hello".
        s.idleUntil(() -> new File(content, "a.txt").length() == 5);
        assertEquals("hello", new String(Files.readAllBytes(new File(content, "a.txt").toPath())));
        assertFalse(toasted(R.string.MES_END_WITH_ERROR));
    }

    @Test
    public void dontAskAgainIsKept() throws Exception {
        card(tmp.newFolder("card"));
        start(new Intent());
        // Latest dialog after start: the card prompt.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) ask.findViewById(R.id.action_container)).setChecked(true);
        // Declining with "don't ask again" checked must store that choice and close the dialog.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());

        // as after a restart
        Settings.fixSdPrompt = true;
        // Even with the in-memory flag forced back on, the reloaded settings must hold the stored
        // choice.
        Settings.load(s.screen);
        s = new ScreenDriver(s.storage);
        // The latest dialog is still the old one, so the new screen showed no prompt.
        assertEquals(ask, ShadowDialog.getLatestDialog());
    }

    @Test
    public void listsCopiesIntoAndDeletesInAPluginFolder() throws Exception {
        File served = tmp.newFolder("served");
        assertTrue(new File(served, "Docs").mkdir());
        assertTrue(new File(served, "notes.txt").createNewFile());
        // setupContentProvider registers FolderPlugin under its authority; root is set on the
        // instance it returns.
        Robolectric.setupContentProvider(FolderPlugin.class, FolderPlugin.AUTHORITY).root = served;
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("plugin://" + FolderPlugin.AUTHORITY + "/")));
        // Rows come in the order Docs, then notes.txt, as the assertion requires.
        assertEquals(Arrays.asList("Docs", "notes.txt"), s.rows());

        File a = new File(tmp.getRoot(), "storage/a.txt");
        Files.write(a.toPath(), "hello".getBytes());
        // Copies into the plugin folder the screen is showing, so the write goes through the
        // provider into served.
        ZipArchiverService.copyFiles(s.screen, Arrays.asList(new ArchivePath("file", a.getPath())), s.screen.browser.currentPath, false);
        s.idleUntil(() -> s.rows().contains("a.txt"));
        assertEquals("hello", new String(Files.readAllBytes(new File(served, "a.txt").toPath())));

        // Names notes.txt inside the current plugin folder.
        ZipArchiverService.removeFiles(s.screen, Arrays.asList(new ArchivePath(s.screen.browser.currentPath, "notes.txt")));
        s.idleUntil(() -> !s.rows().contains("notes.txt"));
        assertFalse(new File(served, "notes.txt").exists());
        assertFalse(toasted(R.string.MES_END_WITH_ERROR));
    }

    @Test
    public void aPluginsErrorIsShown() throws Exception {
        Robolectric.setupContentProvider(FolderPlugin.class, FolderPlugin.AUTHORITY).root = tmp.newFolder("served");
        // "/gone" does not exist under served.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("plugin://" + FolderPlugin.AUTHORITY + "/gone")));
        shadowOf(Looper.getMainLooper()).idle();
        // The plugin's own error text must reach the user as a toast, word for word.
        assertTrue(ShadowToast.showedToast("No folder /gone"));
    }
}
