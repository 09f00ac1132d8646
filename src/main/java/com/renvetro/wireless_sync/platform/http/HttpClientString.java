/*
 * Reads an HTTP response body from a stream into a String and reports the running byte count to
 * the base class as each chunk arrives. A read failure yields null rather than a partial body.
 */
package com.renvetro.wireless_sync.platform.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpClientString extends HttpClientTemplate<String> {
    // コンテンツサイズ
    /***********************************************************/
    // 受信用バッファサイズデフォルト
    private static final int    BUFFER_SIZE_MAX     = 1024;

    // メッセージBodyを保持するテンプレートの生成
    @Override
    protected String readBodyToTemplate(InputStream in, String type, long length) {
        String ret = null;

        // The buffer is capped at 1024 bytes and shrunk to the declared length when that is
        // smaller. For example, length 300 gives a 300-byte buffer, while 0 or a negative length
        // keeps 1024.
        int bufSize = BUFFER_SIZE_MAX;
        if ((0 < length) && ((long)BUFFER_SIZE_MAX > length)) {
            bufSize = (int)length;
        }

        byte[] rxBufferTemp = new byte[bufSize];
        int compSize = 0;
        
        ByteArrayOutputStream out = null;
        if (rxBufferTemp != null) {
            // If any read throws, the bytes gathered so far are dropped, so the caller gets null
            // instead of a truncated body.
            try {
                out = new ByteArrayOutputStream();
                while (true) {
                    int readSize = in.read(rxBufferTemp, 0, bufSize);
                    if (readSize > 0) {
                        out.write(rxBufferTemp, 0, readSize);
                        compSize += readSize;
                        callOnResponseProgress(compSize, null);
                    } else if (readSize == -1) {
                        break;
                    }
                }
            } catch (NegativeArraySizeException e) {                    // バッファサイズ不正
                out = null;
            } catch (IOException e) {                                   // 受信エラー
                out = null;
            } catch (IllegalStateException e) {
                out = null;
            }
        }
        
        // 取得したデータをテンプレートにコピー
        if (out != null) {
            // ByteArrayOutputStream.toString decodes the bytes with the platform default charset,
            // whatever the type argument holds.
            ret = out.toString();
        }
        return ret;
    }

}
