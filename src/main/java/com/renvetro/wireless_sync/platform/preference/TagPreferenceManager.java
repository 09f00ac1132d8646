/*
 * Reads and writes the tag-related settings in the app's default SharedPreferences, resolving
 * every key from a string resource through the supplied Context on each call, so the class keeps
 * no state of its own. Integer selectors for teams, point buttons and tennis players are mapped to
 * a key by a switch or ternary, and each mapping sends out-of-range values to one fixed key.
 * Getters pass a default for keys never written. Enum settings are stored as the constant's name()
 * and parsed back with valueOf, keeping a default when the text is absent or unknown. Setters
 * write synchronously through commit().
 */
package com.renvetro.wireless_sync.platform.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renvetro.wireless_sync.R;
import com.renvetro.wireless_sync.platform.data.TagTypes;

/**
 * Static accessors for the tag related preferences.
 */
public class TagPreferenceManager {
    /**
     * Button indices 0 to 3, matching the ids that getPoint and setPoint map to POINT_1 through
     * POINT_4; index 0 reaches POINT_1 through the default branch.
     */
    public static final int BUTTON_1 = 0;
    public static final int BUTTON_2 = 1;
    public static final int BUTTON_3 = 2;
    public static final int BUTTON_4 = 3;

    /**
     * Team 0 and 1 each have their own key, and any other team number reads team 0's key. Returns
     * null when no name has been stored.
     */
    public static String getLocalTeamName(Context context, int team) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        int keyResId;
        switch (team) {
        case 0:
            keyResId = R.string.KEY_PREF_TAG_LOCAL_TEAM_0;
            break;
        case 1:
            keyResId = R.string.KEY_PREF_TAG_LOCAL_TEAM_1;
            break;
        // For example, team 2 or -1 falls here and reads the same entry as team 0.
        default:
            keyResId = R.string.KEY_PREF_TAG_LOCAL_TEAM_0;
        }
        String key = context.getString(keyResId);
        return pref.getString(key, null);
    }

    /**
     * Uses the same team-to-key mapping as getLocalTeamName, so a name written for team N is read
     * back by getLocalTeamName with the same N. Passing a null name removes the key in
     * SharedPreferences, and the getter then returns null again.
     */
    public static void setLocalTeamName(Context context, int team, String teamName) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        int keyResId;
        switch (team) {
        case 0:
            keyResId = R.string.KEY_PREF_TAG_LOCAL_TEAM_0;
            break;
        case 1:
            keyResId = R.string.KEY_PREF_TAG_LOCAL_TEAM_1;
            break;
        default:
            keyResId = R.string.KEY_PREF_TAG_LOCAL_TEAM_0;
        }
        String key = context.getString(keyResId);
        editor.putString(key, teamName);
        // commit() writes to storage before returning, so a getter called right after sees the new
        // value.
        editor.commit();
    }

    /**
     * Unlike the name mapping, only team 0 selects COLOR_0; every other value, negatives included,
     * selects COLOR_1. Returns 0 when no color has been stored.
     */
    public static int getLocalTeamColor(Context context, int team) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String key = context.getString(team == 0 ? R.string.KEY_PREF_TAG_LOCAL_TEAM_COLOR_0
                : R.string.KEY_PREF_TAG_LOCAL_TEAM_COLOR_1);
        return pref.getInt(key, 0);
    }

    /**
     * Uses the same ternary as getLocalTeamColor, so reads and writes for any team number hit the
     * same key.
     */
    public static void setLocalTeamColor(Context context, int team, int color) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        String key = context.getString(team == 0 ? R.string.KEY_PREF_TAG_LOCAL_TEAM_COLOR_0
                : R.string.KEY_PREF_TAG_LOCAL_TEAM_COLOR_1);
        editor.putInt(key, color);
        editor.commit();
    }

    /**
     * Each key's default equals its id plus one. For example, id 2 reads POINT_3 with default 3.
     * Ids outside 1 to 3, such as 0, -1 or 7, read POINT_1 with default 1.
     */
    public static int getPoint(Context context, int id) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        int resId;
        int defValue;
        switch (id) {
        case 1:
            resId = R.string.KEY_PREF_TAG_POINT_2;
            defValue = 2;
            break;
        case 2:
            resId = R.string.KEY_PREF_TAG_POINT_3;
            defValue = 3;
            break;
        case 3:
            resId = R.string.KEY_PREF_TAG_POINT_4;
            defValue = 4;
            break;
        default:
            resId = R.string.KEY_PREF_TAG_POINT_1;
            defValue = 1;
        }
        return pref.getInt(context.getString(resId), defValue);
    }

    /**
     * Mirrors the key mapping of getPoint, so a value stored for id 7 overwrites POINT_1.
     */
    public static void setPoint(Context context, int id, int point) {
        SharedPreferences.Editor editor = PreferenceManager
        .getDefaultSharedPreferences(context).edit();
        int resId;
        switch (id) {
        case 1:
            resId = R.string.KEY_PREF_TAG_POINT_2;
            break;
        case 2:
            resId = R.string.KEY_PREF_TAG_POINT_3;
            break;
        case 3:
            resId = R.string.KEY_PREF_TAG_POINT_4;
            break;
        default:
            resId = R.string.KEY_PREF_TAG_POINT_1;
            break;
        }
        editor.putInt(context.getString(resId), point);
        editor.commit();
    }

    /**
     * Returns 3 buttons when the count has never been stored.
     */
    public static int getNumOfPointButtons(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.KEY_PREF_TAG_NUM_OF_POINTBUTTONS);
        return pref.getInt(key, 3);
    }

    public static void setNumOfPointButtons(Context context, int numOfPointButtons) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        String key = context.getString(R.string.KEY_PREF_TAG_NUM_OF_POINTBUTTONS);
        editor.putInt(key, numOfPointButtons);
        editor.commit();
    }

    /**
     * Defaults to true when the key has never been written.
     */
    public static boolean getIsOverwriteMark(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.KEY_PREF_TAG_OVERWRITE_MARK);
        return pref.getBoolean(key, true);
    }

    /**
     * Returns the stored index unchecked, defaulting to 0.
     * TagWallpaperPreference.getBackgroundResourceId resets any value outside its table to 0
     * before indexing.
     */
    public static int getWallpaperType(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.KEY_PREF_TAG_WALLPAPER);
        return pref.getInt(key, 0);
    }

    /**
     * Gets the mark type tag.
     *
     * @param context Context object
     * @return the value of tag
     */
    public static TagTypes.MarkType getMarkType(Context context) {
        // Free serves both as the getString default for an absent key and as the fallback kept
        // when parsing fails.
        TagTypes.MarkType ret = TagTypes.MarkType.Free;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.KEY_PREF_MARKING);
        String value = pref.getString(key, ret.name());
        // valueOf throws IllegalArgumentException for text that names no constant and
        // NullPointerException for a null name. Both are swallowed, leaving ret at Free.
        try {
            ret = TagTypes.MarkType.valueOf(value);
        } catch (NullPointerException e) {
        } catch (IllegalArgumentException e) {
        }
        return ret;
    }

    /**
     * Gets the rule configuration tag.
     *
     * @param context Context object
     * @return the value of tag
     */
    public static TagTypes.RuleConfig getRuleConfig(Context context) {
        // Starts from a freshly constructed RuleConfig, and each field is replaced only when its
        // stored text parses. Otherwise the field keeps whatever the constructor set. The
        // standalone getters below use explicit defaults instead.
        TagTypes.RuleConfig ret = new TagTypes.RuleConfig();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key;
        key = context.getString(R.string.KEY_PREF_TAG_BOARDTYPE);
        // The null default means an absent key reaches valueOf(null). The resulting
        // NullPointerException is caught, so the field stays as constructed.
        String value = pref.getString(key, null);
        try {
            ret.boardType = TagTypes.BoardType.valueOf(value);
        } catch (NullPointerException e) {
        } catch (IllegalArgumentException e) {
        }

        // key and value are reused for each block. Each block touches only its own field, so their
        // order has no effect on the result.
        key = context.getString(R.string.KEY_PREF_TAG_NUM_OF_SETS);
        value = pref.getString(key, null);
        try {
            ret.numOfSets = TagTypes.NumOfSets.valueOf(value);
        } catch (NullPointerException e) {
        } catch (IllegalArgumentException e) {
        }

        key = context.getString(R.string.KEY_PREF_TAG_NUM_OF_GAMES);
        value = pref.getString(key, null);
        try {
            ret.numOfGames = TagTypes.NumOfGames.valueOf(value);
        } catch (NullPointerException e) {
        } catch (IllegalArgumentException e) {
        }

        key = context.getString(R.string.KEY_PREF_TAG_ADVANTAGE_TYPE);
        value = pref.getString(key, null);
        try {
            ret.advantageType = TagTypes.AdvantageType.valueOf(value);
        } catch (NullPointerException e) {
        } catch (IllegalArgumentException e) {
        }

        key = context.getString(R.string.KEY_PREF_TAG_TIEBREAK_TYPE);
        value = pref.getString(key, null);
        try {
            ret.tiebreakType = TagTypes.TiebreakType.valueOf(value);
        } catch (NullPointerException e) {
        } catch (IllegalArgumentException e) {
        }

        return ret;
    }

    /**
     * Gets the board type tag.
     *
     * @param context Context object
     * @return the value of tag
     */
    public static TagTypes.BoardType getBoardType(Context context) {
        // Falls back to WithSet when the key is absent or holds a name BoardType doesn't define.
        TagTypes.BoardType ret = TagTypes.BoardType.WithSet;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key;
        key = context.getString(R.string.KEY_PREF_TAG_BOARDTYPE);
        String value = pref.getString(key, ret.name());
        try {
            ret = TagTypes.BoardType.valueOf(value);
        } catch (NullPointerException e) {
        } catch (IllegalArgumentException e) {
        }
        return ret;
    }

    /**
     * Sets the board type tag.
     *
     * @param context Context object
     * @param boardType the value to store
     */
    public static void setBoardType(Context context, TagTypes.BoardType boardType) {
        // boardType must be non-null because name() is called on it. Storing name() lets
        // getBoardType and getRuleConfig parse the value back with valueOf.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        String key = context.getString(R.string.KEY_PREF_TAG_BOARDTYPE);
        editor.putString(key, boardType.name());
        editor.commit();
    }

    /**
     * Return the value of sets.
     *
     * @param context Context object
     * @return the value of tag
     */
    public static TagTypes.NumOfSets getTennisNumOfSets(Context context) {
        // Falls back to Sets3 when the key is absent or unparseable.
        TagTypes.NumOfSets ret = TagTypes.NumOfSets.Sets3;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key;
        key = context.getString(R.string.KEY_PREF_TAG_NUM_OF_SETS);
        String value = pref.getString(key, ret.name());
        try {
            ret = TagTypes.NumOfSets.valueOf(value);
        } catch (NullPointerException e) {
        } catch (IllegalArgumentException e) {
        }
        return ret;
    }

    /**
     * Return the value of games.
     *
     * @param context Context object
     * @return the value of tag
     */
    public static TagTypes.NumOfGames getTennisNumOfGames(Context context) {
        // Falls back to Games6 when the key is absent or unparseable.
        TagTypes.NumOfGames ret = TagTypes.NumOfGames.Games6;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key;
        key = context.getString(R.string.KEY_PREF_TAG_NUM_OF_GAMES);
        String value = pref.getString(key, ret.name());
        try {
            ret = TagTypes.NumOfGames.valueOf(value);
        } catch (NullPointerException e) {
        } catch (IllegalArgumentException e) {
        }
        return ret;
    }

    /**
     * Return the value of advantage.
     *
     * @param context Context object
     * @return the value of tag
     */
    public static TagTypes.AdvantageType getTennisAdvantageType(Context context) {
        // Falls back to WithAd when the key is absent or unparseable.
        TagTypes.AdvantageType ret = TagTypes.AdvantageType.WithAd;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key;
        key = context.getString(R.string.KEY_PREF_TAG_ADVANTAGE_TYPE);
        String value = pref.getString(key, ret.name());
        try {
            ret = TagTypes.AdvantageType.valueOf(value);
        } catch (NullPointerException e) {
        } catch (IllegalArgumentException e) {
        }
        return ret;
    }

    /**
     * Return the value of tiebreak.
     *
     * @param context Context object
     * @return the value of tag
     */
    public static TagTypes.TiebreakType getTennisTiebreakType(Context context) {
        // Falls back to AllSet7Point when the key is absent or unparseable.
        TagTypes.TiebreakType ret = TagTypes.TiebreakType.AllSet7Point;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key;
        key = context.getString(R.string.KEY_PREF_TAG_TIEBREAK_TYPE);
        String value = pref.getString(key, ret.name());
        try {
            ret = TagTypes.TiebreakType.valueOf(value);
        } catch (NullPointerException e) {
        } catch (IllegalArgumentException e) {
        }
        return ret;
    }

    /**
     * Defaults to false when the key has never been written.
     */
    public static boolean getIsRecPauseWhenGameEnd(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.KEY_PREF_TAG_RECPAUSE_WHEN_GAMEEND);
        return pref.getBoolean(key, false);
    }

    /**
     * Writes the same key that getIsRecPauseWhenGameEnd reads.
     */
    public static void setIsRecPauseWhenGameEnd(Context context, boolean isChecked) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        String key = context.getString(R.string.KEY_PREF_TAG_RECPAUSE_WHEN_GAMEEND);
        editor.putBoolean(key, isChecked);
        editor.commit();
    }

    /**
     * Ids 0 to 2 each have their own key, and every other id, negatives included, reads PLAYER_3.
     * For example, id 3 and id 9 read the same entry. This differs from the team mapping, whose
     * fallback is the first key. Returns null when no name has been stored.
     */
    public static String getLocalTennisPlayer(Context context, int id) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        int keyResId;
        switch (id) {
        case 0:
            keyResId = R.string.KEY_PREF_TAG_LOCAL_TENNIS_PLAYER_0;
            break;
        case 1:
            keyResId = R.string.KEY_PREF_TAG_LOCAL_TENNIS_PLAYER_1;
            break;
        case 2:
            keyResId = R.string.KEY_PREF_TAG_LOCAL_TENNIS_PLAYER_2;
            break;
        default:
            // The default branch also covers id 3 itself, so it is the only path to PLAYER_3.
            keyResId = R.string.KEY_PREF_TAG_LOCAL_TENNIS_PLAYER_3;
        }
        String key = context.getString(keyResId);
        return pref.getString(key, null);
    }

    /**
     * Mirrors the mapping of getLocalTennisPlayer, so writing id 9 overwrites player 3's name.
     */
    public static void setLocalTennisPlayer(Context context, int id, String playerName) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        int keyResId;
        switch (id) {
        case 0:
            keyResId = R.string.KEY_PREF_TAG_LOCAL_TENNIS_PLAYER_0;
            break;
        case 1:
            keyResId = R.string.KEY_PREF_TAG_LOCAL_TENNIS_PLAYER_1;
            break;
        case 2:
            keyResId = R.string.KEY_PREF_TAG_LOCAL_TENNIS_PLAYER_2;
            break;
        default:
            keyResId = R.string.KEY_PREF_TAG_LOCAL_TENNIS_PLAYER_3;
        }
        String key = context.getString(keyResId);
        editor.putString(key, playerName);
        editor.commit();
    }

    /**
     * Defaults to false, meaning singles, when never written.
     */
    public static boolean getIsTennisDoubles(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int keyResId = R.string.KEY_PREF_TAG_IS_DOUBLES;
        String key = context.getString(keyResId);
        return pref.getBoolean(key, false);
    }

    /**
     * Writes the same key that getIsTennisDoubles reads, committing synchronously.
     */
    public static void setIsTennisDoubles(Context context, boolean isDoubles) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        int keyResId = R.string.KEY_PREF_TAG_IS_DOUBLES;
        String key = context.getString(keyResId);
        editor.putBoolean(key, isDoubles);
        editor.commit();
    }
}
