/*
 * Writes a response body into one temporary file named download_temp through TempFile, reports the
 * running byte count as progress, and returns the closed file as the result. Every download reuses
 * that same name. deinit asks TempFile to delete the file after the base class has shut down.
 */
package com.renvetro.wireless_sync.platform.http;

import com.renvetro.wireless_sync.platform.storage.TempFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class HttpClientDownloader extends HttpClientTemplate<File> {
    
    private static final String TAG          = "EVERIO HttpClientDownloader";
    private static final boolean D         = false;
    private static final int BUFFER_SIZE_MAX = 1024;
    private static final String FILE_NAME    = "download_temp";

    @Override
    public void deinit(){
        super.deinit();
        TempFile tempFile = new TempFile( FILE_NAME );
        if( tempFile != null ) {
            tempFile.delete();
        }
    }
 
    @Override
    protected File readBodyToTemplate(InputStream input, String contentType, long contentLength) {
        File ret = null;

        TempFile tempFile = new TempFile( FILE_NAME );
        tempFile.open();
        // The buffer shrinks to the content length when that length is known and under 1024. A
        // length of 300 gives a 300-byte buffer, while 0, a negative (unknown) length or 5000
        // keeps 1024.
        int     bufSize = BUFFER_SIZE_MAX;
        if( ( 0 < contentLength ) &&
            ( BUFFER_SIZE_MAX > contentLength ) ) {
            bufSize = (int)contentLength;
        }
        byte[] rxBufferTemp = null;
        int compSize = 0;

        try {
            rxBufferTemp = new byte[ bufSize ];
        } catch (NegativeArraySizeException nase) {
            rxBufferTemp = null;
        }


        if( rxBufferTemp != null ) {
            try {
                // A read of zero bytes keeps the loop going.
                while( true ) {
                    int readSize = input.read( rxBufferTemp, 0, bufSize );
                    if( readSize > 0 ) {
                        // A short write closes the file and ends the download with a null result.
                        if( readSize == tempFile.write( rxBufferTemp, readSize ) ) {
                            compSize += readSize;
                            // Progress reports the running total. A 2500-byte body read in full
                            // chunks reports 1024, 2048 and then 2500, though the stream may split
                            // reads differently.
                            this.callOnResponseProgress( compSize, null );
                        }
                        else{
                            tempFile.close();
                            ret = null;
                            break;
                        }
                    }
                    else if( readSize == -1 ){
                        // At end of stream, the File that TempFile returns on close becomes the
                        // result.
                        ret = tempFile.close();
                        break;
                    }
                }
            }catch (IOException exception ) {
                ret = null;
                tempFile.delete();
            }catch(NegativeArraySizeException exception) {
                ret = null;
                tempFile.delete();
            }catch(IllegalStateException exception) {
                ret = null;
                tempFile.delete();
            }
        }
        
        return ret;
    }

}
