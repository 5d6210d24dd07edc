package com.mivivex.ziparchiver.rar7z;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.settings.Settings;
import com.mivivex.ziparchiver.rar7z.activity.SettingsActivity;

/**
 * Drives the settings screen (ScreenDriver opens it). The settings are statics that outlive a
 * test: each test leaves them as it found them.
 */
public class MenuDriver extends ExternalResource {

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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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
}
