/*
 * Footer bar with score and mark image buttons, built from the monitor_footer layout that is
 * passed to the base view. onInit finds both buttons, gives each a string-resource tag and routes
 * its clicks to this view's inherited onClick; setEnabled then turns the two on or off together.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.renvetro.wireless_sync.R;

public class MonitorFooterView extends BaseRemoconView {
	private ImageButton scoreButton;
	private ImageButton markButton;
	private Context context;

	public MonitorFooterView(Context c){
		this(c,null);
	}

	public MonitorFooterView(Context c, AttributeSet attrs){
		this(c, attrs, 0);
	}

	public MonitorFooterView(Context c, AttributeSet attrs ,int defStyle){
		super(c, attrs, defStyle, R.layout.monitor_footer);
		context = c;
	}

	@Override
	protected void onInit(View view) {
		if ( view != null ){
			scoreButton = (ImageButton)view.findViewById(R.id.monitor_footer_ibtn_score);
			markButton = (ImageButton)view.findViewById(R.id.monitor_footer_ibtn_mark);

			// Each button is wired only if the layout has it, so a layout that lacks one still
			// works.
			if ( scoreButton != null ){
				scoreButton.setTag(getContext().getString(R.string.score_tag));
				scoreButton.setOnClickListener(this);
			}
			if ( markButton != null ){
				markButton.setTag(getContext().getString(R.string.mark_tag));
				markButton.setOnClickListener(this);
			}
		}
	}

	@Override
	public void setEnabled(boolean bool) {
		if(markButton != null)markButton.setEnabled(bool);
		if(scoreButton != null)scoreButton.setEnabled(bool);
		return;
	}
}
