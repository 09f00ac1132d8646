/*
 * Sets up an Apache DefaultHttpClient with a five-second connect timeout, no Expect: 100-continue,
 * optional username and password credentials, and a per-URL port in its scheme registry. Two
 * interceptors share a cached AuthState. The request side copies the context's auth state once it
 * becomes valid, later restores it onto contexts lacking one and adds the Authorization header
 * itself. The response side drops the cache on a 401 so the next exchange negotiates again.
 */
package com.renvetro.wireless_sync.platform.http;

import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public class MyHttpClient extends DefaultHttpClient {
    private static final String TAG = "EVERIO MyHttpClient";
    private static final boolean D = false;
    
    private static final int CONN_TIMEOUT = 5 * 1000;
    
    private Credentials credentials = null;
    /**
     * Shared by both interceptors; null means nothing is cached yet or the last response was a
     * 401.
     */
    private AuthState authState = null;     // Used to restore Auth
    
    private final ClientConnectionManager manager = this.getConnectionManager();
    
    public MyHttpClient() {
        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
       HttpParams params = this.getParams();
       HttpConnectionParams.setConnectionTimeout(params, CONN_TIMEOUT);
       // With Expect: 100-continue off, request bodies are sent straight away rather than after an
       // interim server reply.
       HttpProtocolParams.setUseExpectContinue(params, false);
       
       // Set interceptor for authentication
       this.addRequestInterceptor(new AuthRequestInterceptor());
       this.addResponseInterceptor(new AuthResponseInterceptor());
    }
    public synchronized void shutdown() {
        manager.shutdown();
    }
    public void setUserPass(String user, String pass) {
        // If either argument is null nothing changes, so credentials set earlier stay in the
        // provider.
        if ((user != null) && (pass != null)) {
            // 認証が必要
            credentials = new UsernamePasswordCredentials(user, pass);
            // AuthScope.ANY offers these credentials to every host, port and realm.
            this.getCredentialsProvider().setCredentials( AuthScope.ANY, credentials );
        }
    }
    
    /*  URLからプロトコルとポートを取得して、HttpClientのSchemeRegistryに適用する
        argument:
            url : 接続先URL
        return: non
     ********************************************************************************/
    public void setPort(URL url) {
        String protocol = url.getProtocol();
        int port = url.getPort();
        
        SchemeRegistry reg = manager.getSchemeRegistry();
        Scheme scheme = reg.get(protocol);
        // Reusing the registered socket factory keeps a protocol's existing factory, such as an
        // SSL one, and changes only the port. PlainSocketFactory is the fallback when the protocol
        // has no registration.
        SocketFactory factory = (scheme != null) ? scheme.getSocketFactory() : null;
        if (factory == null) {
            factory = PlainSocketFactory.getSocketFactory();
        }
        if (port == -1 && "http".equals(protocol)) {
            port = 80;
        }
        // Scheme rejects ports outside 1..65535 with IllegalArgumentException, which is ignored
        // here and leaves the old scheme registered.
        try {
            Scheme newScheme = new Scheme(protocol, factory, port);
            reg.unregister(protocol);
            reg.register(newScheme);
        } catch (IllegalArgumentException e) {
        }
    }
    
    // 401受信時に保持した認証情報を破棄する処理
    private class AuthResponseInterceptor implements HttpResponseInterceptor {
        public void process(HttpResponse response, HttpContext context) {
            if (response != null) {
                // Clearing the cache makes the request interceptor capture a fresh auth state from
                // a later valid context instead of replaying the rejected one.
                if (response.getStatusLine().getStatusCode() == 401) {
                    authState = null;
                }
            }
        }
    }
    
    // 保持した認証情報を送信時に適用する処理
    private class AuthRequestInterceptor implements HttpRequestInterceptor {
        public void process(HttpRequest request, HttpContext context) {
            AuthState contextAuthState = (AuthState)context.getAttribute("http.auth.target-scope");
            if (contextAuthState != null) {
                if (authState == null) {
                    if (true == contextAuthState.isValid()) {
                        authState = new AuthState();
                        authState.setAuthScheme(contextAuthState.getAuthScheme());
                        authState.setAuthScope(contextAuthState.getAuthScope());
                        authState.setCredentials(contextAuthState.getCredentials());
                    }
                } else {
                    // Restores the cached scheme, scope and credentials and computes the
                    // Authorization header up front, so the request is authenticated without
                    // waiting for a challenge. If authenticate throws, the request goes out
                    // without the header.
                    if (false == contextAuthState.isValid()) {
                        AuthScheme authScheme = authState.getAuthScheme();
                        contextAuthState.setAuthScheme(authScheme);
                        contextAuthState.setAuthScope(authState.getAuthScope());
                        contextAuthState.setCredentials(authState.getCredentials());

                        try {
                            Header header = authScheme.authenticate(contextAuthState.getCredentials(), request);
                            request.addHeader(header);
                        } catch (Exception e) {
                        }
                        
                    }
                }
            }
        }
    }
}
