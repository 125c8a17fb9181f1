/*
 * Settings screen built from the preferences XML resource; its values are kept in the default
 * shared preferences.
 */
package example.qrcode;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.prilano.scan2.R;

public final class PreferencesFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
