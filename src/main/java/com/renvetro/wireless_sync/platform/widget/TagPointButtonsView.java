/*
 * Shows a group of up to four point buttons laid out in two rows, and reports each tap to one
 * listener with the tapped button's point value and this group's view id. The constructor inflates
 * the layout, looks up the buttons and rows, reads the starting button count from a styled
 * attribute and passes it to setNumOfButtons. setNumOfButtons hides the extra buttons and rows and
 * picks the first button's background. The id-based accessors map ids 1 to 3 onto the same array
 * slots and send any other id to the first button, and enabling or disabling the group passes the
 * state to each button.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.renvetro.wireless_sync.R;

public class TagPointButtonsView extends LinearLayout implements View.OnClickListener {
	
	private static final boolean D = false;  // デバッグ時のみtrue
	
	/**
	 * Size of mPbPoint and the upper bound used by setNumOfButtons; the constructor looks up four
	 * button ids to fill it.
	 */
	public static final int NUM_OF_POINTBUTTON = 4;
	
	/**
	 * The two row containers: row 0 stays visible for every count, and row 1 is hidden when fewer
	 * than three buttons show.
	 */
	private LinearLayout[] mLlRow;
	private TagPointButton[] mPbPoint;
	
	private OnPointButtonClickListener mPointButtonClickListener;
	/**
	 * Clamped count last applied by setNumOfButtons, always 1 to 4 once the constructor finishes.
	 */
	private int mNumOfButtons;
	
	private static final String TAG = "EVERIO TagPointButtonsView";
	
	public TagPointButtonsView(Context context) {
		this(context, null);
	}

	public TagPointButtonsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray tArray;
		tArray = context.obtainStyledAttributes(attrs, R.styleable.TagPointButtons);
		
		// Inflation must come before the findViewById calls below, which would otherwise return
		// null and fail at setOnClickListener.
		View.inflate(context, R.layout.tag_pointbuttons_4, this);
		
		mPbPoint = new TagPointButton[NUM_OF_POINTBUTTON];
		mPbPoint[0] = (TagPointButton)findViewById(R.id.TagPointButton01);
		mPbPoint[1] = (TagPointButton)findViewById(R.id.TagPointButton02);
		mPbPoint[2] = (TagPointButton)findViewById(R.id.TagPointButton03);
		mPbPoint[3] = (TagPointButton)findViewById(R.id.TagPointButton04);
		for( TagPointButton bt : mPbPoint ) {
			bt.setOnClickListener(this);
		}
		
		mLlRow = new LinearLayout[2];
		mLlRow[0] = (LinearLayout)findViewById(R.id.LinearLayout_Row00);
		mLlRow[1] = (LinearLayout)findViewById(R.id.LinearLayout_Row01);
		
		this.setOrientation( LinearLayout.VERTICAL );
		
		// ボタン数の設定
		mNumOfButtons = tArray.getInt(0, 4);	//xmlでstyle指定したもの
		// The count was read from attribute index 0 with a default of 4, and the array is recycled
		// once that single value is taken.
		tArray.recycle();
		// Runs with isSmall false, so a single button gets the large background; the stored count
		// is replaced by its clamped value.
		setNumOfButtons(mNumOfButtons);
		
		// Initial point values 1 to 4 go to slots 0 to 3; onClick reports these values until
		// setPoint changes them.
		mPbPoint[0].setPoint(1);
		mPbPoint[1].setPoint(2);
		mPbPoint[2].setPoint(3);
		mPbPoint[3].setPoint(4);
		
	}
	
	/**
	 * Slot lookup: id 1, 2 or 3 picks that array index, and any other id, such as 0, 4 or a
	 * negative value, falls back to slot 0.
	 */
	public TagPointButton getPointButton(int id) {
		TagPointButton pb;
		switch(id) {
		case 1:
			pb = mPbPoint[1];
			break;
		case 2:
			pb = mPbPoint[2];
			break;
		case 3:
			pb = mPbPoint[3];
			break;
		default:
			pb = mPbPoint[0];	//基本的に1
			break;
		}
		return pb;
	}
	
	/**
	 * Uses the same id-to-slot mapping as getPointButton; the new value is what onClick reports
	 * for that button.
	 */
	public void setPoint(int id, int point) {
		switch(id) {
		case 1:
			mPbPoint[1].setPoint(point);
			break;
		case 2:
			mPbPoint[2].setPoint(point);
			break;
		case 3:
			mPbPoint[3].setPoint(point);
			break;
		default:
			mPbPoint[0].setPoint(point);	//基本的に1
			break;
		}
		
	}
	
	/**
	 * Same mapping again, so an out-of-range id reads the first button.
	 */
	public int getPoint(int id) {
		int point;
		switch(id) {
		case 1:
			point = mPbPoint[1].getPoint();
			break;
		case 2:
			point = mPbPoint[2].getPoint();
			break;
		case 3:
			point = mPbPoint[3].getPoint();
			break;
		default:
			point = mPbPoint[0].getPoint();	//基本的に1
			break;
		}
		return point;
	}
	
	
	public void setNumOfButtons(int numOfButtons){
		setNumOfButtons(numOfButtons, false);
	}
	
	
	/**
	 * ポイントボタン数の設定
	 * @param numOfButtons ボタンの数
	 */
	public void setNumOfButtons(int numOfButtons, boolean isSmall){
		
		// Clamps to 1..NUM_OF_POINTBUTTON, so 0 becomes 1 and 7 becomes 4; the switch below then
		// only sees 1 to 4, and its default case means four.
		if ( numOfButtons < 1 ) {
			numOfButtons = 1;
		}
		if ( NUM_OF_POINTBUTTON < numOfButtons ) {
			numOfButtons = NUM_OF_POINTBUTTON;
		}
		mNumOfButtons = numOfButtons;
		
		int visibility_1 = View.VISIBLE;
		int visibility_2 = View.VISIBLE;
		int visibility_3 = View.VISIBLE;
		int visibility_4 = View.VISIBLE;
		int visibility_5 = View.VISIBLE;
		int visibility_6 = View.VISIBLE;
		
		int resId = R.drawable.btn_base_score_point_l;
		// Worked case: 3 leaves buttons 0 to 2 and both rows visible, hides button 3 and uses the
		// small background. isSmall is read only when one button is shown, because every other
		// count uses the small image.
		switch(numOfButtons) {
		case 1:
			visibility_1 = View.VISIBLE;
			visibility_2 = View.GONE;
			visibility_3 = View.GONE;
			visibility_4 = View.GONE;
			visibility_5 = View.VISIBLE;
			visibility_6 = View.GONE;
			
			if ( isSmall ) {
				resId = R.drawable.btn_base_score_point_s;
			}
			else {
				resId = R.drawable.btn_base_score_point_l;
			}
			
			break;
		
		case 2:
			visibility_1 = View.VISIBLE;
			visibility_2 = View.VISIBLE;
			visibility_3 = View.GONE;
			visibility_4 = View.GONE;
			visibility_5 = View.VISIBLE;
			visibility_6 = View.GONE;
			
			resId = R.drawable.btn_base_score_point_s;
			break;
		
		case 3:
			visibility_1 = View.VISIBLE;
			visibility_2 = View.VISIBLE;
			visibility_3 = View.VISIBLE;
			visibility_4 = View.GONE;
			visibility_5 = View.VISIBLE;
			visibility_6 = View.VISIBLE;
			
			resId = R.drawable.btn_base_score_point_s;
			break;
		
		default:
			visibility_1 = View.VISIBLE;
			visibility_2 = View.VISIBLE;
			visibility_3 = View.VISIBLE;
			visibility_4 = View.VISIBLE;
			visibility_5 = View.VISIBLE;
			visibility_6 = View.VISIBLE;

			resId = R.drawable.btn_base_score_point_s;
			
			break;
		}
		
		// The first four visibilities map to the buttons by index and the last two to the rows,
		// matching array lengths of 4 and 2.
		int[] visibility = {
			visibility_1,
			visibility_2,
			visibility_3,
			visibility_4
		};
		
		for ( int i = 0; i < mPbPoint.length; i++ ) {
			mPbPoint[i].setVisibility(visibility[i]);
		}
		
		int[] llVisibility = {
				visibility_5,
				visibility_6
			};
		
		for ( int i = 0; i < mLlRow.length; i++ ) {
			mLlRow[i].setVisibility( llVisibility[i] );
		}
		
		// Only the first button's background changes here, and it is the one button visible for
		// every count.
		mPbPoint[0].setBgImage(resId);	//数値の表記サイズはbtn01に従う
		
	}
	/**
	 * ボタン数の取得
	 * @return ボタン数
	 */
	public int getNumOfButtons() {
		return mNumOfButtons;
	}
	
	
	/**
	 * Passes the state to every point button so the whole group is enabled or disabled together.
	 */
	public void setEnabled( boolean enabled ) {
		super.setEnabled(enabled);
		for ( TagPointButton bt : mPbPoint ) {
			bt.setEnabled(enabled);
		}
		
	}
	
	/**
	 * ボタンタップ時のリスナー
	 * @param listener リスナ
	 */
	public void setOnPointButtonClickListener( OnPointButtonClickListener listener ) {
		mPointButtonClickListener = listener;
	}
	
	
	
	/**
	 * ボタンクリックイベントの実装
	 */
	public void onClick(View v) {
		// Only the point buttons register this listener, so the cast holds. The group's own id is
		// forwarded so one listener can serve several groups, and taps are dropped when no
		// listener is set.
		TagPointButton p = (TagPointButton)v;
		int point = p.getPoint();
		if ( mPointButtonClickListener != null ) {
			mPointButtonClickListener.onPointButtonClick(p, point, this.getId());
		}
		
		
		
	}
	
	
	
	/**
	 * ボタンが押された時のイベント
	 */
    public interface OnPointButtonClickListener {
    	/**
    	 * 各ボタンが押された時のイベント
    	 * @param v ボタンのビュー
    	 * @param point ボタンの表すポイント数
    	 * @param groupId 親コントロールのID
    	 */
        public void onPointButtonClick( View v, int point,  int groupId );
    }




}
