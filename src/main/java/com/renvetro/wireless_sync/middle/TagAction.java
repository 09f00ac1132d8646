/*
 * Sends tagging requests to a web API in a fixed order through a serial task queue and reports the
 * results through a Callback. Every action method here (init, state, mark, gameStart, gameEnd,
 * scoreAdd, scoreEdit, caption, undo) builds a TaskList. The list starts with PreTask, which stops
 * the timer, then adds the request tasks and a StateTask that fetches and decodes the status. It
 * ends with a task that arms a timer, and the list is then pushed to the shared TagSerialTask and
 * executed. HTTP outcomes come back through TagActionCallbackImpl into that queue. The tasks share
 * the spec limits, the team table and the last decoded status, and one Timer re-enters start() or
 * state() so polling goes on between actions.
 */
package com.renvetro.wireless_sync.middle;

import android.os.Handler;

import com.renvetro.wireless_sync.middle.webapi.TagHttpImpl;
import com.renvetro.wireless_sync.platform.data.CssColor;
import com.renvetro.wireless_sync.platform.data.DataBundle;
import com.renvetro.wireless_sync.platform.data.TagTypes;
import com.renvetro.wireless_sync.platform.http.HttpClientString;
import com.renvetro.wireless_sync.platform.http.TagSerialTask;
import com.renvetro.wireless_sync.platform.http.TagSerialTask.NextAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 新・タギングクラス
 */
public class TagAction {

    private static final boolean D = false;
    private static final String TAG = "EVERIO "+ TagAction.class.getSimpleName();

    /*
     * 動作種別
     */
    public static enum ActionType {
        /**
         * StateTask is given one of these values as the action that built its list. Init, State
         * and Undo give a status with isDelaying false, every other value sets it, and only Mark
         * sets isMarksDelaying.
         */
        Init,           // 初期化
        State,          // 状態取得
        Mark,           // マーカー
        GameStart,      // 対戦開始
        GameEnd,        // 対戦終了
        ScoreAdd,       // スコア加算
        ScoreEdit,      // スコア修正
        Caption,        // キャプション
        Undo,           // アンドゥ
    }

    /*
     * コールバック
     */
    public static interface Callback {
        // ステータスが変化した場合に通知します
        void onStatusModified(boolean isSucceeded,
                                 TagTypes.TagStatus status);

        // タグ付けの実行完了を通知します
        void onTagging(boolean isSucceeded,
                          ActionType fromAction);

        // エラーが発生した場合に通知します
        void onError(final int statusCode,
                        final int webApiCode);
    }

    // コンストラクタ
    public TagAction(HttpClientString httpClient, TagAction.Callback cb, boolean isHaveTeamTable) {
        // HTTP outcomes are routed through TagActionCallbackImpl into mTasks, so the queue has to
        // exist before any request task runs. It is created a few steps later, still inside this
        // constructor.
        httpFunction = new TagHttpImpl(httpClient, new TagActionCallbackImpl());
        callback = cb;
        mUseTeamTable = isHaveTeamTable;
        mTasks = new TagSerialTask();

        // Specs and team table start as not loaded, so the first start() goes through init().
        // Marker overwrite stays off until setEnabledOverwriteMarker turns it on.
        mTeamTable = new ArrayList<Team>();
        mIsGetSpecsDone = false;
        mIsGetTeamTableDone = false;
        mIsStart = false;
        mIsEnabledOverwriteMarker = false;
    }

    // [設定] 状態取得のインターバルを設定します (単位=ミリ秒)
    public void setLoadingInterval(final long ms) {
        // Read each time the periodic timer is scheduled, so a change applies from the next
        // scheduling on. The default is 5000 ms.
        mPeriodicLoadInterval = ms;
    }

    // [設定] マーカー連打時に送信前のタギングを上書きするか否かを設定します
    public void setEnabledOverwriteMarker(final boolean isEnabled) {
        // Read only when scoreAdd builds its task list, so a change affects later scoreAdd calls
        // and not lists already queued.
        mIsEnabledOverwriteMarker = isEnabled;
    }

    /*
     * 操作系メソッド
     */

    // [動作] 取得開始
    public boolean start() {

        // Runs a plain state() poll once the specs have loaded, plus the team table when one is
        // used; otherwise it repeats the full init(). The periodic timer calls this method, so a
        // failed init is retried at each interval. Example: with mUseTeamTable true, specs done
        // and the table not done, init() runs again.
        mIsStart = true;
        if (mIsGetSpecsDone && ( !mUseTeamTable || mIsGetTeamTableDone ) ) {
            return state();
        } else {
            return init();
        }
    }

    // [動作] 初期化取得
    public boolean init() {

        // Clearing the last status makes TiebreakTask and UndoForOverwriteTask skip until a fresh
        // StateTask response stores a new one.
        mState = null;
        final ActionType action = ActionType.Init;
        TagSerialTask.TaskList tasks = new TagSerialTask.TaskList();

        // 共通のタギング前処理（タイマーを停止する）
        tasks.add(new PreTask());

        // スペックを取得する
        tasks.add(new SpecsTask());

        // チームテーブルを取得する（※チームテーブルを使用する場合）
        if (mUseTeamTable) {
            // TeamTableTask must follow SpecsTask because it requests the table with
            // mDefaultTeamsRef, which the specs response fills in.
            tasks.add(new TeamTableTask());
        }

        // 動作種別で状態を取得する
        tasks.add(new StateTask(action));

        // 動作種別によらず定周期のタイマーを開始する
        tasks.add(new PeriodicTimerTask());

        // The list goes to the shared queue and execution starts. The method returns true when the
        // queue answers Wait or Busy; any other NextAction gives false. Every action method below
        // ends with the same three steps.
        mTasks.pushTaskList(tasks);
        final TagSerialTask.NextAction next = mTasks.execute();
        return (next == TagSerialTask.NextAction.Wait || next == TagSerialTask.NextAction.Busy);
    }

    // [動作] 状態取得
    public boolean state() {

        // Used by start() after loading has finished and by the delay timer. It polls the status
        // and re-arms the periodic timer without sending any tagging request.
        final ActionType action = ActionType.State;
        TagSerialTask.TaskList tasks = new TagSerialTask.TaskList();

        // 共通のタギング前処理（タイマーを停止する）
        tasks.add(new PreTask());

        // 動作種別で状態を取得する
        tasks.add(new StateTask(action));

        // 動作種別によらず定周期のタイマーを開始する
        tasks.add(new PeriodicTimerTask());

        mTasks.pushTaskList(tasks);
        final TagSerialTask.NextAction next = mTasks.execute();
        return (next == TagSerialTask.NextAction.Wait || next == TagSerialTask.NextAction.Busy);
    }

    // [動作] マーカー
    //        [引数] markType … マーカータイプ
    public boolean mark(final TagTypes.MarkType markType) {

        // The list ends with DelayTimerTask rather than the periodic timer, so the next poll waits
        // mMarkerIntervalLimit and then runs through state().
        final ActionType action = ActionType.Mark;
        TagSerialTask.TaskList tasks = new TagSerialTask.TaskList();

        // 共通のタギング前処理（タイマーを停止する）
        tasks.add(new PreTask());

        // マーカーを実行する
        tasks.add(new MarkerTask(markType));

        // 動作種別で状態を取得する
        tasks.add(new StateTask(action));

        // 動作種別ごとのデコード後処理（マーカーの場合、最短送信間隔を待つ）
        tasks.add(new DelayTimerTask());

        mTasks.pushTaskList(tasks);
        final TagSerialTask.NextAction next = mTasks.execute();
        return (next == TagSerialTask.NextAction.Wait || next == TagSerialTask.NextAction.Busy);
    }

    // [動作] 試合開始
    //        [引数] associatedRule  … 競技規定
    //               title           … 試合のタイトル
    //               team1_name      … 対戦チーム1の名前
    //               team1_color     … 対戦チーム1のカラーコード
    //               team1_members   … 対戦チーム1のメンバー
    //               team2_name      … 対戦チーム2の名前
    //               team2_color     … 対戦チーム2のカラーコード
    //               team2_members   …　対戦チーム2のメンバー
    public boolean gameStart(final TagTypes.RuleConfig associatedRule,
                             final String title,
                             final String team1_name,
                             final String team1_color,
                             final String[] team1_members,
                             final String team2_name,
                             final String team2_color,
                             final String[] team2_members) {
        final ActionType action = ActionType.GameStart;
        // Both teams are built with gid -1. The real ids come from the team table, either from an
        // equal entry already there or from one that SetTeamTask adds.
        final Team team1 = new Team(-1, team1_name, team1_color, team1_members);
        final Team team2 = new Team(-1, team2_name, team2_color, team2_members);
        TagSerialTask.TaskList tasks = new TagSerialTask.TaskList();

        // 共通のタギング前処理（タイマーを停止する）
        tasks.add(new PreTask());

        // 登録チームのIDを設定する（未登録のチームを登録する）
        tasks.add(new SetTeamTask(team1));
        // Both SetTeamTask entries run before GameStartTask, so each team is in mTeamTable by the
        // time GameStartTask looks up its gid.
        tasks.add(new SetTeamTask(team2));

        // 試合開始を実行する
        tasks.add(new GameStartTask(associatedRule, title, team1, team2));

        // 動作種別で状態を取得する
        tasks.add(new StateTask(action));

        // 動作種別ごとのデコード後処理（試合開始の場合、最短送信間隔を待つ）
        tasks.add(new DelayTimerTask());

        mTasks.pushTaskList(tasks);
        final TagSerialTask.NextAction next = mTasks.execute();
        return (next == TagSerialTask.NextAction.Wait || next == TagSerialTask.NextAction.Busy);
    }

    // [動作] 試合終了
    public boolean gameEnd() {
        // GameEndTask takes no arguments; its outcome reaches the Callback as onTagging with
        // ActionType.GameEnd.
        final ActionType action = ActionType.GameEnd;
        TagSerialTask.TaskList tasks = new TagSerialTask.TaskList();

        // 共通のタギング前処理（タイマーを停止する）
        tasks.add(new PreTask());

        // 試合終了を実行する
        tasks.add(new GameEndTask());

        // 動作種別で状態を取得する
        tasks.add(new StateTask(action));

        // 動作種別ごとのデコード後処理（試合終了の場合、最短送信間隔を待つ）
        tasks.add(new DelayTimerTask());

        mTasks.pushTaskList(tasks);
        final TagSerialTask.NextAction next = mTasks.execute();
        return (next == TagSerialTask.NextAction.Wait || next == TagSerialTask.NextAction.Busy);
    }

    // [動作] 加点タギング(サッカー、バスケ用)
    //        [引数] team_index     … チームのインデックス
    //               point          … 加算ポイント
    //               tiebreak       … タイブレークフラグ
    public boolean scoreAdd(final int team_index, final int point,
                            final boolean tiebreak) {
        // Layer 1 form, with game and set passed as 0. Example: scoreAdd(0, 1, false) becomes
        // scoreAdd(1, 0, 1, 0, 0, false).
        return scoreAdd(1, team_index, point, 0, 0, tiebreak);
    }

    // [動作] 加点タギング(テニス、ソフトテニス用）
    //        [引数] team_index     … チームのインデックス
    //               point          … 加算ポイント
    //               game           … 加算ゲーム
    //               tiebreak       … タイブレークフラグ
    public boolean scoreAdd(final int team_index, final int point, final int game,
                            final boolean tiebreak) {
        // Layer 2 form, with set passed as 0.
        return scoreAdd(2, team_index, point, game, 0, tiebreak);
    }

    // [動作] 加点タギング(テニス、ソフトテニス用）
    //        [引数] team_index     … チームのインデックス
    //               point          … 加算ポイント
    //               game           … 加算ゲーム
    //               set            … 加算セット
    //               tiebreak       … タイブレークフラグ
    public boolean scoreAdd(final int team_index, final int point, final int game, final int set,
                            final boolean tiebreak) {
        // Layer 3 form, passing all three amounts through.
        return scoreAdd(3, team_index, point, game, set, tiebreak);
    }

    // [動作] 加点タギング
    //        [引数] layer          … テニス・ソフトテニスのみ 1=ポイント、2=ゲーム、3=セット
    //               team_index     … チームのインデックス
    //               point          … 加算ポイント
    //               game           … 加算ゲーム
    //               set            … 加算セット
    //               tiebreak       … タイブレークフラグ
    public boolean scoreAdd(final int layer, final int team_index,
                            final int point, final int game, final int set,
                            final boolean tiebreak) {
        // TiebreakTask compares the requested flag with the last decoded status before
        // ScoreAddTask sends the amounts, so a tiebreak start or end request is sent before the
        // score.
        final ActionType action = ActionType.ScoreAdd;
        TagSerialTask.TaskList tasks = new TagSerialTask.TaskList();

        // 共通のタギング前処理（タイマーを停止する）
        tasks.add(new PreTask());

        // マーカー連打時の上書き設定が有効の場合、未送信のタギングを無効にする
        if ( mIsEnabledOverwriteMarker ) {
            // Placed ahead of TiebreakTask and ScoreAddTask so that a pending marker tag can be
            // undone before the new score goes out. The undo is sent only under the conditions
            // checked in UndoForOverwriteTask.
            tasks.add(new UndoForOverwriteTask());
        }

        // 状態を確認して、タイブレークの開始・終了を要求する
        tasks.add(new TiebreakTask(tiebreak));

        // 加点を実行する
        tasks.add(new ScoreAddTask(layer, team_index, point, game, set));

        // 動作種別で状態を取得する
        tasks.add(new StateTask(action));

        // 動作種別ごとのデコード後処理（加点の場合、最短送信間隔を待つ）
        tasks.add(new DelayTimerTask());

        mTasks.pushTaskList(tasks);
        final TagSerialTask.NextAction next = mTasks.execute();
        return (next == TagSerialTask.NextAction.Wait || next == TagSerialTask.NextAction.Busy);
    }

    // [動作] 得点修正(サッカー、バスケ用)
    //        [引数] team_index0    … チームのインデックス
    //               point0        … ポイント
    //               team_index1    … チームのインデックス
    //               point1        … ポイント
    public boolean scoreEdit(final int team_index0, final int point0,
                             final int team_index1, final int point1) {
        // Layer 1 form, with both set values passed as 0. Example: scoreEdit(0, 3, 1, 2) becomes
        // scoreEdit(1, 0, 0, 3, 1, 0, 2).
        return scoreEdit(1, team_index0, 0, point0, team_index1, 0, point1);
    }

    // [動作] 得点修正(テニス、ソフトテニス用)
    //        [引数] team_index0    … チームのインデックス
    //               set0           … セット
    //               point0         … ポイント
    //               team_index1    … チームのインデックス
    //               set1           … セット
    //               point1         … ポイント
    public boolean scoreEdit(final int team_index0, final int set0, final int point0,
                             final int team_index1, final int set1, final int point1) {
        // Layer 2 form, passing the set values through.
        return scoreEdit(2, team_index0, set0, point0, team_index1, set1, point1);
    }

    // [動作] 得点修正
    //        [引数] layer          … テニス・ソフトテニスのみ 2=ゲーム、3=セット
    //               team_index0    … チームのインデックス
    //               set0           … セット
    //               point0         … ポイント
    //               team_index1    … チームのインデックス
    //               set1           … セット
    //               point1         … ポイント
    public boolean scoreEdit(final int layer,
                             final int team_index0, final int set0, final int point0,
                             final int team_index1, final int set1, final int point1) {
        // ScoreEditTask sends the values for both teams in one request, and StateTask then reads
        // back the scores the server reports.
        final ActionType action = ActionType.ScoreEdit;
        TagSerialTask.TaskList tasks = new TagSerialTask.TaskList();

        // 共通のタギング前処理（タイマーを停止する）
        tasks.add(new PreTask());

        // 得点を修正する
        tasks.add(new ScoreEditTask(layer, team_index0, set0, point0, team_index1, set1, point1));

        // 動作種別で状態を取得する
        tasks.add(new StateTask(action));

        // 動作種別ごとのデコード後処理（得点修正の場合、最短送信間隔を待つ）
        tasks.add(new DelayTimerTask());

        mTasks.pushTaskList(tasks);
        final TagSerialTask.NextAction next = mTasks.execute();
        return (next == TagSerialTask.NextAction.Wait || next == TagSerialTask.NextAction.Busy);
    }

    // [動作] キャプション
    //        [引数] caption        … キャプション
    public boolean caption(final String caption) {
        // The caption text is passed on as given, null included.
        final ActionType action = ActionType.Caption;
        TagSerialTask.TaskList tasks = new TagSerialTask.TaskList();

        // 共通のタギング前処理（タイマーを停止する）
        tasks.add(new PreTask());

        // キャプションを実行する
        tasks.add(new CaptionTask(caption));

        // 動作種別で状態を取得する
        tasks.add(new StateTask(action));

        // 動作種別ごとのデコード後処理（キャプションの場合、最短送信間隔を待つ）
        tasks.add(new DelayTimerTask());

        mTasks.pushTaskList(tasks);
        final TagSerialTask.NextAction next = mTasks.execute();
        return (next == TagSerialTask.NextAction.Wait || next == TagSerialTask.NextAction.Busy);
    }

    // [動作] アンドゥ
    public boolean undo() {
        // Unlike the other tagging actions, undo ends with the periodic timer rather than the
        // delay timer. StateTask also marks an Undo status as not delaying.
        final ActionType action = ActionType.Undo;
        TagSerialTask.TaskList tasks = new TagSerialTask.TaskList();

        // 共通のタギング前処理（タイマーを停止する）
        tasks.add(new PreTask());

        // アンドゥを実行する
        tasks.add(new UndoTask());

        // 動作種別で状態を取得する
        tasks.add(new StateTask(action));

        // 動作種別によらず定周期のタイマーを開始する
        tasks.add(new PeriodicTimerTask());

        mTasks.pushTaskList(tasks);
        final TagSerialTask.NextAction next = mTasks.execute();
        return (next == TagSerialTask.NextAction.Wait || next == TagSerialTask.NextAction.Busy);
    }

    // [動作] 停止
    public void stop() {

        // Clears the status, cancels any timer and aborts both the HTTP layer and the queue. The
        // specs and team-table flags stay set, so a later start() goes straight to state().
        mState = null;
        mIsStart = false;
        stopTimer();
        if ( null != httpFunction ) {
            httpFunction.abort();
        }
        if ( null != mTasks ) {
            mTasks.abort();
        }
    }

    /*****************************************************************
     * 以下、内部メソッド
     *****************************************************************/

    // 定周期のタイマーを開始
    private void startPeriodicTimer() {

        // Cancelling first keeps at most one timer pending. A new daemon Timer is created each
        // time because a cancelled java.util.Timer cannot schedule again.
        stopTimer();
        mTimer = new Timer(true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread, so start() and the tasks it executes run there too.
                // The null check skips the call once stopTimer has cleared the field.
                if ( null != mTimer ) start();
            }
        }, mPeriodicLoadInterval);
    }

    // 送信間隔を空けるためのタイマーを開始する
    private void startDelayTimer() {

        // Same single-timer pattern as the periodic timer, but the delay is mMarkerIntervalLimit
        // from the specs (default 5000), which Timer.schedule treats as milliseconds.
        stopTimer();
        mTimer = new Timer(true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Only state() is called after the delay, and its list ends with
                // PeriodicTimerTask, so regular polling resumes after each tagging action.
                if ( null != mTimer ) state();
            }
        }, mMarkerIntervalLimit);
    }

    // タイマーを停止
    private void stopTimer() {

        // Does nothing when no timer exists, so PreTask and stop() can call it at any point.
        if ( null != mTimer ) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /*****************************************************************
     * 以下、状態遷移に用いるローカルクラスの定義
     *****************************************************************/

    // タギング前処理用タスク
    private class PreTask implements TagSerialTask.Task {

        @Override
        public NextAction onRequest() {
            // Every action list starts here, so no timer fires start() or state() while the list
            // is being worked through. It returns Skip because it sends no request.
            stopTimer();
            return NextAction.Skip;
        }

        @Override
        public void onResponsed(final boolean isSucceeded, final DataBundle retValue) {
            // 処理なし
        }

        @Override
        public void onErrorResponsed(final int statusCode, final int errorResult) {
            // 処理なし
        }
    }

    // 送信間隔を空ける用タスク
    private class DelayTimerTask implements TagSerialTask.Task {
        @Override
        public NextAction onRequest() {
            // Placed last in every tagging list to push the next state() poll back by the spec's
            // marker interval.
            startDelayTimer();
            return NextAction.Skip;
        }

        public void onResponsed(final boolean isSucceeded, final DataBundle retValue) {
            // 処理なし
        }

        public void onErrorResponsed(final int statusCode, final int errorResult) {
            // 処理なし
        }
    };

    // 一定間隔空けるためだけに用いる無処理タスクの定義
    private class PeriodicTimerTask implements TagSerialTask.Task {

        @Override
        public NextAction onRequest() {
            // Placed last in the init, state and undo lists; it arms the timer that later calls
            // start().
            startPeriodicTimer();
            return NextAction.Skip;
        }

        @Override
        public void onResponsed(final boolean isSucceeded, final DataBundle retValue) {
            // 処理なし
        }

        @Override
        public void onErrorResponsed(final int statusCode, final int errorResult) {
            // 処理なし
        }
    }

    // スペック取得のタスクの定義
    private class SpecsTask implements TagSerialTask.Task {
        public NextAction onRequest() {
            boolean ret = false;
            // Returns Wait only when the HTTP request was actually issued, otherwise Skip; the
            // other request tasks follow the same rule.
            if ( null != httpFunction ) ret = httpFunction.requestSpecs();
            return (ret ? NextAction.Wait : NextAction.Skip);
        }

        public void onResponsed(final boolean isSucceeded, final DataBundle retValue) {

            if ( null != retValue ) {
                // These values replace the field defaults. mDefaultTeamsRef feeds TeamTableTask,
                // mMarkerIntervalLimit sets the delay timer, and the display limits are copied
                // into each decoded status.
                mDefaultTeamsRef      = retValue.getString("default-teams-ref");
                mMarkerIntervalLimit  = retValue.getInt("marker-interval-limit");
                mTeamNameDispLen      = retValue.getInt("team-name-disp-len");
                mPersonNameDispLen    = retValue.getInt("person-name-disp-len");
                mTeamMbrsDispCount    = retValue.getInt("team-mbrs-disp-count");
                mGameTitleDispLen     = retValue.getInt("game-title-disp-len");
                mCaptionDispLen       = retValue.getInt("caption-disp-len");
            }
            // Marked done even when no bundle arrived; the defaults then stay in effect.
            mIsGetSpecsDone = true;
        }

        public void onErrorResponsed(final int statusCode, final int errorResult) {
            // Aborting drops the rest of the init list. The periodic timer then calls start(),
            // which retries init() because the specs are still not done. An errorResult of 503 is
            // not passed to the callback.
            if ( null != mTasks ) mTasks.abort();
            startPeriodicTimer();
            if ( null == callback || 503 == errorResult ) return;
            callback.onError(statusCode, errorResult);
        }
    }

    // チームテーブル取得のタスクの定義
    private class TeamTableTask implements TagSerialTask.Task {
        public NextAction onRequest() {
            boolean ret = false;
            // mDefaultTeamsRef is passed as it stands, including its initial null when the specs
            // bundle lacked it.
            if ( null != httpFunction ) ret = httpFunction.requestTeamTable(mDefaultTeamsRef);
            return (ret ? NextAction.Wait : NextAction.Skip);
        }

        public void onResponsed(final boolean isSucceeded, final DataBundle retValue) {

            // The table is rebuilt from scratch, so entries that SetTeamTask added earlier remain
            // only if the server lists them again.
            mTeamTable = new ArrayList<Team>();

            if ( null != retValue ) {
                final int gids[] = retValue.getIntArray("gids");

                if ( null != gids ) {
                    for (int gid : gids) {
                        // Each team's data sits under keys suffixed with its gid; for gid 7 they
                        // are names.7, color.7 and mbrs.7. Only the first name is kept, and name
                        // stays null when that array is missing or empty.
                        final String names[] = retValue.getStringArray("names." + gid);
                        final String color = retValue.getString("color." + gid);
                        String name = null;

                        if ( null != names && names.length > 0 ) name = names[0];

                        final String mbrs[] = retValue.getStringArray("mbrs." + gid);
                        mTeamTable.add(new Team(gid, name, color, mbrs));
                    }
                }
            }
            // Set even when the bundle or the gids array is missing, which leaves an empty table.
            mIsGetTeamTableDone = true;
        }

        public void onErrorResponsed(final int statusCode, final int errorResult) {
            // Same recovery as SpecsTask: the periodic timer retries init() because
            // mIsGetTeamTableDone is still false.
            if ( null != mTasks ) mTasks.abort();
            startPeriodicTimer();
            if ( null == callback || 503 == errorResult ) return;
            callback.onError(statusCode, errorResult);
        }
    }

    // 状態取得のタスクの定義
    private class StateTask implements TagSerialTask.Task {
        /**
         * The action whose list built this task; it decides the delay flags in the decoded status.
         */
        private final ActionType mFromAction;

        // コンストラクタ
        public StateTask(final ActionType fromAction) {
            mFromAction = fromAction;
        }

        public NextAction onRequest() {
            boolean ret = false;
            if ( null != httpFunction ) ret = httpFunction.requestState();
            return (ret ? NextAction.Wait : NextAction.Skip);
        }

        public void onResponsed(final boolean isSucceeded, final DataBundle retValue) {

            TagTypes.TagStatus status = null;

            if ( null != retValue ) {
                // A status object is built only when a bundle arrived; otherwise null is stored
                // and reported.
                status = new TagTypes.TagStatus();
                status.videoRec                 = retValue.getBool("video-rec");
                status.devFull                  = retValue.getBool("dev-full");
                status.devProtect               = retValue.getBool("dev-protect");
                status.isGameStarted            = retValue.getBool("isGameStarted");
                status.isEnabledMarkButton      = retValue.getBool("isMarkEnabled");
                status.isEnabledGameStartButton = retValue.getBool("isGameStartEnabled");
                status.isEnabledGameEndButton   = retValue.getBool("isGameEndEnabled");
                status.isEnabledScoreButton        = retValue.getBool("isScoreEnabled");
                status.isEnabledCaptionButton   = retValue.getBool("isCaptionEnabled");
                status.isEnabledUndoButton      = retValue.getBool("isUndoEnabled");
                status.isTiebreak               = retValue.getBool("isTiebreak");

                // Scores alternate by team: even indexes 0, 2, 4 hold team 0's layers 1 to 3, and
                // odd indexes 1, 3, 5 hold team 1's. A short array fills as far as it goes. With
                // {3, 1}, teamScore0 and teamScore1 are set, and the reads at index 2 and 3 throw,
                // so the layer 2 and 3 fields are never assigned.
                final int[] scores = retValue.getIntArray("scores");

                if ( null != scores ) {
                    try {
                        status.teamScore0     = scores[0];
                        status.teamScore0_L2  = scores[2];
                        status.teamScore0_L3  = scores[4];
                    } catch (IndexOutOfBoundsException e) {
                        // 処理無し
                    }
                    try {
                        status.teamScore1     = scores[1];
                        status.teamScore1_L2  = scores[3];
                        status.teamScore1_L3  = scores[5];
                    } catch (IndexOutOfBoundsException e) {
                        // 処理無し
                    }
                }

                final int[] team_ids = retValue.getIntArray("gids");

                // Team details are filled only when at least two gids came back. Both ids reset to
                // 0 and stay 0 for any gid that has no entry in mTeamTable.
                if ( null != team_ids && 2 <= team_ids.length ) {
                    status.teamId0        = 0;
                    status.teamId1        = 0;

                    // The scan stops once both ids are positive. A table entry with a null name or
                    // color throws inside the copy and the exception is swallowed, so that team's
                    // remaining fields stay unset while the scan continues.
                    for (Team tmp_team : mTeamTable){
                        if ( 0 < status.teamId0 && 0 < status.teamId1 ) break;
                        try {
                            if ( tmp_team.gid == team_ids[0] ) {
                                status.teamId0     = tmp_team.gid;
                                status.teamName0   = new String(tmp_team.name);
                                status.teamColor0  = new String(tmp_team.color);
                                if ( null != tmp_team.members ) {
                                    status.teamMember0 = new String[tmp_team.members.length];
                                    for (int i = 0; i < status.teamMember0.length; i++) {
                                        status.teamMember0[i] = tmp_team.members[i];
                                    }
                                }
                            }
                            if ( tmp_team.gid == team_ids[1] ) {
                                status.teamId1     = tmp_team.gid;
                                status.teamName1   = new String(tmp_team.name);
                                status.teamColor1  = new String(tmp_team.color);
                                if ( null != tmp_team.members ) {
                                    status.teamMember1 = new String[tmp_team.members.length];
                                    for (int i = 0; i < status.teamMember1.length; i++) {
                                        status.teamMember1[i] = tmp_team.members[i];
                                    }
                                }
                            }
                        }
                        catch (NullPointerException e) {
                        }
                        catch (IndexOutOfBoundsException e) {
                        }
                    }
                }

                // True for Mark, GameStart, GameEnd, ScoreAdd, ScoreEdit and Caption, the actions
                // whose lists end with DelayTimerTask. False for Init, State, Undo and a null
                // action.
                status.isDelaying  = (null != mFromAction &&
                        ActionType.Init != mFromAction &&
                        ActionType.State != mFromAction &&
                        ActionType.Undo != mFromAction);
                // UndoForOverwriteTask reads this flag from the stored status during the next
                // scoreAdd.
                status.isMarksDelaying  = (ActionType.Mark == mFromAction);

                // Display limits come from the spec fields, so every status carries the limits
                // last loaded by SpecsTask or the defaults.
                status.nameDispLen        = mTeamNameDispLen;
                status.playerNameDispLen  = mPersonNameDispLen;
                status.playerNamesDispCount = mTeamMbrsDispCount;

                status.gameTitleDispLen   = mGameTitleDispLen;
                status.captionDispLen     = mCaptionDispLen;

                status.gameTitle        = retValue.getString("gameTitle");
                status.caption          = retValue.getString("captionComment");
                final int associatedRuleId = retValue.getInt("sportsId");
                status.rule = new TagTypes.RuleConfig(associatedRuleId);
            }
            // Stored before the callback runs so the next TiebreakTask and UndoForOverwriteTask
            // see it. The callback always gets isSucceeded true here, even when status is null.
            mState = status;
            if ( null != callback ) callback.onStatusModified(true, status);
        }

        public void onErrorResponsed(final int statusCode, final int errorResult) {
            // Only reports the error; unlike SpecsTask and TeamTableTask, it neither aborts the
            // queue nor restarts the timer.
            if ( null == callback ) return;
            callback.onError(statusCode, errorResult);
        }
    }

    // マーカーのタスクの定義
    private class MarkerTask implements TagSerialTask.Task {

        private TagTypes.MarkType mMarkType;

        // コンストラクタ
        public MarkerTask(final TagTypes.MarkType markType) {
            mMarkType = markType;
        }

        @Override
        public NextAction onRequest() {
            boolean ret = false;
            // The mark type is sent to the server as its tid.
            if (null != httpFunction) ret = httpFunction.requestMarker(mMarkType.getTid());
            return (ret ? NextAction.Wait : NextAction.Skip);
        }

        @Override
        public void onResponsed(final boolean isSucceeded, final DataBundle retValue) {
            // Reports the outcome as a Mark tagging, whatever the bundle contains.
            if (null != callback) callback.onTagging(isSucceeded, ActionType.Mark);
        }

        @Override
        public void onErrorResponsed(final int statusCode, final int errorResult) {
            if (null == callback) return;
            callback.onError(statusCode, errorResult);
        }
    }

    // チームテーブルにチームを登録するタスクの定義
    private class SetTeamTask implements TagSerialTask.Task {
        private Team mTeam;

        // コンストラクタ
        public SetTeamTask(final Team team) {
            // Keeps a copy, so later changes to the caller's Team do not reach the task. The
            // copy's gid starts at 0 because the copy constructor does not take gid.
            if (null != team) mTeam = new Team(team);
        }

        @Override
        public NextAction onRequest() {
            boolean ret = false;
            // A team already in the table under equals (same name, color value and members; gid
            // ignored) needs no registration. Otherwise its single name is wrapped in an array for
            // the request.
            if (mTeamTable.contains(mTeam)) return NextAction.Skip;
            if (null != httpFunction) {
                final String names[] = {mTeam.name};
                ret = httpFunction.requestSetTeam(names, mTeam.color, mTeam.members);
            }
            return (ret ? NextAction.Wait : NextAction.Skip);
        }

        @Override
        public void onResponsed(final boolean isSucceeded, final DataBundle retValue) {
            if (isSucceeded && null != retValue) {
                final int retGids[] = retValue.getIntArray("gids");
                // The first returned gid is assigned and the team is added, unless an equal team
                // has appeared in the table in the meantime.
                if ( null != retGids && 1 <= retGids.length && !mTeamTable.contains(mTeam)) {
                    mTeam.gid = retGids[0];
                    mTeamTable.add(mTeam);
                }
            } else {
                // Reached when the request failed or no bundle came back; it reports a GameStart
                // tagging with the isSucceeded value received.
                if ( null != callback ) callback.onTagging(isSucceeded, ActionType.GameStart);
            }
        }

        @Override
        public void onErrorResponsed(final int statusCode, final int errorResult) {
            if ( null == callback ) return;
            callback.onError(statusCode, errorResult);
        }
    }

    // 対戦開始のタスクの定義
    private class GameStartTask implements TagSerialTask.Task {

        private TagTypes.RuleConfig mRule;
        private String mGameTitle;
        private Team mTeam0 = null;
        private Team mTeam1 = null;
        private int mTeamId0 = -1;
        private int mTeamId1 = -1;
        /**
         * Created on the thread that calls gameStart, so that thread needs a Looper. The handler
         * records that thread for the check in onRequest.
         */
        private Handler mLocalHandler;

        // コンストラクタ
        public GameStartTask(final TagTypes.RuleConfig associatedRule, final String title,
                             final Team team1, final Team team2) {
            // The rule, title and teams are copied. The rule is copied without a null check, while
            // title and teams are copied only when present.
            mRule = new TagTypes.RuleConfig(associatedRule);
            if(null != title) mGameTitle = new String(title);
            if (null != team1) mTeam0 = new Team(team1);
            if (null != team2) mTeam1 = new Team(team2);
            mLocalHandler = new Handler();
        }

        @Override
        public NextAction onRequest() {
            boolean ret = false;
            try {
                // The gid comes from the equal entry in mTeamTable, which SetTeamTask filled. With
                // no match, indexOf gives -1 and get(-1) throws IndexOutOfBoundsException; both
                // caught exceptions leave the id at -1.
                final int team1_index = mTeamTable.indexOf(mTeam0);
                Team team1 = mTeamTable.get(team1_index);
                mTeamId0 = team1.gid;
            } catch (NullPointerException e) {
            } catch (IndexOutOfBoundsException e) {
            }
            try {
                final int team2_index = mTeamTable.indexOf(mTeam1);
                Team team2 = mTeamTable.get(team2_index);
                mTeamId1 = team2.gid;
            } catch (NullPointerException e) {
            } catch (IndexOutOfBoundsException e) {
            }
            // The request goes out only with two positive, different gids. Example: ids 4 and 4,
            // or 4 and -1, send nothing and return Skip.
            if (0 < mTeamId0 && 0 < mTeamId1 && mTeamId0 != mTeamId1) {
                if ( null != httpFunction ) ret = httpFunction.requestGameStart(mRule.getId(), mGameTitle, mTeamId0, mTeamId1);
            } else {
                // Failure is reported here only when this runs on a thread other than the one that
                // created the task. On the creating thread nothing is reported.
                if (Thread.currentThread() != mLocalHandler.getLooper().getThread() && null != callback) {
                    callback.onTagging(false, ActionType.GameStart);
                }
            }
            return (ret ? NextAction.Wait : NextAction.Skip);
        }

        @Override
        public void onResponsed(final boolean isSucceeded, final DataBundle retValue) {
            if (null != callback) callback.onTagging(isSucceeded, ActionType.GameStart);
        }

        @Override
        public void onErrorResponsed(final int statusCode, final int errorResult) {
            if (null == callback) return;
            callback.onError(statusCode, errorResult);
        }
    }

    // 対戦終了のタスクの定義
    private class GameEndTask implements TagSerialTask.Task {

        public NextAction onRequest() {
            boolean ret = false;
            if (null != httpFunction) ret = httpFunction.requestGameEnd();
            return (ret ? NextAction.Wait : NextAction.Skip);
        }

        public void onResponsed(final boolean isSucceeded, final DataBundle retValue) {
            if (null != callback) callback.onTagging(isSucceeded, ActionType.GameEnd);
        }

        public void onErrorResponsed(final int statusCode, final int errorResult) {
            if (null == callback) return;
            callback.onError(statusCode, errorResult);
        }
    }


    // 加点のタスクの定義
    private class ScoreAddTask implements TagSerialTask.Task {

        /**
         * mId is the team index passed to scoreAdd. mPoint1, mPoint2 and mPoint3 hold the point,
         * game and set amounts, and mLayer is the layer chosen by the scoreAdd overload.
         */
        private int mLayer;
        private int mId;
        private int mPoint1;
        private int mPoint2;
        private int mPoint3;

        // コンストラクタ
        public ScoreAddTask(final int layer, final int id,
                            final int point1, final int point2, final int point3) {
            mLayer = layer;
            mId = id;
            mPoint1 = point1;
            mPoint2 = point2;
            mPoint3 = point3;
        }

        public NextAction onRequest() {
            boolean ret = false;
            ret = httpFunction.requestAddScore(mLayer, mId, mPoint1, mPoint2, mPoint3);
            return (ret ? NextAction.Wait : NextAction.Skip);
        }

        public void onResponsed(final boolean isSucceeded, final DataBundle retValue) {
            if (null != callback) callback.onTagging(isSucceeded, ActionType.ScoreAdd);
        }

        public void onErrorResponsed(final int statusCode, final int errorResult) {
            if (null == callback) return;
            callback.onError(statusCode, errorResult);
        }
    }

    // 得点修正のタスクの定義
    private class ScoreEditTask implements TagSerialTask.Task {

        /**
         * Each group holds the team index, set and point for one team, in the order they were
         * given to scoreEdit.
         */
        private int mLayer;
        private int mId0;
        private int mSet0;
        private int mPoint0;
        private int mId1;
        private int mSet1;
        private int mPoint1;

        // コンストラクタ
        public ScoreEditTask(final int layer,
                             final int id0, final int set0, final int point0,
                             final int id1, final int set1, final int point1) {
            mLayer  = layer;
            mId0    = id0;
            mSet0   = set0;
            mPoint0 = point0;
            mId1    = id1;
            mSet1   = set1;
            mPoint1 = point1;
        }

        public NextAction onRequest() {
            boolean ret = false;
            ret = httpFunction.requestEditScore(mLayer, mId0, mSet0, mPoint0, mId1, mSet1, mPoint1);
            return (ret ? NextAction.Wait : NextAction.Skip);
        }

        public void onResponsed(final boolean isSucceeded, final DataBundle retValue) {
            if (null != callback) callback.onTagging(isSucceeded, ActionType.ScoreEdit);
        }

        public void onErrorResponsed(final int statusCode, final int errorResult) {
            if (null == callback) return;
            callback.onError(statusCode, errorResult);
        }
    }

    // キャプションのタスクの定義
    private class CaptionTask implements TagSerialTask.Task {

        private String mCaption;

        // コンストラクタ
        public CaptionTask(final String caption) {
            // The caption is stored as given and sent unchanged in onRequest.
            mCaption = caption;
        }

        public NextAction onRequest() {
            boolean ret = false;
            if ( null != httpFunction ) ret = httpFunction.requestCaption(mCaption);
            return (ret ? NextAction.Wait : NextAction.Skip);
        }

        public void onResponsed(final boolean isSucceeded, final DataBundle retValue) {
            if ( null != callback ) callback.onTagging(isSucceeded, ActionType.Caption);
        }

        public void onErrorResponsed(final int statusCode, final int errorResult) {
            if ( null == callback ) return;
            callback.onError(statusCode, errorResult);
        }
    }

    // タイブレークのタスクの定義
    private class TiebreakTask implements TagSerialTask.Task {

        private boolean mIsTiebreak;

        // コンストラクタ
        public TiebreakTask(final boolean isTiebreak) {
            mIsTiebreak = isTiebreak;
        }

        public NextAction onRequest() {
            boolean ret = false;
            // With no decoded status, for example after init() or stop() cleared it, no tiebreak
            // change is sent. A request goes out only when the flag differs from the stored one:
            // false to true starts a tiebreak, true to false ends it, and equal values Skip.
            if ( null == mState ) return NextAction.Skip;
            if ( false == mState.isTiebreak && mIsTiebreak ) {
                if ( null != httpFunction ) ret = httpFunction.requestTiebreakStart();
            } else if ( true == mState.isTiebreak && false == mIsTiebreak ) {
                if ( null != httpFunction ) ret = httpFunction.requestTiebreakEnd();
            }
            return (ret ? NextAction.Wait : NextAction.Skip);
        }

        public void onResponsed(final boolean isSucceeded, final DataBundle retValue) {
            // 処理なし
        }

        public void onErrorResponsed(final int statusCode, final int errorResult) {
            if ( null == callback ) return;
            callback.onError(statusCode, errorResult);
        }
    }

    // アンドゥのタスクの定義
    private class UndoTask implements TagSerialTask.Task {

        public NextAction onRequest() {
            boolean ret = false;
            if (null != httpFunction) ret = httpFunction.requestUndo();
            return (ret ? NextAction.Wait : NextAction.Skip);
        }

        public void onResponsed(final boolean isSucceeded, final DataBundle retValue) {
            // Reports the outcome as an Undo tagging; UndoForOverwriteTask inherits this, so an
            // overwrite undo is reported the same way.
            if (null != callback) callback.onTagging(isSucceeded, ActionType.Undo);
        }

        public void onErrorResponsed(final int statusCode, final int errorResult) {
            if (null == callback) return;
            callback.onError(statusCode, errorResult);
        }
    }

    // アンドゥのタスクの定義(得点ボタン連打時に上書きする場合のアンドゥ)
    private class UndoForOverwriteTask extends UndoTask {
        public NextAction onRequest() {
            // Sends the undo only when the last status came from a Mark action and had the score
            // button disabled; otherwise it skips.
            return ( null != mState && mState.isMarksDelaying && !mState.isEnabledScoreButton ?
                    super.onRequest() : NextAction.Skip );
        }
    }

    // TagAction クラス用のコールバッククラス
    private class TagActionCallbackImpl implements TagHttpImpl.Callback {

        public TagActionCallbackImpl() {
            // 処理無し
        }

        /**
         * Forwards each HTTP outcome into mTasks, which is the only path from TagHttpImpl back to
         * the tasks.
         */
        public void onResponsed(final boolean isSucceeded, final DataBundle retValue) {
            if ( null != mTasks ) mTasks.onResponsed(isSucceeded, retValue);
        }

        public void onErrorResponsed(final int errorCode, final int errorResult) {
            if ( null != mTasks ) mTasks.onErrorResponsed(errorCode, errorResult);
        }
    }

    // 実際に直接呼び出すHttp処理の呼び出しクラス
    private final TagHttpImpl httpFunction;
    /**
     * May be null; each task checks it before reporting.
     */
    private final Callback callback;

    // タスクというか状態遷移
    private TagSerialTask mTasks;

    // チームテーブル
    private ArrayList<Team> mTeamTable;
    /**
     * Team table entry. gid is -1 for teams built by gameStart, 0 for copies made by the copy
     * constructor, and the server id once one is assigned or loaded.
     */
    private static class Team {
        public int gid;
        public String name;
        public String color;
        public String[] members;

        /**
         * Copies the strings and clones the member array, so later changes to the caller's array
         * do not reach this entry.
         */
        public Team(final int _gid, final String _name, final String _color, final String _members[]) {
            gid          = _gid;
            if ( null != _name ) name = new String(_name);
            if ( null != _color ) color = new String(_color);
            if ( null != _members ) members = _members.clone();
        }
        /**
         * Copies name, color and members but not gid.
         */
        public Team(final Team another) {
            if ( null != another ) {
                if ( null != another.name )    name = new String(another.name);
                if ( null != another.color )   color = new String(another.color);
                if ( null != another.members ) members = another.members.clone();
            }
        }
        @Override
        public boolean equals(Object o) {
            // Matches on name, parsed color value and members and ignores gid, so a new,
            // unregistered Team can find its registered counterpart in the table. A color that
            // parseColor rejects counts as 0, so two unparsable colors compare equal.
            if (null != o) {
                Team another = (Team)o;
                if ((null == name && null == another.name) || (null != name && name.equals(another.name))) {
                    int this_color, another_color;
                    try {
                        this_color = CssColor.parseColor(color);
                    } catch (IllegalArgumentException e) {
                        this_color = 0;
                    }
                    try {
                        another_color = CssColor.parseColor(another.color);
                    } catch (IllegalArgumentException e) {
                        another_color = 0;
                    }
                    if ( this_color == another_color && equalsMembers(another) ) {
                        return true;
                    }
                }
            }
            return false;
        }
        public boolean equalsMembers(Team another) {
            // True when both arrays are null, or both are present with equal elements in the same
            // order. Example: {A, B} and {B, A} differ.
            return ( null != another && ((null == members && null == another.members) ||
                    (null != members && null != another.members && Arrays.equals(members, another.members))) );
        }
    }

    // タギングの実体
    private volatile boolean  mIsStart;
    /**
     * Last decoded status. StateTask writes it, init() and stop() clear it, and TiebreakTask and
     * UndoForOverwriteTask read it, possibly on the timer thread.
     */
    private volatile TagTypes.TagStatus mState;
    private boolean  mIsEnabledOverwriteMarker;

    // スペック情報
    private volatile boolean  mIsGetSpecsDone;
    private volatile boolean  mIsGetTeamTableDone;

    /**
     * Fixed at construction; decides whether init() loads the team table and whether start() waits
     * for it.
     */
    private final boolean mUseTeamTable;
    private String mDefaultTeamsRef = null;
    /**
     * Defaults that hold until SpecsTask replaces them. mMarkerIntervalLimit is the delay before
     * polling after a tagging action, and the remaining values are copied into each TagStatus.
     */
    private long   mMarkerIntervalLimit = 5000;
    private int    mTeamNameDispLen = 12;
    private int    mPersonNameDispLen = 15;
    private int    mTeamMbrsDispCount = 24;
    private int    mGameTitleDispLen = 30;
    private int    mCaptionDispLen = 16;

    // タイマー（※定周期ごとに状態を取得する・再接続用）
    private volatile Timer    mTimer;
    /**
     * Delay in ms before the periodic timer calls start(); changed through setLoadingInterval.
     */
    private long mPeriodicLoadInterval = 5000;

    /**
     * Layer numbers for score targets, matching the layer argument of scoreAdd and scoreEdit; Set
     * and TennisGame share layer 2.
     */
    public enum ScoreTarget {
        Point(1),
        Set(2),
        TennisGame(2),
        TennisSet(3);
        private int layer;
        ScoreTarget(int l){layer = l;}
        public int getLayer(){return layer;}
    }
}
