/*
 * Header for the video selection screen: it inflates its layout through BaseRemoconView and picks
 * up the title, the manual button and its icon in onInit. setTitleText sets the title from an
 * index name, and setEnable enables or disables the manual button while swapping its icon to suit
 * the orientation.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvetro.wireless_sync.R;

public class VideoSelectHeaderView extends BaseRemoconView {
    public static final int ENABLE_P  = 0;
    public static final int DISABLE_P = 1;
    public static final int ENABLE_L  = 2;
    public static final int DISABLE_L = 3;
    public static final int COUNT     = 4;
    /**
     * One icon per state, indexed by the ENABLE_P to DISABLE_L constants and filled in the static
     * block; COUNT gives its size.
     */
    private static final int[] TORANS_ICON_RESOURCES = new int[COUNT];

    static {
        TORANS_ICON_RESOURCES[ENABLE_P]  = R.drawable.icon_navi_manual;
        TORANS_ICON_RESOURCES[DISABLE_P]  = R.drawable.icon_navi_manual_dis;
        TORANS_ICON_RESOURCES[ENABLE_L]  = R.drawable.icon_navi_manual_l;
        TORANS_ICON_RESOURCES[DISABLE_L]  = R.drawable.icon_navi_manual_dis_l;
    }

	private TextView titleText;
	private ImageButton ibtn_manual;
	private ImageView manual_pict;
	@SuppressWarnings("unused")
	private Context context;

	public VideoSelectHeaderView(Context c) {
		this(c, null);
	}

	public VideoSelectHeaderView(Context c, AttributeSet attrs) {
		this(c, attrs, 0);
	}

	public VideoSelectHeaderView(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle, R.layout.video_select_header);
		context = c;
	}

	public void setTitleText(String index) {

		if (titleText != null) {
			// VideoIndex and VideoIndexIframe share one title string; any other name leaves the
			// title unchanged.
			if (index.equals("VideoIndex")) {
				titleText.setText(R.string.SS2);
			} else if (index.equals("VideoIndexIframe")) {
				titleText.setText(R.string.SS2);
			} else if (index.equals("StillImageIndex")) {
				titleText.setText(R.string.SS3);
			}
		}
	}

    public void setEnable(boolean bool, int orientation) {
        // Nothing happens until onInit has found the button, and the icon changes only when its
        // image view exists as well.
        if (ibtn_manual != null) {
            ibtn_manual.setEnabled(bool);
            if (manual_pict != null) {
                int eable = ENABLE_P;
                // Only landscape selects the _L icons; any other orientation uses the portrait
                // ones. Example: landscape with false gives DISABLE_L, index 3, the disabled
                // landscape icon.
                if(orientation == Configuration.ORIENTATION_LANDSCAPE){
                    if(bool){
                        eable = ENABLE_L;
                    }else {
                        eable = DISABLE_L;
                    }
                }else {
                    if(bool){
                        eable = ENABLE_P;
                    }else {
                        eable = DISABLE_P;
                    }
                }
                manual_pict.setImageResource(TORANS_ICON_RESOURCES[eable]);
            }
        }
    }

	/**
	 * Initialize controller.
	 * @param root Root view.
	 */
	protected void onInit(View root) {
		// A null root leaves all three views null, which makes the setters above do nothing.
		if (root != null) {
			titleText = (TextView) root.findViewById(R.id.video_select_header_title);
			ibtn_manual = (ImageButton) root.findViewById(R.id.header_index_btn_manual);
			manual_pict = (ImageView) root.findViewById(R.id.header_index_pic_manual);
		}
	}
}
