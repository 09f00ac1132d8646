/*
 * List preference that offers three mark types. Each entry's label comes from that type's string
 * resource, and its stored value is the enum constant name. Every selection is accepted, and the
 * summary shows the label of the current choice.
 */
package com.renvetro.wireless_sync.platform.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.renvetro.wireless_sync.platform.data.TagTypes;

public class MarkingPreference extends ListPreference {
	private static final String TAG = "EVERIO MarkingPreference";
	private static final boolean D = false;
	
    public MarkingPreference(Context context) {
    	this(context, null);
	}
    
    public MarkingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    	
        // 登録したマーキングリストをセット
        TagTypes.MarkType[] data = new TagTypes.MarkType[]{TagTypes.MarkType.Good,
        									               TagTypes.MarkType.Check,
                                                           TagTypes.MarkType.Free};
        
        CharSequence[] entries = new CharSequence[data.length];
        CharSequence[] entryValues = new CharSequence[data.length];
        
        for(int i = 0; i < data.length; ++i){
        	entries[i] = getContext().getText(data[i].getStrResId());

        	// The stored values are constant names such as "Good", not the translated labels, so
        	// they stay the same when the language changes.
        	entryValues[i] = data[i].name();
        }
        
        // 作成したListを設定リストにセット
        setEntries(entries);
        setEntryValues(entryValues);
    }
    
	/** 値設定時に呼び出される */
	@Override
	protected boolean callChangeListener(Object newValue) {
		// デフォルトのコールバック処理
		super.callChangeListener( newValue );
		
		// 再構築通知
		notifyChanged();
		
		// 常に値の変更を受け入れる
		return true;
	}
	
	/**
	 * Summary設定( activity から見ると get)
	 **/
	@Override
	public CharSequence getSummary() {
		// getEntry returns null when the stored value matches none of the three names, so the row
		// then has no summary.
		return getEntry();
	}
}
