/*
 * Hosts a preference screen built from R.xml.setting in the activity's content area, and opens
 * VerDialog when the entry keyed "version" is tapped. The fragment is added only when there is no
 * saved state, because on re-creation the fragment manager restores the one already shown.
 */
package jp.syrora.trpg;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import jp.syrora.trpg.view.VerDialog;

/**
 * The two switches that MainActivity reads on resume, saved in the default shared preferences, and
 * the version entry that shows VerDialog.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this check a re-created activity would swap the restored fragment for a fresh
        // one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingFragment())
                    .commit();
        }
    }

    public static class SettingFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.setting, rootKey);
            findPreference("version").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    new VerDialog(getActivity()).show();
                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }
    }
}
