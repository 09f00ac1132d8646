/*
 * Plays short feedback animations on a fixed set of effect views found under one parent view. The
 * constructor looks up the views and loads one Animation per view, keeping it in that view's tag.
 * A caller first picks an effect with registAnimation, which sets the image or digits and records
 * which views to play. It then calls startAnimation, which plays the stored animation on each
 * recorded view. stopAnimationAll clears animations on all five effect views, whatever was
 * registered.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvetro.wireless_sync.R;

/**
 *  タグ演出に利用するクラス
 */
public class TagEffector {

	// Log Tag
	private static final String TAG = "EVERIO TagEffector";

	// Debug用フラグ
	private final static boolean D = false;

	/**
	 * 演出要求タイプ
	 */
	public enum EffectType {
		/** 一般演出 */
		General,
		/** ゲーム開始 */
		GameStart,
		/** ゲーム終了 */
		GameEnd,
		/** ポイント加算(Effect中で数値表記する) */
		PointAdd,
		/** セットカウント */
		SetAdd,
		/** テニス加算(TENNIS用) */
		TennisAdd,
		/** テニス加算(TENNIS用) ポイント*/
		TennisPoint,
		/** テニス加算(TENNIS用) ゲーム*/
		TennisGame,
		/** テニス加算(TENNIS用) セット*/
		TennisSet,
		/** テニス加算(TENNIS用) デュース*/
		TennisDeuce,
		/** テニス加算(TENNIS用) アドバンテージ*/
		TennisAdvantage,
		/** テニス加算(TENNIS用) タイブレーク*/
		TennisTiebreak,
		/** テニス加算(TENNIS用) マッチタイブレーク*/
		TennisMatchTiebreak,
		/** テニス加算(TENNIS用) ゲームセットアンドマッチ*/
		TennisPlayEnd,
		/** マーク */
		Mark,
		/** マーク(it's Good時） */
		MarkGood,
		/** マーク(チェック時） */
		MarkCheck,
		/** マーク(FREE時） */
		MarkFree,
		/** マーク(交替時） */
		MarkSubst,
		/** マーク(ゴール時） */
		MarkGoal,
		/** マーク(ホームラン時） */
		MarkHomerun,
		/** マーク(エース時） */
		MarkAce,
		/** マーク(WIN時） */
		MarkWin,
		/** マーク(FINE PLAY時） */
		MarkFineplay,
	}


	/**
	 * Shared by GameStart, GameEnd and the Mark types other than Mark itself; each of those
	 * registrations replaces its image.
	 */
	private ImageView mImageEffector;
	private ImageView mMarkEffector;
	/**
	 * Container for PointAdd; the two digit views below sit in it and are never animated on their
	 * own, so they move with it.
	 */
	private LinearLayout mPointEffector;
	private ImageView mPointView_P00;
	private ImageView mPointView_P01;
	/**
	 * Used by General and Mark, which play its animation without changing its image.
	 */
	private ImageView mDelayEffector;
	/**
	 * Shared by SetAdd and the Tennis types; each registration replaces its image.
	 */
	private ImageView mScoreEffector;

	/**
	 * Views chosen by the last registAnimation call, or null when nothing should play.
	 * startAnimation and stopAnimationAll leave it as it is, so calling startAnimation again
	 * replays the same effect.
	 */
	private View[] mRegistedEffectors;

	/**
	 * コンストラクタ
	 * @param parentView 　演出View
	 */
	public TagEffector(View parentView) {
		// findViewById gives null for an id not under parentView. setViewAnimation and
		// stopAnimationAll skip null views, but registAnimation calls mImageEffector and
		// mScoreEffector directly, so those two must exist for the types that use them.
		mImageEffector         = (ImageView)   parentView.findViewById(R.id.ImageView_ImageEffector);
		mMarkEffector          = (ImageView)   parentView.findViewById(R.id.ImageView_MarkEffector);
		mPointEffector         = (LinearLayout)parentView.findViewById(R.id.LinearLayout_PointEffector);
		mPointView_P00         = (ImageView)   parentView.findViewById(R.id.ImageView_PointEffector_P00);
		mPointView_P01         = (ImageView)   parentView.findViewById(R.id.ImageView_PointEffector_P01);
		mDelayEffector         = (ImageView)   parentView.findViewById(R.id.ImageView_DelayEffector);
		mScoreEffector         = (ImageView)   parentView.findViewById(R.id.ImageView_ScoreImageEffector);

		// Animations are loaded once here and read back from the view tag by startAnimation, so
		// other code must not overwrite these views' tags. The digit views get no animation of
		// their own.
		setViewAnimation(mImageEffector,  R.anim.tag_game_popup);
		setViewAnimation(mMarkEffector,   R.anim.tag_mark_blink);
		setViewAnimation(mPointEffector,  R.anim.tag_game_popup);
		setViewAnimation(mDelayEffector,  R.anim.tag_mark_timer3);
		setViewAnimation(mScoreEffector,  R.anim.tag_game_popup);
	}


	/**
	 * アニメーションのセット
	 * @param v Viewのインスタンス
	 * @param animResId アニメーションのリソースID
	 */
	private void setViewAnimation(View v, int animResId) {
		// A missing view gets no tag; startAnimation skips null entries, so such a view is never
		// played.
		if (v != null) {
			Animation anim = AnimationUtils.loadAnimation(v.getContext(), animResId);
			v.setTag(anim);
		}
	}

	/**
	 * アニメーションの開始
	 */
	public void startAnimation() {
		// Null before the first registration, after a null type and after an unmatched type, so
		// the call does nothing then.
		if (mRegistedEffectors != null) {
			for (View v : mRegistedEffectors) {
				if (v != null) {
					// Reuses the Animation instance loaded in the constructor, so each view has
					// one animation whatever effect type is registered.
					Animation anim = (Animation)v.getTag();
					v.startAnimation(anim);
				}
			}
		}
	}

	/**
	 * アニメーションの停止
	 */
	public void stopAnimationAll() {
		// Works on the fields rather than mRegistedEffectors, so it also stops a view whose effect
		// was replaced by a later registration.
		if (mImageEffector != null) {
			mImageEffector.clearAnimation();
		}
		if (mMarkEffector != null) {
			mMarkEffector.clearAnimation();
		}
		if (mPointEffector != null) {
			mPointEffector.clearAnimation();
		}
		if (mDelayEffector != null) {
			mDelayEffector.clearAnimation();
		}
		if (mScoreEffector != null) {
			mScoreEffector.clearAnimation();
		}
	}

	/**
	 * 演出登録
	 * @param effectType 		表示タイプ
	 */

	public void registAnimation(EffectType effectType) {
		// Passes 0 as the value; only PointAdd reads it, and clamps it up to 1.
		registAnimation(effectType, 0);
	}
	/**
	 * 演出登録
	 * @param effectType 		表示タイプ
	 * @param value 		ポイント値(PointAdd時、1～99)
	 */

	public void registAnimation(EffectType effectType, int value) {
		// A null type drops the registration, so the next startAnimation plays nothing.
		if (effectType == null) {
			mRegistedEffectors = null;
		} else {
			switch (effectType) {
				case General:
					mRegistedEffectors = new View[]{mDelayEffector};
					break;

				case GameStart:
					// Clears the image with 0 before setting the drawable; every case that changes
					// an image does the same.
					mImageEffector.setImageResource(0);
					mImageEffector.setImageResource(R.drawable.icon_feedback_gamestart);
					mRegistedEffectors = new View[]{mImageEffector};
					break;

				case GameEnd:
					mImageEffector.setImageResource(0);
					mImageEffector.setImageResource(R.drawable.icon_feedback_gameend);
					mRegistedEffectors = new View[]{mImageEffector};
					break;

				case PointAdd:
					// Clamps to 1..99 so both digits fit the two views: 0 becomes 1 and 150
					// becomes 99.
					if(value < 1){
						value = 1;
					}
					if(99 < value){
						value = 99;
					}
					// Example: 42 gives num1 4 and num0 2; 7 gives num1 0 and num0 7.
					int num1 = value/10;					// 10の位
					int num0 = value%10;					// 1の位
					//表示する
					if(mPointView_P00 != null){
						mPointView_P00.setImageResource(0);
						// P00 shows the ones digit and P01 the tens digit.
						mPointView_P00.setImageResource(getPointNumberResId(num0));
					}
					if(mPointView_P01 != null){
						mPointView_P01.setImageResource(0);
						mPointView_P01.setImageResource(getPointNumberResId(num1));
						//10の位が0の場合は非表示にする
						int visibility = View.VISIBLE;
						// For 7 the tens view is GONE, so only one digit shows. Visibility is set
						// on every call, so a later value such as 42 shows the tens view again.
						if(num1 == 0){
							visibility = View.GONE;
						}
						mPointView_P01.setVisibility(visibility);
					}
					// Animates the container, so both digits move as one.
					mRegistedEffectors = new View[]{mPointEffector};
					break;

				case SetAdd:
					mScoreEffector.setImageResource(0);
					mScoreEffector.setImageResource(R.drawable.icon_feedback_setcount);
					mRegistedEffectors = new View[]{mScoreEffector};
					break;

				// TennisAdd and TennisPoint set the same drawable on the same view, so they give
				// the same effect.
				case TennisAdd:
					mScoreEffector.setImageResource(0);
					mScoreEffector.setImageResource(R.drawable.icon_feedback_point);
					mRegistedEffectors = new View[]{mScoreEffector};
					break;

				case TennisPoint:
					mScoreEffector.setImageResource(0);
					mScoreEffector.setImageResource(R.drawable.icon_feedback_point);
					mRegistedEffectors = new View[]{mScoreEffector};
					break;

				case TennisGame:
					mScoreEffector.setImageResource(0);
					mScoreEffector.setImageResource(R.drawable.icon_feedback_game);
					mRegistedEffectors = new View[]{mScoreEffector};
					break;

				case TennisSet:
					mScoreEffector.setImageResource(0);
					mScoreEffector.setImageResource(R.drawable.icon_feedback_set);
					mRegistedEffectors = new View[]{mScoreEffector};
					break;

				case TennisDeuce:
					mScoreEffector.setImageResource(0);
					mScoreEffector.setImageResource(R.drawable.icon_feedback_deuce);
					mRegistedEffectors = new View[]{mScoreEffector};
					break;

				case TennisAdvantage:
					mScoreEffector.setImageResource(0);
					mScoreEffector.setImageResource(R.drawable.icon_feedback_advantage);
					mRegistedEffectors = new View[]{mScoreEffector};
					break;

				case TennisTiebreak:
					mScoreEffector.setImageResource(0);
					mScoreEffector.setImageResource(R.drawable.icon_feedback_tiebreak);
					mRegistedEffectors = new View[]{mScoreEffector};
					break;

				case TennisMatchTiebreak:
					mScoreEffector.setImageResource(0);
					mScoreEffector.setImageResource(R.drawable.icon_feedback_matchtiebreak);
					mRegistedEffectors = new View[]{mScoreEffector};
					break;

				case TennisPlayEnd:
					mScoreEffector.setImageResource(0);
					mScoreEffector.setImageResource(R.drawable.icon_feedback_gamesetandmatch);
					mRegistedEffectors = new View[]{mScoreEffector};
					break;

				case Mark:
					// Same view and the same effect as General.
					mRegistedEffectors = new View[]{mDelayEffector};
					break;

				case MarkGood:
					mImageEffector.setImageResource(0);
					mImageEffector.setImageResource(R.drawable.icon_feedback_good);
					mRegistedEffectors = new View[]{mImageEffector};
					break;

				case MarkCheck:
					mImageEffector.setImageResource(0);
					mImageEffector.setImageResource(R.drawable.icon_feedback_check);
					mRegistedEffectors = new View[]{mImageEffector};
					break;

				case MarkFree:
					mImageEffector.setImageResource(0);
					mImageEffector.setImageResource(R.drawable.icon_feedback_free);
					mRegistedEffectors = new View[]{mImageEffector};
					break;

				case MarkSubst:
					mImageEffector.setImageResource(0);
					mImageEffector.setImageResource(R.drawable.icon_feedback_subst);
					mRegistedEffectors = new View[]{mImageEffector};
					break;

				case MarkGoal:
					mImageEffector.setImageResource(0);
					mImageEffector.setImageResource(R.drawable.icon_feedback_goal);
					mRegistedEffectors = new View[]{mImageEffector};
					break;

				case MarkHomerun:
					mImageEffector.setImageResource(0);
					mImageEffector.setImageResource(R.drawable.icon_feedback_homerun);
					mRegistedEffectors = new View[]{mImageEffector};
					break;

				case MarkAce:
					mImageEffector.setImageResource(0);
					mImageEffector.setImageResource(R.drawable.icon_feedback_ace);
					mRegistedEffectors = new View[]{mImageEffector};
					break;

				case MarkWin:
					mImageEffector.setImageResource(0);
					mImageEffector.setImageResource(R.drawable.icon_feedback_win);
					mRegistedEffectors = new View[]{mImageEffector};
					break;

				case MarkFineplay:
					mImageEffector.setImageResource(0);
					mImageEffector.setImageResource(R.drawable.icon_feedback_fineplay);
					mRegistedEffectors = new View[]{mImageEffector};
					break;

				// Each current EffectType constant has its own case, so this runs only for a
				// constant that has no case; it drops the registration.
				default:
					mRegistedEffectors = null;
					break;
			}
		}
	}

	// ポイント画像を返す
	private int getPointNumberResId(int num){
		// Maps a digit 0 to 9 to its number drawable. Any other input returns 0, the value the
		// callers also use to clear an image; PointAdd's clamp keeps both digits within 0 to 9.
		int resId=0;
		switch(num){
			case 0:
				resId = R.drawable.no_point0;
				break;
			case 1:
				resId = R.drawable.no_point1;
				break;
			case 2:
				resId = R.drawable.no_point2;
				break;
			case 3:
				resId = R.drawable.no_point3;
				break;
			case 4:
				resId = R.drawable.no_point4;
				break;
			case 5:
				resId = R.drawable.no_point5;
				break;
			case 6:
				resId = R.drawable.no_point6;
				break;
			case 7:
				resId = R.drawable.no_point7;
				break;
			case 8:
				resId = R.drawable.no_point8;
				break;
			case 9:
				resId = R.drawable.no_point9;
				break;
			default:
				break;
		}
		return resId;
	}
}
