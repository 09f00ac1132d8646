/*
 * Writes a stream of bytes to a named scratch file in a fixed cache directory on external storage
 * and hands the finished file back. The target File is resolved once in the constructor; callers
 * then open, write and flush as needed, and close, with delete available to remove the file. The
 * output stream field is the shared state: write and flush do nothing until open sets it, and
 * close clears it.
 */
package com.renvetro.wireless_sync.platform.storage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * @brief 一時保存ファイルに関するクラス
 * 
 *
 */
public class TempFile {

    /* Logger */
    private final static boolean D = false;
    private static final String TAG = "EVERIO TempFile";

    /**
     * Relative to the external storage root; ExternalStorage.getDirectory creates it when missing.
     */
    private static final String DIR = "Android/data/com.renvetro.wireless_sync/cache/";
    /**
     * A 10,240-byte buffer, so small writes are batched before reaching the file.
     */
    private static final int BUFFERED_SIZE = 10240;

    /* Members */
    private final File     file;
    private       OutputStream out;
    
    /**
     * @brief コンストラクタ
     * @param fileName  ファイル名
     * 
     */
    public TempFile(String fileName) {
        super();
        
        // Null when storage is not usable or the directory cannot be made; every method then does
        // nothing.
        file = ExternalStorage.getFile(DIR, fileName);
        
        out = null;
    }

    /**
     * @brief ファイルをオープンする
     * @return     ファイル書き込みデータ領域の空き容量
     * 
     */
    public long open() {
        long ret = 0;
        
        if (null != file) {
            try {
                // Deleting and recreating drops any earlier content, so each open starts an empty
                // file.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                out   = new BufferedOutputStream(new FileOutputStream(file), BUFFERED_SIZE);
                if (null == out) {
                    out   = new BufferedOutputStream(new FileOutputStream(file));
                }
                if (null != out) {
                    // Returns free bytes on success, 0 when there is no file, and -1 when creating
                    // or opening fails.
                    ret = ExternalStorage.getSize();
                }
            } catch(SecurityException e) {
                ret = -1;
            } catch(IOException e) {
                ret = -1;
            }
        }

        return ret;
    }

    /**
     * @brief ファイルへデータを書き込む
     * @param[in]  data   ファイル書き込みデータ
     * @param[in]  size   ファイル書き込みデータサイズ
     * @return     書き込んだデータの長さ
     * 
     */
    public int write(byte[] data, int size) {
        int ret = 0;

        if (true == ExternalStorage.isWriteable()) {
            if (null != out) {
                // Returns size on success, e.g. 512 for write(buf, 512); -1 when the write throws;
                // 0 when storage is not writable or the file is not open.
                ret = -1;
                try {
                    out.write(data, 0, size);
                    ret = size;
                } catch(Exception e) {
                    ret = -1;
                }
            }
        }
        return ret;
    }

    /**
     * @brief ファイルのバッファをフラッシュする
     * 
     */
    public void flush() {
        // Failures to flush are ignored.
        if (true == ExternalStorage.isWriteable()) {
            if (null != out) {
                try {
                    out.flush();
                } catch (IOException e) {
                }
            }
        }
    }
    
    /**
     * @brief ファイルをクローズする
     * @return   null    ファイルオープンしていない
     * @return   File    ファイル
     * 
     */
    public synchronized File close() {
        // close and delete lock this instance; open, write and flush do not.
        File ret = null;
        
        if (null != out) {
            try {
                // On an IOException, the stream is still closed and null is returned.
                out.flush();
                out.close();
                out = null;
                ret = file;
            } catch(IOException e) {
                try {
                    out.close();
                } catch(IOException e2) {
                }
                out = null;
            }
        }
        return ret;
    }
        
    /**
     * @brief ファイル削除
     */
    public synchronized void delete() {
        if (null != file) {
            try {
                if (file.exists()) {
                    // A missing file or a SecurityException leaves nothing to do, and the method
                    // returns silently.
                    file.delete();
                }
            } catch (SecurityException e) {
            }
        }
    }
}
