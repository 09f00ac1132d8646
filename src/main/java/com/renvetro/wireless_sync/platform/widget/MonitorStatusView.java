/*
 * Status strip from the monitor_status layout that shows recording state, battery, location and
 * recording-format icons, a remaining-media-time text, and index and setting buttons. onInit looks
 * up the child views, and the setters then pick icon indexes or text on them. A setter does
 * nothing for an icon the layout lacks. The index button's tag is set by setModeRec or
 * setIndexButtonTag, whichever runs last.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvetro.wireless_sync.R;

public class MonitorStatusView extends BaseRemoconView {//ステータス表示スペース
	private static final boolean D = false;
	private static final String TAG = "EVERIO MonitorStateusView";


	private StatusIconView status;
	private BatteryIconView battery;
	private LocationIconView location;
	private FormatIconView format_icon;
	private ImageView indexPict;
	private ImageButton indexButton;
	private ImageButton settingButton;
	private TextView media_remains_text;
	private Context c;// タグセット用にcontextを保持
	public MonitorStatusView(Context context){
		this(context, null);
		c = context;
	}

	public MonitorStatusView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
		c = context;
	}

	public MonitorStatusView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle, R.layout.monitor_status);
		c = context;
	}

	public void setStatusRec(){//REC表示
		if(status != null )status.setIndex(StatusIconView.REC);
	}

	public void setStatusPause(){//PAUSE表示
		if(status != null )status.setIndex(StatusIconView.PAUSE);
	}

	/**
	 * Location icon indexes used here: 1 valid, 0 invalid, 2 off.
	 */
	public void setLocationValid(){
		if(location != null )location.setIndex(1);
		return;
	}
	public void setLocationInvalid(){
		if(location != null )location.setIndex(0);
		return;
	}
	public void setLocationOff(){
		if(location != null )location.setIndex(2);
		return;
	}
	/**
	 * The level is passed straight through as the icon index with no range check; 6 is used for AC
	 * power.
	 */
	public void setBatteryLevel(int level){
		if(battery != null )battery.setIndex(level);
		return;
	}
	public void setBatteryLevelAc(){
		if(battery != null )battery.setIndex(6);
		return;
	}
	public void setFormatMP4(){
		if(format_icon != null )format_icon.setIndex(1);//MP4はindex1
		return;
	}
	public void setFormatAVCHD(){
		if(format_icon != null )format_icon.setIndex(0);
		return;
	}

	@Override
	protected void onInit(View view) {
		if ( view != null ){
			status = (StatusIconView)view.findViewById(R.id.monitor_status_view_status_icon);
			battery = (BatteryIconView)view.findViewById(R.id.monitor_status_view_battery_icon);
			location = (LocationIconView)view.findViewById(R.id.monitor_status_view_location_icon);
			format_icon = (FormatIconView)view.findViewById(R.id.monitor_status_view_format_icon);
			// The index and setting buttons are looked up from this view itself, not from the view
			// passed in.
			indexButton = (ImageButton)this.findViewById(R.id.monitor_ibtn_index);
			if ( indexButton != null ){
			}
			media_remains_text = (TextView)view.findViewById(R.id.monitor_status_view_media_remains_text);
			if ( media_remains_text != null ){
				media_remains_text.setText("[00h00m]");//初期 00h00m固定
			}
			settingButton = (ImageButton)this.findViewById(R.id.header_monitor_ibtn_setting);
		}
	}
	/**
	 * Tags the index button with the video-index code. A later setIndexButtonTag call overwrites it.
	 */
	public void setModeRec(){
		if (indexButton != null ) indexButton.setTag(c.getString(R.string.remocon_code_mode_video_index));
		return;
	}
	/**
	 * Wraps the caller's text in brackets, e.g. "01h30m" becomes "[01h30m]". Needs onInit to have
	 * found the text view, since it is used without a null check.
	 */
	public void set_media_remains(String remains){//残時間をセット
		final String MEDIA_REMAINS_STRING_UNIT = "]";
		final String MEDIA_REMAINS_STRING_HEAD = "[";
		String media_remains =  MEDIA_REMAINS_STRING_HEAD + remains + MEDIA_REMAINS_STRING_UNIT;
		media_remains_text.setText(media_remains);
	}
	@Override
	public void setEnabled(boolean bool) {
		// Only the index and setting buttons are toggled; the icons stay as they are.
		if(indexButton != null)indexButton.setEnabled(bool);
		if(settingButton != null)settingButton.setEnabled(bool);
		return;
	}

    //setIndexButtonTag
    public void setIndexButtonTag(String index_tag){
    	// Replaces any tag set by setModeRec; nothing happens if onInit found no index button.
    	if(indexButton != null )indexButton.setTag(index_tag);
    }

}
