/*
 * Keeps one process-wide record of the camera connection: an integer state code plus light, pan
 * and manner-mode flags, a monitor mode and a camera version, all in static fields. Callers reach
 * it through getStateInstance, whose first call runs the private constructor that puts the state
 * at INIT, the monitor mode at INIT_MONITOR and the three flags at false. Each setX method writes
 * a code through setState and each isX method compares getState with one code. setEulaCheck,
 * setSearch and setEstablished move only from INIT, IDLE and HELLO, and the error setters keep an
 * error once recorded. An HTTP client is also parked here through a package-level static setter.
 */
package com.renvetro.wireless_sync;

import com.renvetro.wireless_sync.platform.http.HttpClientString;

/**
 * The private constructor and getStateInstance keep this to one object, so the synchronized
 * accessors all lock that same instance even though the values they guard are static.
 */
public final class CamState{
    /** デバッグ用 */
    private static final boolean D = false;
    
    /**
     * Instance constants, unlike the static codes below, so they are reachable only through the
     * object from getStateInstance.
     */
    final public int		C2R  = 1;
    final public int		C3R  = 3;
    
    private static HttpClientString httpControl; 
    
    // prevent Instantiation
    private CamState(){ state = INIT; monitor_mode = INIT_MONITOR; light_exist = false; pan_exist = false; manner_mode = false;};
    /**
     * Static and package-private, so only code in this package can install the client; a later
     * call replaces the earlier one, and null is stored as given.
     */
    static void set_httpControl(HttpClientString hcs) {
    	httpControl = hcs;
    }
    /**
     * Reads the static client through the instance, so callers need getStateInstance first; it
     * returns null until set_httpControl has run.
     */
    public HttpClientString get_httpControl() {
    	return httpControl;
    }
    /**
     * Locks the class, so two threads calling at once cannot both see null and build two objects;
     * only the first call resets state and flags through the constructor, and later calls leave
     * them as they are.
     */
    public static synchronized CamState getStateInstance() {
        if(state_instance == null)
            state_instance = new CamState();
        return state_instance;
    }
    public synchronized boolean getLight_exist() {
    	return light_exist;
    }
    public synchronized void setLight_exist(boolean new_exist) {
    	light_exist = new_exist;
    }
    public synchronized boolean getManner_mode() {
    	return manner_mode;
    }
    public synchronized void setManner_mode(boolean new_exist) {
    	manner_mode = new_exist;
    }
    public synchronized boolean getPan_exist() {
    	return pan_exist;
    }
    public synchronized void setPan_exist(boolean new_exist) {
    	pan_exist = new_exist;
    }
    public synchronized int getState(){
        return state;
    }
    /**
     * No check on the value; every named set method below ends here, so any int, even one with no
     * constant, can be stored.
     */
    public synchronized void setState(final int newState) {
        state = newState;
    }
    
    /**
     * Moves to INIT from any state, errors included, and always returns true, unlike the guarded
     * setEulaCheck, which needs INIT.
     */
    public boolean setInit(){
        boolean ret = true;
        setState(INIT);
        return ret;
    }
    
    public boolean isInit(){
        boolean ret = true;
        if(getState() != INIT){
            ret =false;
        }
        return ret;
    }
    public boolean isIdle(){
        boolean ret = true;
        if(getState() != IDLE){
            ret =false;
        }
        return ret;
    }
    
    public boolean setIdle(){
        boolean ret = true;
        setState(IDLE);
        return ret;
    }
    
    /**
     * Guarded move: only IDLE (1) becomes SEARCH (3); from, say, CONNECTING (6) the state stays 6
     * and false comes back, so the result must be checked.
     */
    public boolean setSearch(){
        boolean ret = false;
        if (isIdle() ) {
        	setState(SEARCH);
        	ret = true;
        }
        return ret;
    }
    
    public boolean isSearch(){
        boolean ret = true;
        if(getState() != SEARCH){
            ret =false;
        }
        return ret;
    }
    public boolean setWaitUrl() {
        setState(WAIT_URL);
    	return true;
    }
    public boolean isWaitUrl(){
        boolean ret = true;
        if(getState() != WAIT_URL){
            ret =false;
        }
        return ret;
    }
    public boolean setWaitAuth() { 
        boolean ret = true;
        setState(WAIT_AUTH);
    	return ret;
    }
    public boolean isWaitAuth(){
        boolean ret = true;
        if(getState() != WAIT_AUTH){
            ret =false;
        }
        return ret;
    }
    /**
     * Only HELLO (8) advances to ESTABLISHED (9); from any other state, CONNECTING included,
     * nothing changes and false is returned.
     */
    public boolean setEstablished(){
        boolean ret = false;
        if(isHello()){
        	setState(ESTABLISHED);
        	ret = true;
        }
        return ret;
    }
    
    public boolean isEstablished(){
        boolean ret = true;
        if(getState() != ESTABLISHED){
            ret =false;
        }
        return ret;
    }
    
    /**
     * Error codes are negative and working codes are 0 or above, so this test lets an error
     * replace only a working state. With ERROR_DISCONNECT (-3) already set, a call leaves -3 in
     * place. True is returned either way, so the result does not say whether the state changed.
     */
    public boolean setError(){
        boolean ret = true;
        if (getState() >= 0) {
        	setState(ERROR);
        }
        return ret;
    }
    /**
     * Same guard as setError: an earlier error code is kept and the call still returns true.
     */
    public boolean setErrorIllegal(){
        boolean ret = true;
        if (getState() >= 0) {
        	setState(ERROR_ILLEGAL);
        }
        return ret;
    }
    public boolean setErrorDisconnect(){
        boolean ret = true;
        if (getState() >= 0) {
        	setState(ERROR_DISCONNECT);
        }
        return ret;
    }
    /**
     * Matches ERROR (-1) alone; ERROR_ILLEGAL and ERROR_DISCONNECT give false, so catching every
     * error means comparing getState() with 0.
     */
    public boolean isError(){
        boolean ret = true;
        if(getState() != ERROR){
            ret =false;
        }
        return ret;
    }
    
    /**
     * Unguarded: any state, even an error, becomes HELLO, the one state setEstablished will
     * advance from.
     */
    public boolean setHello(){
    	setState(HELLO);
        return true;
    }
    
    public boolean isHello(){
        boolean ret = true;
        if(getState() != HELLO){
            ret =false;
        }
        return ret;
    }
    
    public boolean setExit(){
        boolean ret = true;
        setState(EXIT);
        return ret;
    }
    
    public boolean isExit(){
        boolean ret = true;
        if(getState() != EXIT){
            ret =false;
        }
        return ret;
    }

    public boolean setDemo(){
        boolean ret = true;
        setState(DEMO);
        return ret;
    }
    
    public boolean isDemo(){
        boolean ret = true;
        if(getState() != DEMO){
            ret =false;
        }
        return ret;
    }
    
    /**
     * Only INIT (0) moves to EULA_CHECK (2); once the state has gone on, for example to IDLE, the
     * call changes nothing and returns false.
     */
    public boolean setEulaCheck(){
        boolean ret = false;
        if (isInit()) {
            final int state = EULA_CHECK;
            setState(state);
            ret = true;
        }
        return ret;
    }
    
    public boolean isEulaCheck(){
        boolean ret = true;
        if(getState() != EULA_CHECK){
            ret =false;
        }
        return ret;
    }
    public boolean setConnecting(){
        boolean ret = true;
        setState(CONNECTING);
        return ret;
    }
    
    public boolean isConnecting(){
        boolean ret = true;
        if(getState() != CONNECTING){
            ret =false;
        }
        return ret;
    }
    /**
     * Monitor mode is separate from the state code; these setters leave state untouched and write
     * without the instance lock.
     */
    public void setDirectMonitor() {
    	monitor_mode = DIRECT_MONITOR;
    	return;
    }
    public void setInsideMonitor() {
    	monitor_mode = INSIDE_MONITOR;
    	return;
    }
    public void setOutsideMonitor() {
    	monitor_mode = OUTSIDE_MONITOR;
    	return;
    }
    public int getMonitorMode() { 
    	return monitor_mode;
    }
    /**
     * Stored as given; the constructor does not set it, so until this runs it holds the static
     * default 0.
     */
    public void setCamver(int camver) {
    	cam_ver = camver;
    	return;
    }
    public int getCamver() { 
    	return cam_ver;
    }
    // status control
   
    private static int state = CamState.INIT;
    // state instance
    private static CamState state_instance = null;
    
    // 各種状態の定義
    final static public int ERROR		    =-1;	// エラー状態
    final static public int ERROR_ILLEGAL	=-2;	// エラー状態(不正)
    final static public int ERROR_DISCONNECT=-3;	// エラー状態(ディスコネクト)
    /**
     * Working codes run upward from 0; order matters only to the >= 0 test in the error setters,
     * while the isX checks compare for equality.
     */
    final static public int INIT    	=0;	// 初期化中
    final static public int IDLE    	=1;	// アイドル状態
    final static public int EULA_CHECK	=2;	// 利用規約確認中
    final static public int SEARCH		=3;	// 接続先検索中
    final static public int WAIT_URL	=4;	// URL待ち
    final static public int WAIT_AUTH	=5;	// 認証待ち
    final static public int CONNECTING	=6;	// 接続中
    final static public int DEMO		=7;	// デモ中
    final static public int HELLO		=8;	// Hello実行中
    final static public int ESTABLISHED	=9;	// 接続完了
    final static public int EXIT		=10;// 終了
    final static public int TOP			=11;// トップ
    
    /**
     * Int codes, while light_exist and pan_exist below are booleans.
     */
    final static public int LIGHT_ON		=0;
    final static public int LIGHT_OFF		=1;
    
    final static public int PAN_ON			=0;
    final static public int PAN_OFF			=1;
    
    final static public int INIT_MONITOR	=0;
    final static public int DIRECT_MONITOR	=1;
    final static public int INSIDE_MONITOR	=2;
    final static public int OUTSIDE_MONITOR	=3;
    
    /**
     * Static, so they belong to no single object; the constructor, run once, starts them at false.
     */
    private static boolean light_exist;
    private static boolean pan_exist;
    private static boolean manner_mode;
    private static int monitor_mode;
    private static final String TAG = "EVERIO State";
    private static int cam_ver;
}
