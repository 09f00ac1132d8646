/*
 * Parses a multipart/x-mixed-replace response as a stream of parts and delivers each one through
 * callOnResponseProgress, with the part's length and an InputStream over its bytes.
 * readBodyToTemplate takes the boundary from the Content-Type. It then alternates
 * readBoundaryFromBody, which skips lines up to the next boundary line, with
 * makeHttpEntityFromBody, which reads a part's headers and exactly Content-length bytes of data.
 * The loop stops at end of stream, at a part without both a type and a positive length, or on an
 * I/O error. The method itself returns null, since every part has already gone out as progress.
 */
package com.renvetro.wireless_sync.platform.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BasicHttpEntity;

public class HttpClientMultipart extends HttpClientTemplate<String> {
    
    private static final boolean D = false;
    private static final String TAG = "EVERIO HttpClientMultipart";

    /**
     * Matched with find(), so this prefix may appear anywhere in the value, and the spaces around
     * '=' are optional.
     */
    private static final Pattern PTN_MULTIPART              = Pattern.compile( "multipart/x-mixed-replace; *boundary *= *" );
    /**
     * The header patterns ignore case and are also matched with find().
     */
    private static final Pattern PTN_CONTENT_TYPE           = Pattern.compile( "Content-type *: *.*", Pattern.CASE_INSENSITIVE );
    private static final Pattern PTN_CONTENT_LENGTH         = Pattern.compile( "Content-length *: *.*", Pattern.CASE_INSENSITIVE );
    private static final Pattern PTN_NUMBERS                = Pattern.compile( "[0-9]+" );

    private static final String RESPONSE = "OK";

    private static final int BUFFER_SIZE_MAX = 1024;
    
    @Override
    protected String readBodyToTemplate(InputStream input, String contentType, long contentLength) {
        String ret = null;

        // Null when the type is not multipart/x-mixed-replace, and then nothing is read from the
        // body.
        String boundary = this.getBoundaryFromType( contentType );

        if( boundary != null ) {
            // The boundary text is matched literally with find(), so it
            // may appear anywhere in a line.
            Pattern ptnBoundary             = Pattern.compile( Pattern.quote( boundary ) );
            Pattern ptnBoundaryEnd          = Pattern.compile( Pattern.quote( boundary + "--" ) );

            try {
                DataInputStream dataIn = new DataInputStream(input);
                // Each part is passed on as progress until the closing boundary.
                while( true == this.readBoundaryFromBody( ptnBoundary, ptnBoundaryEnd, dataIn ) )
                {
                    HttpEntity multipartEntity = this.makeHttpEntityFromBody( dataIn );
                    if( multipartEntity == null ){
                        break;
                    }

                    // Each part's content is a new stream over its own bytes, and the declared
                    // length is passed as the progress value.
                    this.callOnResponseProgress( multipartEntity.getContentLength(), multipartEntity.getContent() );
                }
            } catch ( IOException exception ) {
            }

        }

        return ret;
    }

    private String getBoundaryFromHeader( final HttpEntity httpEntity ) {
        String ret = null;
        if( httpEntity != null ) {
            String contentType = httpEntity.getContentType().getValue();
            if( ( contentType != null ) && 
                ( true ==  PTN_MULTIPART.matcher( contentType ).find() ) ){
                String[] contentSplit = contentType.split( "=", 2 );
                if( contentSplit != null ) {
                    if( 2 <= contentSplit.length ) {
                        ret = new String( contentSplit[1] );

                    }
                }
            }
        }
        return ret;
    }

    /**
     * Takes everything after the first '='. Example: multipart/x-mixed-replace; boundary=frame
     * yields frame. Any text after the boundary value stays part of the result.
     */
    private String getBoundaryFromType( final String contentType ) {
        String ret = null;
        if( contentType != null ) {
            if( true ==  PTN_MULTIPART.matcher( contentType ).find() ) {
                String[] contentSplit = contentType.split( "=", 2 );

                if( contentSplit != null ) {
                    if( 2 <= contentSplit.length ) {
                        ret = new String( contentSplit[1] );

                    }
                }
            }
        }

        return ret;
    }

    /**
     * Reads lines until one contains the boundary text, which leaves the stream at the start of
     * that part's headers. Returns false at end of stream or on a read error.
     * DataInputStream.readLine maps each byte to one char, which suits ASCII header lines.
     */
    private boolean readBoundaryFromBody( final Pattern ptnBoundary, final Pattern ptnBoundaryEnd, final DataInputStream dataIn ) {
        boolean ret = false;

        while(true){
            String bufLine = null;
            try {
                bufLine = dataIn.readLine();
            } catch (IOException e) {
                bufLine = null;
            }
            if( bufLine == null ) {
                ret = false;
                break;
            }
            else if ( true == ptnBoundary.matcher( bufLine ).find() ) {
                ret = true;
                break;
            }
            else if( true == ptnBoundaryEnd.matcher( bufLine ).find()){
                ret = false;
                break;
            }
        }

        return ret;
    }

    /**
     * Returns an entity only when both a Content-type and a positive Content-length were found
     * before the blank line. Otherwise it returns null, which stops the caller's loop.
     */
    private HttpEntity makeHttpEntityFromBody( final DataInputStream dataIn ) {
        BasicHttpEntity ret = null;

        String contentTypeStr     = null;
        int    contentLengthInt   = 0;
        
        try{
            // Part headers end with an empty line.
            while(true) {
                String bufLine = dataIn.readLine();
                if( bufLine == null ) {
                    break;
                }
                else if( bufLine.length() == 0 ) {
                    break;
                }
                else{
                    Matcher mContentType    = null;
                    Matcher mContentLength  = null;
                    
                    if( mContentType == null )
                    {
                        mContentType = PTN_CONTENT_TYPE.matcher( bufLine );
                        if( true == mContentType.find() )
                        {
                            // Takes the text after the first colon. Example: Content-Type:
                            // image/jpeg gives image/jpeg.
                            contentTypeStr = mContentType.group().split(":")[1].trim();
                        }
                        else
                        {
                            mContentType = null;
                        }
                    }
                    
                    // A line already taken as the content type is not checked for a length.
                    if( ( mContentType == null ) &&
                        ( true == PTN_CONTENT_LENGTH.matcher( bufLine ).find() ) ) {
                        
                        // The first run of digits on the line is the length. Content-Length: 4096
                        // gives 4096. A number too large for int falls back to 0, and the part is
                        // then dropped.
                        mContentLength = PTN_NUMBERS.matcher( bufLine );
                        
                        if( true == mContentLength.find() ) {
                            try {
                                contentLengthInt = Integer.parseInt( mContentLength.group() );
                            } catch ( NumberFormatException exception ) {
                                contentLengthInt = 0;
                            }
                        }
                    }
                }
            }
            
            if( ( contentTypeStr != null ) && 
                ( 0 < contentLengthInt ) ) {
                // Reading exactly the declared length leaves the stream just after the part's
                // data, where the next boundary search begins.
                byte [] data = this.readPartFromBody( dataIn, contentLengthInt );

                InputStream temp = new ByteArrayInputStream(data);
                ret = new BasicHttpEntity();
                ret.setContentLength(contentLengthInt);
                ret.setContentType(contentTypeStr);
                ret.setContent( temp );
            }
            else{
                ret = null;
            }
        }catch(IOException exception){
            ret = null;
        }
        return ret;
    }

    /**
     * Reads exactly length bytes in chunks of at most 1024, looping over short reads. A 2500-byte
     * part takes up to 1024, 1024 and then 452 bytes. If the stream ends early, EOFException is
     * thrown, and makeHttpEntityFromBody turns it into null.
     */
    private byte[] readPartFromBody( final DataInputStream dataIn, final int length ) throws IOException {
        int chunk = Math.min( length, BUFFER_SIZE_MAX );
        ByteArrayOutputStream output = new ByteArrayOutputStream( chunk );
        byte[] buf = new byte[ chunk ];
        int remaining = length;
        while( remaining > 0 ) {
            int readSize = dataIn.read( buf, 0, Math.min( remaining, buf.length ) );
            if( readSize < 0 ) {
                throw new EOFException();
            }
            output.write( buf, 0, readSize );
            remaining -= readSize;
        }
        return output.toByteArray();
    }



}
