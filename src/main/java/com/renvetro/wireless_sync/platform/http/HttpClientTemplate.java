package com.renvetro.wireless_sync.platform.http;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;

/**
 * Turns a response into a T through readBodyToTemplate. A status of 300 or more becomes an
 * HttpResponseException, which RequestImpl reports as onResponseError(status). The whole
 * Content-Type value and the length are reported once before the body is read. A reply without a
 * body (HEAD) completes with null.
 */
public abstract class HttpClientTemplate<T> extends HttpClientCommunication {

    protected abstract T readBodyToTemplate(InputStream in, String contentType, long contentLength);

    @Override
    protected ResponseHandler<T> getResponseHandler() {
        return new ResponseHandler<T>() {
            @Override
            public T handleResponse(HttpResponse response) throws IOException {
                StatusLine status = response.getStatusLine();
                if (status.getStatusCode() >= 300) {
                    throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
                }
                HttpEntity entity = response.getEntity();
                if (entity == null) {
                    return null;
                }
                Header type = entity.getContentType();
                String contentType = (type != null) ? type.getValue() : null;
                long length = entity.getContentLength();
                callOnResponseStarted(contentType, length);
                return readBodyToTemplate(entity.getContent(), contentType, length);
            }
        };
    }
}
