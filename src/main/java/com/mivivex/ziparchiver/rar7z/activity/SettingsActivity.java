package com.mivivex.ziparchiver.rar7z.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import app.dialog.BaseDialog;
import app.dialog.RootWarningDialog;
import app.provider.IntentClickListener;
import app.settings.Settings;
import ui.helpers.UiUtils;

import com.mivivex.ziparchiver.rar7z.R;

/**
 * The settings screen: the framework's preferences, saved in the default SharedPreferences under
 * the Settings fields' names. The main screen loads them again when the user comes back.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle state) {
        UiUtils.applyLocale(this, false);
        UiUtils.applyTheme(this, false);
        super.onCreate(state);
        addPreferencesFromResource(R.xml.settings);
        findPreference("rootAccess").setOnPreferenceChangeListener(this);
        Preference details = findPreference("appDetails");
        details.getExtras().putParcelable("intent", new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null)));
        details.setOnPreferenceClickListener(new IntentClickListener());
    }

    /** Root access goes on only after the warning's OK, unless the user asked not to see it again. */
    @Override
    public boolean onPreferenceChange(final Preference preference, Object value) {
        if (!(Boolean) value || !Settings.rootWarning)
            return true;
        RootWarningDialog warning = new RootWarningDialog(null, this);
        warning.confirmListener = new BaseDialog.ConfirmListener() {
            @Override
            public void confirm(BaseDialog dialog) {
                ((CheckBoxPreference) preference).setChecked(true);
            }
        };
        BaseDialog.showSafely(warning.dialog);
        return false;
    }
}
