/*
 * Keeps a two-team score of sets, games and points and advances it under a RuleConfig. For NoSet
 * and WithSet boards, addPoint and addSet just add to the counters. For Tennis, addPoint goes to
 * tennisAddPoint, which passes a won game to tennisAddGame and a won set to tennisAddSet, and
 * addSet is ignored. The is* queries recompute from the current rule and score on each call:
 * isPlayEnd and isFinalSet gate the tiebreak checks, and getTiebreakPattern picks which point
 * target applies. The only state is the rule and score objects, and both may be shared with the
 * caller.
 */
package com.renvetro.wireless_sync.middle;

import com.renvetro.wireless_sync.platform.data.TagTypes.AdvantageType;
import com.renvetro.wireless_sync.platform.data.TagTypes.BoardType;
import com.renvetro.wireless_sync.platform.data.TagTypes.NumOfGames;
import com.renvetro.wireless_sync.platform.data.TagTypes.NumOfSets;
import com.renvetro.wireless_sync.platform.data.TagTypes.RuleConfig;
import com.renvetro.wireless_sync.platform.data.TagTypes.TiebreakType;

/**
 * タグルータクラス.
 * タグの種類とルールから、ポイント、ゲーム、セット、を計算し、値を保持する.
 */
public class TagRuler {

    private static final String TAG = "Ruler";
    private static final boolean D = false;

    /**
     * Mutable counters for one team; the fields are public and the ruler changes them in place, so
     * every holder of the same instance sees the updates.
     */
    public static class TeamScore {
        public TeamScore() {
            sett = 0;
            game = 0;
            point = 0;
        }

        public TeamScore(int s,int g,int p) {
            sett = s;
            game = g;
            point = p;
        }

        /**
         * A null source yields an all-zero score instead of throwing.
         */
        public TeamScore(TeamScore src) {
            if(null!=src) {
                sett = src.sett;
                game = src.game;
                point = src.point;
            }
            else {
                sett = 0;
                game = 0;
                point = 0;
            }
        }

        public int sett;
        public int game;
        public int point;
    }

    public static class TotalScore {
        public TotalScore() {
            team0 = new TeamScore();
            team1 = new TeamScore();
        }

        /**
         * Stores the given TeamScore objects as they are, so later scoring through the ruler also
         * changes the caller's objects.
         */
        public TotalScore(TeamScore t0, TeamScore t1) {
            team0 = t0;
            team1 = t1;
        }

        /**
         * Copies each team into a new TeamScore, so the copy and the source change independently;
         * a null source gives zero sets, games and points for both teams.
         */
        public TotalScore(TotalScore src) {
            if(null!=src) {
                team0 = new TeamScore(src.team0);
                team1 = new TeamScore(src.team1);
            }
            else {
                team0 = new TeamScore();
                team1 = new TeamScore();
            }
        }

        public TeamScore team0;
        public TeamScore team1;
    }


    /**
     * The score is duplicated through TotalScore's copy constructor, so scoring on this copy
     * leaves src's score untouched; the rule is built with RuleConfig's own copy constructor.
     */
    public TagRuler(TagRuler src) {
        mRule = new RuleConfig(src.mRule);
        mScore = new TotalScore(src.mScore);
    }

    // 引数は各チームの ポイント、ゲーム、セット の順
    public TagRuler(RuleConfig rule, int t0p, int t0g, int t0s, int t1p, int t1g, int t1s) {
        mRule = rule;
        // TeamScore takes set, game, point, so the arguments are reordered here; e.g. t0p=2,
        // t0g=3, t0s=1 gives team0 sett=1, game=3, point=2.
        mScore = new TotalScore(new TeamScore(t0s,t0g,t0p),new TeamScore(t1s,t1g,t1p));
    }

    /**
     * Keeps both references without copying, so the caller's TotalScore is updated as points are
     * added.
     */
    public TagRuler(RuleConfig rule, TotalScore score) {
        mRule = rule;
        mScore = score;
    }

    public RuleConfig getRuleConfig() {
        return mRule;
    }

    public BoardType getBoardType() {
        return mRule.boardType;
    }

    public TotalScore getTotalScore() {
        return mScore;
    }

    /**
     * Team index 0 means team0, and any other value, not only 1, selects team1; getGame and
     * getPoint follow the same rule.
     */
    public int getSet(int t) {
        return ((0==t)?mScore.team0:mScore.team1).sett;
    }

    public int getGame(int t) {
        return ((0==t)?mScore.team0:mScore.team1).game;
    }

    public int getPoint(int t) {
        return ((0==t)?mScore.team0:mScore.team1).point;
    }

    /**
     * Caps at which tennis scoring stops counting up and forces a game or set instead.
     */
    private static final int MAXVAL_TENNISPOINTS = 999;
    private static final int MAXVAL_TENNISGAMES = 99;

    /**
     * Converts the raw tennis point count into the displayed 0/15/30/40, with -1 marking
     * advantage. From four points on, the result depends on the opponent: me 4 and you 3 gives -1,
     * while me 4 and you 4 gives 40. Outside tennis, or during a tiebreak, the raw count is
     * returned, so 5 in a tiebreak stays 5.
     */
    public int getPointTennisExp(int t) {
        TeamScore   me  = (0==t)?mScore.team0:mScore.team1;
        TeamScore  you = (0==t)?mScore.team1:mScore.team0;

        if (mRule.boardType!=BoardType.Tennis || isTiebreak()) {
            // テニスでないか、タイブレーク中の時は、得点をそのまま返す
            return me.point;
        }

        switch(me.point) {
            case 0:
                return 0;
            case 1:
                return 15;
            case 2:
                return 30;
            case 3:
                return 40;
            default:
                // 相手より多ければアドバンテージ(-1)、そうでなければ40
                return (you.point>=me.point)?40:-1;
        }
    }

    /**
     * For tennis, addedPoint is ignored and each call adds exactly one point through the rule
     * logic. Other boards add addedPoint as given, with no limit or end check; a board type not
     * listed leaves the score unchanged.
     */
    public void addPoint(int t, int addedPoint) {
        TeamScore   me  = (0==t)?mScore.team0:mScore.team1;

        switch (mRule.boardType) {
            case NoSet:
            case WithSet:
                me.point += addedPoint;
                break;
            case Tennis:
                tennisAddPoint(t);
                break;
        }
    }

    public void addSet(int t, int addedSet) {
        TeamScore   me  = (0==t)?mScore.team0:mScore.team1;

        switch(mRule.boardType) {
            case NoSet:
            case WithSet:
                me.sett += addedSet;
                break;
            case Tennis:
                // テニスではセットを直接加算しない
                break;
        }
    }

    /**
     * Adds one tennis point to team tm and carries it into games and sets; once the match has
     * ended, nothing changes.
     */
    private void tennisAddPoint(int tm) {
        TeamScore   me  = (0==tm)?mScore.team0:mScore.team1;
        TeamScore  you = (0==tm)?mScore.team1:mScore.team0;

        // 既に試合が終わっている場合は何もしない
        if (isPlayEnd()) {
            return;
        }

        // ポイントが限界値になると、追加できない（ゲームかセットの加算のみ）
        if (MAXVAL_TENNISPOINTS<=me.point) {
            // At the point cap the count is not raised. A tiebreak awards the set, deuce lowers
            // the opponent's point so that this team leads, and otherwise the game is awarded.
            if (isTiebreak()) {
                tennisAddSet(tm);
            } else if (isDeuce()) {
                --you.point;
            } else {
                tennisAddGame(tm);
            }
            return;
        }

        // ポイントをたす
        ++me.point;

        // The pattern is read after the increment, but it depends only on rules, games and sets,
        // so it is the same as before the point.
        switch (getTiebreakPattern()) {
            case NotTb:
                // 限界ポイントを超えた場合は、強制的にゲーム加算
                if(MAXVAL_TENNISPOINTS<me.point) {
                    tennisAddGame(tm);
                    return;
                }

                // ルールに従う場合
                switch (mRule.advantageType) {
                    case WithAd:
                        // ポイント４点以上で、差が二点以上
                        if ((4 <= me.point) && (2 <= (me.point - you.point))) {
                            tennisAddGame(tm);
                        }
                        break;
                    case NoAd:
                        // ポイント４点以上で追加
                        if ((4 <= me.point) ) {
                            tennisAddGame(tm);
                        }
                        break;
                    case SemiAd:
                        // ポイント４点以上で、差が二点以上、またはポイント５以上
                        if (((4 <= me.point) && (2 <= (me.point - you.point))) ||
                                (5 <= me.point)) {
                            tennisAddGame(tm);
                        }
                        break;
                }
                break;
            case ForP7:
                // 7点以上で、点差が2以上は勝ち、または限界値に達した場合
                if ((((7 <= me.point) && (2 <= (me.point - you.point))) || (MAXVAL_TENNISPOINTS < me.point))) {
                    tennisAddSet(tm);
                }
                break;
            case MatchForP7:
                // 7点以上で、点差が2以上は勝ち、または限界値に達した場合
                if ((((7 <= me.point) && (2 <= (me.point - you.point))) || (MAXVAL_TENNISPOINTS < me.point))) {
                    tennisAddSet(tm);
                }
                break;
            case ForP10:
                // 10点以上で、点差が2以上は勝ち、または限界値に達した場合
                if ((((10 <= me.point) && (2 <= (me.point - you.point))) || (MAXVAL_TENNISPOINTS < me.point))) {
                    tennisAddSet(tm);
                }
                break;
            case MatchForP10:
                // 10点以上で、点差が2以上は勝ち、または限界値に達した場合
                if ((((10 <= me.point) && (2 <= (me.point - you.point))) || (MAXVAL_TENNISPOINTS < me.point))) {
                    tennisAddSet(tm);
                }
                break;
        }
    }

    /**
     * Awards a game, clears both point counts, and awards the set once the numOfGames target is
     * reached with a two-game lead. With Games6, 6-4 or 7-5 wins the set, 6-5 does not, and 6-6
     * leaves the set to the tiebreak checks. Past the game cap the set is awarded regardless of
     * the lead.
     */
    private void tennisAddGame(int tm) {
        TeamScore   me  = (0==tm)?mScore.team0:mScore.team1;
        TeamScore  you = (0==tm)?mScore.team1:mScore.team0;

        ++me.game;
        me.point=you.point = 0;

        // 限界値オーバー
        if(MAXVAL_TENNISGAMES<me.game) {
            tennisAddSet(tm);
            return;
        }

        // ルールにしたがう（規定ゲーム数に到達し、かつゲーム差２以上）
        if (2<=me.game - you.game &&
                ((mRule.numOfGames== NumOfGames.Games4 && 4 <= me.game ) ||
                        (mRule.numOfGames== NumOfGames.Games6 && 6 <= me.game ) ||
                        (mRule.numOfGames== NumOfGames.Games8 && 8 <= me.game ) )) {
            tennisAddSet(tm);
        }
    }

    /**
     * Awards a set and resets both teams' games and points, so the next set starts from zero.
     */
    private void tennisAddSet(int tm) {
        TeamScore   me  = (0==tm)?mScore.team0:mScore.team1;
        TeamScore   you = (0==tm)?mScore.team1:mScore.team0;

        ++me.sett;
        me.game=you.game = 0;
        me.point=you.point = 0;
    }

    // デュースかどうか
    public boolean isDeuce() {
        if (mRule.boardType != BoardType.Tennis || isTiebreak()) {
            // 無効なら常にFalse
            return false;
        }

        // With WithAd, 3-3, 4-4 and 5-5 all count as deuce; with SemiAd only 3-3 counts, since
        // from 4-4 the next point decides the game; NoAd is never deuce.
        if (mRule.advantageType == AdvantageType.WithAd &&
                mScore.team0.point == mScore.team1.point && 3 <= mScore.team0.point) {
            // アドバンテージの時は、３点以上でスコアが一緒なら一致とみなす
            return true;
        } else if (mRule.advantageType == AdvantageType.SemiAd &&
                mScore.team0.point == mScore.team1.point && 3 == mScore.team0.point) {
            // セミアドバンテージの時は、３点同士の時のみ一致とみなす
            return true;
        }

        return false;

    }

    // セット運用で、既に試合が終了したかどうか
    public boolean isPlayEnd() {

        if (mRule.boardType != BoardType.Tennis) {
            // 無効なら常にFalse
            return false;
        }

        if (mRule.numOfSets == NumOfSets.Set1) {
            // １セットマッチなら、どちらかの値が1以上なら終了
            if(1<=mScore.team0.sett || 1<=mScore.team1.sett) {
                return true;
            }
        } else if (mRule.numOfSets == NumOfSets.Sets3) {
            // ３セットマッチなら、どちらかの値が2以上なら終了
            if(2<=mScore.team0.sett || 2<=mScore.team1.sett) {
                return true;
            }
        } else if (mRule.numOfSets == NumOfSets.Sets5) {
            // ５セットマッチなら、どちらかの値が3以上なら終了
            if(3<=mScore.team0.sett || 3<=mScore.team1.sett) {
                return true;
            }
        }

        // Any other numOfSets value falls through here, so the match never ends on sets.
        return false;
    }

    // ファイナルセットかどうか
    private boolean isFinalSet() {

        if (mRule.boardType != BoardType.Tennis) {
            // 無効なら常にFalse
            return false;
        }
        if (isPlayEnd()) {
            // プレイ終了済であればファイナルセットではありえない
            return false;
        }

        // A one-set match never has a final set here, so ExcludeFinalSet, FinalSet10Point and
        // match tiebreaks have no effect in it. Totals of 2-0 or 3-1 sets were already rejected by
        // isPlayEnd, which leaves only 1-1 or 2-2.
        if (mRule.numOfSets == NumOfSets.Sets3) {
            // ３セットマッチ
            if( (1+1)==(mScore.team0.sett+mScore.team1.sett)) {
                return true;
            }
        } else if (mRule.numOfSets == NumOfSets.Sets5) {
            // ５セットマッチ
            if( (2+2)==(mScore.team0.sett+mScore.team1.sett)) {
                return true;
            }
        }
        return false;
    }

    // タイブレーク対象かどうか
    public boolean isTiebreak() {
        // タイブレーク、またはマッチタイブレークのどちらかならばtrue
        return isOrdinaryTiebreak() || isMatchTiebreak();
    }

    // 通常のタイブレーク対象かどうか
    public boolean isOrdinaryTiebreak() {
        if (mRule.boardType != BoardType.Tennis) {
            // 無効なら常にFalse
            return false;
        }

        if (isPlayEnd()) {
            // プレイ終了済なら、タイブレークではない
            return false;
        }

        // タイブレークがない、またはファイナルセットでタイブレークをしないルールならFalse
        if (mRule.tiebreakType == TiebreakType.No ||
                (mRule.tiebreakType == TiebreakType.ExcludeFinalSet && isFinalSet())) {
            return false;
        }

        // 規定ゲーム数に達していればTrue
        if((mRule.numOfGames== NumOfGames.Games4 && 4 == mScore.team0.game && 4 == mScore.team1.game) ||
                (mRule.numOfGames== NumOfGames.Games6 && 6 == mScore.team0.game && 6 == mScore.team1.game) ||
                (mRule.numOfGames== NumOfGames.Games8 && 8 == mScore.team0.game && 8 == mScore.team1.game)) {
            return true;
        }

        // それ以外ならFalse
        return false;
    }

    // マッチタイブレーク対象かどうか
    public boolean isMatchTiebreak() {
        if (mRule.boardType != BoardType.Tennis) {
            // 無効なら常にFalse
            return false;
        }

        if (isPlayEnd()) {
            // プレイ終了済なら、タイブレークではない
            return false;
        }

        // マッチタイブレークがなければFalse
        if (!(mRule.tiebreakType==TiebreakType.MatchTiebreak7) &&
                !(mRule.tiebreakType==TiebreakType.MatchTiebreak10)  ) {
            return false;
        }

        // In the final set this holds from 0-0 games, so the whole final set is played as one
        // tiebreak whose winner takes the set.
        if(isFinalSet()) {
            return true;
        }

        return false;
    }


    private static enum TiebreakPattern {
        NotTb,
        ForP7,
        ForP10,
        MatchForP7,
        MatchForP10
    }

    // 現在タイブレーク中の場合のみ、NotTb以外の値が返る
    private TiebreakPattern getTiebreakPattern() {
        if (mRule.boardType != BoardType.Tennis) {
            // 無効なら常にNotTb
            return TiebreakPattern.NotTb;
        }

        // The match tiebreak is checked first because it applies at any game score in the final
        // set. FinalSet10Point gives a 10-point tiebreak only in the final set, and every other
        // ordinary tiebreak plays to 7.
        if (isMatchTiebreak()) {
            if (mRule.tiebreakType==TiebreakType.MatchTiebreak7) {
                // マッチタイブレーク7
                return TiebreakPattern.MatchForP7;
            } else {
                // マッチタイブレーク10
                return TiebreakPattern.MatchForP10;
            }
        } else if (isOrdinaryTiebreak()) {
            if(mRule.tiebreakType==TiebreakType.FinalSet10Point&&isFinalSet()) {
                // ファイナルセット10点
                return TiebreakPattern.ForP10;
            } else {
                // 通常の7点
                return TiebreakPattern.ForP7;
            }
        }

        return TiebreakPattern.NotTb;
    }

    /**
     * Every constructor assigns both fields, replacing these initial objects.
     */
    private RuleConfig mRule = new RuleConfig();
    private TotalScore mScore = new TotalScore();
}
