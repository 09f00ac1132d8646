/*
 * Static helpers that check the mount state of the device's shared external storage and, only when
 * it is usable, give out its root, its free space, a directory under it and a file in that
 * directory. Every query starts from isWriteable, which is true only in the MEDIA_MOUNTED state;
 * isReadable also accepts MEDIA_MOUNTED_READ_ONLY. getFile builds on getDirectory, which builds on
 * getRootDirectory, so a null from any step comes back as null. Failures are reported as null or 0
 * rather than thrown.
 */
package com.renvetro.wireless_sync.platform.storage;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;

/**
 * @brief External Storage（SDカード）に関するクラス
 *
 */
public class ExternalStorage {
    
    /* Slash */
    private static final String SLASH = "/";

    /* Constractor */
    private ExternalStorage() { }
    
    /**
     * @brief External Storage への書き込み可否を判定
     * @return true  書き込み可能
     * @return false 書き込み不可
     * 
     * External Storageへの書き込みが可能かどうかを調べる。
     * 
     */
    public static boolean isWriteable() {
        boolean ret = false;
        // The constant is the receiver of equals, so a null state string gives false instead of a
        // NullPointerException.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ret = true;
        }
        return ret;
    }

    /**
     * @brief External Storage からの読込み可否を判定
     * @return true  読込み可能
     * @return false 読込み不可
     * 
     * External Storage からの読込が可能かを調べる。
     * 
     */
    public static boolean isReadable() {
        boolean ret = false;
        // A writable card is also readable, so the read-only state is only checked when the
        // mounted state does not hold.
        if (true == ExternalStorage.isWriteable()) {
            ret = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())) {
            ret = true;
        }
        return ret;
    }

    /**
     * @brief External Storage のルートディレクトリを取得する
     * @return .                SDカードのルートディレクトリ（null：存在しない）
     * 
     * External Storage のルートディレクトリを取得する。
     * 
     */
    public static File getRootDirectory() {
        File ret = null;
        // Being readable is not enough: a read-only card yields null here.
        if (true == ExternalStorage.isWriteable()) {
            ret = Environment.getExternalStorageDirectory();
        }
        return ret;
    }
    
    /**
     * @brief External Storage の空き容量を取得する
     * @return .  > 0    空き容量 [Byte]
     * @return .  == 0   External Storageへの書き込み不可
     * 
     * External Storage の空き容量を取得する。
     * 
     */
    public static long getSize() {
        
        long ret = 0;
        
        if (true == ExternalStorage.isWriteable()) {
            File externalFilesDirectory = Environment.getExternalStorageDirectory();
    
            StatFs statfs = null;
            if (null != externalFilesDirectory) {
                try {
                    // The canonical path is resolved before StatFs queries the file system; an
                    // IOException while resolving leaves statfs null and the result 0.
                    statfs = new StatFs(externalFilesDirectory.getCanonicalPath());
                } catch (IOException e) {
                    statfs = null;
                }
                if (null != statfs) {
                    long availableBytes;
                    // Both factors are long before multiplying, so large cards do not overflow
                    // int; e.g. 4096-byte blocks times 1,000,000 free blocks gives 4,096,000,000
                    // bytes, beyond int range.
                    availableBytes = (long) statfs.getBlockSize();
                    availableBytes *= (long) statfs.getAvailableBlocks();
                    ret = availableBytes;
                }
            }
        }
        return ret;
    }

    /**
     * @brief External Storage の空き容量を取得する [KB]
     * @return .  > 0    空き容量 [KB]
     * @return .  == 0   External Storageへの書き込み不可
     * 
     * External Storage の空き容量を[KB]単位で取得する。
     * 
     */
    public static long getSizeKB() {
        long sizeByte =  getSize();
        long sizeKB;
        // Integer division rounds down, so fewer than 1024 free bytes also reports 0; e.g.
        // 4,096,000,000 bytes gives 4,000,000 KB. The result is capped at Integer.MAX_VALUE
        // although its type is long.
        sizeKB = sizeByte / 1024;
        if (sizeKB >= Integer.MAX_VALUE) {
            sizeKB = Integer.MAX_VALUE;
        }
        
        return sizeKB;
    }
    
    /**
     * @brief 指定した名前をもつディレクトリを取得する。
     * @parma[in] .  dir  ディレクトリ名
     * @return .     null       取得失敗 
     * @return .     File型     取得成功
     * 
     * 指定した名前をもつディレクトリを取得する。該当するディレクトリがない場合は、新規に作成する。
     * 
     */
    public static File getDirectory(String dir) {
        
        File ret = null;
        
        // getRootDirectory only returns a root when the card is writable, so a read-only card also
        // ends in null here.
        if(true == ExternalStorage.isReadable()) {
            File rootDirectory = null;
            String rootDirectoryPath = null;
            rootDirectory = ExternalStorage.getRootDirectory();
            if (null != rootDirectory) {
                try {
                    rootDirectoryPath = rootDirectory.getCanonicalPath();
                } catch(IOException e){
                    rootDirectoryPath = null;
                }
            }
    
            if (null != rootDirectoryPath) {
                File directory = null;
                String directoryPath = rootDirectoryPath;
                // A separator is added only when the canonical root does not already end in one,
                // so "/mnt/x" and "/mnt/x/" both become "/mnt/x/" followed by dir; dir is appended
                // as given and may hold several levels.
                if (!(new String(SLASH).equals(rootDirectoryPath.substring(rootDirectoryPath.length()-1)))) {
                    directoryPath = rootDirectoryPath.concat(new String(SLASH));
                }
                directoryPath = directoryPath.concat(dir);
                directory = new File(directoryPath);
                // Any existing path is returned without further checks; only a missing one needs a
                // writable card.
                if (!directory.exists()) {
                    if (true == ExternalStorage.isWriteable()) {
                        try {
                            // mkdirs also creates missing parent levels; a SecurityException makes
                            // the result null.
                            directory.mkdirs();
                        } catch (SecurityException e) {
                            directory = null;
                        }
                    } else {
                        directory = null;
                    }
                }
                ret = directory;
            }
        }
        return ret;
    }

    /**
     * @brief 指定したディレクトリ名・ファイル名をもつファイルを取得する。
     * @parma[in] .  dir   ディレクトリ名
     * @parma[in] .  fileName  ファイル名
     * @return .     null      取得失敗 
     * @return .     File型    取得成功
     * 
     * 指定したディレクトリ名・ファイル名をもつファイルを取得する。
     * 
     */
    public static File getFile(String dir, String fileName) {
        
        File ret = null;
        
        File directory = ExternalStorage.getDirectory(dir);
        File file = null;
        if (null != directory) {
            // The File only names the path; nothing is created or checked on disk here.
            file = new File(directory, fileName);
        }
        ret = file;
        return ret;
    }
}
