/*
 * Moves a finished temporary file into a picture or movie folder under a timestamped name picked
 * by its MIME type, and returns the moved File or null. Only JPEG and MP4 are mapped to a folder,
 * prefix and extension; any other or null type leaves the folder unset, so nothing is moved. The
 * folder and target file are obtained from ExternalStorage, and the folder is looked up only when
 * storage reports it is writable.
 */
package com.renvetro.wireless_sync.platform.media;

import com.renvetro.wireless_sync.platform.storage.ExternalStorage;

import java.io.File;
import java.text.MessageFormat;
import java.util.Date;

public class MediaFileBuilder
{
	private static final boolean D = false;
	private static final String TAG = "EVERIO " + MediaFileBuilder.class.getSimpleName();

	/* インスタンス化禁止 */
	private MediaFileBuilder()
	{
		/* no instance */
	}
	
	/** MIME Type 毎のファイルタイプ */
	private static final String MIME_JPEG			= "image/jpeg";
	private static final String MIME_MP4			= "video/mp4";
	
	/** 保存ディレクトリ */
	private static final String PICTURE_DIR			= "Pictures/JVC_IMG";
	private static final String MOVIE_DIR			= "Movies/JVC_VID";

	/** ファイル名の接頭詞 */
	private static final String PICTURE_PREFIX		= "IMG";
	private static final String MOVIE_PREFIX		= "VID";
	
	/** 拡張子 */
	private static final String JPEG_EXTENSION		= "jpg";
	private static final String MP4_EXTENSION		= "mp4";
	
	/**
	 * The date argument is written as eight date digits, an underscore and six time digits, so a
	 * JPEG becomes IMG_, then those fourteen digits, then .jpg.
	 */
	private static final String DATE_TEMPLATE		= "{0}_{1,date,yyyyMMdd_HHmmss}.{2}";

	/**
	 * 一時ファイルに対しファイル名を付ける
	 */
	public static File update(File tempFile, String mimeType){
		// ret stays null on every failure path (unmapped type, storage not writable, no folder,
		// name taken, rename refused), so null is the caller's only failure signal.
		File ret = null;
		File directory = null;
		String directory_path = null;
		String file_prefix = null;
		String file_extension = null;
		
		/* MIME Type分類 */
		if (mimeType != null){
			if (true == mimeType.equals(MIME_JPEG)){
				directory_path = PICTURE_DIR;
				file_prefix = PICTURE_PREFIX;
				file_extension = JPEG_EXTENSION;
			}
			else if (true == mimeType.equals(MIME_MP4)){
				directory_path = MOVIE_DIR;
				file_prefix = MOVIE_PREFIX;
				file_extension = MP4_EXTENSION;
			}
			else{
				directory_path = null;
				file_prefix = null;
				file_extension = null;
			}
		}
		
		/* フォルダチェック */
		if((directory_path != null) && (true == ExternalStorage.isWriteable())){
			directory = ExternalStorage.getDirectory(directory_path);
		}
		
		if (null != directory){
			
			/* ファイル名構築 */
			Object[] args = {file_prefix, new Date( System.currentTimeMillis() ), file_extension};
			String filename = MessageFormat.format(DATE_TEMPLATE, args);
			
			/* 保存チェック */
			if (null != filename){
				File saveFile = ExternalStorage.getFile(directory_path, filename);
				
				if ((saveFile != null) && (!saveFile.exists())){
					try{
						// renameTo reports most failures by returning false, and a
						// SecurityException is caught; either way ret stays null and tempFile
						// stays where it was.
						if (true == tempFile.renameTo(saveFile)){
							ret = saveFile;
						}
					}
					catch (SecurityException e){
					}
				}
			}
		}
		
		return ret;
	}
}
