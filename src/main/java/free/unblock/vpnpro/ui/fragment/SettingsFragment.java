package free.unblock.vpnpro.ui.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import free.unblock.vpnpro.R;

// The preference screen that the settings layout holds.
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_settings);
    }
}
