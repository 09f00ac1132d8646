package com.renvetro.wireless_sync;

import com.renvetro.wireless_sync.platform.data.DataBundle;
import com.renvetro.wireless_sync.platform.http.ConnectInfo;

/**
 * The binder that CameraService1 (MainService.IBindStubImpl) gives the screens.
 */
interface IBindMainService {
	int getState();
	boolean setExit();
	boolean setDemoMode();
	boolean setEulaOk();
	DataBundle getCameraFeature();
	DataBundle getCameraStatus();
	boolean isLocationValid();
	boolean isLocationForceOff();
	boolean clearLocationForceOff();
	boolean isMonitorImpossible();
	int getDownloadState();
	String getDownloadUri();
	boolean startDownload(int index, int start_point, int duration, String type, boolean reduced);
	boolean stopDownload();
	boolean setDownloadFinished();
	boolean clearDownloadError();
	boolean clearDownloadErrorSize();
	boolean clearDownloadFinished();
	boolean start();
	boolean setUrl(String url);
	boolean setAuth(String user, String pass);
	boolean setLocationSwitchChanged();
	ConnectInfo getConnectInfo();
	boolean startMonitor();
	boolean stopMonitor();
	void setServiceState(int state);
	boolean stop();
	void session_close();
}
