/*
 * Tests favourite folders and search through the main screen. A favourite is added with action 70
 * and an AddFavoriteDialog; a second ScreenDriver shows that it survives a new activity. It is
 * then opened, renamed or removed from the bottom menu that the path title opens. The search tests
 * type a pattern into the TextInputDialog that onSearchRequested opens, then read rows as "name
 * folder" pairs, in a folder tree or inside an open zip, and tap a result to open its folder. file
 * and search are shared helpers; pickFavorite works the title menu.
 */
package com.mivivex.ziparchiver.rar7z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.archive2.ArchivePath;
import app.dialog.AddFavoriteDialog;
import app.dialog.BottomMenuDialog;
import app.dialog.TextInputDialog;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Favourite folders (menu 70, the path title) and the search of a folder tree or an open archive. */
@RunWith(RobolectricTestRunner.class)
public class SearchFavoritesTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Creates the file and any missing parent folders; the assertion fails if the file already
     * exists.
     */
    File file(String path) throws Exception {
        File f = new File(storage.getRoot(), path);
        f.getParentFile().mkdirs();
        assertTrue(f.createNewFile());
        return f;
    }

    /**
     * onSearchRequested opens the pattern dialog; answer types into its field, presses OK and
     * waits for the listing and the search task to end.
     */
    void search(ScreenDriver d, String pattern) throws Exception {
        d.screen.onSearchRequested();
        d.answer(d.dialog(TextInputDialog.class).dialog, ScreenDriver.FIELD, pattern, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void aFavouriteIsKeptAcrossARestartAndTakesTheUserToItsFolder() throws Exception {
        file("Docs/Letters/a.txt");
        ScreenDriver d = new ScreenDriver(storage.getRoot());
        // Action 70 on the Docs row opens the dialog for adding a favourite.
        d.screen.browser.runAction(70, new int[]{d.rows().indexOf("Docs")}, false);
        AddFavoriteDialog add = d.dialog(AddFavoriteDialog.class);
        ((Spinner) add.dialog.findViewById(R.id.icon)).setSelection(9);
        d.answer(add.dialog, ScreenDriver.FIELD, "Work", DialogInterface.BUTTON_POSITIVE);

        // A new activity on the same storage, so the favourite must come from saved state, not
        // from the first screen.
        ScreenDriver again = new ScreenDriver(storage.getRoot());
        // The list holds only this favourite, so row 0 opens it.
        pickFavorite(again, false);
        again.waitForListing();
        assertEquals("Docs", again.title());
        // The favourite's folder is listed: its parent row and Letters.
        assertEquals(Arrays.asList("..", "Letters"), again.rows());
        // the icon picked at spinner position 9 is index 7
        assertEquals(Arrays.asList("7", "Work", new File(storage.getRoot(), "Docs").getPath()),
                Arrays.asList(again.screen.browser.loadFavorites().get(0)));
    }

    // the favourites menu's row, or the extra button beside it (more)
    void pickFavorite(ScreenDriver d, boolean more) {
        // Tapping the path title opens the favourites bottom menu.
        d.screen.findViewById(R.id.nTitle).performClick();
        ListView list = d.dialog(BottomMenuDialog.class).dialog.findViewById(android.R.id.list);
        // Row 0 is the only favourite in these tests.
        View row = list.getAdapter().getView(0, null, list);
        if (more)
            row.findViewById(R.id.ivMore).performClick();
        else
            list.performItemClick(row, 0, list.getAdapter().getItemId(0));
    }

    @Test
    public void aFavouritesOwnMenuRenamesAndRemovesIt() throws Exception {
        file("Docs/a.txt");
        ScreenDriver d = new ScreenDriver(storage.getRoot());
        d.screen.browser.runAction(70, new int[]{d.rows().indexOf("Docs")}, false);
        AddFavoriteDialog add = d.dialog(AddFavoriteDialog.class);
        ((Spinner) add.dialog.findViewById(R.id.icon)).setSelection(12);
        // An empty label makes the folder's name, Docs, the label, as the next check shows.
        d.answer(add.dialog, ScreenDriver.FIELD, "", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Docs", d.screen.browser.loadFavorites().get(0)[1]);
        // 72 (the second row of its menu) renames it, then 71 (the first) removes it
        for (String label : new String[]{"Renamed", null}) {
            pickFavorite(d, true);
            ListView own = d.dialog(BottomMenuDialog.class).dialog.findViewById(android.R.id.list);
            // Position 1 renames on the first pass; position 0 removes on the second, when the
            // label is null.
            int position = label != null ? 1 : 0;
            own.performItemClick(own.getAdapter().getView(position, null, own), position, own.getAdapter().getItemId(position));
            if (label != null) {
                d.answer(d.dialog(AddFavoriteDialog.class).dialog, ScreenDriver.FIELD, label, DialogInterface.BUTTON_POSITIVE);
                assertEquals(label, d.screen.browser.loadFavorites().get(0)[1]);
                // the icon it had (index 10, spinner position 12) is offered again and kept
                assertEquals("10", d.screen.browser.loadFavorites().get(0)[0]);
            }
        }
        // After removal no favourites are left.
        assertTrue(d.screen.browser.loadFavorites().isEmpty());
        d.screen.findViewById(R.id.nTitle).performClick();
        // Runs the main looper so what the tap posted is shown before the toast is read.
        d.idle(10);
        assertEquals(d.screen.getString(R.string.MES_NO_FAVORITES), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSearchListsMatchesOfTheTreeWithTheirFoldersAndATapOpensOne() throws Exception {
        File report = file("a/b/Report.txt");
        file("a/notes.txt");
        file("c/old-report.pdf");
        ScreenDriver d = new ScreenDriver(storage.getRoot());
        // Upper-case REPORT matches Report.txt and old-report.pdf, but not notes.txt, so the match
        // ignores case and can fall inside a name.
        search(d, "REPORT");
        // compared as sets: results come in the order they are found
        assertEquals(new HashSet<>(Arrays.asList("Report.txt " + report.getParent(), "old-report.pdf " + new File(storage.getRoot(), "c"))),
                new HashSet<>(d.rows()));
        // Tapping a result opens its folder, b, with the file as its only row.
        d.tap(d.rows().indexOf("Report.txt " + report.getParent()));
        assertEquals("b", d.title());
        assertEquals(Arrays.asList("..", "Report.txt"), d.rows());
    }

    @Test
    public void aGlobMatchesWholeNamesAFruitlessSearchSaysSoAndBackLeavesTheResults() throws Exception {
        file("a/notes.txt");
        file("a/notes.txt.bak");
        ScreenDriver d = new ScreenDriver(storage.getRoot());
        // *.txt matches notes.txt but not notes.txt.bak, because a glob must match the whole name.
        search(d, "*.txt");
        assertEquals(Arrays.asList("notes.txt " + new File(storage.getRoot(), "a")), d.rows());
        // A new search replaces the last results; finding nothing leaves an empty list and a
        // toast.
        search(d, "nothing");
        assertEquals(Arrays.asList(), d.rows());
        assertEquals(d.screen.getString(R.string.MES_NOT_FOUND), ShadowToast.getTextOfLatestToast());
        // Back leaves the results for the folder's rows
        d.screen.onBackPressed();
        // The storage root's rows: the parent row and folder a.
        assertEquals(Arrays.asList("..", "a"), d.rows());
    }

    @Test
    public void aSearchInsideAnOpenZipListsEntriesWithTheirFolders() throws Exception {
        File zip = new File(storage.getRoot(), "a.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Entries with no data; "report/" ends in a slash, so it is a folder entry at the
            // archive's root.
            for (String name : new String[]{"docs/x-report.txt", "y.txt", "report/"})
                out.putNextEntry(new ZipEntry(name));
        }
        ScreenDriver d = new ScreenDriver(storage.getRoot());
        // An empty inner path lists the zip's root.
        d.open(new ArchivePath("arch", zip.getPath(), ""), 0);
        search(d, "report");
        // The folder at the root shows "~/" as its folder, and x-report.txt shows docs.
        assertEquals(new HashSet<>(Arrays.asList("report ~/", "x-report.txt docs")), new HashSet<>(d.rows()));
        // Tapping the entry opens docs inside the archive.
        d.tap(d.rows().indexOf("x-report.txt docs"));
        assertEquals(Arrays.asList("..", "x-report.txt"), d.rows());
    }
}
