/*
 * Produces a mini thumbnail bitmap for a MediaStore item given its content URI. get reads the
 * item's id and MIME type, then takes the image route for JPEG and the video route for MP4 or
 * 3GPP. Each route looks up the item's row in the external thumbnail table, deletes it by its row
 * id, and then asks MediaStore for a MINI_KIND thumbnail using shared decode options. The
 * ContentResolver comes from the context given to the constructor; a null context leaves it null,
 * and get then always returns null.
 */
package com.renvetro.wireless_sync.platform.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaThumbnail
{
	private static final boolean D = false;
	private static final String TAG = "EVERIO " + MediaThumbnail.class.getSimpleName();

	/**
	 * Null when built with a null context; get checks it, and the private helpers are only reached
	 * from get after that check.
	 */
	private final ContentResolver cr;
	private final BitmapFactory.Options opt;

	public MediaThumbnail(Context context)
	{
		if (context != null){
			this.cr = context.getContentResolver();
		}
		else{
			this.cr = null;
		}
		this.opt = new BitmapFactory.Options();
		// A sample size of 1 decodes without subsampling; the same options object is reused by
		// every call.
		this.opt.inSampleSize = 1;
	}

	public Bitmap get(Uri uri)
	{
		Bitmap ret = null;
		// Stays -1 when the query has no id column, and is then passed on to the helpers as is.
		long id = -1;
		String mime_type = null;
		
		if ((null != uri) && (null != cr)){
			// Only the id and MIME type columns are requested, and only the first row is read.
			Cursor c = cr.query(uri, PROJECTION, null, null, null);
			if ((null != c) && (true == c.moveToFirst())){
				int column;
				column = c.getColumnIndex(MEDIA_ID);
				if (column > -1){
					id = c.getLong(column);
				}
				column = c.getColumnIndex(MEDIA_MIME_TYPE);
				if (column > -1){
					mime_type = c.getString(column);
				}

				// A missing or unrecognised MIME type, for example image/png, leaves the result
				// null.
				if (null != mime_type){
					if (true == MIME_TYPE_JPEG.equals(mime_type)){
						ret = makeImageThumbnail(id);
					}
					else if (true == MIME_TYPE_MP4.equals(mime_type)){
						ret = makeVideoThumbnail(id);
					}
					else if (true == MIME_TYPE_3GPP.equals(mime_type)){
						ret = makeVideoThumbnail(id);
					}
					else{
						ret = null;
					}
				}
			}
			// The cursor is closed whether or not it had a first row.
			if (null != c){
				c.close();
			}
		}
		
		return ret;
	}

	/* 既存のサムネイルを削除してから作り直す */
	private Bitmap makeImageThumbnail(long id){
		Bitmap ret = null;
		// For id 42 the clause selects thumbnail rows whose image id column equals 42.
		String selection = new StringBuilder(IMAGE_ID).append("=").append(id).toString();
		Cursor thumb = cr.query(IMAGES_EXTERNAL_URI, null, selection, null, null);
		// Only the first matching thumbnail row is deleted; with no match nothing is deleted.
		if ((null != thumb) && (true == thumb.moveToFirst())){
			int column;
			column = thumb.getColumnIndex(MEDIA_ID);
			if (column > -1){
				String thumb_id = thumb.getString(column);
				if (null != thumb_id){
					cr.delete(IMAGES_EXTERNAL_URI, MEDIA_ID + "=" + thumb_id, null);
				}
			}
		}
		if (null != thumb){
			thumb.close();
		}
		
		// Called even when no thumbnail row existed, so it is the only source of the returned
		// bitmap.
		ret = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, opt);
		return ret;
	}
	
	/* 既存のサムネイルを削除してから作り直す */
	private Bitmap makeVideoThumbnail(long id){
		Bitmap ret = null;
		// Same steps as the image route, but against the video thumbnail table and its video id
		// column.
		String selection = new StringBuilder(VIDEO_ID).append("=").append(id).toString();
		Cursor thumb = cr.query(VIDEO_EXTERNAL_URI, null, selection, null, null);
		if ((null != thumb) && (true == thumb.moveToFirst())){
			int column;
			column = thumb.getColumnIndex(MEDIA_ID);
			if (column > -1){
				String thumb_id = thumb.getString(column);
				if (null != thumb_id){
					cr.delete(VIDEO_EXTERNAL_URI, MEDIA_ID + "=" + thumb_id, null);
				}
			}
		}
		if (null != thumb){
			thumb.close();
		}
		ret = MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MINI_KIND, opt);
		return ret;
	}

	/** 定数 */
	private static final String MEDIA_ID		= "_id";
	private static final String MEDIA_MIME_TYPE	= MediaStore.Images.Media.MIME_TYPE;
	private static final String IMAGE_ID		= MediaStore.Images.Thumbnails.IMAGE_ID;
	private static final String VIDEO_ID		= MediaStore.Video.Thumbnails.VIDEO_ID;
	
	/**
	 * Column order here does not matter, because get finds each column by name.
	 */
	private static final String[] PROJECTION = {MEDIA_ID, MEDIA_MIME_TYPE};

	private static final String MIME_TYPE_JPEG = "image/jpeg";
	private static final String MIME_TYPE_MP4 = "video/mp4";
	private static final String MIME_TYPE_3GPP = "video/3gpp";
	private static final Uri IMAGES_EXTERNAL_URI = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
	private static final Uri VIDEO_EXTERNAL_URI = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;

}
