/*
 * Preference screen for tennis scoring rules (number of sets, games, advantage type and tiebreak
 * type), plus an entry that opens the player list. Each rule preference gets its choices from a
 * TagTypes enum, and all five entries are disabled when the launching Intent says a game has
 * started. Choosing a single set narrows the tiebreak choices to No and AllSet7Point. A RESULT_OK
 * from the player list is passed back to this screen's caller.
 */
package com.renvetro.wireless_sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.renvetro.wireless_sync.platform.data.TagTypes;
import com.renvetro.wireless_sync.platform.preference.IgnoreSleepPreference;
import com.renvetro.wireless_sync.platform.preference.TagTennisRulePreference;

public class TagSettingTennisActivity extends PreferenceActivity {
    private static final String TAG = "EVERIO TagSettingTennisActivity";
    private static final boolean D = false;

    private static final int REQCODE_SUBMENU = 0;

    /**
     * Full tiebreak choices, restored when more than one set is chosen.
     */
    private final TagTypes.TiebreakType[] mListTbType = TagTypes.TiebreakType.values();
    /**
     * The only tiebreak choices offered when a single set is played.
     */
    private final TagTypes.TiebreakType[] mListTbType_SingleSet = {
        TagTypes.TiebreakType.No,
        TagTypes.TiebreakType.AllSet7Point
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.tag_pref_settingtennis);

        Preference player =
                findPreference(getText(R.string.KEY_PREF_TAG_PLAYERLIST));
        TagTennisRulePreference numOfSets =
                (TagTennisRulePreference)findPreference(getText(R.string.KEY_PREF_TAG_NUM_OF_SETS));
        TagTennisRulePreference numOfGames =
                (TagTennisRulePreference)findPreference(getText(R.string.KEY_PREF_TAG_NUM_OF_GAMES));
        TagTennisRulePreference AdType =
                (TagTennisRulePreference)findPreference(getText(R.string.KEY_PREF_TAG_ADVANTAGE_TYPE));
        TagTennisRulePreference tbType =
                (TagTennisRulePreference)findPreference(getText(R.string.KEY_PREF_TAG_TIEBREAK_TYPE));

        player.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(TagSettingTennisActivity.this, TagSettingPlayerListActivity.class);
                intent.putExtras(getIntent());
                // Forwards the caller's extras but overrides the team name with null.
                intent.putExtra(getString(R.string.KEY_EX_TAG_TEAMNAME), (String)null);
                startActivityForResult(intent, REQCODE_SUBMENU);
                return true;
            }
        });

        //試合開始フラグがtrueの場合は変更の誘導が発生しないようにするため、設定自体を無効にする
        try {
            String key = getString(R.string.KEY_EX_TAG_ISGAMESTART);
            boolean isGameStart = getIntent().getBooleanExtra(key, false);

            player.setEnabled(!isGameStart);
            numOfSets.setEnabled(!isGameStart);
            numOfGames.setEnabled(!isGameStart);
            AdType.setEnabled(!isGameStart);
            tbType.setEnabled(!isGameStart);

        } catch (NullPointerException e) {
            player.setEnabled(true);
        }

        // 各設定の選択肢を登録
        numOfSets.setData(TagTypes.NumOfSets.values());
        numOfGames.setData(TagTypes.NumOfGames.values());
        AdType.setData(TagTypes.AdvantageType.values());
        // Set first, because applySingleSetDependency may replace this list right after.
        tbType.setData(TagTypes.TiebreakType.values());

        // Applies the restriction for the stored set count before the user changes anything.
        applySingleSetDependency(numOfSets.getValue());
        
        Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Runs before the new value is stored, so the value comes in as an argument rather
                // than from the preference; returning true accepts the change.
                applySingleSetDependency((String)newValue);
                return true;
            }
        };
        numOfSets.setOnPreferenceChangeListener(changeListener);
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
                // Other results leave this screen's result unchanged.
                setResult(resultCode, data);
            }
            break;
        }
    }

    private void applySingleSetDependency(String numOfSetsValue) {
        TagTennisRulePreference tb = (TagTennisRulePreference)findPreference(
            getText(R.string.KEY_PREF_TAG_TIEBREAK_TYPE));
        // Example: with Set1 chosen and a stored tiebreak other than No, the value becomes
        // AllSet7Point so it stays within the narrowed list; No is kept as is.
        if (TagTypes.NumOfSets.Set1.toString().equals(numOfSetsValue)) {
            tb.setData(mListTbType_SingleSet);
            if (!TagTypes.TiebreakType.No.toString().equals(tb.getValue())) 
                tb.setValue(TagTypes.TiebreakType.AllSet7Point.toString());
        }
        else {
            tb.setData(mListTbType);
        }
    }
}
