/*
 * Runs the Android service that connects the app to a camera over HTTP and reports progress to
 * bound clients by broadcast. A client calls the IBindMainService binder, and the path runs
 * through ServiceDiscovery, then Session, then Hello, then StatusMonitor, with each step's
 * callback starting the next one. Every callback posts its work to one Handler, so the shared
 * fields connectInfo, cameraFeature, searchData and helloFunc are changed on that thread. The
 * State machine moves from INIT through IDLE, SEARCH, CONNECTING and HELLO to ESTABLISHED, and
 * falls back to WAIT_URL, WAIT_AUTH or TOP when a step fails. Shared preferences keep the URL, the
 * credentials and one cookie between runs, and the location and download helper services are
 * started and stopped from here.
 */
package com.renvetro.wireless_sync;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.renvetro.wireless_sync.middle.Hello;
import com.renvetro.wireless_sync.middle.MonitorController;
import com.renvetro.wireless_sync.middle.ServiceDiscovery;
import com.renvetro.wireless_sync.middle.Session;
import com.renvetro.wireless_sync.middle.StatusMonitor;
import com.renvetro.wireless_sync.platform.data.DataBundle;
import com.renvetro.wireless_sync.platform.http.ConnectInfo;
import com.renvetro.wireless_sync.platform.http.HttpClientMultipart;
import com.renvetro.wireless_sync.platform.http.HttpClientString;
import com.renvetro.wireless_sync.platform.http.ParcelableCookie;
import com.renvetro.wireless_sync.platform.http.ParcelableCookieStore;
import com.renvetro.wireless_sync.platform.location.LocationModule;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * Subclasses supply getAction(), and every status broadcast this class sends is built with that
 * action, so each subclass listens on its own channel.
 */
public abstract class MainService extends Service {
	private static final String TAG = "EVERIO MainService";
	protected abstract String getAction();
	private static final boolean D = false;

	/**
	 * The keys are prefixed with the fully qualified class name, so KEY_MESSAGE becomes
	 * "com.renvetro.wireless_sync.MainService.KEY_MESSAGE" and cannot clash with extras from other
	 * components.
	 */
	public static final String BASE = MainService.class.getName();

	/**
	 * KEY_MESSAGE carries one of the MESSAGE_* codes. KEY_DATA carries the HTTP status that goes
	 * with MESSAGE_CONNECT_SESSION_ERROR, and the two monitor keys carry the stream URLs sent with
	 * MESSAGE_MONITOR_ON_START.
	 */
	public static final String KEY_MESSAGE = BASE + ".KEY_MESSAGE";
	public static final String KEY_DATA = BASE + ".KEY_DATA";
	public static final String KEY_MONITOR_MJPEG = BASE + ".KEY_MONITOR_MJPEG";
	public static final String KEY_MONITOR_LPCM = BASE + ".KEY_MONITOR_LPCM";

	// サービス状態
	public static class State {
		/**
		 * Every negative value is an error state. The setError* methods only move into one of them
		 * from a non-negative state, so the first error recorded is kept until a plain setter such
		 * as setIdle or setWaitUrl replaces it.
		 */
		public static final int ERROR = -1;				// エラー
		public static final int ERROR_ILLEGAL = -2;
		public static final int ERROR_DISCONNECT = -3;	// 切断
		public static final int INIT = 0;				// 初期状態
		public static final int IDLE = 1;				// UI操作待ち状態
		public static final int EULA_CHECK = 2;			// EULAチェック待ち
		public static final int SEARCH = 3;				// 機器検索中
		public static final int WAIT_URL = 4;			// URL入力待ち
		public static final int WAIT_AUTH = 5;			// 認証情報の入力待ち
		public static final int CONNECTING = 6;			// セッション実施中
		public static final int DEMO = 7;
		public static final int HELLO = 8;				// 接続中。Hello実施中
		public static final int ESTABLISHED = 9;		// SS機器接続済み状態。
		public static final int EXIT = 10;				// アプリ終了処理中
		public static final int TOP = 11;				// トップ画面に戻った状態

		/**
		 * The binder threads and the handler thread both read and write this value, so the get and
		 * set accessors are synchronized.
		 */
		private int state;

		public State() {
			this.state = INIT;
		}

		public synchronized int getState() {
			return this.state;
		}

		public synchronized void setState(int state) {
			this.state = state;
		}

		public boolean setInit() {
			this.setState(INIT);
			return true;
		}

		public boolean isInit() {
			return this.getState() == INIT;
		}

		public boolean isIdle() {
			return this.getState() == IDLE;
		}

		public boolean setIdle() {
			this.setState(IDLE);
			return true;
		}

		/**
		 * Moves to SEARCH only from IDLE. From any other state it returns false and leaves the
		 * state unchanged.
		 */
		public boolean setSearch() {
			boolean r = false;
			if(true == isIdle()) {
				this.setState(SEARCH);
				r = true;
			}
			return r;
		}

		public boolean isSearch() {
			return this.getState() == SEARCH;
		}

		public boolean setWaitUrl() {
			this.setState(WAIT_URL);
			return true;
		}

		public boolean isWaitUrl() {
			return this.getState() == WAIT_URL;
		}

		public boolean setWaitAuth() {
			this.setState(WAIT_AUTH);
			return true;
		}

		public boolean isWaitAuth() {
			return this.getState() == WAIT_AUTH;
		}

		/**
		 * Moves to ESTABLISHED only from HELLO. actionCameraStatus does this when the first status
		 * update arrives after the Hello step.
		 */
		public boolean setEstablished() {
			boolean r = false;
			if(true == isHello()) {
				this.setState(ESTABLISHED);
				r = true;
			}
			return r;
		}

		public boolean isEstablished() {
			return this.getState() == ESTABLISHED;
		}

		/**
		 * From ERROR_DISCONNECT (-3), for example, the state stays -3, because the check only lets
		 * a non-negative state become an error.
		 */
		public boolean setError() {
			if(this.getState() >= 0) {
				this.setState(ERROR);
			}
			return true;
		}

		public boolean setErrorIllegal() {
			if(this.getState() >= 0) {
				this.setState(ERROR_ILLEGAL);
			}
			return true;
		}

		public boolean setErrorDisconnect() {
			if(this.getState() >= 0) {
				this.setState(ERROR_DISCONNECT);
			}
			return true;
		}

		public boolean isError() {
			return this.getState() == ERROR;
		}

		public boolean setHello() {
			this.setState(HELLO);
			return true;
		}

		public boolean isHello() {
			return this.getState() == HELLO;
		}

		public boolean setExit() {
			this.setState(EXIT);
			return true;
		}

		public boolean isExit() {
			return this.getState() == EXIT;
		}

		public boolean setDemo() {
			this.setState(DEMO);
			return true;
		}

		public boolean isDemo() {
			return this.getState() == DEMO;
		}

		/**
		 * Moves to EULA_CHECK only from INIT. This stops a repeated onStartCommand from pulling a
		 * service that has already moved on back to the licence check.
		 */
		public boolean setEulaCheck() {
			boolean r = false;
			if(true == isInit()) {
				this.setState(EULA_CHECK);
				r = true;
			}
			return r;
		}

		public boolean isEulaCheck() {
			return this.getState() == EULA_CHECK;
		}

		public boolean setConnecting() {
			this.setState(CONNECTING);
			return true;
		}

		public boolean isConnecting() {
			return this.getState() == CONNECTING;
		}

		public boolean setTop() {
			this.setState(TOP);
			return true;
		}

		public boolean isTop() {
			return this.getState() == TOP;
		}
	}
	/**
	 * This is the single connection state. The binder reads it directly, and the handler callbacks
	 * change it.
	 */
	private final State state = new State();

	// 位置情報取得状態
	private class LocationState {
		/**
		 * Tracks the helper LocationService. The state stays STOPPED until startLocationService
		 * sets it to INVALID, and a broadcast then moves it to VALID or INVALID. forceOff is
		 * raised when this service turns the location preference off itself, and clients read and
		 * clear it through the binder.
		 */
		public static final int STOPPED = 0;	// 位置情報取得停止状態
		public static final int VALID = 1;		// 位置情報は有効
		public static final int INVALID = 2;	// 位置情報は無効
		private int state;		// 内部状態
		private boolean forceOff;

		public LocationState() {
			this.state = STOPPED;
			this.forceOff = false;
		}

		public synchronized void set(int state) {
			this.state = state;
		}

		public synchronized int get() {
			return this.state;
		}

		public synchronized void setForceOff() {
			this.forceOff = true;
		}

		public synchronized boolean isForceOff() {
			return this.forceOff;
		}

		public synchronized void clearForceOff() {
			this.forceOff = false;
		}
	}
	private final LocationState locationState = new LocationState();

	// ダウンロード処理中状態
	public class DownloadState {
		/**
		 * Mirrors the progress of DownloadService. The usual order is IDLE, START, PREPARE,
		 * DOWNLOAD, COMPLETED, FINISHED and back to IDLE, and the client acknowledges the last two
		 * steps through the binder. Both error states also go back to IDLE only through the
		 * binder, and a new download can start only from IDLE.
		 */
		public static final int ERROR = -1;
		public static final int ERROR_SIZE = -2;
		public static final int IDLE = 0;			// 初期状態（何もしていない）
		public static final int START = 1;			// ダウンロード準備中
		public static final int PREPARE = 2;		// メディア準備中
		public static final int DOWNLOAD = 3;		// ダウンロード中
		public static final int COMPLETED = 4;		// ダウンロード完了
		public static final int FINISHED = 5;		// ダウンロード終了
		public static final int STOP = 6;			// ダウンロード停止中

		private int state;		// 内部状態

		public DownloadState() {
			this.state = IDLE;
		}

		public synchronized void set(int state) {
			this.state = state;
		}

		public synchronized int get() {
			return this.state;
		}
	}
	private final DownloadState downloadState = new DownloadState();
	/**
	 * Set when DownloadService reports completion, and handed to clients as a copy by
	 * getDownloadUri.
	 */
	private String downloadedMediaUri;

	/**
	 * All the delays are in milliseconds. The service stops 500 ms after a stop request, and
	 * discovery is given 3000 ms.
	 */
	private static final int STOP_SELF_DELAY = 500;
	private static final int SEARCH_TIME = 3000;
	private static final int MONITOR_START_DELAY = 1000;	// モニタ開始までのウェイト時間
	private static final int MONITOR_RETRY_DELAY = 1000;	// モニタ開始のリトライ間隔
	/**
	 * With a 1000 ms retry gap and a limit of 60, retryMonitorProcess makes up to 59 attempts
	 * about one second apart before it gives up.
	 */
	private static final int MONITOR_RETRY_MAX = 60;		// モニタ開始のリトライ回数

	/**
	 * Positive connect codes report progress and negative ones report failures. The camera codes
	 * use the 100s, the monitor codes the 200s and the download code the 300s, with the error
	 * codes negative.
	 */
	public static final int MESSAGE_CONNECT_SEARCHING = 1;		// 機器検索中
	public static final int MESSAGE_CONNECT_ERROR = -1;
	public static final int MESSAGE_CONNECT_CONNECTING = 2;		// 機器をみつけてセッション取得処理中
	public static final int MESSAGE_CONNECT_AUTH = 3;
	public static final int MESSAGE_CONNECT_SESSION = 4;
	public static final int MESSAGE_CONNECT_SESSION_SUCCESS = 5;	// セッション取得成功、Hello開始済
	public static final int MESSAGE_CONNECT_HOST_NAME_REQ = 6;	// ホスト名の入力が必要
	public static final int MESSAGE_CONNECT_SESSION_ERROR = -2;
	public static final int MESSAGE_CONNECT_USER_PASS_REQ = 7;	// ユーザ名／パスワードが必要
	public static final int MESSAGE_CONNECT_SESSION_REFUSED = -3;

	public static final int MESSAGE_CONNECT_HELLO_ERROR = -4;

	public static final int MESSAGE_CONNECT_VERSION_ERROR = -5;

	public static final int MESSAGE_CONNECT_CAMERA_ERROR = -6;
	public static final int MESSAGE_CONNECT_MODE_ERROR = -7;


	public static final int MESSAGE_CAMERA_UPDATED = 101;
	public static final int MESSAGE_CAMERA_ERROR = -101;
	public static final int MESSAGE_CAMERA_ERROR_ILLEGAL = -102;
	public static final int MESSAGE_CAMERA_ERROR_DISCONNECT = -103;

	public static final int MESSAGE_MONITOR_ON_START = 201;
	public static final int MESSAGE_MONITOR_ON_STOP = 202;
	public static final int MESSAGE_MONITOR_ERROR_IMPOSSIBLE = -201;
	public static final int MESSAGE_DOWNLOAD_ON_STOPPED = 301;	// DownloadServiceの停止通知

	/**
	 * A Handler made with no arguments is bound to the Looper of the thread that creates it, here
	 * the thread that builds the service. Posting every callback here keeps the shared fields on
	 * that one thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * A flag that lets only one delayed monitor retry be pending at a time. lock() returns true
	 * only to the caller that changes the flag from false to true.
	 */
	private static class MonitorRetryLock {
		private boolean lock;

		public MonitorRetryLock() {
			this.lock = false;
		}

		public synchronized boolean lock() {
			boolean r = false;
			if(false == this.lock) {
				this.lock = true;
				r = true;
			}
			return r;
		}

		public synchronized void unlock() {
			this.lock = false;
		}
	}
	private MonitorRetryLock monitorRetryLock;

	/**
	 * Reset to zero when a retry sequence starts in startMonitorProcess, and increased by one on
	 * each attempt in retryMonitorProcess.
	 */
	private int monitorRetryCount;

	/**
	 * The binder methods run on binder threads. Those that start network work post a runnable to
	 * the handler, and the rest only touch the synchronized state holders.
	 */
	private final IBindMainService.Stub binder = new IBindStubImpl();
	private class IBindStubImpl extends IBindMainService.Stub {

		@Override
		public int getState() throws RemoteException {
			return state.getState();
		}

		@Override
		public boolean setExit() {
			return state.setExit();
		}

		@Override
		public boolean setDemoMode() {
			return state.setDemo();
		}

		/**
		 * Accepting the licence moves the state to IDLE only while it is waiting in EULA_CHECK. In
		 * any other state it returns false.
		 */
		@Override
		public boolean setEulaOk() {
			boolean r = false;
			if(true == state.isEulaCheck()) {
				r = state.setIdle();
			}
			return r;
		}

		/**
		 * Returns a copy, so clients cannot change cameraFeature. The result is null until a Hello
		 * step has succeeded.
		 */
		@Override
		public DataBundle getCameraFeature() {
			DataBundle r = null;
			if(cameraFeature != null) {
				r = new DataBundle(cameraFeature);
			}
			return r;
		}

		@Override
		public DataBundle getCameraStatus() {
			return statusMonitor.getCurrentStatus();
		}

		/**
		 * True only in VALID. INVALID and STOPPED both give false.
		 */
		@Override
		public boolean isLocationValid() {
			boolean r = false;
			if(locationState.get() == LocationState.VALID) {
				r = true;
			} else {
				r = false;
			}
			return r;
		}

		@Override
		public boolean isLocationForceOff() {
			return locationState.isForceOff();
		}

		@Override
		public boolean clearLocationForceOff() {
			boolean r = true;
			locationState.clearForceOff();
			return r;
		}

		@Override
		public boolean isMonitorImpossible() {
			return isMonitorImpossible;
		}

		@Override
		public int getDownloadState() {
			return downloadState.get();
		}

		@Override
		public String getDownloadUri() {
			String r = null;
			if(downloadedMediaUri != null) {
				r = new String(downloadedMediaUri);
			}
			return r;
		}

		/**
		 * Returns false unless the download state is IDLE. See startDownloadService.
		 */
		@Override
		public boolean startDownload(int index, int start_point, int duration, String type, boolean reduced) {
			return startDownloadService(index, start_point, duration, type, reduced);
		}

		@Override
		public boolean stopDownload() {
			boolean r = true;
			stopDownloadService();
			return r;
		}

		/**
		 * Moves to FINISHED only from COMPLETED. The clear* methods below each move to IDLE only
		 * from their own state, so a late call cannot reset a download that is still running.
		 */
		@Override
		public boolean setDownloadFinished() {
			boolean r = false;
			if(downloadState.get() == DownloadState.COMPLETED) {
				downloadState.set(DownloadState.FINISHED);
				r = true;
			}
			return r;
		}

		@Override
		public boolean clearDownloadError() {
			boolean r = false;
			if(downloadState.get() == DownloadState.ERROR) {
				downloadState.set(DownloadState.IDLE);
				r = true;
			}
			return r;
		}

		@Override
		public boolean clearDownloadErrorSize() {
			boolean r = false;
			if(downloadState.get() == DownloadState.ERROR_SIZE) {
				downloadState.set(DownloadState.IDLE);
				r = true;
			}
			return r;
		}

		@Override
		public boolean clearDownloadFinished() {
			boolean r = false;
			if(downloadState.get() == DownloadState.FINISHED) {
				downloadState.set(DownloadState.IDLE);
				r = true;
			}
			return r;
		}

		/**
		 * Allowed from IDLE or TOP. The state changes before the call returns, while the discovery
		 * object is built and started on the handler thread, and its result comes back through
		 * ServiceDiscoveryCallbackImpl.
		 */
		@Override
		public boolean start() {
			boolean r = false;
			if(true == state.isIdle() || true == state.isTop()) {
				state.setSearch();
				handler.post(new Runnable() {
					@Override
					public void run() {
						discoveryFunc = new ServiceDiscovery(SEARCH_TIME, new ServiceDiscoveryCallbackImpl());
						discoveryFunc.start();
					}
				});
				r = true;
			}
			return r;
		}

		/**
		 * Accepted only for a non-null URL while the state is WAIT_URL. The state moves to
		 * CONNECTING at once, so a second call is rejected. If Session.get() returns false, the
		 * state goes back to WAIT_URL and the host name is requested again; otherwise the outcome
		 * comes back through SessionCallbackImpl.
		 */
		@Override
		public boolean setUrl(final String url) {
			boolean r = false;
			if(url != null && true == state.isWaitUrl()) {
				state.setConnecting();
				r = true;
				handler.post(new Runnable() {
					@Override
					public void run() {
						connectInfo.url = new String(url);
						httpString.setTarget(connectInfo);
						httpMultipart.setTarget(connectInfo);

						if(true != sessionFunc.get()) {
							state.setWaitUrl();
							Intent broadcastIntent = new Intent(getAction());
							broadcastIntent.putExtra(KEY_MESSAGE, MESSAGE_CONNECT_HOST_NAME_REQ);
							sendBroadcast(broadcastIntent);
						}
					}
				});
			}
			return r;
		}

		/**
		 * Needs a URL already set and the state WAIT_AUTH. If Session.get() returns false, the
		 * state goes back to WAIT_URL and MESSAGE_CONNECT_AUTH is broadcast.
		 */
		@Override
		public boolean setAuth(final String user, final String pass) {
			boolean r = false;
			if(null == connectInfo.url) {
				// error ?
			} else if(true == state.isWaitAuth()) {
				r = true;
				state.setConnecting();
				handler.post(new Runnable() {
					@Override
					public void run() {
						connectInfo.user = new String(user);
						connectInfo.pass = new String(pass);
						httpString.setTarget(connectInfo);
						httpMultipart.setTarget(connectInfo);

						if(true != sessionFunc.get()) {
							state.setWaitUrl();
							Intent broadcastIntent = new Intent(getAction());
							broadcastIntent.putExtra(KEY_MESSAGE, MainService.MESSAGE_CONNECT_AUTH);
							sendBroadcast(broadcastIntent);
						}
					}
				});
			}
			return r;
		}

		/**
		 * With no camera status yet, nothing happens. Otherwise location starts only when the
		 * preference is on and the camera mode is Monitor or MonitorMP4Rec, and it stops whenever
		 * the preference is off.
		 */
		@Override
		public boolean setLocationSwitchChanged() {
			boolean r = false;
			DataBundle data = statusMonitor.getCurrentStatus();
			if(data != null) {
				String camMode = data.getString("CamMode");
				if(true == isLocOnFromPreference()) {
					if(true == "Monitor".equals(camMode) || "MonitorMP4Rec".equals(camMode)) {
						startLocationService();
					}
				} else {
					stopLocationService();
				}
			}
			return r;
		}

		/**
		 * Returns a copy, so clients cannot change the connectInfo record the HTTP clients use.
		 */
		@Override
		public ConnectInfo getConnectInfo() {
			ConnectInfo r = new ConnectInfo(connectInfo);
			return r;
		}

		/**
		 * startMonitorProcess runs 1000 ms later on the handler. The true result only means it was
		 * scheduled.
		 */
		@Override
		public boolean startMonitor() throws RemoteException {
			boolean r = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startMonitorProcess();
				}
			}, MONITOR_START_DELAY);
			return r;
		}

		@Override
		public boolean stopMonitor() throws RemoteException {
			boolean r = true;
			stopMonitorProcess();
			return r;
		}

		/**
		 * Writes any value directly, without the checks that setSearch, setEstablished and
		 * setEulaCheck apply.
		 */
		@Override
		public void setServiceState(int state) throws RemoteException {
			MainService.this.state.setState(state);
		}

		/**
		 * Asks for the stop through callStopSelf, which schedules stopSelf only once.
		 */
		@Override
		public boolean stop() {
			boolean r = false;
			callStopSelf();
			return r;
		}

		@Override
		public void session_close() throws RemoteException {
			sessionFunc.session_finish();
			
		}
	}

	private final BroadcastReceiver receiver = new BroadcastReceiverImpl();
	/**
	 * Forwards each broadcast to the handler, so actionBroadcastReceived runs on the same thread
	 * as the other callbacks.
	 */
	private class BroadcastReceiverImpl extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					actionBroadcastReceived(intent);
				}
			});
		}
	}

	/**
	 * Every change to connectInfo in this class is followed by setTarget on both clients, so they
	 * always work from the current URL, credentials and cookie.
	 */
	private final HttpClientString httpString = new HttpClientString();
	private final HttpClientMultipart httpMultipart = new HttpClientMultipart();

	/**
	 * Built together with the field and shares httpString. Each get() or start() call reports back
	 * through SessionCallbackImpl.
	 */
	private final Session sessionFunc = new Session(httpString, new SessionCallbackImpl());
	private class SessionCallbackImpl implements Session.Callback {
		@Override
		public void onSessionConfirmed(final ParcelableCookieStore cookieStore) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(cookieStore != null) {
						if(cookieStore.size() > 0) {
							List<Cookie> list = cookieStore.getCookies();
							Cookie cookie = null;
							if(list != null) {
								cookie = list.get(0);
							}
							if(cookie != null) {
								setCookieStoreToPreference(cookie.getName(), cookie.getValue(), cookie.getDomain(), cookie.getPath());
							}
							connectInfo.cookieStore = new ParcelableCookieStore(cookieStore);
							httpString.setTarget(connectInfo);
							httpMultipart.setTarget(connectInfo);
						} else {
							connectInfo.cookieStore = getCookieStoreFromPreference();
							httpString.setTarget(connectInfo);
							httpMultipart.setTarget(connectInfo);
						}
						// searchData is null when the URL was typed or restored from preferences,
						// so only those URLs are written back. An address found by discovery is
						// not stored.
						if(searchData == null) {
							setUrlToPreference(connectInfo.url);
						}
						setAuthToPreference(connectInfo.user, connectInfo.pass);

						state.setHello();
						helloFunc = new Hello(httpString, new HelloCallbackImpl());
						if(true == helloFunc.get()) {
							Intent intent = new Intent(getAction());
							intent.putExtra(KEY_MESSAGE, MESSAGE_CONNECT_SESSION_SUCCESS);
							sendBroadcast(intent);
						} else {
							state.setWaitUrl();
							Intent intent = new Intent(getAction());
							intent.putExtra(KEY_MESSAGE, MESSAGE_CONNECT_HOST_NAME_REQ);
							sendBroadcast(intent);
						}
					} else {
						state.setIdle();
						Intent intent = new Intent(getAction());
						intent.putExtra(KEY_MESSAGE, MESSAGE_CONNECT_SESSION_REFUSED);
						sendBroadcast(intent);
					}
				}
			});
		}

		@Override
		public void onUserAuthFailed() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(getAction());
					// モニタモード1の場合はユーザとパスワードを入力させず、エラーを返す
					if(CamState.getStateInstance().getMonitorMode() == CamState.DIRECT_MONITOR){
						state.setTop();
						intent.putExtra(KEY_MESSAGE, MESSAGE_CONNECT_MODE_ERROR);
					} else {
						state.setWaitAuth();
						intent.putExtra(KEY_MESSAGE, MESSAGE_CONNECT_USER_PASS_REQ);
					}
					sendBroadcast(intent);
				}
			});
		}

		@Override
		public void onRequestError() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					state.setWaitUrl();
					Intent intent = new Intent(getAction());
					intent.putExtra(KEY_MESSAGE, MESSAGE_CONNECT_SESSION_ERROR);
					intent.putExtra(KEY_DATA, 0);
					sendBroadcast(intent);
				}
			});
		}

		@Override
		public void onResponseError(final int httpStatus) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					state.setWaitUrl();
					Intent intent = new Intent(getAction());
					intent.putExtra(KEY_MESSAGE, MESSAGE_CONNECT_SESSION_ERROR);
					intent.putExtra(KEY_DATA, httpStatus);
					sendBroadcast(intent);
				}
			});
		}

		@Override
		public void onSessionUpdateError() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					state.setErrorDisconnect();
					Intent broadcastIntent = new Intent(getAction());
					broadcastIntent.putExtra(KEY_MESSAGE, MESSAGE_CAMERA_ERROR_DISCONNECT);
					sendBroadcast(broadcastIntent);
				}
			});
		}
	}

	/**
	 * helloFunc is set when a Hello starts and cleared in onHelloConfirmed. cameraFeature keeps
	 * the feature bundle that Hello returned.
	 */
	private Hello helloFunc;
	private DataBundle cameraFeature;
	private class HelloCallbackImpl implements Hello.Callback {

		@Override
		public void onHelloConfirmed() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(helloFunc!=null){
						cameraFeature = helloFunc.getCurrentFeature();
					}
					helloFunc = null;
					
					if(cameraFeature!=null){
						if(true == checkVersion(cameraFeature.getInt("CamVer"))) {
							// モニタモードとWiFiDirect対応の有無が一致しなければモードエラー
							if((CamState.getStateInstance().getMonitorMode() == CamState.DIRECT_MONITOR && !cameraFeature.getBool("WiFiDirect")) 
									|| (CamState.getStateInstance().getMonitorMode() != CamState.DIRECT_MONITOR && cameraFeature.getBool("WiFiDirect"))) {
								state.setTop();
								Intent intent = new Intent(getAction());
								intent.putExtra(KEY_MESSAGE, MESSAGE_CONNECT_MODE_ERROR);
								sendBroadcast(intent);
							} else {
								CamState.getStateInstance().setCamver(cameraFeature.getInt("CamVer"));

								if(true == statusMonitor.start(cameraFeature.getString("StatusPath"))) {
									// SessionInterval is in seconds. A value of 30 gives 30000 ms.
									// A negative value skips the periodic session update, and 0 is
									// passed on as it is.
									int time_ms = cameraFeature.getInt("SessionInterval") * 1000;
									String path = cameraFeature.getString("SessionPath");
									if(time_ms >= 0) {
										sessionFunc.start(cameraFeature.getInt("SessionInterval") * 1000, path);
									}
								}else {
									state.setWaitUrl();
									Intent intent = new Intent(getAction());
									intent.putExtra(KEY_MESSAGE, MESSAGE_CONNECT_HELLO_ERROR);
									sendBroadcast(intent);
								}
							}
						} else {
							Intent intent = new Intent(getAction());
							intent.putExtra(KEY_MESSAGE, MESSAGE_CONNECT_VERSION_ERROR);
							sendBroadcast(intent);
						}
					}else{
						Intent intent = new Intent(getAction());
						intent.putExtra(KEY_MESSAGE, MESSAGE_CONNECT_HELLO_ERROR);
						sendBroadcast(intent);
					}
				}
			});
		}
		@Override
		public void onSessionError() {
			Intent intent = new Intent(getAction());
			intent.putExtra(KEY_MESSAGE, MESSAGE_CONNECT_SESSION_REFUSED);
			sendBroadcast(intent);
		}
	}

	/**
	 * Shares httpString, so the monitor requests use the same target and cookie as the session.
	 */
	private final MonitorController monitorController = new MonitorController(httpString, new MonitorControllerCallbackImpl());
	private class MonitorControllerCallbackImpl implements MonitorController.Callback {
		@Override
		public void onStart(final String mjpegUrl, final String audioUrl) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(mjpegUrl != null) {
						Intent intent = new Intent(getAction());
						intent.putExtra(KEY_MESSAGE, MESSAGE_MONITOR_ON_START);
						intent.putExtra(KEY_MONITOR_MJPEG, mjpegUrl);
						intent.putExtra(KEY_MONITOR_LPCM, audioUrl);
						sendBroadcast(intent);
					} else {
						Intent intent = new Intent(getAction());
						intent.putExtra(KEY_MESSAGE, MESSAGE_MONITOR_ERROR_IMPOSSIBLE);
						isMonitorImpossible = true;
						sendBroadcast(intent);
					}
				}
			});
		}

		@Override
		public void onStop() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(getAction());
					intent.putExtra(KEY_MESSAGE, MESSAGE_MONITOR_ON_STOP);
					sendBroadcast(intent);
					
					// 終了処理中の場合にはサービスを終了する
					if(state.isExit()) {
						callStopSelf();
					}
				}
			});
		}
	}

	private final StatusMonitor statusMonitor = new StatusMonitor(httpString, httpMultipart, new StatusMonitorCallbackImpl());
	/**
	 * A status change runs actionCameraStatus. The failures move the state to ERROR or
	 * ERROR_ILLEGAL and broadcast, and onStopped moves it quietly to IDLE.
	 */
	private class StatusMonitorCallbackImpl implements StatusMonitor.Callback {
		@Override
		public void onStatusChanged() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					actionCameraStatus();
				}
			});
		}

		@Override
		public void onStatusFailed() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					state.setError();
					Intent intent = new Intent(getAction());
					intent.putExtra(KEY_MESSAGE, MESSAGE_CAMERA_ERROR);
					sendBroadcast(intent);
				}
			});
		}

		@Override
		public void onStatusFailedIllegal() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					state.setErrorIllegal();
					Intent intent = new Intent(getAction());
					intent.putExtra(KEY_MESSAGE, MESSAGE_CAMERA_ERROR_ILLEGAL);
					sendBroadcast(intent);
				}
			});
		}

		@Override
		public void onStopped() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					state.setIdle();
				}
			});
		}

		@Override
		public void onErrorStopped() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					state.setErrorDisconnect();
					Intent intent = new Intent(getAction());
					intent.putExtra(KEY_MESSAGE, MESSAGE_CAMERA_ERROR_DISCONNECT);
					sendBroadcast(intent);
				}
			});
		}
	}

	private ServiceDiscovery discoveryFunc;
	private DataBundle searchData;
	private class ServiceDiscoveryCallbackImpl implements ServiceDiscovery.Callback{
		/**
		 * One list per callback object, and start() makes a new callback each time. onStart also
		 * clears it.
		 */
		private ArrayList<DataBundle> list = new ArrayList<DataBundle>();
		@Override
		public void onDiscovered(final DataBundle data) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(data != null){
						list.add(data);
						if(discoveryFunc != null) {
							discoveryFunc.abort();
							discoveryFunc = null;
						}
					}
				}
			});
		}
		@Override
		public void onStart() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					list.clear();
					Intent intent = new Intent(getAction());
					intent.putExtra(KEY_MESSAGE, MESSAGE_CONNECT_SEARCHING);
					sendBroadcast(intent);
				}
			});
		}
		@Override
		public void onFinished() {
			state.setConnecting();
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(discoveryFunc != null) {
						discoveryFunc.abort();
						discoveryFunc = null;
					}
					String stringUrl;
					String stringAuthInfo;

					if(list.size() == 0) {
						if(CamState.getStateInstance().getMonitorMode() == CamState.OUTSIDE_MONITOR){
							searchData = null;
							// Preferenceから接続情報の復帰
							stringUrl= getUrlFromPreferences();
							stringAuthInfo = getHttpAuthFromPreferences();
							connectInfo.url = stringUrl;
							if(stringAuthInfo != null) {
								// The limit of 2 keeps any later colons in the password, so
								// "user:pa:ss" gives "user" and "pa:ss". Text with no colon leaves
								// user and pass unchanged.
								String[] temp = stringAuthInfo.split(":", 2);
								if(temp.length >= 2) {
									connectInfo.user = temp[0];
									connectInfo.pass = temp[1];
								}
							}
						}else {
							state.setWaitUrl();
							Intent intent = new Intent(getAction());
							intent.putExtra(KEY_MESSAGE, MESSAGE_CONNECT_HOST_NAME_REQ);
							sendBroadcast(intent);
							return;
						}
					}else {
						searchData = new DataBundle(list.get(0));
						stringUrl = new StringBuilder()
								.append(searchData.getString("Scheme"))
								.append("://")
								.append(searchData.getString("Host"))
								.append(":")
								.append(searchData.getInt("Port"))
								.append("/").toString();
						connectInfo.url = new String(stringUrl);
						stringAuthInfo = getHttpAuthFromPreferences();
						if(stringAuthInfo != null) {
							String[] temp = stringAuthInfo.split(":", 2);
							if(temp.length >= 2) {
								connectInfo.user = temp[0];
								connectInfo.pass = temp[1];
							}
						}
					}

					httpString.setTarget(connectInfo);
					httpMultipart.setTarget(connectInfo);

					// A false result means the session request could not be started, so the host
					// name is asked for again.
					if(true == sessionFunc.get()) {
						Intent intent = new Intent(getAction());
						intent.putExtra(KEY_MESSAGE, MESSAGE_CONNECT_CONNECTING);
						sendBroadcast(intent);
					} else {
						state.setWaitUrl();
						Intent intent = new Intent(getAction());
						intent.putExtra(KEY_MESSAGE, MESSAGE_CONNECT_HOST_NAME_REQ);
						sendBroadcast(intent);
					}
				}
			});
		}
	}

	/**
	 * One mutable record of URL, user, password and cookie store. It is handed to both HTTP
	 * clients and sent as an extra to the location and download services.
	 */
	private final ConnectInfo connectInfo = new ConnectInfo();
	private Notification foregroundNotification;

	@Override
	public void onCreate() {
		super.onCreate();
		state.setInit();

		CharSequence title = getText(R.string.SS12);

		switch(Build.VERSION.SDK_INT) {
		case Build.VERSION_CODES.DONUT:			// API Level 4
		case Build.VERSION_CODES.ECLAIR_MR1:	// API Level 7
		case Build.VERSION_CODES.FROYO:			// API Level 8
		case Build.VERSION_CODES.GINGERBREAD:	// API Level 9
		case Build.VERSION_CODES.GINGERBREAD_MR1:	// API Level 10
			foregroundNotification = new Notification(R.drawable.icon_statusbar, title, System.currentTimeMillis());
			break;
		default:
			foregroundNotification = new Notification(R.drawable.icon_statusbar37, title, System.currentTimeMillis());
			break;
		}

		bindCount = 0;

		discoveryFunc = null;
		helloFunc = null;
		cameraFeature = null;
		searchData = null;
		httpString.init();
		httpString.setConnectionClose();
		httpMultipart.init();
		isMonitorImpossible = false;

		setNotifyIntent(title);
		setBroadcastIntentFilter();

		monitorRetryCount = 0;
		monitorRetryLock = new MonitorRetryLock();

		// Notification id 1. startForeground needs a non-zero id.
		startForeground(1, foregroundNotification);
		
		// Cleared here, so a newly created instance can schedule its own stop once.
		stopFlag = false;
	}

	private boolean isMonitorImpossible;
	private boolean stopFlag;
	private int bindCount;

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopForeground(true);

		if(discoveryFunc != null) {
			discoveryFunc.abort();
			discoveryFunc = null;
		}
		sessionFunc.abort();
		statusMonitor.stop();
		httpString.deinit();
		httpMultipart.deinit();

		if(locationState.get() != LocationState.STOPPED) {
			stopLocationService();
		}

		try {
			unregisterReceiver(receiver);
		} catch(Exception e) {
			// レシーバが未登録の場合は無視する
		}
	}



	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if(false == isEulaOkFromPreference()) {
			state.setEulaCheck();
		} else if(true == state.isInit()) {
			state.setIdle();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every client receives the same binder object.
		bindCount++;
		return binder;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		onBind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		super.onUnbind(intent);
		return true; // onRebind有効
	}

	private boolean isEulaOkFromPreference() {
		boolean retval = false;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if(null != preferences) {
			retval = preferences.getBoolean(getString(R.string.KEY_PREF_EULA), false);
		}
		return retval;
	}

	/**
	 * Location counts as on only when the stored period is greater than 0. A missing key reads as
	 * 0, which means off.
	 */
	protected boolean isLocOnFromPreference() {
		boolean r = false;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if(null != preferences) {
			int locPeriod= preferences.getInt(getString(R.string.KEY_PREF_LOC_PERIOD), 0);	// キーが無ければ0
			if(locPeriod > 0) {
				r= true;
			}
		}
		return r;
	}

	private String getUrlFromPreferences() {
		String ret=null;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if(null != preferences) {
			ret = preferences.getString(getString(R.string.KEY_PREF_URL), null);
		}
		return ret;
	}


	private int getHostPortFromPreferences() {
		return 80;
	}

	/**
	 * Stored as a single "user:pass" string, which onFinished splits at the first colon.
	 */
	private String getHttpAuthFromPreferences(){
		String ret = null;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if(null != preferences) {
			ret = preferences.getString(getString(R.string.KEY_PREF_HTTP_AUTH), null);
		}
		return ret;
	}

	/**
	 * Writing 0 to the period makes isLocOnFromPreference return false from now on.
	 */
	private void setLocOffToPreference() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = null;
		if(null != preferences) {
			editor = preferences.edit();
		}
		if(null != editor) {
			editor.putInt(getString(R.string.KEY_PREF_LOC_PERIOD), 0).commit();
		}
	}

	// Preferenceからcookieを復元する。nameかvalueが無ければnullを返す
	private ParcelableCookieStore getCookieStoreFromPreference() {
		// Only one cookie is kept. Domain and path may be null, but name and value must both be
		// present.
		ParcelableCookieStore ret = null;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if(null != preferences) {
			String name = preferences.getString(getString(R.string.KEY_PREF_COOKIE_NAME), null);
			String value = preferences.getString(getString(R.string.KEY_PREF_COOKIE_VALUE), null);
			String domain = preferences.getString(getString(R.string.KEY_PREF_COOKIE_DOMAIN), null);
			String path = preferences.getString(getString(R.string.KEY_PREF_COOKIE_PATH), null);
			if(name != null && value != null) {
				ParcelableCookie cookie = new ParcelableCookie(name, value, domain, path);
				ret = new ParcelableCookieStore();
				ret.addCookie(cookie);
			}
		}
		return ret;
	}

	// cookieをPreferenceに保存する
	private void setCookieStoreToPreference(final String name, final String value, final String domain, final String path) {
		// commit() writes to disk synchronously, on the handler thread.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = null;
		if(null != preferences) {
			editor = preferences.edit();
		}
		if(null != editor) {
			editor.putString(getString(R.string.KEY_PREF_COOKIE_NAME), name).
			putString(getString(R.string.KEY_PREF_COOKIE_VALUE), value).
			putString(getString(R.string.KEY_PREF_COOKIE_DOMAIN), domain).
			putString(getString(R.string.KEY_PREF_COOKIE_PATH), path).
			commit();
		}
	}

	private void setUrlToPreference(final String url) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = null;
		if(null != preferences) {
			editor = preferences.edit();
		}
		if(null != editor) {
			editor.putString(getString(R.string.KEY_PREF_URL), url).commit();
		}
	}

	private void setAuthToPreference(final String user, final String pass) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = null;
		String auth = new StringBuilder().append(user).append(":").append(pass).toString();
		if(null != preferences) {
			editor = preferences.edit();
		}
		// A session without credentials leaves the stored pair as it is, rather than "null:null".
		if(null != editor && null != user && null != pass) {
			editor.putString(getString(R.string.KEY_PREF_HTTP_AUTH), auth).commit();
		}
	}


	private boolean isLocModuleEnabled() {
		boolean retval= false;

		// Creates a fresh LocationModule on each call, only to ask whether location is enabled on
		// the device.
		LocationModule locMod = new LocationModule(getApplicationContext(), handler);
		if(null != locMod) {
			if(true == locMod.isEnabled()) {
				retval= true;
			}
		}
		return retval;
	}

	/**
	 * Dispatches by action to the location or download handler. Intents with no action, or any
	 * other action, are ignored.
	 */
	private void actionBroadcastReceived(Intent intent) {
		String action = null;
		if (intent != null) {
			action = intent.getAction();
		}
		if (action != null) {
			if (true == LocationService.ACTION_LOCATION.equals(action)) {
				actionLocation(intent);
			} else if (true == DownloadService.ACTION_DOWNLOAD.equals(action)) {
				actionDownload(intent);
			}
		}
	}

	/**
	 * The first status update after Hello moves the state to ESTABLISHED. In Monitor or
	 * MonitorMP4Rec mode, stopped location is started if the preference is on and the module is
	 * enabled; a disabled module turns the preference off and raises forceOff. Any other mode
	 * stops location, and MESSAGE_CAMERA_UPDATED is broadcast in every case.
	 */
	private boolean actionCameraStatus() {
		boolean r=false;

		if(state.isHello()){
			state.setEstablished();;
		};
		DataBundle data = statusMonitor.getCurrentStatus();
		if (data != null) {
			String camMode = data.getString("CamMode");
			if (true == "Monitor".equals(camMode)
					|| "MonitorMP4Rec".equals(camMode)) {
				if (locationState.get() == LocationState.STOPPED) {
					if (true == isLocOnFromPreference()) {
						if(true == isLocModuleEnabled()) {
							if(helloFunc != null) {
								if(!helloFunc.getCurrentFeature().getBool("WiFiDirect")) {
									setLocOffToPreference();
									locationState.setForceOff();
								} else {
									startLocationService();	// ここでservice起動
								}
							} else {
								startLocationService();	// ここでservice起動
							}
						} else {
							setLocOffToPreference();
							locationState.setForceOff();
						}
					}
				}
			} else {
				if (locationState.get() != LocationState.STOPPED) {
					stopLocationService();	// ここでservice停止
				}
			}
		}
		Intent intent = new Intent(getAction());
		intent.putExtra(KEY_MESSAGE, MESSAGE_CAMERA_UPDATED);
		sendBroadcast(intent);
		return r;
	}

	private void actionLocation(Intent intent) {
		int msg;
		// Codes that are missing or unknown fall through to default and change nothing.
		msg = intent.getIntExtra(LocationService.KEY_MESSAGE, -1);
		switch(msg) {
		case LocationService.MESSAGE_ON_VALID:
			locationState.set(LocationState.VALID);
			break;

		case LocationService.MESSAGE_ON_INVALID:
			locationState.set(LocationState.INVALID);
			break;

		case LocationService.MESSAGE_ON_DISABLED:
			setLocOffToPreference();
			locationState.setForceOff();
			break;

		default:
			break;
		}
	}

	private void actionDownload(Intent intent) {
		int msg;
		// COMPLETED keeps a copy of the URI for getDownloadUri. STOPPED moves to FINISHED and
		// passes the stop on to clients.
		msg = intent.getIntExtra(DownloadService.KEY_MESSAGE, -1);
		switch(msg) {
		case DownloadService.MESSAGE_ON_DOWNLOAD:
			downloadState.set(DownloadState.DOWNLOAD);
			break;

		case DownloadService.MESSAGE_ON_PREPARE:
			downloadState.set(DownloadState.PREPARE);
			break;

		case DownloadService.MESSAGE_ON_COMPLETED:
			downloadState.set(DownloadState.COMPLETED);
			downloadedMediaUri = new String(intent.getStringExtra(DownloadService.KEY_URI));
			break;

		case DownloadService.MESSAGE_ON_STOPPED:
			downloadState.set(DownloadState.FINISHED);
			{
				Intent broadcastIntent = new Intent(getAction());
				broadcastIntent.putExtra(KEY_MESSAGE, MESSAGE_DOWNLOAD_ON_STOPPED);
				sendBroadcast(broadcastIntent);
			}
			break;

		case DownloadService.MESSAGE_ERROR:
			downloadState.set(DownloadState.ERROR);
			break;

		case DownloadService.MESSAGE_ERROR_SIZE:
			downloadState.set(DownloadState.ERROR_SIZE);
			break;

		default:
			break;
		}
	}


	private void startLocationService() {
		// Starts at INVALID, so isLocationValid returns false until LocationService reports a
		// valid fix.
		locationState.set(LocationState.INVALID);	// サービス開始直後はInvalid
		Intent startServiceIntent = new Intent(getApplicationContext(), LocationService.class);
		startServiceIntent.putExtra(LocationService.KEY_CONNECT_INFO, connectInfo);
		startServiceIntent.putExtra(LocationService.KEY_MESSAGE, LocationService.MESSAGE_START);
		startService(startServiceIntent);
	}

	private void stopLocationService() {
		// The state is marked STOPPED at once. The stop itself is sent with startService and
		// MESSAGE_STOP.
		locationState.set(LocationState.STOPPED);
		Intent startServiceIntent = new Intent(getApplicationContext(), LocationService.class);
		startServiceIntent.putExtra(LocationService.KEY_CONNECT_INFO, connectInfo);
		startServiceIntent.putExtra(LocationService.KEY_MESSAGE, LocationService.MESSAGE_STOP);
		startService(startServiceIntent);
	}



	private boolean startDownloadService(final int fileCategory, final int fileNumber, final int sizeCode, final String extension, final boolean isSmall) {
		boolean r = false;
		// Moving to START here makes a second request fail until the state comes back to IDLE.
		if(downloadState.get() == DownloadState.IDLE) {
			downloadState.set(DownloadState.START);
			Intent startServiceIntent = new Intent(getApplicationContext(), DownloadService.class);
			startServiceIntent.putExtra(DownloadService.KEY_INDEX, fileCategory);
			startServiceIntent.putExtra(DownloadService.KEY_START_POINT, fileNumber);
			startServiceIntent.putExtra(DownloadService.KEY_DURATION, sizeCode);
			startServiceIntent.putExtra(DownloadService.KEY_CONNECT_INFO, connectInfo);
			startServiceIntent.putExtra(DownloadService.KEY_MESSAGE, DownloadService.MESSAGE_START);
			startServiceIntent.putExtra(DownloadService.KEY_TYPE, extension);
			startServiceIntent.putExtra(DownloadService.KEY_REDUCED, isSmall);
			startService(startServiceIntent);
			r = true;
		}
		return r;
	}

	private void stopDownloadService() {
		// Does nothing in IDLE. In any other state it moves to STOP and asks DownloadService to
		// stop.
		if(downloadState.get() != DownloadState.IDLE) {
			downloadState.set(DownloadState.STOP);
			Intent startServiceIntent = new Intent(getApplicationContext(), DownloadService.class);
			startServiceIntent.putExtra(DownloadService.KEY_CONNECT_INFO, connectInfo);
			startServiceIntent.putExtra(DownloadService.KEY_MESSAGE, DownloadService.MESSAGE_STOP);
			startService(startServiceIntent);
		}
	}

	/**
	 * The camera version must equal one of the two version resources. If either resource is
	 * missing, the check fails.
	 */
	private boolean checkVersion(final int version) {
		boolean r = false;
		try{
			final int myVer = getResources().getInteger(R.integer.camera_version);
			final int myVerc3 = getResources().getInteger(R.integer.camera_version_C3);
			if (version == myVer || version == myVerc3) {
				r = true;
			}
		}catch(Resources.NotFoundException e){
		}
		return r;
	}

	private void setNotifyIntent(final CharSequence title) {
		Intent notificationIntent = new Intent(this.getApplicationContext(), MainActivity.class);
		// Tapping the notification opens MainActivity and closes any activities above it.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			// 上にあるアクティビティを閉じる
		PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
		foregroundNotification.setLatestEventInfo(getApplicationContext(), title, "", pIntent);
	}

	/**
	 * The receiver hears only the location and download actions. Any registration error is ignored
	 * here.
	 */
	private void setBroadcastIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(LocationService.ACTION_LOCATION);
		filter.addAction(DownloadService.ACTION_DOWNLOAD);
		try {
			registerReceiver(receiver, filter);
		} catch(Exception e) {
		}
	}

	/**
	 * An idle controller starts at once. Otherwise one retry is scheduled 1000 ms later; it resets
	 * the count and runs retryMonitorProcess, and the lock stops repeated calls from stacking up
	 * retries.
	 */
	private void startMonitorProcess() {
		if(monitorController.isIdle()) {
			monitorController.start();
		} else {
			if(true == monitorRetryLock.lock()) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						monitorRetryCount = 0;
						monitorRetryLock.unlock();
						retryMonitorProcess();
					}
				}, MONITOR_RETRY_DELAY);
			}
		}
	}

	private void stopMonitorProcess() {
		monitorController.stop();
	}


	/**
	 * Retries only while the state is ESTABLISHED. While the controller is busy, each attempt
	 * stops it and checks again 1000 ms later, and once the count reaches 60 it stops the
	 * controller and gives up.
	 */
	private void retryMonitorProcess() {
		if(true == state.isEstablished()) {
			monitorRetryCount++;
			if(monitorRetryCount < MONITOR_RETRY_MAX) {
				if(monitorController.isIdle()) {
					monitorController.start();
				} else {
					if(true == monitorRetryLock.lock()) {
						monitorController.stop();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								monitorRetryLock.unlock();
								retryMonitorProcess();
							}
						}, MONITOR_RETRY_DELAY);
					}
				}
			} else {
				monitorController.stop();
			}
		}
	}

	/**
	 * Synchronized with stopFlag, so stopSelf is posted only once, 500 ms later, however many
	 * callers ask for it.
	 */
	private synchronized void callStopSelf() {
		if(!stopFlag) {
			stopFlag = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					stopSelf();
				}
			}, STOP_SELF_DELAY);
		}
	}

}
