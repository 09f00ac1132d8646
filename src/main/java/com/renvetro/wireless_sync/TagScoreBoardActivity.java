/*
 * Hosts a scoreboard view and feeds it the connection and camera status that the service layer in
 * CustomActivity reports. One HTTP client is shared with the view: it is initialised on every
 * resume and released on every pause, and its target is set only once the service reports
 * ESTABLISHED. From that point camera broadcasts either refresh the recording, battery and media
 * icons or close the screen. Lifecycle, dialog and activity-result callbacks are forwarded to the
 * view while it is still held. The "demo" extra keeps the screen open when the service is in
 * neither the ESTABLISHED nor the EXIT state.
 */
package com.renvetro.wireless_sync;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.renvetro.wireless_sync.platform.data.DataBundle;
import com.renvetro.wireless_sync.platform.http.ConnectInfo;
import com.renvetro.wireless_sync.platform.http.HttpClientString;
import com.renvetro.wireless_sync.platform.widget.TagScoreBoardView;

/**
 * T-TAG スコアボード画面。
 */
public class TagScoreBoardActivity extends CustomActivity {

	// 定数
	// ----------------------------------------------------------------------
	
	private final static boolean D = false; // デバッグログ設定
	private final static String TAG = "EVERIO TagScoreBoardActivity";
	

	// フィールド
	// ----------------------------------------------------------------------
	
	private TagScoreBoardView mScoreBoard;
	
	/**
	 * The same instance is handed to the scoreboard view, so the view's requests go to whatever
	 * target actionServiceConnected sets.
	 */
	private final HttpClientString httpControl = new HttpClientString();

	/**
	 * Read from the "demo" intent extra; its only effect is to stop the default branch of
	 * actionServiceConnected from finishing the screen.
	 */
	private boolean mIsDemo = false;

	// ライフサイクル
	// ----------------------------------------------------------------------

	/*
	 * (non-Javadoc)
	 * @see com.renvetro.wireless_sync.CustomActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mScoreBoard = (TagScoreBoardView)findViewById(R.id.TagScoreBoardView_Main);
		mScoreBoard.setHttpClientString(httpControl);
		
		mIsDemo = getIntent().getBooleanExtra("demo", false);
	}
	
	@Override
    public void onResume() {
		super.onResume();
		// Paired with deinit in onPause, so the client is live only while the screen is in the
		// foreground.
		httpControl.init();
		
		// The scoreboard is resumed here only if the service already reports ESTABLISHED; otherwise
		// actionServiceConnected resumes it once that state arrives.
		if (serviceGetState() == CamState.ESTABLISHED) {
			if (mScoreBoard != null) {
				mScoreBoard.onResume();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		httpControl.deinit();
		if (mScoreBoard != null) {
			mScoreBoard.onPause();
		}
	}
	
	/**
	 * Activityが破棄されるときに最後に呼び出される。
	 */
	@Override
	public void onDestroy() {
		// The view tears itself down first; the field is then nulled so that later dialog, result
		// and status callbacks skip it through their null checks.
		if (mScoreBoard != null) {
			mScoreBoard.onDestroy();
		}
		mScoreBoard = null;

		super.onDestroy();

		// 画面のViewから再帰的にリソースを解放
		releaseViewResource(findViewById(R.id.TagScoreBoardView_Main));
		// GC実行
		System.gc();
	}

	/**
	 * ウィンドウのフォーカスが変化したときに呼ばれる。<br />
	 * 終了中にフォーカスを失った場合、Viewのリソースを解放する。
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Drawables are released as soon as a finishing screen loses focus, which is earlier than
		// onDestroy; doing it again there only sets the same references to null once more.
		if (hasFocus == false && isFinishing()) {
			// 再帰的にリソースを解放
			releaseViewResource(findViewById(R.id.TagScoreBoardView_Main));
		}
	}

	/**
	 * Activityの情報を保存
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Activity情報の復旧
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 他の画面から戻ってきた場合に呼ばれる
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// スコアボードへ通知
		if (mScoreBoard != null) {
			mScoreBoard.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * ダイアログを作成
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// While the view is gone no dialog is created, because null is returned.
		return mScoreBoard != null ? mScoreBoard.onCreateDialog(id, args) : null;
	}
	
	/**
	 * ダイアログを表示する前に呼ばれる
	 */
	@Override
	protected void onPrepareDialog (int id, Dialog dialog, Bundle args) {
		if (mScoreBoard != null) {
			mScoreBoard.onPrepareDialog(id, dialog, args);
		}
	}

	// オーバライド
	// ----------------------------------------------------------------------

	/*
	 * (non-Javadoc)
	 * @see com.renvetro.wireless_sync.CustomActivity#getContentViewId()
	 */
	@Override
	protected int getContentViewId() {
		return R.layout.tag_scoreboardactivity;
	}

	/*
	 * (non-Javadoc)
	 * @see com.renvetro.wireless_sync.CustomActivity#getBackgroundView()
	 */
	@Override
	protected View getBackgroundView() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.renvetro.wireless_sync.CustomActivity#actionServiceConnected()
	 */
	@Override
	protected void actionServiceConnected() {
		switch (serviceGetState()) {
		case CamState.ESTABLISHED:
			{
				final ConnectInfo connectInfo = serviceGetConnectInfo();
				// The target is set before the view resumes, so the view's first requests already
				// go to the connected camera.
				httpControl.setTarget(connectInfo);

				if (mScoreBoard != null) {
					mScoreBoard.onResume();
				}

				// Camera broadcasts are registered only after ESTABLISHED is reached, so actionCamera
				// never runs in any other state.
				IntentFilter filter = new IntentFilter();
				filter.addAction(CameraService1.ACTION);
				registerBroadcastReceiver(filter);
				// Fills the icons at once rather than waiting for the first camera broadcast.
				updateStatus();
			}
			break;
			
		case CamState.EXIT:
			finish();
			break;
		
		// Any state other than ESTABLISHED or EXIT closes the screen, except in demo mode.
		default:
		{
		    if (false == mIsDemo) {
		        finish();
		    }
		}
		
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.renvetro.wireless_sync.CustomActivity#actionServiceDisconnected()
	 */
	@Override
	protected void actionServiceDisconnected() {
	}

	/*
	 * (non-Javadoc)
	 * @see com.renvetro.wireless_sync.CustomActivity#actionBroadcastReceived(android.content.Intent)
	 */
	@Override
	protected void actionBroadcastReceived(Intent intent) {
		// A null intent or a null action is ignored.
		String action = null;
		if (intent != null) {
			action = intent.getAction();
		}
		if (action == null) {
			return;
		}
		if (CameraService1.ACTION.equals(action)) {
			actionCamera(intent);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;

		// 親のオーバライド
		switch (keyCode) {
		// Back finishes the screen with its own exit animation. Other keys return false without
		// calling super.onKeyDown, so Activity's default key handling does not run for them.
		case KeyEvent.KEYCODE_BACK:
			finish();
			// アニメーション
			overridePendingTransition(R.anim.zoom_in, R.anim.slide_out_right);
			ret = true;
		break;

		default:
			ret = false;
		break;
		}

		return ret;
	}


	// 内部メソッド
	// ----------------------------------------------------------------------

	/**
	 * CameraServiceからのブロードキャスト
	 * @param intent
	 */
	private void actionCamera(Intent intent) {
		// An intent without the extra yields -1 and is handled like any unlisted message.
		final int message = intent.getIntExtra(MainService.KEY_MESSAGE, -1);

		switch (message) {

		case MainService.MESSAGE_CAMERA_ERROR:
			finish();
			break;

		case MainService.MESSAGE_CAMERA_UPDATED:	// 状態更新
			updateStatus();
			break;

		// Monitor messages are ignored. Any message not listed here closes the screen, as an error
		// does.
		case MainService.MESSAGE_MONITOR_ERROR_IMPOSSIBLE:
		case MainService.MESSAGE_MONITOR_ON_START:
		case MainService.MESSAGE_MONITOR_ON_STOP:
			break;

		default:
			finish();
			break;
		}
	}

	/**
	 * 撮影ステータスを取得して表示する
	 */
	private void updateStatus() {
		// With a null status nothing is changed and the icons keep their previous state.
		DataBundle status = serviceGetCameraStatus();
		
		if (status != null) {
			boolean isRecording;
			
			final String motion = status.getString("CamMotion");
			// Only the exact string "Recording" counts as recording.
			if (motion != null && "Recording".equals(motion)) {
				isRecording = true;
			} else {
				isRecording = false;
			}
			if (mScoreBoard != null) {
				mScoreBoard.setRecIcon(isRecording);
			}

			final String sPowerType = status.getString("PowerType");
			// For example, PowerType "AC" gives setBatteryLevel(true, 0) and BatteryLevel is not
			// read; any other value with BatteryLevel 3 gives setBatteryLevel(false, 3).
			final boolean isAC = (sPowerType != null && sPowerType.equals("AC"));
			if (isAC) {
				if (mScoreBoard != null) {
					mScoreBoard.setBatteryLevel(true, 0);
				}
			} else {
				final int battery	= status.getInt("BatteryLevel");
				if (mScoreBoard != null) {
					mScoreBoard.setBatteryLevel(false, battery);
				}
			}

			final String remaining	= status.getString("MediaRemains");
			// A missing MediaRemains leaves the previously shown text in place.
			if (mScoreBoard != null && remaining != null) {
				mScoreBoard.setMediaRemaining(remaining);
			}
		}
	}
	
	// Util
	// ----------------------------------------------------------------------

	/**
	 * Viewから画像系のリソースを再帰的に解放する。（再利用しない時のみ利用可能）
	 * @param view
	 */
	public static final void releaseViewResource(View view) {
		// The view must be non-null because its background is read unconditionally. Image and
		// seek-bar drawables are cleared first, then the background.
		if (view instanceof ImageButton) {
			ImageButton ib = (ImageButton) view;
			ib.setImageDrawable(null);
		} else if (view instanceof ImageView) {
			ImageView iv = (ImageView) view;
			iv.setImageDrawable(null);
		} else if (view instanceof SeekBar) {
			SeekBar sb = (SeekBar) view;
			sb.setProgressDrawable(null);
			sb.setThumb(null);
		}

		if (view.getBackground() != null) {
			// The background's callback is detached before the background is dropped, so the
			// drawable stops referring to the view.
			view.getBackground().setCallback(null);
		}
		view.setBackgroundDrawable(null);

		// Recurses depth first into every child, so one call clears the whole subtree.
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			final int size = vg.getChildCount();
			for (int i = 0; i < size; i++) {
				releaseViewResource(vg.getChildAt(i));
			}
		}
	}
}
