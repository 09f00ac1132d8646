/*
 * Compound view that shows a point value of 1 to 99 with two digit images, or a "+1" or "add"
 * symbol chosen by a special constant. setPoint picks the images and their visibility and records
 * the value that getPoint returns, starting from 1.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvetro.wireless_sync.R;

public class TagPointButton extends RelativeLayout {
	private static final String TAG = "EVERIO TagPointButton";
	private static final boolean D = false;

	public static final int POINT_PLUSONE = -2;
	public static final int POINT_ADD = -3;
	
	private static final int PLUS = 10;
	private static final int ADD = 11;
	
	/**
	 * Entries 0 to 9 are the digit images, and the PLUS and ADD constants, 10 and 11, index the
	 * two symbol images.
	 */
	private final int[] NUMBER_RESID = { R.drawable.btn_src_no_point0,
			R.drawable.btn_src_no_point1, R.drawable.btn_src_no_point2,
			R.drawable.btn_src_no_point3, R.drawable.btn_src_no_point4,
			R.drawable.btn_src_no_point5, R.drawable.btn_src_no_point6,
			R.drawable.btn_src_no_point7, R.drawable.btn_src_no_point8,
			R.drawable.btn_src_no_point9, R.drawable.btn_src_no_pointplus,
			R.drawable.btn_src_add, };

	private int mPoint = 1;
	/*
	 * Layout
	 */
	private ImageView mIvBase;
	private ImageView mIvNum0;
	private ImageView mIvNum1;
	
	public TagPointButton(Context context) {
		this(context, null);
	}

	public TagPointButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view;
		// インフレーション
		view = View.inflate(context, R.layout.tag_pointbutton, this);
		// ビューの取得
		mIvBase = (ImageView)view.findViewById( R.id.ImageView_Base );
		// mIvNum0 shows the ones slot and mIvNum1 shows the tens slot.
		mIvNum0 = (ImageView)view.findViewById( R.id.ImageView_Number00 );
		mIvNum1 = (ImageView)view.findViewById( R.id.ImageView_Number01 );
		// 初期化
		setPoint( mPoint );
	}
	/**
	 * 有効・無効の設定
	 */
	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
	}

	/**
	 * 背景画像を変更する関数
	 * @param id 背景画像のリソースID
	 */
	public void setBgImage( int id ){
		if( mIvBase != null ){
			mIvBase.setImageResource( 0 );
			mIvBase.setImageResource( id );
		}
	}
	/**
	 * ポイントの取得
	 * @return int 値（1～99）
	 */
	public int getPoint(){
		// Always within 1 to 99, because the two symbol modes also store 1.
		return mPoint;
	}
	/**
	 * ポイントの設定
	 * 1 <= point <= 99 then そのポイント値を表示
	 * point == POINT_PLUSONE then +1を表示
	 * point == POINT_ADD then 追加を表示
	 * 範囲外 then 何もしない
	 * 
	 * @param point
	 *            表示するポイント
	 */
	public void setPoint(int point) {
		// 引数チェック
		int index0, index1;
		int resid0, resid1;
		int idvis0, idvis1;
		// Splits the value into its two digits. For example, 47 gives tens 4 and ones 7, while 7
		// gives tens 0, so the tens image is hidden with GONE.
		if( 1 <= point && point <= 99 ){
			mPoint = point;
			// 十の位と一の位
			index1 = mPoint / 10;
			index0 = mPoint % 10;
			resid1 = NUMBER_RESID[index1];
			resid0 = NUMBER_RESID[index0];
			idvis1 = View.VISIBLE;
			idvis0 = View.VISIBLE;
			if( index1 == 0 ){
				idvis1 = View.GONE;
			}
		} else {
			if( point == TagPointButton.POINT_PLUSONE ){
				// Shows the plus symbol in the tens slot and the digit 1 in the ones slot.
				mPoint = 1;
				resid1 = NUMBER_RESID[PLUS];
				resid0 = NUMBER_RESID[1];
				idvis0 = View.VISIBLE;
				idvis1 = View.VISIBLE;
			} else
			if( point == TagPointButton.POINT_ADD ){
				// Shows only the add image, in the ones slot, with the tens slot hidden.
				mPoint = 1;
				resid1 = NUMBER_RESID[0];
				resid0 = NUMBER_RESID[ADD];
				idvis0 = View.VISIBLE;
				idvis1 = View.GONE;
			} else {
				// 範囲外の値
				return;
			}
		} //:if
		// 設定値を表示に反映する
		if( mIvNum1 != null ){
			// Any other value has already returned without changing the images or the stored
			// point.
			mIvNum1.setImageResource( 0 );
			mIvNum1.setImageResource( resid1 );
			mIvNum1.setVisibility( idvis1 );
		}
		if( mIvNum0 != null ){
			mIvNum0.setImageResource( 0 );
			mIvNum0.setImageResource( resid0 );
			mIvNum0.setVisibility( idvis0 );
		}
	}
}
