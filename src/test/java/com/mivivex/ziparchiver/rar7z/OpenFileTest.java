/*
 * Tests how the main screen hands files to other apps: a text file on storage, an entry of a zip,
 * a file served by a plugin provider, and APKs for the system installer. setUp registers one text
 * viewer and writes notes.txt. Each test drives the screen through ScreenDriver, then takes the
 * intent it started: choose opens the OpenAsDlg chooser from that intent, clicks its first row and
 * a button, and returns what the dialog started. read pulls the bytes behind the intent's URI, so
 * the checks cover what the other app would actually receive. The last test queries the content
 * providers directly.
 */
package com.mivivex.ziparchiver.rar7z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import app.archive2.ArchivePath;
import com.mivivex.ziparchiver.rar7z.activity.InstallApkDlg;
import com.mivivex.ziparchiver.rar7z.activity.OpenAsDlg;
import common.util.ArchiveUtils;
import standin.plugin.FolderPlugin;
import ui.helpers.UiUtils;

/** Opening files in other apps (menu 3, 4), from inside archives, installing APKs (12), and the providers. */
@RunWith(RobolectricTestRunner.class)
public class OpenFileTest {

    /**
     * A fresh root for each test; ScreenDriver makes it the external storage directory, so
     * notes.txt shows up in the first listing.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * The Robolectric application shared by the test and the screen; its shadow records every
     * activity started from it.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The only app registered as a viewer, so the chooser lists it at position 0, the row that
     * choose clicks.
     */
    final ComponentName viewer = new ComponentName("org.viewer", "org.viewer.TextViewer");

    // An app that views text files, and a text file on the storage.
    @Before
    public void setUp() throws Exception {
        // Registers the viewer with the shadow package manager, which answers the app's queries
        // for which activities can view a type.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit activity starts only resolve activities whose filter has CATEGORY_DEFAULT, so
        // without it the viewer would not be offered.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        pm.addIntentFilterForActivity(viewer, filter);
        // Five bytes, which the provider test later expects as the file's size.
        Files.write(storage.newFile("notes.txt").toPath(), "hello".getBytes());
    }

    // Left open: closing a descriptor needs java.io opened to Robolectric on this JVM.
    String read(Uri uri) throws Exception {
        return new String(app.getContentResolver().openInputStream(uri).readAllBytes());
    }

    /**
     * One entry, docs/inside.txt, holding the six bytes "inside"; the entry sits in a folder so
     * the tests can check that the extracted copy keeps that folder.
     */
    String zipWithDocsInside() throws Exception {
        File zip = new File(storage.getRoot(), "a.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("docs/inside.txt"));
            out.write("inside".getBytes());
        }
        return zip.getPath();
    }

    // The chooser that the open started: the first app is picked with the button.
    Intent choose(int button) {
        // getNextStartedActivity takes the start off the queue, so each call consumes one; a
        // second open must start the chooser again for a later choose to find it.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenAsDlg.class.getName(), chooser.getComponent().getClassName());
        // setup runs the dialog through create, start and resume, so its list is filled before the
        // click.
        OpenAsDlg dlg = Robolectric.buildActivity(OpenAsDlg.class, chooser).setup().get();
        ((ListView) dlg.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        dlg.findViewById(button).performClick();
        // The dialog's own start is the intent to the picked app; the tests check its action,
        // type, component and data.
        return shadowOf(dlg).getNextStartedActivity();
    }

    /**
     * Each test writes the three bytes "apk" into its APK files, so reading them back proves the
     * URI leads to that file.
     */
    void assertInstaller(Intent intent) throws Exception {
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("apk", read(intent.getData()));
    }

    @Test
    public void opensAFileInTheAppPickedJustOnce() throws Exception {
        ScreenDriver driver = new ScreenDriver(storage.getRoot());
        driver.menu(3, "notes.txt");
        // With a single viewer, the intent names it explicitly, and its URI must serve notes.txt's
        // "hello".
        Intent view = choose(R.id.btn_once);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals(viewer, view.getComponent());
        assertEquals("hello", read(view.getData()));
        // "Just once" is not kept: the next open asks again
        driver.menu(3, "notes.txt");
        // choose asserts that the chooser started again; had "just once" been saved, the viewer
        // would have started directly and the class-name check would fail.
        choose(R.id.btn_once);
    }

    @Test
    public void alwaysOpensTheSavedAppWithoutAskingButFourAsks() throws Exception {
        ScreenDriver driver = new ScreenDriver(storage.getRoot());
        driver.menu(3, "notes.txt");
        // After "always", the next menu 3 starts the viewer itself, so the test reads the next
        // start directly without going through choose.
        choose(R.id.btn_always);
        driver.menu(3, "notes.txt");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(viewer, view.getComponent());
        assertEquals("hello", read(view.getData()));
        // Menu 4 still brings up the chooser despite the saved app, and picking once gives the
        // same viewer.
        driver.menu(4, "notes.txt");
        assertEquals(viewer, choose(R.id.btn_once).getComponent());
    }

    @Test
    public void opensAFileInsideAZipFromItsExtractedCopy() throws Exception {
        String zip = zipWithDocsInside();
        ScreenDriver driver = new ScreenDriver(storage.getRoot());
        // An "arch" path with inner path "/" lists the zip's root; flags 0 do not force the
        // archive to be read afresh.
        driver.open(new ArchivePath("arch", zip, "/"), 0);
        driver.screen.browser.enter("docs");
        driver.waitForListing();
        driver.menu(3, "inside.txt");
        // The entry is extracted off the main thread, so nothing has started when menu returns;
        // idleUntil polls until some start is queued.
        driver.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent view = choose(R.id.btn_once);
        // The copy is placed under the app's storage directory and keeps the entry's folder, docs.
        assertEquals(UiUtils.getAppStorageDir() + "/docs/inside.txt", view.getData().getPath());
        assertEquals("inside", read(view.getData()));
    }

    @Test
    public void opensAPluginsFileFromItsCopyShowingThePercent() throws Exception {
        File served = storage.newFolder("served");
        // large enough for a progress step each 5%
        try (RandomAccessFile big = new RandomAccessFile(new File(served, "big.txt"), "rw")) {
            // 21000000 bytes, enough to pass every 5% mark during the copy.
            big.setLength(21000000);
        }
        // Registers the provider under its authority and serves the served folder as its root, so
        // the listing holds big.txt.
        Robolectric.setupContentProvider(FolderPlugin.class, FolderPlugin.AUTHORITY).root = served;
        // Started with a VIEW intent for the provider's root instead of the launcher intent, so
        // the first listing comes from the provider.
        ScreenDriver driver = new ScreenDriver(storage.getRoot(), new Intent(Intent.ACTION_VIEW, Uri.parse("plugin://" + FolderPlugin.AUTHORITY + "/")));
        driver.menu(3, "big.txt");
        driver.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(UiUtils.getAppStorageDir() + "/big.txt", choose(R.id.btn_once).getData().getPath());
        // The progress dialog of the copy is the first dialog shown, and its bar keeps the last
        // value that was set.
        ProgressBar bar = ShadowDialog.getShownDialogs().get(0).findViewById(R.id.pbProgress);
        // 19 whole steps of 5%: each step ends at the read that passes it
        assertEquals(95, bar.getProgress());
    }

    @Test
    public void installStartsTheInstaller() throws Exception {
        Files.write(storage.newFile("app.apk").toPath(), "apk".getBytes());
        // Installs are allowed here, so the installer starts without the permission detour the
        // next test takes.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        ScreenDriver driver = new ScreenDriver(storage.getRoot());
        // Unlike menu, this runs action 12 on the current listing without reloading it first.
        driver.screen.browser.runAction(12, driver.positions("app.apk"), false);
        driver.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertInstaller(shadowOf(app).getNextStartedActivity());
        // the task's progress dialog is gone
        assertTrue(driver.screen.browser.dialogs.isEmpty());
    }

    @Test
    public void installAsksForThePermissionFirst() throws Exception {
        // Robolectric keeps this setting from test to test
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        // Writes the APK after the setting, so the setting is in place before the screen first
        // lists storage.
        Files.write(storage.newFile("app.apk").toPath(), "apk".getBytes());
        ScreenDriver driver = new ScreenDriver(storage.getRoot());
        driver.menu(12, "app.apk");
        Intent started = shadowOf(app).getNextStartedActivity();
        // Without the permission, menu 12 starts InstallApkDlg instead of the installer.
        assertEquals(InstallApkDlg.class.getName(), started.getComponent().getClassName());
        InstallApkDlg dlg = Robolectric.buildActivity(InstallApkDlg.class, started).setup().get();
        // The dialog asks for the permission with a result-returning start of the system settings
        // action for unknown sources.
        ShadowActivity.IntentForResult ask = shadowOf(dlg).getNextStartedActivityForResult();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", ask.intent.getAction());
        // the settings screen where the user allows it
        shadowOf(dlg).getNextStartedActivity();
        // RESULT_OK goes to the dialog's onActivityResult; it must then start the installer and
        // finish itself.
        shadowOf(dlg).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertInstaller(shadowOf(app).getNextStartedActivity());
        assertTrue(dlg.isFinishing());
    }

    @Test
    public void installsSplitApksInOneSessionThatTheInstallerConfirms() throws Exception {
        // Two APK parts of one app, both holding "apk".
        for (String name : new String[]{"app.part1.apk", "app.part2.apk"})
            Files.write(storage.newFile(name).toPath(), "apk".getBytes());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        ScreenDriver driver = new ScreenDriver(storage.getRoot());
        // Both parts are selected in a single action 12.
        driver.menu(12, "app.part1.apk", "app.part2.apk");
        driver.idleUntil(() -> driver.screen.browser.dialogs.isEmpty());
        // Exactly one session means both parts went into the same installer session rather than
        // one each.
        assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());
        // the installer (played here) wants the user to confirm: its screen comes up
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // setPackage limits the broadcast to this app's receivers; a pending-user-action status
        // carries the installer's own confirm screen in EXTRA_INTENT.
        app.sendBroadcast(new Intent("com.mivivex.ziparchiver.rar7z.INSTALL_STATUS").setPackage(app.getPackageName())
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        driver.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The app must start the intent it got in EXTRA_INTENT, which the action compares.
        assertEquals(confirm.getAction(), shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void providersAnswerQueryAndTypeAndRefuseEditsOfCopies() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        // A content URI for a plain file on storage.
        Uri notes = ArchiveUtils.getContentUri(storage.getRoot() + "/notes.txt");
        // A URI on the archive authority naming the zip's path and, after &FILE=, the entry inside
        // it.
        Uri entry = Uri.parse("content://com.mivivex.ziparchiver.rar7z.archive" + zipWithDocsInside() + "&FILE=docs/inside.txt");
        for (Uri uri : new Uri[]{notes, entry})
            try (Cursor c = resolver.query(uri, null, null, null, null)) {
                // moveToFirst returns false on an empty cursor, so this proves the provider
                // answers with a row.
                assertTrue(c.moveToFirst());
                // Column 0 is the display name: the last segment of the path, for both the file
                // and the entry.
                assertEquals(uri == notes ? "notes.txt" : "inside.txt", c.getString(0));
                // Column 1 is the size: 5 for "hello", 6 for "inside".
                assertEquals(uri == notes ? 5 : 6, c.getLong(1));
                assertEquals("text/plain", resolver.getType(uri));
            }
        File copy = new File(UiUtils.getAppStorageDir(), "copy.txt");
        copy.getParentFile().mkdirs();
        // createNewFile returns false when the file already exists, since the app storage
        // directory can keep files from earlier tests, so either case passes.
        assertTrue(copy.createNewFile() || copy.exists());
        // A copy in the app's storage directory opened in mode "w" is refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> resolver.openFileDescriptor(ArchiveUtils.getContentUri(copy.getPath()), "w"));
    }
}
