/*
 * Top settings menu that opens the general board settings, the tennis board settings or score
 * help. One click listener handles all three entries by their keys. The two board screens receive
 * this screen's Intent extras, and a RESULT_OK returned from any of the three is passed on as this
 * screen's result.
 */
package com.renvetro.wireless_sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.renvetro.wireless_sync.platform.preference.IgnoreSleepPreference;

public class TagSettingTopActivity extends PreferenceActivity implements
        Preference.OnPreferenceClickListener {
    private static final String TAG = "EVERIO TagSettingTopActivity";
    private static final boolean D = false;

    /**
     * Shared by all three submenus, so onActivityResult treats their results alike.
     */
    private static final int REQCODE_SUBMENU = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.tag_pref_settingtop);

        Preference prefGeneralBoard = findPreference(getText(R.string.KEY_PREF_TAG_GENERAL_BOARD));
        Preference prefTennisBoard = findPreference(getText(R.string.KEY_PREF_TAG_TENNIS_BOARD));
        Preference prefHelp = findPreference(getText(R.string.KEY_PREF_TAG_HELP));

        prefGeneralBoard.setOnPreferenceClickListener(this);
        prefTennisBoard.setOnPreferenceClickListener(this);
        prefHelp.setOnPreferenceClickListener(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();

        IgnoreSleepPreference.setKeepScreen(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case REQCODE_SUBMENU:
            if (resultCode == Activity.RESULT_OK) {
                setResult(resultCode, data);
            }
            break;
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean retval = false;

        String key = preference.getKey();
        Intent intent = null;

        if (getString(R.string.KEY_PREF_TAG_GENERAL_BOARD)
                .equals(key)) {
            intent = new Intent(this, TagSettingGeneralActivity.class);
            intent.putExtras(getIntent());
        }
        else if (getString(R.string.KEY_PREF_TAG_TENNIS_BOARD)
                .equals(key)) {
            intent = new Intent(this, TagSettingTennisActivity.class);
            // Passes on the extras, including the game-started flag that TagSettingTennisActivity
            // reads to lock its rules.
            intent.putExtras(getIntent());
        }
        else if (getString(R.string.KEY_PREF_TAG_HELP)
                .equals(key)) {
            // Help is started without extras.
            intent = new Intent(this, HelpScoreActivity.class);
        }

        if (intent != null) {
            startActivityForResult(intent, REQCODE_SUBMENU);
            // Returning true marks the click as handled; an unknown key returns false.
            retval = true;
        }

        return retval;
    }
}
