package com.mivivex.ziparchiver.rar7z;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.archive2.ArchivePath;
import app.dialog.BottomMenuDialog;
import app.settings.Settings;
import com.mivivex.ziparchiver.rar7z.activity.SettingsActivity;

/**
 * Drives the main screen, its main menu and the settings screen. The settings are statics that
 * outlive a test: each test leaves them as it found them.
 */
public class MenuDriver extends ExternalResource {

    ActivityController<ZipArchiver> controller;
    final Map<Field, Object> saved = new HashMap<>();

    @Override
    protected void before() throws Exception {
        for (Field f : Settings.class.getFields())
            saved.put(f, f.get(null));
    }

    @Override
    protected void after() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        try {
            for (Map.Entry<Field, Object> e : saved.entrySet())
                e.getKey().set(null, e.getValue());
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        Settings.load(RuntimeEnvironment.getApplication());
    }

    /** A rooted device: su is on the PATH (pom), the app's executables in its library folder; root access on. */
    void root() {
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = new File("stubs/bin").getAbsolutePath();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("rootAccess", true).commit();
        Settings.load(RuntimeEnvironment.getApplication());
    }

    void start(File storage) throws InterruptedException {
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        controller = Robolectric.buildActivity(ZipArchiver.class).setup();
        waitForListing();
    }

    ZipArchiver screen() {
        return controller.get();
    }

    void open(File folder) throws InterruptedException {
        screen().browser.open(new ArchivePath("file", folder.getPath()), 0, 0, 0);
        waitForListing();
    }

    // the listing runs on a worker thread and is shown from the main looper
    void waitForListing() throws InterruptedException {
        idle();
        for (int i = 0; i < 500 && screen().browser.listTask != null; i++) {
            Thread.sleep(10);
            idle();
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<String> rows() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < screen().adapter.getCount(); i++) {
            View row = screen().adapter.getView(i, null, screen().gvFiles);
            names.add(((TextView) row.findViewById(com.google.firebase.R.id.chronometer)).getText().toString());
        }
        return names;
    }

    /** Picks id in the main menu, which the action bar's item opens. */
    void mainMenu(int id) {
        shadowOf(screen()).clickMenuItem(1);
        ListView list = ((BottomMenuDialog) screen().browser.findDialog(-1, 10)).dialog.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemIdAtPosition(i) == id)
                list.performItemClick(list.getAdapter().getView(i, null, list), i, id);
        idle();
    }

    /** Menu 90: the settings screen that the main screen starts. */
    SettingsActivity openSettings() {
        mainMenu(90);
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(screen()).getNextStartedActivityForResult().intent).setup().get();
    }

    /** A tap on the preference key; then, in the list it opens, on the items at positions and OK. */
    static void tap(SettingsActivity settings, String key, int... positions) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) instanceof Preference && key.equals(((Preference) list.getItemAtPosition(i)).getKey()))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
        idle();
        if (positions.length == 0)
            return;
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int position : positions)
            shadowOf(choice).clickOnItem(position);
        if (choice.isShowing())
            choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Back from the settings screen to the main screen, which makes itself anew. */
    void back(SettingsActivity settings) throws InterruptedException {
        settings.finish();
        shadowOf(screen()).receiveResult(settings.getIntent(), Activity.RESULT_CANCELED, null);
        idle();
        waitForListing();
    }
}
