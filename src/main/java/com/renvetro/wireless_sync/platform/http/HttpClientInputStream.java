/*
 * Reads the whole response body into memory and returns it as a ByteArrayInputStream, so the
 * result stays readable after the response is finished. A read failure yields null, and no
 * progress callbacks are made.
 */
package com.renvetro.wireless_sync.platform.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpClientInputStream extends HttpClientTemplate<InputStream> {
    
    private static final int BUFFER_SIZE_MAX = 1024;

    @Override
    protected InputStream readBodyToTemplate(InputStream input, String contentType, long contentLength) {
        InputStream ret = null;
        ByteArrayOutputStream output = null;
        
        // Content lengths from 1 to 1023 size the buffer exactly, and any other value uses 1024.
        // The output grows as needed either way, so the length only affects how reads are chunked.
        int     bufSize = BUFFER_SIZE_MAX;
        if( ( 0 < contentLength ) &&
            ( BUFFER_SIZE_MAX > contentLength ) )
        {
            bufSize = (int)contentLength;
        }
        byte[] rxBufferTemp = null;

        try {
            rxBufferTemp = new byte[ bufSize ];
        } catch (NegativeArraySizeException nase) {
            rxBufferTemp = null;
        }
        
        if( rxBufferTemp != null ) {
            try {
                output = new ByteArrayOutputStream();
                while( true ) {
                    int readSize = input.read( rxBufferTemp, 0, bufSize );
                    if( readSize > 0 ) {
                        output.write(rxBufferTemp, 0, readSize);
                    }
                    else if( readSize == -1 ){
                        break;
                    }
                }
            } catch (NegativeArraySizeException nase) {
                ret = null;
                output = null;
            }catch (IOException exception ) {
                ret = null;
                output = null;
                
            }catch(IllegalStateException exception) {
                ret = null;
                output = null;
            }
        }
        // Each failure path sets output to null, so output alone decides between the buffered
        // bytes and null.
        if( output != null ){
            ret = new ByteArrayInputStream( output.toByteArray() );
        }
        else{
            ret = null;
        }

        return ret;
    }

}
