/*
 * Launches the Intent stored under the "intent" extra of a clicked preference; returning true
 * marks the click handled even when no intent is stored.
 */
package app.provider;

import android.content.Intent;
import android.preference.Preference;

@SuppressWarnings("WeakerAccess")
final public class IntentClickListener implements Preference.OnPreferenceClickListener
{
    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        Intent intent = preference.getExtras().getParcelable("intent");
        if (intent != null)
            preference.getContext().startActivity(intent);
        return true;
    }
}
