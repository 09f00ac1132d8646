/*
 * Runs the live camera monitor screen: it shows the camera's MJPEG video and audio, overlays
 * status, record, zoom and light controls, and reacts to broadcasts from the camera and location
 * services. onCreate binds the views and builds Remocon, MJpegViewer and the light PTZManager.
 * onResume initialises the three HTTP clients and hides the overlays. Once the service reports
 * ESTABLISHED, actionServiceConnected registers the receiver, applies the camera status, targets
 * the clients and asks the service to start monitoring. The MONITOR_ON_START broadcast then starts
 * the viewer, and a viewer error leads to a stop and, for one camera version, a bounded restart in
 * monitorOnStop. last_status, cmos_wake_from_btn and data carry state between these callbacks, and
 * onPause tears everything down in reverse.
 */
package com.renvetro.wireless_sync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renvetro.wireless_sync.middle.MJpegViewer;
import com.renvetro.wireless_sync.middle.Remocon;
import com.renvetro.wireless_sync.middle.camera.Camera;
import com.renvetro.wireless_sync.middle.ptz.PTZManager;
import com.renvetro.wireless_sync.middle.ptz.UIEventHandler;
import com.renvetro.wireless_sync.middle.ptz.view.OnLightButtonClickListener;
import com.renvetro.wireless_sync.platform.audio.LPCMPlayer;
import com.renvetro.wireless_sync.platform.data.DataBundle;
import com.renvetro.wireless_sync.platform.http.ConnectInfo;
import com.renvetro.wireless_sync.platform.http.HttpClientMultipart;
import com.renvetro.wireless_sync.platform.http.HttpClientString;
import com.renvetro.wireless_sync.platform.widget.BaseRemoconView;
import com.renvetro.wireless_sync.platform.widget.CamControlView;
import com.renvetro.wireless_sync.platform.widget.LightControlView;
import com.renvetro.wireless_sync.platform.widget.MonitorFooterView;
import com.renvetro.wireless_sync.platform.widget.MonitorRecControlView;
import com.renvetro.wireless_sync.platform.widget.MonitorStatusView;
import com.renvetro.wireless_sync.platform.widget.SurfaceImageView;
import com.renvetro.wireless_sync.platform.widget.ZoomControlView;

public class MonitorActivity extends CustomActivity{

	/**
	 * Log tag used by the receiver-registration error path in actionServiceConnected.
	 */
	private static final String TAG = "EVERIO MonitorActivity";

	private static final boolean D = false;

	//	define

	private static final int REMOCON_COUNT_PORT = 2;
	/**
	 * Number of Remocon slots in landscape: status, rec and zoom. The portrait count above covers
	 * the status view and the combined cam control view.
	 */
	private static final int REMOCON_COUNT_LAND = 3;

	/**
	 * Limit on automatic monitor restarts in monitorOnStop. onPause sets the counter to this
	 * value, so a stop broadcast arriving after pause cannot trigger a restart until
	 * monitorOnStart resets the counter to 0.
	 */
	private static final int ERROR_RETRY_MAX = 10;

	//	view
	private SurfaceImageView 				mjpegView;
	private MonitorStatusView 				statusView;
	private MonitorRecControlView 			recView;
	private ZoomControlView					zoomView;
	private CamControlView					camControllView;	
	private MonitorFooterView 				footrView;
	private ImageButton lightOnButton;
	private ImageButton lightOffButton;
	private ImageButton lightAutoButton;
	private LightControlView lightControlArea;
	private ImageButton btn_recchange;
	private ImageView img_recchange;
	private ProgressBar monitor_progress;
	private UIEventHandler		mHandler;
	private OnLightButtonClickListener mOnLightButtonClickListener;
	/**
	 * Static, so it is shared by every instance of this activity. setEnableButton mirrors its
	 * enable argument here, and onResume sets it to true. monitorOnStop only reveals the wakeup
	 * button while it is true, so the button stays hidden while a mode change is pending.
	 */
	private static boolean wakeupButtonFlag;
	/**
	 * Static overlay state flipped by onClickSurface and reset to VISIBLE when the service becomes
	 * ESTABLISHED. Because it is static, the value survives a configuration change that recreates
	 * the activity.
	 */
	private static int now_visible;

	//	handler
	private Handler monitormHandler;
	// Starts the viewers 1 s after a button wake; monitorOnStop takes it back.
	private final Runnable delayedViewerStart = new Runnable() {
		@Override
		public void run() {
			mjpegViewer.start( mjpegPath, audioPath, true );
		}
	};

	//	class
	private final HttpClientMultipart httpMJpeg = new HttpClientMultipart();
	private final HttpClientMultipart httpAudio = new HttpClientMultipart();
	/**
	 * The control client is handed to Remocon, to CamState and, through CamState, to the light
	 * Camera. All three clients are initialised in onResume, released in onPause and pointed at
	 * the camera in applyHttpSettings.
	 */
	private final HttpClientString httpControl = new HttpClientString();
	/**
	 * The landscape and portrait arrays are filled in onCreate according to the current
	 * orientation. A slot stays null when its view is missing from the layout.
	 */
	private final BaseRemoconView[] remoViews_land = new BaseRemoconView[REMOCON_COUNT_LAND];
	private final BaseRemoconView[] remoViews_port = new BaseRemoconView[REMOCON_COUNT_PORT];
	private PTZManager mManager;
	/**
	 * Camera status from the previous broadcast. actionCamera compares the fresh status against it
	 * to detect the image sensor waking and a CamMode change. actionBroadcastReceived refreshes it
	 * only after that comparison.
	 */
	private DataBundle last_status;

	//	variable
	private String mjpegPath;		// temp
	private String audioPath;		// temp
	private Remocon remocon;
	/**
	 * Built in onCreate. It is started from monitorOnStart or delayedViewerStart and stopped in
	 * onPause and monitorOnStop.
	 */
	private MJpegViewer mjpegViewer;
	private LPCMPlayer lpcmPlayer;
	/**
	 * Counts restarts made since the last MONITOR_ON_START. Each start resets it to 0, so
	 * ERROR_RETRY_MAX bounds the number of consecutive failed restarts.
	 */
	private int monitorRetryCount;
	/**
	 * Set by MJpegViewerCallbackImpl.onError. monitorOnStop restarts the monitor only while it is
	 * true. Every explicit start clears it, so that a later stop is not mistaken for an error.
	 */
	private boolean errorRetryFlag;
	/**
	 * onPause opens SettingsActivity when this is true. The code below only ever initialises it to
	 * false.
	 */
	private boolean settingsFlag;
	/**
	 * Records which monitor mode the rec-change button last reflected, "Monitor" or
	 * "MonitorMP4Rec". applyCameraStatus passes it to IndexActivity.
	 */
	private String last_monitor_type;
	private Button wakeupButton;
	/**
	 * True between onResume and onPause. actionServiceConnected initialises the LPCM player and
	 * the light Camera only while it is true.
	 */
	private boolean thread_creaet = false;
	/**
	 * Marks a monitor start that came from waking the image sensor. While it is set,
	 * monitorOnStart delays the viewer by 1 s, and actionCamera skips its own restart on the next
	 * sleep-to-awake transition and then clears the flag.
	 */
	private boolean cmos_wake_from_btn = false;

	/**
	 * Non-configuration token. onCreate restores it, onClickSetting sets it to true, and onResume
	 * turns a non-null value into cmos_wake_from_btn = true.
	 */
	private Object data;

	private interface DialogId{

		/**
		 * Id passed to showDialog by updateLocationIcon and resolved in onCreateDialog.
		 */
		int ERROR_OF_LOCATION 	= 0;

	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );

		//	title部にタイトルを設定する
		setTitleText( R.string.SS1 );

		// title部
		clearTitleImage();

		//----------------------------------------------------------
		//	set and init components
		//----------------------------------------------------------

		// progress
		monitor_progress = (ProgressBar) findViewById( R.id.Monitor_progressBar );

		// status
		statusView = (MonitorStatusView) findViewById( R.id.monitor_view_status );
		// The status view fills slot 0 of both arrays, so Remocon drives it in either orientation.
		// It stays invisible until updateStatusIcon reveals it.
		if ( statusView != null ) {
			statusView.setModeRec();
			remoViews_land[ 0 ] = statusView;
			remoViews_port[ 0 ] = statusView;
			statusView.setVisibility( View.INVISIBLE );
		}

		//	mjpeg
		mjpegView = (SurfaceImageView) findViewById( R.id.monitor_view_mjpeg );
		if ( mjpegView != null ) {
			mjpegView.setVisibility( View.VISIBLE );
		}

		// The orientation decides which control views exist and which array Remocon receives.
		// Landscape has separate rec and zoom views; portrait has a single CamControlView that
		// carries both.
		if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			// rec
			recView = (MonitorRecControlView) findViewById( R.id.monitor_view_rec_control );
			if ( recView != null ) {
				recView.setVisibility( View.INVISIBLE );
				remoViews_land[ 1 ] = recView;
			}

			// zoom
			zoomView = (ZoomControlView) findViewById( R.id.monitor_view_zoom_control );
			if ( zoomView != null ) {
				zoomView.setVisibility( View.INVISIBLE );
				remoViews_land[ 2 ] = zoomView;
			}

			// Remocon gets the landscape array. Slots whose views are missing from the layout
			// remain null.
			remocon = new Remocon( httpControl, remoViews_land, new RemoconCallbackImpl() );
		} else {
			// rec + zoom
			camControllView = (CamControlView) findViewById( R.id.monitor_view_cam_control );
			if ( camControllView != null ) {
				camControllView.setVisibility( View.INVISIBLE );
				remoViews_port[ 1 ] = camControllView;
			}

			remocon = new Remocon( httpControl, remoViews_port, new RemoconCallbackImpl() );
		}

		// mjpegViewer
		lpcmPlayer = new LPCMPlayer();						// need init()
		// The viewer draws frames into mjpegView and plays audio through lpcmPlayer. Its onError
		// callback is the entry point to the error-retry path.
		mjpegViewer = new MJpegViewer(
				httpMJpeg,
				httpAudio,
				mjpegView,
				lpcmPlayer,
				new MJpegViewerCallbackImpl()
				);

		// Light機能
		CamState.set_httpControl( httpControl );
		// The PTZManager supplies the UI event handler that the three light buttons post to.
		// actionServiceConnected gives it its Camera.
		mManager = new PTZManager( getApplicationContext(), 1 );
		mHandler = mManager.getUIEventHandler();

		lightControlArea = (LightControlView) findViewById( R.id.monitor_light_control );
		if ( lightControlArea != null ) {
			lightControlArea.setVisibility( View.INVISIBLE );	
			// The inner light area is marked visible while the whole control is still invisible.
			// onResume later hides both.
			lightControlArea.light_area_visible();
		}

		// ボタンと押下時処理の関連づけ
		lightOnButton = (ImageButton) findViewById( R.id.monitor_light_on_btn );

		// The on, off and auto light buttons each get their own listener with a distinct integer
		// code for mHandler. The field is reassigned for each button, so afterwards it holds only
		// the auto listener.
		mOnLightButtonClickListener = new OnLightButtonClickListener(
				mHandler, 
				15
		);

		if ( lightOnButton != null && mOnLightButtonClickListener != null ) {
			lightOnButton.setOnClickListener( mOnLightButtonClickListener );	
		}

		lightOffButton = (ImageButton) findViewById( R.id.monitor_light_off_btn );

		mOnLightButtonClickListener = new OnLightButtonClickListener(
				mHandler, 
				17
		);
		if ( lightOffButton != null && mOnLightButtonClickListener != null ) {
			lightOffButton.setOnClickListener( mOnLightButtonClickListener );	
		}

		lightAutoButton = (ImageButton) findViewById( R.id.monitor_light_auto_btn );
		mOnLightButtonClickListener = new OnLightButtonClickListener(
				mHandler, 
				16
		);

		if ( lightAutoButton != null && mOnLightButtonClickListener != null ) {
			lightAutoButton.setOnClickListener( mOnLightButtonClickListener );
		}

		//-------------------------------
		// footer
		//-------------------------------
		footrView = (MonitorFooterView) findViewById( R.id.monitor_view_footer_monitor );
		// The footer stays hidden until actionServiceConnected decides whether it applies. Its
		// clicks are matched against the score and mark tag strings to open the matching tag
		// activity with a slide animation.
		if ( footrView != null ) {
			footrView.setVisibility( View.INVISIBLE );
			footrView.setCallback( new BaseRemoconView.Callback(){
				@Override
				public void onClicked( String tag ) {
					if( getString( R.string.score_tag ).equals( tag )){
						Intent intent = new Intent( MonitorActivity.this, TagScoreBoardActivity.class );
						startActivity( intent );
						overridePendingTransition( R.anim.slide_in_left, R.anim.zoom_out );
					}
					else if( getString( R.string.mark_tag ).equals( tag )){
						Intent intent = new Intent( MonitorActivity.this, TagMarkActivity.class );
						startActivity( intent );
						overridePendingTransition( R.anim.slide_in_right, R.anim.zoom_out );
					}
				}
				@Override
				public void onPressed( String tag ) {}
				@Override
				public void onReleased( String tag ) {}
			});
		}

		// Rec切換
		btn_recchange = (ImageButton) findViewById( R.id.monitor_ibtn_recchange );
		img_recchange = (ImageView) findViewById(R.id.monitor_img_recchange);
		// The wakeup button is shown by updateWakeupButton and monitorOnStop when the image sensor
		// sleeps, and hidden on MONITOR_ON_START.
		wakeupButton = (Button) findViewById( R.id.monitor_view_mjpeg_wakeup );

		//----------------------------------------------------------
		//	init my fields
		//----------------------------------------------------------
		monitorRetryCount = 0;
		errorRetryFlag = false;
		settingsFlag = false;

		// NonConfigurationInstanceRestore
		data = getLastNonConfigurationInstance();

	}

	@Override
	public void onResume() {
		//----------------------------------------------------------
		//	startup HttpClients
		//----------------------------------------------------------
		httpControl.init();
		// All clients are initialised here, before super.onResume, so they are ready before any
		// service callback uses them.
		httpMJpeg.init();
		httpAudio.init();

		//----------------------------------------------------------
		//	init components for activity resume
		//----------------------------------------------------------
		if ( mjpegView != null ) {
			// The surface default depends on the monitoring preference, which is on when the
			// preference is absent.
			if ( !isMonitorOn() ) {
				mjpegView.setDefault( false, 2 );
			} else {
				mjpegView.setDefault( true, 2 );
			}
			// A handler is created only when none exists. onPause drops it, so each resume gets a
			// fresh one with no leftover posts.
			if ( monitormHandler == null ) monitormHandler = new Handler();
			mjpegView.setDebug( isMonitorInfo() );
			mjpegView.setZOrderOnTop( false );
		}

		// Every overlay is hidden but enabled. The views come back through actionServiceConnected,
		// updateStatusIcon and updateLightButton once the camera status is known.
		if ( statusView != null ) {
			statusView.setVisibility( View.INVISIBLE );
			statusView.setEnabled( true );
		}

		if ( recView != null ) {
			recView.setVisibility( View.INVISIBLE );
			recView.setEnabled( true );
		}

		if( zoomView != null ) {
			zoomView.setVisibility( View.INVISIBLE );
			zoomView.setEnabled( true );
		}

		if( camControllView != null ) {
			camControllView.setVisibility( View.INVISIBLE );
			camControllView.setEnabled( true );
		}

		if ( lightControlArea != null ) {
			// The light control is GONE rather than INVISIBLE, and its inner area is collapsed
			// too.
			lightControlArea.setVisibility( View.GONE );
			lightControlArea.light_area_invisible();
			lightControlArea.setEnabled(true);
		}

		if ( footrView != null ) {
			footrView.setVisibility( View.INVISIBLE );
			footrView.setEnabled( true );
		}

		if ( btn_recchange != null ) {
			btn_recchange.setVisibility( View.GONE );
			btn_recchange.setEnabled( true );
		}

		if( wakeupButton != null ) {
			wakeupButton.setVisibility( View.GONE );
			wakeupButton.setEnabled( true );
			wakeupButtonFlag = true;
		}

		if ( monitor_progress != null ) {
			monitor_progress.setVisibility( View.GONE );
		}

		// Opens the window in which actionServiceConnected may initialise the LPCM player and the
		// light Camera.
		thread_creaet = true;

		// A non-null data value comes either from onRetainNonConfigurationInstance, which keeps
		// one only while the sensor sleeps, or from onClickSetting. In both cases the next viewer
		// start waits 1 s and the sensor-wake restart is skipped once.
		if( data == null ) {
			cmos_wake_from_btn = false;
		}
		else {
			cmos_wake_from_btn = true;
		}

		super.onResume();

	}

	@Override
	public void onPause() {
		//----------------------------------------------------------
		//	stop components for activity pause
		//----------------------------------------------------------
		mjpegViewer.stop();

		//----------------------------------------------------------
		//	shutdown HttpClients
		//----------------------------------------------------------
		httpControl.deinit();
		httpMJpeg.deinit();
		httpAudio.deinit();
		lpcmPlayer.deinit();

		//----------------------------------------------------------
		//	stop monitor
		//----------------------------------------------------------
		serviceStopMonitor();

		//----------------------------------------------------------
		//	init my fields
		//----------------------------------------------------------
		errorRetryFlag = false;
		// Together with the cleared flag, this keeps a late MONITOR_ON_STOP from restarting the
		// monitor after pause.
		monitorRetryCount = ERROR_RETRY_MAX;

		if ( true == settingsFlag ) {
			startActivity( new Intent( this, SettingsActivity.class ) );
		}

		if ( monitormHandler != null ) {
			// Passing null removes every pending post, including delayedViewerStart and any queued
			// restart. The null handler also makes actionCamera skip posting until the next
			// resume.
			monitormHandler.removeCallbacksAndMessages( null );
			monitormHandler = null;
		}

		// Closes the window in which actionServiceConnected initialises the player and the light
		// Camera.
		thread_creaet = false;

		super.onPause();

	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	/**
	 * Back ends the session and tells the service to exit before the default back handling closes
	 * the activity.
	 */
	@Override
	public void onBackPressed(){
		//----------------------------------------------------------
		//	stop me
		//----------------------------------------------------------
		session_finish();
		//----------------------------------------------------------
		//	stop services
		//----------------------------------------------------------
		serviceSetExit();
		//----------------------------------------------------------
		//	call super 
		//----------------------------------------------------------
		super.onBackPressed();
	}

	/**
	 * 設定ボタン押下時
	 *	 @param	view	画面
	 */
	public void onClickSetting( View view ) {
		// Marking data makes the next onResume treat the return from settings as a button wake.
		data = true;
		Intent intent = new Intent( getApplicationContext(), SettingsActivity.class );
		startActivity( intent );
	}

	/**
	 * The click is forwarded to the status view, and every control is disabled with the progress
	 * bar shown. setEnableButton(true) in MESSAGE_CAMERA_UPDATED or on reconnect re-enables them.
	 */
	public void onClickRecchange( View view ) {

		if ( statusView != null ) { statusView.onClick( view ); }

		setEnableButton( false );

	}

	public void onClickIndex( View view ) {

		if ( statusView != null ) { statusView.onClick( view ); }

		setEnableButton( false );

	}

	/**
	 * Toggles only the inner light area, not the whole light control. A null view or a missing
	 * area is ignored.
	 */
	public void onClickLight(View view){

		if ( view == null || lightControlArea == null) return;

		if( lightControlArea.get_light_area_visible() == View.VISIBLE ){
			lightControlArea.light_area_invisible();
		}
		else{
			lightControlArea.light_area_visible();
		}

	}

	public void onClickSurfacePort(View view){

		// The feature bundle is used without a null check, so it must be available whenever the
		// surface is tapped.
		DataBundle feature = serviceGetCameraFeature();

		// The whole light control toggles only if the camera reports a light. Hiding it also
		// collapses the inner area, so the next reveal starts closed.
		if ( lightControlArea != null  && feature.getBool("LightExist")){

			if ( lightControlArea.getVisibility() == View.VISIBLE ) {
				lightControlArea.setVisibility( View.GONE );	
				lightControlArea.light_area_invisible();
			}
			else {
				lightControlArea.setVisibility( View.VISIBLE );	
			}
		}
	}

	// surfaceクリック時の処理
	// Light/OverlayIcon/Rec/Zoom/Footerの表/非表示を切換える
	public void onClickSurface(View view){

		DataBundle feature = serviceGetCameraFeature();

		// now_visible flips before the null-view check. For example, if it was VISIBLE, it becomes
		// GONE and every listed overlay is set to GONE. updateStatusIcon only reveals INVISIBLE
		// views, so that choice sticks across later status updates.
		int next_visible;

		// 現在の表示状態から処理を分岐
		if ( now_visible == View.VISIBLE ) {
			next_visible = View.GONE;
			now_visible = View.GONE;
		}
		else {
			next_visible = View.VISIBLE;
			now_visible = View.VISIBLE;
		}

		// surface clickされた親viewが無い場合は、処理を抜ける
		if ( view == null ) return;

		if ( lightControlArea != null  && feature.getBool("LightExist")){
			// In manner mode the light control is forced GONE whatever the toggle says.
			if (serviceGetCameraStatus().getBool("IsMannerMode") == false) {
				lightControlArea.setVisibility( next_visible );	
			} else {
				lightControlArea.setVisibility( View.GONE );
			}
		}

		// Only rec, status and zoom follow the toggle. The portrait camControllView is left as it
		// is.
		if ( recView != null ) { recView.setVisibility( next_visible ); }
		if ( statusView != null ) { statusView.setVisibility( next_visible ); }
		if ( zoomView != null ) { zoomView.setVisibility( next_visible ); }
		// Footer follows the toggle only for the C3 camera version in direct monitoring.
		if ( footrView != null && feature.getInt("CamVer") == getResources().getInteger( R.integer.camera_version_C3 )){
			if(  CamState.getStateInstance().getMonitorMode() == CamState.DIRECT_MONITOR ) {
				footrView.setVisibility( next_visible );
			}
		}
	}

	/**
	 * portrait Camera Monitor Start
	 */
	public void onClickMonitorStart(View view) {
		// Monitor Modeで無い場合は実行せず
		DataBundle feature = serviceGetCameraFeature();
		// The start runs only for the C3 camera version with the monitoring preference on. Setting
		// cmos_wake_from_btn delays the viewer by 1 s and keeps actionCamera from starting the
		// monitor a second time when the sensor wakes.
		if(feature.getInt("CamVer") == getResources().getInteger( R.integer.camera_version_C3 ) && true == isMonitorOn())
		{
			errorRetryFlag = false;
			cmos_wake_from_btn = true;
			serviceStartMonitor();
		}
	}


	/**
	 * Opens the score-board tag activity with the same slide animation as the footer's score tag.
	 */
	public void onClickGamescore(View view) {
		Intent intent = new Intent( this, TagScoreBoardActivity.class );
		startActivity( intent );
		overridePendingTransition( R.anim.slide_in_left, R.anim.zoom_out );	
	}

	/**
	 * Disabling shows the progress bar and enabling hides it, so the spinner is visible exactly
	 * while controls are locked. wakeupButtonFlag follows the same value.
	 */
	private void setEnableButton( boolean enable ) {

		//----------------------------------------------------------
		//	set progress
		//----------------------------------------------------------
		if ( monitor_progress != null ) {
			if ( enable == false ) {
				monitor_progress.setVisibility( View.VISIBLE );
			} else {
				monitor_progress.setVisibility( View.GONE );
			}
		}

		//----------------------------------------------------------
		//	enable appropriate views
		//----------------------------------------------------------
		if ( statusView != null ) { statusView.setEnabled( enable ); }
		if ( recView != null ) { recView.setEnabled( enable ); }
		if ( zoomView != null ) { zoomView.setEnabled( enable ); }
		if ( camControllView != null ) { camControllView.setEnabled( enable ); }
		if ( lightControlArea != null ) { lightControlArea.setEnabled( enable ); }
		if ( footrView != null ) { footrView.setEnabled( enable ); }
		if ( wakeupButton != null ) { wakeupButton.setEnabled( enable ); }

		if ( btn_recchange != null ) {
			btn_recchange.setEnabled( enable );
		}

		wakeupButtonFlag = enable;

	}

	/**
	 * Only ERROR_OF_LOCATION is built. Any other id returns null.
	 */
	@Override
	public Dialog onCreateDialog( int id ) {

		Dialog d = null;

		switch ( id ) {
		case DialogId.ERROR_OF_LOCATION:
			d = getDialogErrorOfLocation();
			break;
		default:
			break;
		}

		return d;
	}

	@Override
	public int getContentViewId() {
		return R.layout.monitor;
	}

	@Override
	public View getBackgroundView() {
		// Supplies the monitor layout's root view as the background view for CustomActivity.
		return findViewById( R.id.monitor_view );
	}

	/**
	 * ESTABLISHED is the only state that builds the screen. EXIT and every other state close the
	 * activity.
	 */
	@Override
	protected void actionServiceConnected() {

		//----------------------------------------------------------
		//	check service status
		//----------------------------------------------------------
		switch ( serviceGetState() ) {
		case CamState.ESTABLISHED:

			// status
			now_visible = View.VISIBLE;
			// A first status snapshot, so that the first camera broadcast has something to compare
			// against.
			last_status = serviceGetCameraStatus();

			DataBundle feature = serviceGetCameraFeature();

			// start lpcm player
			if( thread_creaet == true ){
				// The player is initialised with 1 for the camera_version camera and with 2 for
				// every other version.
				if ( feature.getInt("CamVer") == getResources().getInteger( R.integer.camera_version )){
					lpcmPlayer.init( 1 );
				}
				else{
					lpcmPlayer.init( 2 );
				}
			}

			//----------------------------------------------------------
			//	set broadcast receiver
			//----------------------------------------------------------
			try {
				// The receiver listens for both camera-service and location broadcasts. A
				// registration failure is only logged, and setup continues without them.
				IntentFilter filter = new IntentFilter();
				filter.addAction(CameraService1.ACTION);
				filter.addAction(LocationService.ACTION_LOCATION);
				registerBroadcastReceiver(filter);
			} catch (Exception e) {
				Log.e( TAG, "actionServiceConnected:IntentFilter error" );
			}

			// Light Controlクラスを設定
			if ( thread_creaet == true ) {
				// The light Camera is built from the control client stored in CamState and the
				// camera's feature bundle.
				Camera c = new Camera( CamState.getStateInstance().get_httpControl(), feature );
				mManager.setCamera( c );
			}

			//----------------------------------------------------------
			//	enable buttons
			//----------------------------------------------------------
			setEnableButton( true );
			//----------------------------------------------------------
			//	set visibility of footer
			//----------------------------------------------------------
			if ( footrView != null ) {
				// The footer appears only for the C3 camera version in direct monitoring, which
				// matches the condition in onClickSurface.
				if ( feature.getInt("CamVer") == getResources().getInteger( R.integer.camera_version_C3 )
						&& CamState.getStateInstance().getMonitorMode() == CamState.DIRECT_MONITOR ) {
					footrView.setVisibility( View.VISIBLE );
				}
				else {
					footrView.setVisibility( View.INVISIBLE );
				}
			}
			//----------------------------------------------------------
			//	check and change UI components readiness
			//----------------------------------------------------------
			updateChangeRecbtn(serviceGetCameraStatus());

			updateLightButton();

			updateWakeupButton();

			// applyCameraStatus returns true only in Monitor or MonitorMP4Rec mode. Otherwise it
			// has already opened IndexActivity or exited, so client targeting and monitor start
			// are skipped.
			if ( true == applyCameraStatus() ) {
				//----------------------------------------------------------
				//	apply service settings to HttpClient settings
				//----------------------------------------------------------
				applyHttpSettings();
				//----------------------------------------------------------
				//	update location status views
				//----------------------------------------------------------
				updateLocationIcon();
				//----------------------------------------------------------
				//	start monitor
				//----------------------------------------------------------
				if ( true == isMonitorOn() ) {
					// The flag is cleared so that a stop following this start is not taken as a
					// viewer error.
					errorRetryFlag = false;
					if ( false == serviceStartMonitor() ) {
					}
				}
			}
			break;

		case CamState.EXIT:

			finish();
			break;

		default:
			finish();
			break;
		}

	}

	@Override
	public void actionServiceDisconnected() {
	}

	@Override
	protected void actionBroadcastReceived( Intent i ) {

		// A null intent or action skips dispatch, but last_status is still refreshed afterwards.
		// That order lets actionCamera compare the new status with the one from the previous
		// broadcast.
		String action = null;
		if ( i != null ) action = i.getAction();

		if ( action != null ) {
			if ( CameraService1.ACTION.equals( action ) ) {
				actionCamera( i );
			} else
				if ( LocationService.ACTION_LOCATION.equals( action ) ) {
					actionLocation( i );
				}
		}

		// last_status更新
		last_status = serviceGetCameraStatus();

	}

	/**
	 * アプリケーションで利用するhttp settingsの更新
	 */
	private void applyHttpSettings() {

		//	アプリケーションで利用するhttp設定を更新する
		//
		//	1. カメラのhttp設定を取得する
		//	2. それぞれのhttpクライアントに設定する

		//----------------------------------------------------------
		//	get connect info
		//----------------------------------------------------------
		ConnectInfo info = serviceGetConnectInfo();

		//----------------------------------------------------------
		//	set for each http client
		//----------------------------------------------------------
		httpMJpeg.setTarget( info );
		// All three clients are pointed at the same connection info taken from the service.
		httpAudio.setTarget( info );
		httpControl.setTarget( info );

	}

	// Rec切換ボタンの状態とタグを更新する
	private void updateChangeRecbtn( DataBundle status ) {

		// The status must be non-null. Without the button or a CamMode, nothing changes, and the
		// button keeps the GONE state onResume gave it.
		String media_type = status.getString( "CamMode" );

		if( btn_recchange != null && media_type != null ){

			String motion = status.getString( "CamMotion" );
			// While the camera is recording, the button is greyed out and shows the disabled icon,
			// so the format cannot be changed mid-recording.
			boolean isRecording = ( motion != null && "Recording".equals( motion ) );

			// 記録中の場合はボタングレーアウト
			if ( isRecording ) {
				btn_recchange.setEnabled( false );
				if( img_recchange != null ){
					img_recchange.setImageResource( R.drawable.icon_format_dis );
				}
			}
			else {
				btn_recchange.setEnabled( true );
				// アイコンの切り換え
				if( img_recchange != null ){
					img_recchange.setImageResource( R.drawable.icon_format );
				}
			}

			// Each button carries the code for the opposite format. In "MonitorMP4Rec" it holds
			// the rec mode code, and in any other mode it holds the MP4 rec code. The index button
			// tag is switched to the matching index code.
			if( media_type.equals( "MonitorMP4Rec" ) ){

				// タグ情報設定
				btn_recchange.setTag( getString( R.string.remocon_code_mode_rec ) );
				if ( statusView != null ) {
					statusView.setIndexButtonTag( getString( R.string.remocon_code_mode_video_mp4_index ) );
				}

				last_monitor_type = "MonitorMP4Rec";
			}
			else{

				// タグ情報設定
				btn_recchange.setTag( getString( R.string.remocon_code_mode_mp4_rec ) );
				if ( statusView != null ) {
					statusView.setIndexButtonTag( getString( R.string.remocon_code_mode_video_index ) );
				}

				last_monitor_type = "Monitor";
			}

			btn_recchange.setVisibility( View.VISIBLE );
		}

	}

	/**
	 ＊アプリケーションで利用するステータスViewを更新する
	 * TODO:
	 * statusをそのまま渡すのではなく、自作オプションを渡した方がいいのでは
	 *	 @param	status	カメラのステータス
	 * @return true:Success false:Error
	 */
	private boolean updateStatusIcon( DataBundle status ) {
		// The result is true for any non-null status. A null status closes the activity and
		// returns false.
		boolean r = false;

		if( status != null){

			//----------------------------------------------------------
			//	get recording flag
			//----------------------------------------------------------
			String motion = status.getString( "CamMotion" );
			boolean isRecording = ( motion != null && "Recording".equals( motion ) );

			//----------------------------------------------------------
			//	status view
			//----------------------------------------------------------
			r = true;
			if ( statusView != null ) {
				String power = status.getString("PowerType");
				// On AC power the battery gauge shows the AC icon instead of a level.
				if (power != null && power.equals("AC")) {
					statusView.setBatteryLevelAc();
				} else {
					statusView.setBatteryLevel(status.getInt("BatteryLevel"));
				}
				if ( true == isRecording ) {
					statusView.setStatusRec();
				} else {
					statusView.setStatusPause();
				}
				// CamMode is read without a null check. That holds because applyCameraStatus only
				// calls here after confirming the mode is Monitor or MonitorMP4Rec.
				if ( status.getString( "CamMode" ).equals("MonitorMP4Rec")){
					statusView.setFormatMP4();
				}
				else{
					statusView.setFormatAVCHD();
				}

				String remains = status.getString("MediaRemains");
				if (remains != null) {
					statusView.set_media_remains(remains);
				}

				// Only INVISIBLE views are revealed. Views that the surface toggle set GONE stay
				// hidden through later status updates.
				if ( View.INVISIBLE == statusView.getVisibility() ) {
					statusView.setVisibility( View.VISIBLE );
				}
			}

			//----------------------------------------------------------
			//	rec view
			//----------------------------------------------------------
			if ( recView != null ) {
				// The record animation follows CamMotion: it starts when the value is "Recording"
				// and stops otherwise.
				if ( true == isRecording ) {
					recView.startRecStartAnimation();
				} else {
					recView.stopRecStartAnimation();
				}
				if ( View.INVISIBLE == recView.getVisibility() ) {
					recView.setVisibility( View.VISIBLE );
				}
			}

			//----------------------------------------------------------
			//	zoom view
			//----------------------------------------------------------
			if ( zoomView != null ) {
				if ( View.INVISIBLE == zoomView.getVisibility() ) {
					zoomView.setVisibility( View.VISIBLE );
				}
			}

			//----------------------------------------------------------
			// C3: control view
			//----------------------------------------------------------
			if ( camControllView != null ) {
				if ( true == isRecording ) {
					camControllView.startRecStartAnimation();
				} else {
					camControllView.stopRecStartAnimation();
				}
				if ( View.INVISIBLE == camControllView.getVisibility() ) {
					camControllView.setVisibility( View.VISIBLE );
				}
			}


			//----------------------------------------------------------
			// Light control
			//----------------------------------------------------------
			if (lightControlArea != null) {
				// Outside manner mode, a camera with a light gets its icon shown and the area
				// enabled. In manner mode, the icon, the area and the input are all turned off.
				if (serviceGetCameraStatus().getBool("IsMannerMode") == false) {
					if ( true == serviceGetCameraFeature().getBool("LightExist") ){
						// アイコン表示
						lightControlArea.light_icon_visible();
						lightControlArea.setEnabled(true);
						if ( lightControlArea.get_light_area_visible() == View.VISIBLE ) {
							lightControlArea.light_area_visible();
						}
					}
				} else {
					lightControlArea.light_icon_invisible();
					lightControlArea.setEnabled(false);
					lightControlArea.light_area_invisible();
				}
			}
		}
		else{
			finish();
		}
		return r;
	}

	/**
	 ＊アプリケーションで利用するロケーションViewを更新する
	 */
	private void updateLocationIcon() {

		//----------------------------------------------------------
		//	view
		//----------------------------------------------------------
		if ( statusView != null ) {

			// Location counts as on when the period preference is above 0. When it is off and the
			// service reports a location error, the blocking error dialog is shown.
			if ( true == isLocationOn() ) {

				if ( true == serviceIsLocationValid() ) {
					statusView.setLocationValid();
				} else {
					statusView.setLocationInvalid();
				}

			} else {

				statusView.setLocationOff();

				if ( true == serviceIsErrorOfLocation() ) {
					showDialog( DialogId.ERROR_OF_LOCATION );
				}

			}
		}
	}

	protected boolean isFastPanOn() {

		boolean r = false;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
		if ( prefs != null ) {
			// A missing preference defaults to "fast", so the result is true until a different
			// value is stored.
			String s = prefs.getString( getString( R.string.KEY_PREF_PAN_SPEED ), "fast" );
			if ( s.equals("fast") ) {
				r = true;
			}
		}

		return r;
	}

	protected boolean isMonitorOn() {

		boolean r = false;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
		if ( prefs != null ) {
			// Monitoring defaults to on when the preference has never been set.
			r = prefs.getBoolean( getString( R.string.KEY_PREF_MONITORING ), true );
		}

		return r;
	}

	protected boolean isLocationOn() {

		boolean r = false;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
		if ( prefs != null ) {
			// A period of 0, which is also the default, means location is off.
			int period = prefs.getInt( getString( R.string.KEY_PREF_LOC_PERIOD ), 0 );
			if ( period > 0 ) {
				r = true;
			}
		}		

		return r;
	}

	protected boolean isMonitorInfo() {

		boolean r = false;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
		if ( prefs != null ) {
			// The debug overlay on the surface is off unless the preference is set.
			r = prefs.getBoolean( getString( R.string.KEY_PREF_MONITOR_INFO ), false );
		}		

		return r;
	}

	private class RemoconCallbackImpl implements Remocon.Callback {

		/**
		 * Remocon responses are ignored, so a failed command does not change this screen.
		 */
		@Override
		public void onResponsed( String code, boolean success ) {
			return;
		}

	}

	private boolean actionCamera( Intent i ) {

		boolean r = false;

		// A missing message gives -1, which falls into the default case and closes the activity.
		int message = i.getIntExtra( MainService.KEY_MESSAGE, -1 );

		switch ( message ) {

		case MainService.MESSAGE_MONITOR_ERROR_IMPOSSIBLE:
			// The restart is posted only while the activity is resumed, because onPause nulls the
			// handler.
			if ( monitormHandler != null ) {
				monitormHandler.post( new Runnable() {
					@Override
					public void run() {
						// monitor ON実行
						serviceStartMonitor();
					}
				});
			}
			break;

		case MainService.MESSAGE_CAMERA_ERROR_ILLEGAL:
			finish();
			break;

		case MainService.MESSAGE_CAMERA_ERROR:
			finish();
			break;

		case MainService.MESSAGE_CAMERA_UPDATED:
			//----------------------------------------------------------
			//	apply camera status
			//----------------------------------------------------------
			r = applyCameraStatus();
			//----------------------------------------------------------
			//	enable buttons
			//----------------------------------------------------------
			setEnableButton( true );

			// sleep中でない場合にstart monitorを実行する。
			DataBundle status = serviceGetCameraStatus();

			// The monitor restarts on a sleep-to-awake transition of the image sensor. If
			// last_status said asleep and the new status says awake, the service starts the
			// monitor, unless the wake came from the button. In that case the service was already
			// asked to start, so the flag is cleared instead.
			if (status.getBool("IsSleepImageSensor") == false
					&& last_status.getBool("IsSleepImageSensor") == true
					&& isMonitorOn()) {
				if(cmos_wake_from_btn == false) {
					serviceStartMonitor();
				}
				else {
					cmos_wake_from_btn = false;
				}
			}

			// Monitor/MonitorRecの設定変更を反映
			String orgMode = status.getString( "CamMode" );

			String lastMode = last_status.getString( "CamMode" );

			// A change of CamMode, for example from "Monitor" to "MonitorMP4Rec", restarts the
			// monitor so the new stream type is used. A null new mode is ignored.
			if ( orgMode != null && !orgMode.equals( lastMode ) && isMonitorOn() ) {

				serviceStartMonitor();
			}

			updateChangeRecbtn( status );

			updateLightButton();

			updateWakeupButton();

			break;

		case MainService.MESSAGE_MONITOR_ON_START:
			monitorOnStart( i );

			// A running stream means the sensor is awake, so the wakeup button is hidden.
			if( wakeupButton != null ){
				wakeupButton.setVisibility( View.GONE );
			}

			break;

		case MainService.MESSAGE_MONITOR_ON_STOP:
			monitorOnStop();
			break;

		default:
			finish();
			break;
		}

		return r;

	}

	private void actionLocation( Intent i ) {

		//----------------------------------------------------------
		//	get message
		//----------------------------------------------------------
		int message = i.getIntExtra( LocationService.KEY_MESSAGE, -1 );

		//----------------------------------------------------------
		//	select message
		//----------------------------------------------------------
		switch ( message ) {

		// The three location messages all refresh the location icon. Other values are ignored.
		case LocationService.MESSAGE_ON_VALID:
			updateLocationIcon();
			break;

		case LocationService.MESSAGE_ON_INVALID:
			updateLocationIcon();
			break;

		case LocationService.MESSAGE_ON_DISABLED:
			updateLocationIcon();
			break;

		default:
			break;
		}

	}

	//	カメラのモードに応じて画面を更新または切り替える
	private boolean applyCameraStatus() {

		boolean r = false;

		//----------------------------------------------------------
		//	get status
		//----------------------------------------------------------
		DataBundle status_log = serviceGetCameraStatus();

		String mode = status_log.getString( "CamMode" );
		//----------------------------------------------------------
		//	check mode
		//----------------------------------------------------------
		if ( null != mode ) {
			// A null mode exits. Monitor modes update the status icons and return true. The four
			// index modes open IndexActivity with the last monitor type. Any other mode tells the
			// service to exit and closes the activity.
			if ( ! "Monitor".equals( mode ) && ! "MonitorMP4Rec".equals( mode ) ) {
				//----------------------------------------------------------
				//	go to next activity or exit by action view
				//----------------------------------------------------------
				if ( "VideoIndex".equals( mode ) ||
					 "StillImageIndex".equals( mode ) ||
					 "VideoIndexIframe".equals( mode ) ||
					 "VideoIndexMP4".equals( mode ) ) {
					Intent intent = new Intent( getApplicationContext(), IndexActivity.class );
					intent.putExtra( IndexActivity.KEY_MONITOR_MODE, last_monitor_type );
					startActivity( intent );
				} else {
					//----------------------------------------------------------
					//	exit
					//----------------------------------------------------------
					serviceSetExit();
					finish();
				}
			} else {
				//----------------------------------------------------------
				//	update status icon
				//----------------------------------------------------------
				updateStatusIcon( status_log );
				//----------------------------------------------------------
				//	this is success
				//----------------------------------------------------------
				r = true;
			}
		} else {
			//----------------------------------------------------------
			//	this is error 
			//----------------------------------------------------------
			serviceSetExit();
			finish();
		}

		return r;

	}

	private void updateLightButton() {
		if ( lightControlArea != null ) {

			// In manner mode this method leaves the light control untouched. updateStatusIcon
			// handles hiding it in that case.
			if (serviceGetCameraStatus().getBool("IsMannerMode") == false) {

				if ( true == serviceGetCameraFeature().getBool("LightExist") ){
					// The light icon reflects the camera's "Light" status string, and the whole
					// control becomes visible.
					lightControlArea.set_light_icon( serviceGetCameraStatus().getString( "Light" ));
					lightControlArea.setVisibility( View.VISIBLE );
				}
				else{

					lightControlArea.setVisibility( View.INVISIBLE );
					lightControlArea.light_area_invisible();
				}
			}
		}
	}

	private void updateWakeupButton() {

		if( wakeupButton != null ){

			DataBundle status = serviceGetCameraStatus();
			// The button shows only when the sensor sleeps and monitoring is enabled in
			// preferences.
			if( status.getBool("IsSleepImageSensor") && isMonitorOn()) {
				wakeupButton.setVisibility( View.VISIBLE );
			} else {
				wakeupButton.setVisibility( View.GONE );
			}

		}
	}

	private void monitorOnStart( Intent i ) {

		//----------------------------------------------------------
		//	save the paths for self retry
		//----------------------------------------------------------
		mjpegPath = i.getStringExtra( MainService.KEY_MONITOR_MJPEG );
		// The paths are saved because delayedViewerStart reads them up to 1 s later.
		audioPath = i.getStringExtra( MainService.KEY_MONITOR_LPCM );

		//----------------------------------------------------------
		//	startup viewers
		//----------------------------------------------------------
		errorRetryFlag = false;
		// A successful start resets the retry budget and clears any pending error.
		monitorRetryCount = 0;

		// After a button wake, the viewer starts 1 s later instead of at once. Any earlier pending
		// start is removed first, so at most one is queued.
		if(cmos_wake_from_btn == true && monitormHandler != null) {
			monitormHandler.removeCallbacks( delayedViewerStart );
			monitormHandler.postDelayed( delayedViewerStart, 1000 );
			return;
		}

		mjpegViewer.start( mjpegPath, audioPath, true );

	}

	private void monitorOnStop() {

		//----------------------------------------------------------
		//	stop viewers
		//----------------------------------------------------------
		if ( monitormHandler != null ) {
			// A queued delayed start is cancelled, so the viewer cannot restart after this stop.
			monitormHandler.removeCallbacks( delayedViewerStart );
		}
		mjpegViewer.stop();
		// Only the camera_version camera restarts after a viewer error. For example, with
		// errorRetryFlag set and a count of 9, the count goes to 10 and the service is asked to
		// start again. At 10 the flag is cleared instead. Other versions show the wakeup button
		// when the sensor sleeps and controls are enabled.
		if ( serviceGetCameraFeature().getInt("CamVer") == getResources().getInteger( R.integer.camera_version)) {
			if ( true == errorRetryFlag ) {
				if ( ERROR_RETRY_MAX > monitorRetryCount ) {
					monitorRetryCount++;
					if ( false == serviceStartMonitor() ) {
					}
				} else {
					errorRetryFlag = false;
				}
			}
		}else if ( serviceGetCameraStatus().getBool( "IsSleepImageSensor" ) && wakeupButton != null && wakeupButtonFlag ) {
			wakeupButton.setVisibility( View.VISIBLE );
		}
	}

	//	DIALOGのbuilderはその都度生成すること。showDialog( id )と、removeDialog( id )がある。
	private Dialog getDialogErrorOfLocation() {

		// The dialog cannot be cancelled, so the user must press the positive button, which clears
		// the service's location error.
		Dialog d = new AlertDialog.Builder( this )
		.setCancelable( false )
		.setMessage( R.string.SS54 )
		.setPositiveButton( R.string.SS16, new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				serviceClearErrorOfLocation();	
			}
		})
		.create();

		return d;

	}

	private class MJpegViewerCallbackImpl implements MJpegViewer.Callback {
		@Override
		public void onError() {
			// The error is recorded before the stop, so monitorOnStop can tell an error stop from
			// a normal one.
			errorRetryFlag = true;
			serviceStopMonitor();
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		// The activity keeps a token only while the image sensor sleeps. The new instance reads it
		// in onCreate, and onResume then treats the next start as a button wake.
		if( serviceGetCameraStatus().getBool("IsSleepImageSensor")) {
			return true;
		}

		return null;
	}
}
