package com.renvetro.wireless_sync.platform.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.renvetro.wireless_sync.platform.data.TagTypes;

/**
 * Represents a list preference.
 *
 */
public class TagTennisRulePreference extends ListPreference {
    /**
     * Constant to represent the logging tag specific to this class
     */
    private static final String TAG = "EVERIO TagTennisRulePreference";

    /**
     * Debug logs enabled or not.
     */
    private static final boolean D = false;

    /**
     * Parallel to the entries by index. Replaced whenever setData gets non-null data.
     */
    private CharSequence[] mSummaries;

    /**
     * Constructor method
     *
     * @param context Context object
     */
    public TagTennisRulePreference(Context context) {
        this(context, null);
    }

    public TagTennisRulePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the data values for the list preference.
     *
     * @param data Data values for list preference
     */
    public void setData(TagTypes.NumOfSets[] data) {
        // Null leaves the previous entries and summaries unchanged.
        if (data == null) {
            return;
        }
        CharSequence[] entries = new CharSequence[data.length];
        CharSequence[] entryValues = new CharSequence[data.length];
        mSummaries = new CharSequence[data.length];
        for (int i = 0; i < data.length; i++) {
            entries[i] = getContext().getText(data[i].getStrResId());
            // Entry values are enum constant names, the form TagPreferenceManager parses back with
            // valueOf.
            entryValues[i] = data[i].name();
            // Sets use the entry label itself as the summary.
            mSummaries[i] = entries[i];
        }
        setEntries(entries);
        setEntryValues(entryValues);
    }

    /**
     * Sets the data values for the list preference.
     *
     * @param data Data values for list preference
     */
    public void setData(TagTypes.NumOfGames[] data) {
        if (data == null) {
            return;
        }
        CharSequence[] entries = new CharSequence[data.length];
        CharSequence[] entryValues = new CharSequence[data.length];
        mSummaries = new CharSequence[data.length];
        for (int i = 0; i < data.length; i++) {
            entries[i] = getContext().getText(data[i].getStrResId());
            entryValues[i] = data[i].name();
            // Games carry a separate summary text from the label.
            mSummaries[i] = getContext().getText(data[i].getSummaryResId());
        }
        setEntries(entries);
        setEntryValues(entryValues);
    }

    /**
     * Sets the data values for the list preference.
     *
     * @param data Data values for list preference
     */
    public void setData(TagTypes.AdvantageType[] data) {
        if (data == null) {
            return;
        }
        CharSequence[] entries = new CharSequence[data.length];
        CharSequence[] entryValues = new CharSequence[data.length];
        mSummaries = new CharSequence[data.length];
        for (int i = 0; i < data.length; i++) {
            entries[i] = getContext().getText(data[i].getStrResId());
            entryValues[i] = data[i].name();
            mSummaries[i] = getContext().getText(data[i].getSummaryResId());
        }
        setEntries(entries);
        setEntryValues(entryValues);
    }

    /**
     * Sets the data values for the list preference.
     *
     * @param data Data values for list preference
     */
    public void setData(TagTypes.TiebreakType[] data) {
        if (data == null) {
            return;
        }
        CharSequence[] entries = new CharSequence[data.length];
        CharSequence[] entryValues = new CharSequence[data.length];
        mSummaries = new CharSequence[data.length];
        for (int i = 0; i < data.length; i++) {
            entries[i] = getContext().getText(data[i].getStrResId());
            entryValues[i] = data[i].name();
            mSummaries[i] = entries[i];
        }
        setEntries(entries);
        setEntryValues(entryValues);
    }

    @Override
    public CharSequence getSummary() {
        // findIndexOfValue gives -1 for a null value or one not among the entry values. In that
        // case, or before any setData, the summary is null.
        int index = findIndexOfValue(getValue());
        return (mSummaries != null) && (index >= 0) && (index < mSummaries.length) ? mSummaries[index]
                : null;
    }

    @Override
    protected boolean callChangeListener(Object newValue) {
        // The listener's result is discarded, so it cannot veto a change and the selected value is
        // always stored. notifyChanged redraws the summary.
        super.callChangeListener(newValue);
        notifyChanged();
        return true;
    }
}
