/*
 * Holds one media item's index, duration, digest count, date-time text and thumbnail, and for
 * image items turns the thumbnail bytes into a Bitmap. set() fills every field and replaces the
 * bitmap, recycling the previous one first. recycle() frees the bitmap, while reset() only drops
 * the reference. The copy constructor and copy() share the Bitmap object with the source, so
 * recycling through one instance recycles the bitmap seen by the others.
 */
package com.renvetro.wireless_sync.platform.database;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

/**
 * Media data class.
 */
public class MediaData {
    private static final boolean D = false;
    private static final String TAG = "EVERIO MediaData";

    private int index;
    private int duration;
    private int digestCount;
    private String dateTime;
    private byte[] thumbnailData;
    private Bitmap bmp;

    /**
     * Constructor
     */
    public MediaData() {
        index = 0;
        duration = 0;
        digestCount = 0;
        dateTime = null;
        bmp = null;
    }

    /**
     * Copy constructor
     */
    public MediaData(MediaData src) {
        this.index = src.index;
        this.duration = src.duration;
        this.digestCount = src.digestCount;
        this.dateTime = src.dateTime;
        this.bmp = src.bmp;
    }

    /**
     * Bitmap Recycle
     */
    public void recycle() {
        if (this.bmp != null) {
            this.bmp.recycle();
            this.bmp = null;
        }
    }

    /**
     * Reset media data.
     */
    public void reset() {
        this.index = 0;
        this.duration = 0;
        this.digestCount = 0;
        this.dateTime = null;
        // Drops the bitmap reference without calling recycle(), and leaves thumbnailData as it
        // was.
        this.bmp = null;
    }

    /**
     * Get image bitmap.
     */
    public Bitmap getImageBitmap() {
        return this.bmp;
    }

    /**
     * Get dateTime.
     */
    public String getDateTime() {
        return this.dateTime;
    }

    /**
     * Get mp4 file duration.
     */
    public int getDuration() {
        return this.duration;
    }

    /**
     * Get mp4 file digest count.
     */
    public int getDigestCount() {
        return this.digestCount;
    }

    /**
     * Get image index.
     */
    public int getIndex() {
        return this.index;
    }

    /**
     * SetData.
     */
    public void set(int index, String dateTime, int duration, int digestCount,
            byte[] thumbnailData, boolean isImageData) {
        this.index = index;
        this.duration = duration;
        this.digestCount = digestCount;
        this.dateTime = dateTime;
        this.thumbnailData = thumbnailData;
        // The old bitmap is recycled even when isImageData is false, so non-image items end up
        // with a null bitmap.
        if (this.bmp != null) {
            this.bmp.recycle();
            this.bmp = null;
        }
        // image media data
        if (true == isImageData) {
            if (this.thumbnailData != null) {
                // decodeByteArray returns null for bytes it cannot decode, and that case falls
                // through to the placeholder below.
                this.bmp = BitmapFactory.decodeByteArray(this.thumbnailData, 0,
                        this.thumbnailData.length);
            }
            if (this.bmp == null) {
                // With no thumbnail or a failed decode, a 1x1 opaque black ARGB_8888 bitmap is
                // used instead, so image items always get a non-null bitmap.
                this.bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                Canvas cv = new Canvas(this.bmp);
                cv.drawRGB(0, 0, 0);
            }
        }
    }

    /**
     * Copy data.
     *
     * @param source
     *            source data.
     * @return copy data. The bitmaps are shared with the source.
     */
    public static MediaData[] copy(MediaData[] source) {
        MediaData[] ret = null;
        if (source != null) {
            ret = new MediaData[source.length];
            for (int i = 0; i < ret.length; i++) {
                // Each element gets its own MediaData but shares the source's Bitmap. A null
                // element throws NullPointerException in the copy constructor, and a null array
                // returns null.
                ret[i] = new MediaData(source[i]);
            }
        }
        return ret;
    }

}
