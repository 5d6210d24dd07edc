/*
 * Tests the main options menu and the settings screen through ScreenDriver and MenuDriver.
 * MenuDriver is a rule that saves the public Settings fields before each test, then clears the
 * shared preferences, restores those fields and reloads Settings after it, so changes made here do
 * not leak into other tests. Settings are changed by tapping preferences and list items, then
 * going back to the main screen, whose adapter layout and rows are checked.
 */
package com.mivivex.ziparchiver.rar7z;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.widget.CheckBox;

import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.settings.Settings;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.mivivex.ziparchiver.rar7z.activity.SettingsActivity;

/** The main menu: exit, and the settings screen, whose changes the main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    /**
     * Saves and restores the Settings fields around each test; the tests call its static helpers
     * to tap preferences.
     */
    @Rule
    public MenuDriver driver = new MenuDriver();

    @Test
    public void exitLeaves() throws Exception {
        ScreenDriver s = new ScreenDriver(storage.getRoot());
        // Main menu item 97 must finish the activity.
        s.mainMenu(97);
        assertTrue(s.screen.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void aPhoneInLandscapeOpensTheMenuAtItsPhoneHeight() throws Exception {
        ScreenDriver s = new ScreenDriver(storage.getRoot());
        // Clicks menu item 1 in landscape; the sliding panel found in the dialog that opens must
        // be anchored rather than expanded.
        shadowOf(s.screen).clickMenuItem(1);
        SlidingUpPanelLayout sheet = ShadowDialog.getLatestDialog().findViewById(com.google.firebase.R.id.italic);
        assertEquals(SlidingUpPanelLayout.PanelState.ANCHORED, sheet.getPanelState());
    }

    @Test
    public void settingsChangeTheMainScreen() throws Exception {
        // Files of 300 and 10 bytes, so that ordering by size can be told apart from ordering by
        // name, plus a dot file.
        Files.write(storage.newFile("big.txt").toPath(), new byte[300]);
        Files.write(storage.newFile("small.txt").toPath(), new byte[10]);
        storage.newFile(".hidden");
        ScreenDriver s = new ScreenDriver(storage.getRoot());
        // By default the dot file is left out, names are in order and the list layout item_fm is
        // used.
        assertEquals(asList("..", "big.txt", "small.txt"), s.rows());
        assertEquals(R.layout.item_fm, s.screen.adapter.layoutRes);

        SettingsActivity settings = s.openSettings();
        MenuDriver.tap(settings, "viewFlags", 0);
        MenuDriver.tap(settings, "sortOrder", 2);
        MenuDriver.tap(settings, "showHidden");
        s.back(settings);
        // grid, by size, hidden files shown
        assertEquals(R.layout.item_fm_grid, s.screen.adapter.layoutRes);
        // .hidden has 0 bytes, so by size it comes first: 0, 10, 300.
        assertEquals(asList("..", ".hidden", "small.txt", "big.txt"), s.rows());
    }

    @Test
    public void rootAccessComesAfterTheWarning() throws Exception {
        ScreenDriver s = new ScreenDriver(storage.getRoot());
        SettingsActivity settings = s.openSettings();
        CheckBoxPreference root = (CheckBoxPreference) settings.findPreference("rootAccess");
        // The first tap on rootAccess shows a warning instead of checking the box.
        MenuDriver.tap(settings, "rootAccess");
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(root.isChecked());
        ((CheckBox) warning.findViewById(R.id.action_container)).setChecked(true);
        // The checkbox in the warning is ticked before OK, and the preference reads checked only
        // after the main looper has run.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MenuDriver.idle();
        assertTrue(root.isChecked());

        // off and on again: the warning is not shown again
        MenuDriver.tap(settings, "rootAccess");
        MenuDriver.tap(settings, "rootAccess");
        // No newer dialog has appeared: the latest one is still the first warning.
        assertSame(warning, ShadowDialog.getLatestDialog());
        assertTrue(root.isChecked());
        s.back(settings);
        // After going back, the static Settings.rootAccess is true; the rule resets it after the
        // test.
        assertTrue(Settings.rootAccess);
    }
}
