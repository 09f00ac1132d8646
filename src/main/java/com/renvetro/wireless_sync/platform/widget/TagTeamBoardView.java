/*
 * A scoreboard panel for one team: it inflates the team board layout and shows the team name, a
 * rounded colour panel, up to three score images, point buttons and a score-table button. It
 * forwards taps on those buttons to one OnTeamBoardButtonsClickListener as a button-type code plus
 * a point value. setRuleConfig switches the layout between the Tennis, WithSet and NoSet board
 * types. Both setScore and the point-button handler read the stored rule, so the constructor
 * applies a default rule before the first score. The team colour string and player names are only
 * stored for callers and change nothing on screen.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvetro.wireless_sync.R;
import com.renvetro.wireless_sync.platform.data.TagTypes;
import com.renvetro.wireless_sync.platform.preference.TagPreferenceManager;

public class TagTeamBoardView extends RelativeLayout implements TagPointButtonsView.OnPointButtonClickListener, View.OnClickListener {

	@SuppressWarnings("unused")
	private static final boolean D = false;
	@SuppressWarnings("unused")
	private static final String TAG = "EVERIO " + TagTeamBoardView.class.getSimpleName();
	/**
	 * Last colour and colour-panel width that were applied; setBackgroundColor goes on to redraw
	 * only when either of them differs.
	 */
	private int mBackgroundColor;
	private int mBackgroundWidth;

	public interface OnTeamBoardButtonsClickListener {
		/**
		 * Button-type codes passed as buttonType: POINT for a point button on a non-tennis board,
		 * SET for the set-add button, TENNIS_ADD for any point button on a tennis board.
		 */
		final int POINT = 0;
		final int SET = 1;
		final int TENNIS_ADD = 2;

		void onClickAddScoreButtons(View v, int buttonType, int point);

		void onClickScoreTable(View v);
	}

	//local
	private TextView mTvTeamName;
	private View mVwTeamColor;
	private TagScoreImageView mTsScoreL1;
	private TagScoreImageView mTsScoreL2;
	private TagScoreImageView mTsScoreL3;
	private TagPointButtonsView mPbPoint;
	private Button mBtScoreTable;
	private LinearLayout mLlSetGameFrame;
	private ImageButton mIbSetAdd;
	private ImageView mIvSetLabel;
	private ImageView mIvGameLabel;

	//member value
	private TagTypes.RuleConfig mRule;
	private String mTeamName;
	private String mTeamColor;
	private String[] mPlayers;
	private int mScoreL1;
	private int mScoreL2;
	private int mScoreL3;
	//listener
	private OnTeamBoardButtonsClickListener mListener;


	public TagTeamBoardView(Context context) {
		this(context, null);
	}

	public TagTeamBoardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TagTeamBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Inflates the layout into this view itself, so every findViewById below searches the
		// inflated children.
		View.inflate(context, R.layout.tag_teamboard, this);

		mTvTeamName = (TextView) findViewById(R.id.TextView_TeamName);
		mVwTeamColor = findViewById(R.id.View_TeamBackground);
		mTsScoreL1 = (TagScoreImageView) findViewById(R.id.TagScoreImageView_ScoreL1);
		mTsScoreL2 = (TagScoreImageView) findViewById(R.id.TagScoreImageView_ScoreL2);
		mTsScoreL3 = (TagScoreImageView) findViewById(R.id.TagScoreImageView_ScoreL3);
		mPbPoint = (TagPointButtonsView) findViewById(R.id.TagPointButtonsView_PointButtons);
		mBtScoreTable = (Button) findViewById(R.id.Button_ScoreTable);
		mLlSetGameFrame = (LinearLayout) findViewById(R.id.LinearLayout_SetGameCount);
		mIbSetAdd = (ImageButton) findViewById(R.id.ImageButton_SetAdd);
		mIvSetLabel = (ImageView) findViewById(R.id.ImageView_TennisSetTitle);
		mIvGameLabel = (ImageView) findViewById(R.id.ImageView_TennisGameTitle);

		// This board receives taps from the point buttons, the score-table button and the set-add
		// button, and re-reports them through mListener.
		mPbPoint.setOnPointButtonClickListener(this);
		mBtScoreTable.setOnClickListener(this);
		mIbSetAdd.setOnClickListener(this);

		// setRuleConfig runs first because setScore reads mRule.boardType; the colour call records
		// red even though nothing is drawn until this view has a width.
		setRuleConfig(new TagTypes.RuleConfig());
		setBackgroundColor(0xFFFF0000);
		setScore(0, 0, 0);
		setTeamName("HOME");
	}

	public void setRuleConfig(TagTypes.RuleConfig rule) {
		mRule = rule;
		// A null rule or board type is stored, but the layout is left as it was.
		if (mRule != null && mRule.boardType != null) {
			switch (mRule.boardType) {
			case Tennis:
				mLlSetGameFrame.setVisibility(View.VISIBLE);
				mIbSetAdd.setVisibility(View.GONE);
				mIvSetLabel.setVisibility(View.VISIBLE);
				mIvGameLabel.setVisibility(View.VISIBLE);
				mTsScoreL3.setVisibility(View.VISIBLE);

				// Tennis shows the set and game labels and the third score image, uses two digits
				// for the first score and one point button preset to -3.
				mTsScoreL1.setDigit(2);

				mPbPoint.setNumOfButtons(1, true);
				mPbPoint.setPoint(0, -3);

				mBtScoreTable.setBackgroundResource(0);
				mBtScoreTable.setBackgroundResource(R.drawable.btn_base_score_table_b);
				break;
			// WithSet shows the set-add button instead of the labels, hides the third score, uses
			// three digits and one point button preset to -2.
			case WithSet:
				mLlSetGameFrame.setVisibility(View.VISIBLE);
				mIbSetAdd.setVisibility(View.VISIBLE);
				mIvSetLabel.setVisibility(View.GONE);
				mIvGameLabel.setVisibility(View.GONE);
				mTsScoreL3.setVisibility(View.GONE);

				mTsScoreL1.setDigit(3);

				mPbPoint.setNumOfButtons(1, true);
				mPbPoint.setPoint(0, -2);

				mBtScoreTable.setBackgroundResource(0);
				mBtScoreTable.setBackgroundResource(R.drawable.btn_base_score_table_b);
				break;
			case NoSet:
				mLlSetGameFrame.setVisibility(View.GONE);
				mTsScoreL1.setDigit(3);

				// NoSet takes the button count and four point values from saved preferences; all
				// four values are applied whatever the count is.
				int numOfButtons = TagPreferenceManager.getNumOfPointButtons(getContext());
				int p1 = TagPreferenceManager.getPoint(getContext(), 0);
				int p2 = TagPreferenceManager.getPoint(getContext(), 1);
				int p3 = TagPreferenceManager.getPoint(getContext(), 2);
				int p4 = TagPreferenceManager.getPoint(getContext(), 3);

				mPbPoint.setNumOfButtons(numOfButtons);
				mPbPoint.setPoint(0, p1);
				mPbPoint.setPoint(1, p2);
				mPbPoint.setPoint(2, p3);
				mPbPoint.setPoint(3, p4);

				mBtScoreTable.setBackgroundResource(0);
				mBtScoreTable.setBackgroundResource(R.drawable.btn_base_score_table_a);
				break;
			}
		}
	}

	public TagTypes.RuleConfig getRuleConfig() {
		return mRule;
	}

	@Override
	public void setBackgroundColor(int color) {
		// The panel's width is part of the cache check, so repeating the same colour after layout,
		// when the width has changed from 0, still redraws.
		int width = mVwTeamColor.getWidth();
		if (color != mBackgroundColor || width != mBackgroundWidth) {
			setBgColor(color);
			mBackgroundColor = color;
			mBackgroundWidth = width;
		}
	}

	/**
	 * Draws the colour as a rounded rectangle behind the team panel, sized from this board's
	 * width, and does nothing while that width is 0. Example: width 300 gives a 10 px margin on
	 * every side and a corner radius of 10.
	 */
	private void setBgColor(int color) {
		if (mVwTeamColor != null) {
			int width = getWidth();
			if (width > 0) {

				//View margin set
				final int padding = width / 30;
				RelativeLayout.LayoutParams lp = (LayoutParams) mVwTeamColor.getLayoutParams();
				lp.setMargins(padding, padding, padding, padding);

				//create shape drawable
				final float r = width / 30;
				final float[] outerR = {r, r, r, r, r, r, r, r};
				ShapeDrawable gd = new ShapeDrawable(new RoundRectShape(outerR, null, null));
				gd.getPaint().setColor(color);

				//set background image
				mVwTeamColor.setBackgroundDrawable(null);
				mVwTeamColor.setBackgroundDrawable(gd);
			}
		}
	}

	/**
	 * Stores and shows the three scores; on a tennis board a negative first score shows the
	 * advantage mark instead of a number, e.g. setScore(-1, 3, 1) shows advantage, 3 and 1.
	 */
	public void setScore(int scoreL1, int scoreL2, int scoreL3) {
		mScoreL1 = scoreL1;
		mScoreL2 = scoreL2;
		mScoreL3 = scoreL3;
		if (mTsScoreL1 != null) {
			if (mRule.boardType == TagTypes.BoardType.Tennis && mScoreL1 < 0) {
				mTsScoreL1.setScoreAdvantage(true);
			} else {
				mTsScoreL1.setScore(mScoreL1, true);
			}
		}
		if (mTsScoreL2 != null) {
			mTsScoreL2.setScore(mScoreL2, true);
		}
		if (mTsScoreL3 != null) {
			mTsScoreL3.setScore(mScoreL3, true);
		}
	}

	public void setTeamName(String teamName) {
		mTeamName = teamName;
		if (mTvTeamName != null) {
			mTvTeamName.setText(mTeamName);
		}
	}

	public String getTeamName() {
		return mTeamName;
	}

	/**
	 * Stores the string only; the drawn colour comes from setBackgroundColor.
	 */
	public void setTeamColor(String color) {
		mTeamColor = color;
	}

	public String getTeamColor() {
		return mTeamColor;
	}

	public void setPlayers(String[] players) {
		mPlayers = players;
	}

	public String[] getPlayers() {
		return mPlayers;
	}

	public void setOnTeamBoardButtonsClickListener(OnTeamBoardButtonsClickListener listener) {
		mListener = listener;
	}

	/**
	 * On a tennis board every point button reports TENNIS_ADD with 1 and ignores the button's own
	 * point; other boards pass the clicked point on with POINT. The listener receives this board,
	 * not the button.
	 */
	@Override
	public void onPointButtonClick(View v, int point, int parentViewId) {
		if (mRule.boardType == TagTypes.BoardType.Tennis) {
			if (mListener != null) {
				mListener.onClickAddScoreButtons(this, OnTeamBoardButtonsClickListener.TENNIS_ADD, 1);
			}
		} else {
			if (mListener != null) {
				mListener.onClickAddScoreButtons(this, OnTeamBoardButtonsClickListener.POINT, point);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; the set-add button reports SET with a point of 1.
		final int id = v.getId();

		if (id == R.id.Button_ScoreTable) {
			if (mListener != null) {
				mListener.onClickScoreTable(this);
			}
		} else if (id == R.id.ImageButton_SetAdd) {
			if (mListener != null) {
				mListener.onClickAddScoreButtons(this, OnTeamBoardButtonsClickListener.SET, 1);
			}
		}
	}

	/**
	 * Enables or disables both ways of adding score: the point buttons and the set-add button.
	 */
	public void setAddScoreButtonsEnabled(boolean isEnabled) {
		if (mPbPoint != null) {
			mPbPoint.setEnabled(isEnabled);
		}
		if (mIbSetAdd != null) {
			mIbSetAdd.setEnabled(isEnabled);
		}
	}

	/**
	 * The score-table button and the three score images are switched together.
	 */
	public void setScoreTableEnabled(boolean isEnabled) {
		if (mBtScoreTable != null) {
			mBtScoreTable.setEnabled(isEnabled);
		}
		if (mTsScoreL1 != null) {
			mTsScoreL1.setEnabled(isEnabled);
		}
		if (mTsScoreL2 != null) {
			mTsScoreL2.setEnabled(isEnabled);
		}
		if (mTsScoreL3 != null) {
			mTsScoreL3.setEnabled(isEnabled);
		}
	}
}
