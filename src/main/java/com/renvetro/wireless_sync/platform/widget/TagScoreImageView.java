/*
 * Displays a score of up to three digits, or an advantage mark, with one digit image per place
 * drawn over base images, using enabled or disabled artwork. The digit count comes from a styled
 * attribute at construction and sets both which places show and the highest score. Setting a score
 * clamps it, then either redraws at once through modify, or rolls the changing places out, commits
 * the new score when the out animation ends and rolls those places back in. getNumberResId turns a
 * score into per-place image ids and is shared by redraws and by the change check that picks which
 * places animate.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvetro.wireless_sync.R;

/**
 * スコア(最大3桁)およびアドバンテージを数字画像で表示するコントロールです。
 */
public class TagScoreImageView extends RelativeLayout implements Animation.AnimationListener{

    private static final boolean D = false;  // デバッグ時のみtrue

	// スコアの桁(1～3)
	private int mDigit = 3;

	// スコアの最大値
	private int mMaxScore = 999;

	private ImageView[] mIvNumber;

	// 数字のImageViewに対応するベースとなるImageView
	private ImageView[] mIvBase;

	// 数字表示 有効時用リソース
	private final int[] NUMBER_RESID = new int[] { R.drawable.no_score0,
			R.drawable.no_score1, R.drawable.no_score2, R.drawable.no_score3,
			R.drawable.no_score4, R.drawable.no_score5, R.drawable.no_score6,
			R.drawable.no_score7, R.drawable.no_score8, R.drawable.no_score9,
			R.drawable.base_no_score,
			R.drawable.no_scorea};	// アドバンテージ用大文字A

	// 数字表示 無効時用リソース
	private final int[] NUMBER_RESID_DIS = new int[] { R.drawable.no_score0_dis,
			R.drawable.no_score1_dis, R.drawable.no_score2_dis, R.drawable.no_score3_dis,
			R.drawable.no_score4_dis, R.drawable.no_score5_dis, R.drawable.no_score6_dis,
			R.drawable.no_score7_dis, R.drawable.no_score8_dis, R.drawable.no_score9_dis,
			R.drawable.base_no_score,
			R.drawable.no_scorea_dis};

	/**
	 * Roll-out animation; this view listens to it so the new score is committed in onAnimationEnd.
	 */
	private Animation mAnimOut;

	private Animation mAnimIn;

	private int mScore;

	/**
	 * Target score held between animationStart and onAnimationEnd.
	 */
	private int mNewScore;

	/**
	 * Index of the blank place image in both resource tables, used for leading zero places.
	 */
	private static final int BLANK = 10;

	/**
	 * Index of the advantage image in both resource tables.
	 */
	private static final int ADV = 11;

	/**
	 * アドバンテージを指す為のスコア値 (使用可能なスコア値ではないので、値は負数)
	 */
	private static final int SCORE_ADV = -1;

	/**
	 * Records which places differ between the old and new score; animationStart sets it and
	 * onAnimationEnd reads it so the same places roll back in.
	 */
	private boolean[] mIsNumImgChanged = new boolean[3];

	private final static String TAG = "EVERIO TagScoreImageView";


	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param attrs AttributeSet
	 */
	public TagScoreImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.TagScoreImage);

		View.inflate(context, R.layout.tag_scoreimage, this);

		// スコア表示用View
		mIvNumber = new ImageView[3];
		mIvNumber[0] = (ImageView) findViewById(R.id.ImageView_Number00);	// 一位
		mIvNumber[1] = (ImageView) findViewById(R.id.ImageView_Number01);	// 十位
		mIvNumber[2] = (ImageView) findViewById(R.id.ImageView_Number02);	// 百位
		// 他のインデクスが使われる可能性は考慮しない。

		mIvBase = new ImageView[3];
		mIvBase[0] = (ImageView) findViewById(R.id.ImageView_Base00);
		mIvBase[1] = (ImageView) findViewById(R.id.ImageView_Base01);
		mIvBase[2] = (ImageView) findViewById(R.id.ImageView_Base02);

		// 属性値のセット
		if (tArray.getBoolean(0, false)) {
			// 一旦クリアする
			mIvBase[0].setImageResource(0);
			mIvBase[1].setImageResource(0);
			mIvBase[2].setImageResource(0);

			// With attribute 0 true, all three bases switch to the count artwork.
			mIvBase[0].setImageResource(R.drawable.base_score_count);
			mIvBase[1].setImageResource(R.drawable.base_score_count);
			mIvBase[2].setImageResource(R.drawable.base_score_count);

		}

		// スコア桁数(default:3桁)
		int digit = tArray.getInt(1, 3); // xmlでstyle指定したもの
		tArray.recycle();
		// Attribute index 1 gives the digit count, default 3; a value outside 1 to 3 keeps the
		// field defaults of three places and a maximum of 999.
		setDigit(digit);

		// スコアの初期化
		mScore = 0;
		// Draws the starting zero, which appears as blank, blank, 0.
		modify();

		// アニメーション
		mAnimOut = AnimationUtils.loadAnimation(getContext(), R.anim.tag_rollup_out);
		mAnimIn = AnimationUtils.loadAnimation(getContext(), R.anim.tag_rollup_in);
		// Only the out animation has a listener; the in animation just plays.
		mAnimOut.setAnimationListener(this);

	}

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public TagScoreImageView(Context context) {
		this(context, null);
	}

	/**
	 * スコア桁数を取得します
	 * @return 桁数
	 */
	public int getDigit() {
		return mDigit;
	}

	/**
	 * スコア桁数設定
	 * スコア表示上の桁数を設定します。
	 * @param digit 桁数(1～3)
	 */
	public void setDigit(int digit) {
		// Each case sets the digit count, the matching maximum and the visible places; hidden
		// places are GONE so they take no space.
		switch (digit) {

		case 1:
			mDigit = 1;
			mMaxScore = 9;

			mIvBase[0].setVisibility(View.VISIBLE);
			mIvBase[1].setVisibility(View.GONE);
			mIvBase[2].setVisibility(View.GONE);

			mIvNumber[0].setVisibility(View.VISIBLE);
			mIvNumber[1].setVisibility(View.GONE);
			mIvNumber[2].setVisibility(View.GONE);

			break;

		case 2:
			mDigit = 2;
			mMaxScore = 99;

			mIvBase[0].setVisibility(View.VISIBLE);
			mIvBase[1].setVisibility(View.VISIBLE);
			mIvBase[2].setVisibility(View.GONE);

			mIvNumber[0].setVisibility(View.VISIBLE);
			mIvNumber[1].setVisibility(View.VISIBLE);
			mIvNumber[2].setVisibility(View.GONE);

			break;

		case 3:
			mDigit = 3;
			mMaxScore = 999;

			mIvBase[0].setVisibility(View.VISIBLE);
			mIvBase[1].setVisibility(View.VISIBLE);
			mIvBase[2].setVisibility(View.VISIBLE);

			mIvNumber[0].setVisibility(View.VISIBLE);
			mIvNumber[1].setVisibility(View.VISIBLE);
			mIvNumber[2].setVisibility(View.VISIBLE);

			break;

		default:
			break;

		}

	}

	/**
	 * スコアを取得します
	 * @return 現在のスコア(アドバンテージ状態の場合は-1)
	 */
	public int getScore() {
		return mScore;
	}

	/**
	 * スコア設定
	 *
	 * @param score
	 *            スコア
	 * @param withAnim
	 *            アニメーション有り
	 */
	public void setScore(int score, boolean withAnim) {

		int max;

		// The maximum comes from mDigit rather than mMaxScore, giving the same values 9, 99 and
		// 999.
		if( mDigit == 1 )
			max = 9;
		else if( mDigit == 2 )
			max = 99;
		else
			max = 999;

		// Clamps into 0..max, so a negative input can never reach the advantage value; with two
		// digits, 150 becomes 99 and -3 becomes 0.
		if (score < 0) {
			score = 0;
		}
		if (max < score) {
			score = max;
		}

		// アニメーションフラグがオンで、かつ表示状態のとき
		if (withAnim && (this.getVisibility() == View.VISIBLE)) {
			// Animation is skipped while the view is not visible, and the score then changes at
			// once.
			animationStart(score);
		} else {
			// アニメーションを伴わない場合
			setScore(score);
		}
	}

	/**
	 * アドバンテージの設定
	 * アニメーション可否を指定して、アドバンテージ表示の設定をすることができます。
	 * スコアと同様に扱うことができますが、値は-1固定です
	 * @param withAnim true：アニメーションを行う
	 */
	public void setScoreAdvantage(boolean withAnim) {
		if (withAnim && (this.getVisibility()==VISIBLE)) {
			// Follows the same rule as setScore: animate only when visible.
			animationStart(SCORE_ADV);
		}
		else {
			setScore(SCORE_ADV);
		}

	}

	/**
	 *  スコア設定
	 * スコアをそのまま設定します。
	 * （現在のスコアと設定スコアが同じ値の場合は何もしない）
	 * @param score 設定スコア
	 */
	private void setScore(int score) {
		// An unchanged score causes no redraw; onAnimationEnd also commits the target value
		// through this method.
		if (mScore != score) {
			mScore = score;
			modify();
		}

	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		modify();
	}

	/**
	 * スコアコントロールの再描画を行います
	 */
	private void modify() {

		// 表示変更分岐
		int[] resId = new int[3];
		// Image ids depend on the current enabled state, which is why setEnabled calls modify to
		// switch artwork.
		getNumberResId(mScore, resId);

		// 一旦クリア
		mIvNumber[0].setImageResource(0);
		mIvNumber[1].setImageResource(0);
		mIvNumber[2].setImageResource(0);

		// 表示
		mIvNumber[0].setImageResource(resId[0]);
		mIvNumber[1].setImageResource(resId[1]);
		mIvNumber[2].setImageResource(resId[2]);

	}

	/**
	 * 表示されるスコア値に応じた表示イメージのIDを求める
	 *
	 * @param score
	 *            スコア(-1の場合はアドバンテージ扱い)
	 * @param resId
	 *            表示スコアのリソースIDリスト resId[0] <- 一の位 resId[1] <- 十の位 resId[2] <-
	 *            百の位
	 */
	private void getNumberResId(int score, int[] resId) {

		// Callers must pass an array of at least three slots.
		if ((resId == null) || (resId.length < 3)) {
			throw new RuntimeException("3 elements required");
		}

		int num0 = 0;
		int num1 = 0;
		int num2 = 0;

		// 分岐
		if ((0 <= score) && (score <= 999)) // スコア表示
		{
			// Caps at the maximum for the current digit count.
			if (mMaxScore < score) {
				score = mMaxScore;
			}

			// Worked case: 42 gives 0, 4, 2, so hundreds becomes blank; 7 gives 0, 0, 7 with tens
			// and hundreds blank; 105 keeps its middle zero because hundreds is nonzero.
			num2 = score / 100;
			num1 = (score % 100) / 10;
			num0 = score % 10;

			if( (num2 == 0) && (num1 == 0) ) {
				num1 = BLANK;
			}

			if (num2 == 0)
				num2 = BLANK;

		}

		else if ( score == SCORE_ADV )	// アドバンテージ表示
		{
			// Advantage shows the A image in the ones place with the other two places blank.
			num0 = ADV;
			num1 = BLANK;
			num2 = BLANK;
		}

		// リソースIDのセット
		if (isEnabled())
			resId[0] = NUMBER_RESID[num0];
		else
			resId[0] = NUMBER_RESID_DIS[num0];

		// Each place picks from the enabled or disabled table by the same index, so both tables
		// keep the same order of ten digits, blank, then A.
		if (isEnabled())
			resId[1] = NUMBER_RESID[num1];
		else
			resId[1] = NUMBER_RESID_DIS[num1];

		if (isEnabled())
			resId[2] = NUMBER_RESID[num2];
		else
			resId[2] = NUMBER_RESID_DIS[num2];

	}

	/**
	 * 引数で渡されたスコア値で表示イメージが変わる桁について、アニメーションを開始する。
	 *
	 * @param newScore
	 *            スコア値
	 */
	private void animationStart(int newScore) {
		mNewScore = newScore;

		// 現在のスコアとresIdの比較

		// 表示変更分岐
		int[] oldResId = new int[3];
		// Image ids are compared rather than digits, so a place also counts as changed when it
		// turns blank or shows the A.
		getNumberResId(mScore, oldResId);

		int[] newResId = new int[3];
		getNumberResId(mNewScore, newResId);

		// アニメーション対象となるか否かを判定
		mIsNumImgChanged[2] = (oldResId[2] != newResId[2]);
		mIsNumImgChanged[1] = (oldResId[1] != newResId[1]);
		mIsNumImgChanged[0] = (oldResId[0] != newResId[0]);

		// Worked case: going from 9 to 10, the ones place changes from 9 to 0 and tens from blank
		// to 1, so those two roll out while hundreds stays still.
		if (mIsNumImgChanged[0]) {
			mIvNumber[0].startAnimation(mAnimOut);
		}
		if (mIsNumImgChanged[1]) {
			mIvNumber[1].startAnimation(mAnimOut);
		}
		if (mIsNumImgChanged[2]) {
			mIvNumber[2].startAnimation(mAnimOut);
		}

	}

	@Override
	public void onAnimationEnd(Animation animation) {

		// Commits the target score and redraws, so the changed places roll back in showing their
		// new images.
		setScore(mNewScore);

		if (mIsNumImgChanged[0]) {
			mIvNumber[0].startAnimation(mAnimIn);
		}
		if (mIsNumImgChanged[1]) {
			mIvNumber[1].startAnimation(mAnimIn);
		}
		if (mIsNumImgChanged[2]) {
			mIvNumber[2].startAnimation(mAnimIn);
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}


}
