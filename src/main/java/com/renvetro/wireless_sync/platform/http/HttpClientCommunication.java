/*
 * Runs HTTP requests on a dedicated Android HandlerThread using MyHttpClient and reports each
 * outcome to a Callback. The State object guards the lifecycle. init moves from START through INIT
 * to WORK. setTarget and request act only in WORK. deinit shuts the client down, quits the thread
 * and returns to START, so init can run again. setTarget fixes the host that the *Path methods
 * prefix onto paths. Each request is wrapped in a RequestImpl and posted to the handler, which
 * executes it with the subclass's ResponseHandler and records itself in the shared CurrentRequest
 * so the callOn helpers can reach its callback.
 */
package com.renvetro.wireless_sync.platform.http;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

public abstract class HttpClientCommunication {

    
    private static final String TAG                     = "EVERIO HttpClientCommnication";
    private static final boolean D                      = false;

    private static final int DEFAULT_HTTP_PORT  =  80;
    private static final int DEFAULT_HTTPS_PORT = 443;

    private final State           state;
    private final CurrentRequest  currentRequest;
    private       HandlerThread   thread;
    private       Handler         handler;
    
    /**
     * Scheme, host and port of the last URL accepted by setTarget. It is null until then, and
     * while null, toUriWithTarget and every *Path method return null.
     */
    private       HttpHost        defaultTarget;
    private       MyHttpClient    httpClient;

    /**
     * Set only by setConnectionClose and never reset, so from then on every GET, HEAD and POST
     * carries a Connection: Close header.
     */
    private       boolean         isConnectionClose;

    public static interface Callback {
        public void onRequestError();
        public void onResponseStarted( final String contentType, final long length);
        abstract public void onResponseProgress( final long readProgress, final Object data );
        abstract public void onResponseCompleted( final Object object );
        abstract public void onResponseError( final int status );
    }
    

    public HttpClientCommunication() {
        state = new State();
        currentRequest = new CurrentRequest();
        
        thread        = null;
        handler       = null;
        defaultTarget = null;
        httpClient    = null;

        isConnectionClose = false;
    }

    /**
     * Succeeds only from START; a second call while in INIT or WORK returns false and leaves the
     * thread alone. The looper is taken after start() so the handler is bound to the new thread.
     * Whenever result stays false, deinit runs and returns the state to START.
     */
    public boolean init(){
        boolean result = false;
        
        if ( true == state.setInit() ) {
            
            thread = new HandlerThread( TAG );
            this.setHttpClient( new MyHttpClient() );
            
            if ( thread != null ){
                thread.start();
                handler = new Handler( thread.getLooper() );

                if ( handler != null ) {
                    state.setWork();
                    result = true;
                }
            }
            
            if( result == false )
            {
                this.deinit();
            }
        }

        return result;
    }


    /**
     * Marks DEINIT first, so request() stops accepting work while the client shuts down and the
     * thread quits. The client reference is cleared before shutdown, so other threads calling the
     * synchronized getter see null. Quitting the looper drops messages still queued, including
     * delayed requests. The method ends in START so init can run again.
     */
    public void deinit(){

        state.setDeinit();

        MyHttpClient httpClientTemp = getHttpClient();
        this.clearHttpClient();
        if( httpClientTemp != null ) {
            httpClientTemp.shutdown();
        }

        handler = null;
        if ( thread != null ){
            thread.quit();
            thread = null;
        }
        
        state.setStart();
    }

    /**
     * Ignored unless the object is working and both connectInfo and its url are non-null. A
     * malformed URL is dropped silently and the previous target stays in place. A URL without an
     * explicit port gives getPort() -1, which HttpHost treats as no port. The credentials and
     * cookie store are handed to the current client.
     */
    public void setTarget( final ConnectInfo connectInfo ) {
        if( true            == state.isWork() &&
            null            != connectInfo    &&
            null            != connectInfo.url) {

            URL url = null;
            try {
                url = new URL( connectInfo.url );
            } catch (MalformedURLException exception) {
            }
            if( null != url ) {
                defaultTarget = new HttpHost( url.getHost() , url.getPort(), url.getProtocol() );
                
                MyHttpClient httpClientTemp = getHttpClient();
                if( httpClientTemp != null ) {
                    httpClientTemp.setPort(url);
                    httpClientTemp.setUserPass( connectInfo.user , connectInfo.pass );
                    httpClientTemp.setCookieStore( connectInfo.cookieStore );
                    
                }
            }
        }
    }
    
   
    /**
     * The URI is the target plus the path. With no target the URI is null and nothing is sent.
     */
    public HttpRequestBase requestGetPath( final String path, final long delayMillis, final Callback callback ) {
        HttpRequestBase ret = null;
        ret = requestGetURI( this.toUriWithTarget( path ), delayMillis, callback );
        
        return ret;
    }

    /**
     * Returns the posted request, or null when uri is null or request() declines it.
     */
    public HttpRequestBase requestGetURI( final String uri, final long delayMillis, final Callback callback ) {
        HttpRequestBase ret = null;
        HttpGet req = null;

        if (uri ==null ) {
            req = null;
        }else{
            req = new HttpGet( uri );
        }

        if( req != null ) {
            
            if(true == isConnectionClose) {
                req.addHeader("Connection", "Close");
            }        
            
            ret = this.request( req, delayMillis, callback );
        }
        
        return ret;
    }

    /**
     * HEAD counterparts of the GET pair, with the same null rules.
     */
    public HttpRequestBase requestHeadPath( final String path, final long delayMillis, final Callback callback ) {
        HttpRequestBase ret = null;
        ret = requestHeadURI( this.toUriWithTarget( path ), delayMillis, callback );
        
        return ret;
    }
    
    public HttpRequestBase requestHeadURI( final String uri, final long delayMillis, final Callback callback ) {
        HttpRequestBase ret = null;
        HttpHead req = null;

        if (uri ==null ) {
            req = null;
        }else{
            req = new HttpHead( uri );
        }

        if( req != null ) {
            
            if(true == isConnectionClose) {
                req.addHeader("Connection", "Close");
            }        
            
            ret = this.request( req, delayMillis, callback );
        }

        return ret;
    }

    public HttpRequestBase requestPostPath( final String path, final String data, final String type, final long delayMillis, final Callback callback ) {
        HttpRequestBase ret = null;
        ret = requestPostURI( this.toUriWithTarget( path ), data, type, delayMillis, callback );

        return ret;
    }

    /**
     * A POST is built only when both data and type are given and StringEntity can encode the data
     * with its default charset. Otherwise no request is made and null is returned, so a POST is
     * never sent without a body.
     */
    public HttpRequestBase requestPostURI( final String uri, final String data, final String type, final long delayMillis, final Callback callback ){
        HttpRequestBase ret = null;
        
        HttpPost req = null;
        StringEntity entity = null;

        if( uri == null ) {
            req = null;
        }
        else{
            if( ( data != null ) && ( type != null ) ){
                
                try {
                    entity = new StringEntity( data );
                    entity.setContentType( type );
                } catch (UnsupportedEncodingException exception) {
                    entity = null;
                }
            }
            if( entity != null )
            {
                req = new HttpPost( uri );
            }
        }
        
        if( req != null ) {
            if( entity != null )
            {
                req.setEntity( entity );
            }
            if(true == isConnectionClose) {
                req.addHeader("Connection", "Close");
            }
            
            ret = this.request( req, delayMillis, callback );
        }

        return ret;
    }

    /**
     * Returns req only when it was posted; the caller keeps it as the handle for abort. Null means
     * the object is not working, there is no handler, the request was already aborted, or
     * postDelayed refused it, for example because the looper is quitting.
     */
    public HttpRequestBase request( final HttpRequestBase req, final long delayMillis, final Callback callback ) {
        HttpRequestBase ret = null;
        if( req != null ) {
            if( true == state.isWork() ) {
                long delay = delayMillis;
                
                // Negative delays are treated as zero.
                if( delay < 0 ){
                    delay = 0;
                }
                
                // The request is executed on the handler thread.
                boolean retPost = false;
                // A request already aborted is not started (null). It is checked before the post:
                // the handler thread aborts each request it has run, and it may run this one first.
                if( ( handler != null ) && ( false == req.isAborted() ) ) {
                    // RequestImpl captures the client and response handler current at post time.
                    // It keeps that client object even if deinit later detaches it from this
                    // object.
                    retPost = handler.postDelayed( new RequestImpl( callback, req, currentRequest, this.getHttpClient(), this.getResponseHandler() ) , delay);
                }
                if( true == retPost ) {
                    ret = req;
                }
            }
        }

        return ret;
    }

    /**
     * Builds a new ParcelableCookieStore from the client's current store. Returns null when there
     * is no client or the client has no store.
     */
    public ParcelableCookieStore getCookieStore(){
        ParcelableCookieStore ret = null;
        MyHttpClient httpClientTemp = getHttpClient();
        if( httpClientTemp != null ) {
            CookieStore temp = httpClientTemp.getCookieStore();
            if( temp != null ) {
                ret = new ParcelableCookieStore( temp );
            }
        }

        return ret;
    }

    public String toUriWithTarget( String path ){
        String ret = null;
        StringBuilder uri = null;

        if( defaultTarget != null ) {
            uri = new StringBuilder(defaultTarget.toURI());
        }
        
        if( uri != null ) {
            if( path != null ) {
                uri.append( path );
            }
            ret = uri.toString();
        }
        
        return ret;
    }    

    public void setConnectionClose(){
        isConnectionClose = true;

        return;
    }    

    /**
     * These three lock this object, so threads running init, deinit, setTarget and request() all
     * see the same client reference.
     */
    private synchronized void setHttpClient( final MyHttpClient client ){
        httpClient = client;

        return;
    }
    
    private synchronized MyHttpClient getHttpClient(){
        return httpClient ;
    }
    
    private synchronized void clearHttpClient(){
        httpClient = null;
    }  
    
    /**
     * The callOn helpers reach the callback of the RequestImpl that the handler thread is running
     * at the moment. A ResponseHandler that calls them during execute therefore reaches the caller
     * of that request. Outside a run they find no callback and do nothing.
     */
    protected Callback getCurrentCallback(){
        return currentRequest.getCallback();
    }
    
    protected void callOnRequestError(){
        Callback callback = getCurrentCallback();
        if( callback != null ){
            callback.onRequestError();
        }
    }
    protected void callOnResponseCompleted( final Object data ){
        Callback callback = getCurrentCallback();
        if( callback != null ){
            callback.onResponseCompleted( data );
        }
    }
    protected void callOnResponseStarted( final String type, final long length ){
        Callback callback = getCurrentCallback();
        if( callback != null ){
            callback.onResponseStarted( type, length );
        }
    }
    protected void callOnResponseProgress( final long progress, final Object data ){
        Callback callback = getCurrentCallback();
        if( callback != null ){
            callback.onResponseProgress( progress, data );
        }
    }

    /**
     * Supplies the handler that turns each response into the object passed to onResponseCompleted.
     * It is fetched again for every request() call.
     */
    protected abstract ResponseHandler getResponseHandler();

    /**
     * Shared by this object and every RequestImpl it posts. It holds the RequestImpl the handler
     * thread is running, or null between runs.
     */
    private static class CurrentRequest{
        
        private RequestImpl requestImpl ;
        public CurrentRequest(){
        }
        public synchronized  void set( final RequestImpl requestImpl ){
            this.requestImpl = requestImpl;
        }
        public synchronized  Callback getCallback(){
            Callback ret = null;

            if( requestImpl != null ){
                ret = requestImpl.getCallback();
            }

            return ret;
        }
        public synchronized  void abort(){
            requestImpl.abort();
        }
    }
    
    /**
     * Posted once per accepted request and run on the handler thread.
     */
    public static class RequestImpl implements Runnable{

        private final Callback callback;
        private final HttpRequestBase request;
        private final CurrentRequest currentRef;
        private final ResponseHandler<?> responseHandler;
        private final MyHttpClient httpClient;
        public RequestImpl(final Callback callback, final HttpRequestBase request, CurrentRequest currentRef, final MyHttpClient httpClient,final ResponseHandler responseHandler ) {
            this.callback        = callback;
            this.request         = request;
            this.currentRef      = currentRef;
            this.responseHandler = responseHandler;
            this.httpClient      = httpClient;
        }

        public Callback getCallback(){
            return callback;
        }
        
        public HttpRequestBase getRequest(){
            return request;
        }
        
        public void abort(){
            request.abort();
        }
        
        @Override
        public void run() {
            // Published before execute so the callOn helpers called by the response handler reach
            // this callback.
            currentRef.set(this);
            Object result = null;
            boolean isSuccess = false;
            int status = 0;

            if( request != null ) {
                // With a null client nothing is executed, isSuccess stays false and status stays
                // 0, so the callback gets onRequestError.
                if( httpClient != null ) {
                    try {
                        result = httpClient.execute( request, responseHandler );
                        isSuccess = true;
                    }catch(HttpResponseException exception){
                        // Only an HttpResponseException carries a status. Every other exception
                        // leaves status at 0.
                        status = exception.getStatusCode();
                    }catch(ClientProtocolException exception){
                    }catch(IllegalArgumentException exception){
                    }catch(IOException exception){
                    }catch(IllegalStateException exception){
                    }catch(Exception exception){
                    }
                    request.abort();
                }
            }

            if( callback != null ) {
                if( true == isSuccess ){
                    callback.onResponseCompleted( result );
                }
                else{
                    // A non-zero status means the server answered with an error code.
                    if( status != 0 ){
                        callback.onResponseError( status );
                    }
                    else{
                        callback.onRequestError();
                    }
                }
            }
            // Cleared only after the callback returns, so callOn helpers used inside the callback
            // still find this request.
            currentRef.set(null);
            return;
        }
    }

    /**
     * Lifecycle guard. setInit, setWork and setStart each advance only from the one state before
     * them (START, INIT and DEINIT respectively), while setDeinit is accepted from any state. Each
     * method holds the lock, so when init is called concurrently only one caller passes setInit.
     */
    private static class State {

        private final static int STATE_START = 0;
        private final static int STATE_INIT  = 1;
        private final static int STATE_WORK  = 2;
        private final static int STATE_DEINIT  = 3;
        private int state = STATE_START;
        
        public State(){
            state = STATE_START;
        }
        
        public synchronized boolean setStart(){
            boolean ret = false;
            if( STATE_DEINIT == state ) {
                state = STATE_START;
                ret = true;
            }

            return ret;
        }
        
        public synchronized boolean setInit(){
            boolean ret = false;
            if(state == STATE_START){
                state = STATE_INIT;
                ret = true;
            }			

            return ret;
        }
        
        public synchronized boolean setWork(){
            boolean ret = false;
            if( STATE_INIT == state ) {
                state = STATE_WORK;
                ret = true;
            }

            return ret;
        }
        
        public synchronized boolean setDeinit() {
            boolean ret = false;

            state = STATE_DEINIT;
            
            return ret;
        }
        
        public synchronized boolean isWork() {
            boolean ret = false;
            if( STATE_WORK == state ) {
                ret = true;
            }

            return ret;
        }
        
    }
}
