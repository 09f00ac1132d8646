/*
 * Base class for an HTTP operation that allows only one request at a time. It issues GET, POST or
 * HEAD requests through an HttpClientCommunication and receives the outcome as that client's
 * Callback. The pending request in currentRequest is the shared state: a request method succeeds
 * only while nothing is pending. onRequestError, onResponseError, onResponseCompleted and abort
 * clear that request so the next one can start. A subclass that overrides those callbacks without
 * calling them here leaves isIdle false, because clearCurrentRequest is private.
 */
package com.renvetro.wireless_sync.platform.http;

import org.apache.http.client.methods.HttpRequestBase;

public abstract class HttpBaseFunction implements HttpClientCommunication.Callback {
    
    /**
     * Layout of the cmdset array: URL at index 0, POST body at 1, content type at 2. INDEX_MAX is
     * the minimum accepted length, so an array shorter than three entries is rejected even by
     * requestGet and requestHead, which read only the URL.
     */
    public final static int     INDEX_MIN       = 0;
    public final static int     INDEX_MAX       = 3;
    public final static int     INDEX_URL       = 0;
    public final static int     INDEX_DATA      = 1;
    public final static int     INDEX_TYPE      = 2;
    
    public interface Callback{
        public final static int    ERROR_REQUEST  = 0;
        public final static int    ERROR_RESPONSE = 1;

        public void onErrorResponsed(int err_kind , int error);
    }
    
    private static final String     TAG     = "EVERIO HttpBaseFunction";
    private static final boolean    D       = false;
    private HttpRequestBase         currentRequest = null;
    private final HttpClientCommunication   client;



    /**
     * Leaves client null. getCookieStore then returns null.
     */
    protected HttpBaseFunction(){
        currentRequest = null;
        client = null;
    }

    /**
     * Rejects a null client with IllegalArgumentException, so objects built with this constructor
     * always hold a client.
     */
    public HttpBaseFunction( final HttpClientCommunication httpClient ) throws IllegalArgumentException {
        client = httpClient;
        if( client == null ) {
            throw new IllegalArgumentException();
        }
    }

    
    /**
     * Returns true only if this object is idle, cmdset is long enough and the client queued the
     * request. The stored request keeps isIdle false until a callback clears it. The request
     * methods hold this object's lock, so a reply that completes at once is cleared only after its
     * request is stored.
     */
    public final synchronized boolean requestPost(final String[] cmdset, final long delayMillis) {
        boolean ret                 = false;
        HttpRequestBase temp        = null;
        if( ( true == this.isIdle() ) &&
            ( cmdset != null ) &&
            ( INDEX_MAX <= cmdset.length ) ) {

            try {
                // The client prefixes its target onto the path. A null result leaves this object
                // idle and returns false. The client returns null when no target is set, the
                // client is not working, data or type is null, or the post fails.
                temp = client.requestPostPath(cmdset[INDEX_URL],
                                              cmdset[INDEX_DATA],
                                              cmdset[INDEX_TYPE],
                                              delayMillis,
                                              this);
                if( temp != null ) {
                    this.setCurrentRequest( temp );
                    ret = true;
                }
            }finally{
                temp = null;
            }
        }

        return ret;
    }

    /**
     * Same contract as requestPost but sends a GET for cmdset[INDEX_URL]. The data and type
     * entries are ignored, but they must still exist.
     */
    public final synchronized boolean requestGet( final String[] cmdset, final long delayMillis ) {
        boolean ret                 = false;
        HttpRequestBase temp        = null;
        if( ( true == this.isIdle() ) &&
            ( cmdset != null ) &&
            ( INDEX_MAX <= cmdset.length ) ) {

            try {
                temp = client.requestGetPath( cmdset[INDEX_URL], delayMillis, this );
                if( temp != null ) {
                    this.setCurrentRequest( temp );
                    ret = true;
                }
            }finally{
                temp = null;
            }
        }

        return ret;
    }

    /**
     * Takes the path directly, so no array length check applies. A null path returns false.
     */
    public final synchronized boolean requestGet( final String path, final long delayMillis ) {
        boolean ret                 = false;
        HttpRequestBase temp        = null;
        if( ( true == this.isIdle() ) &&
            ( path != null ) ) {

            try {
                temp = client.requestGetPath( path, delayMillis, this );
                if( temp != null ) {
                    this.setCurrentRequest( temp );
                    ret = true;
                }
            }finally{
                temp = null;
            }
        }

        return ret;
    }

    /**
     * HEAD request with the same idle and cmdset rules as requestGet.
     */
    public final synchronized boolean requestHead(final String[] cmdset, final long delayMillis) {
        boolean ret                 = false;
        HttpRequestBase temp        = null;
        if( ( true == this.isIdle() ) &&
            ( cmdset != null ) &&
            ( INDEX_MAX <= cmdset.length ) ) {

            try {
                temp = client.requestHeadPath( cmdset[INDEX_URL], delayMillis, this );
                if( temp != null ) {
                    this.setCurrentRequest( temp );
                    ret = true;
                }
            }finally{
                temp = null;
            }
        }

        return ret;
    }

    /**
     * Reads and then clears the stored request, so the object is idle at once, and aborts the read
     * request only after that. With nothing stored, only the clear happens.
     */
    protected void abort(){
        HttpRequestBase temp = this.getCurrentRequest();
        this.clearCurrentRequest();
        
        if( temp != null )
        {
            temp.abort();
        }
    }
    

    @Override
    public void onRequestError() {
        this.clearCurrentRequest();
    }
    
    @Override
    public void onResponseError( final int status ) {
        this.clearCurrentRequest();

        return;
    }
    
    @Override
    public void onResponseStarted(final String type, final long length ) {

    }
    
    @Override
    public void onResponseProgress(final long progress, final Object data) {
        
    }
    
    @Override
    public void onResponseCompleted( final Object data ) {
        this.clearCurrentRequest();

        return;
    }

    /**
     * Returns the client's current cookies as a ParcelableCookieStore, or null when there is no
     * client or no store.
     */
    protected ParcelableCookieStore getCookieStore(){
        ParcelableCookieStore ret = null;
        if( client != null ) {
            ret = client.getCookieStore();
        }

        return ret;
    }
    
    
    /**
     * These accessors lock this object, the same lock the request methods hold. A callback from
     * the handler thread therefore waits until a request method has stored its request before
     * clearing it.
     */
    private synchronized final void setCurrentRequest( final HttpRequestBase request ) {
        currentRequest = request;

        return;
    }

    private synchronized final void clearCurrentRequest() {
        currentRequest = null; 

        return;
    }
    
    private synchronized final HttpRequestBase getCurrentRequest(){
        HttpRequestBase ret = null;
        
        ret = this.currentRequest;

        return ret;
    }
    
    // Idle while no request is pending.
    protected final boolean isIdle(){
        boolean ret = false;
        
        HttpRequestBase temp = this.getCurrentRequest();
        if( temp == null ){
            ret = true;
        }
        
        return ret;
    }

}
