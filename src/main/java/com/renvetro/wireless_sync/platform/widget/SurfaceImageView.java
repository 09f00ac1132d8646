/*
 * Draws decoded camera frames, or a fixed on/off placeholder image, onto a SurfaceView. The
 * SurfaceHolder callbacks drive the state: surfaceCreated sets readyFlag, surfaceChanged stores
 * the size and redraws the placeholder, and surfaceDestroyed clears the flag. setStream decodes
 * each frame at a reduced sample size and fits it into the surface, adding an fps and frame
 * counter when setDebug is on. setDefault draws the chosen drawable with the chosen scaling mode.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renvetro.wireless_sync.R;

import java.io.IOException;
import java.io.InputStream;

public class SurfaceImageView extends SurfaceView implements
		SurfaceHolder.Callback {

	private static final String TAG = "EVERIO SurfaceImageView";
	private static final boolean D = false;

	private final Resources resources;
	private final SurfaceHolder holder;
	/**
	 * Set only between surfaceCreated and surfaceDestroyed; both drawing methods do nothing while
	 * it is false.
	 */
	private boolean readyFlag = false;
	/**
	 * isDefault and setType remember the last setDefault call, so surfaceChanged can redraw the
	 * same image after a resize.
	 */
	private boolean isDefault = false;
	private final BitmapDrawable imageOn;
	private final BitmapDrawable imageOff;

	/**
	 * Scaling modes for calcRect: FIT letterboxes inside the surface, OVER fills it and overflows,
	 * and CENTER keeps the source size.
	 */
	public static final int FIT = 0;
	public static final int OVER = 1;
	public static final int CENTER = 2;
	private int setType = CENTER;

	private int myWidth = 0;
	private int myHeight = 0;

	private long prevMilliSec = -1;
	private boolean fpsFlag = false;//fps表示flag
	private int fpsCount = 0;
	private int imgCount = 0;
	private double fps = 0.0d;
	private final static int FPS_COUNT = 10;

	/**
	 * RGB_565 uses two bytes per pixel, half of ARGB_8888, for the full decode.
	 */
	private final BitmapFactory.Options optDecode = new BitmapFactory.Options(){
		{
			inPreferredConfig = Bitmap.Config.RGB_565;
		}
	};

	private final BitmapFactory.Options optJustDecode = new BitmapFactory.Options(){
		{
			inJustDecodeBounds = true;
		}
	};

	public SurfaceImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		resources = context.getResources();

		// A view not yet laid out normally reports 0 here, so the real size comes from
		// surfaceChanged.
		myWidth = super.getWidth();
		myHeight = super.getHeight();

		holder = getHolder();
		if ( holder != null ){
			holder.addCallback(this);
		}

		// Index 0 of the ExtAppView attributes is the on image and index 1 the off image; anything
		// that is not a BitmapDrawable becomes null, and setDefault then draws nothing for it.
		TypedArray a  = context.obtainStyledAttributes(attrs, R.styleable.ExtAppView);
		Drawable dOn  = a.getDrawable(0);
		Drawable dOff = a.getDrawable(1);
		a.recycle();
		if (dOn instanceof BitmapDrawable)  { imageOn  = (BitmapDrawable)dOn;  } else { imageOn  = null; }
		if (dOff instanceof BitmapDrawable) { imageOff = (BitmapDrawable)dOff; } else { imageOff = null; }
	}

	public synchronized void setStream(final InputStream in){
		if ( in != null && true == readyFlag && myWidth > 0 && myHeight > 0 ){
			// The mark lets in.reset() rewind the stream after the bounds-only pass, so the same
			// data is decoded again in full.
			in.mark(0);
			BitmapFactory.decodeStream(in, null, optJustDecode);			// Resize bitmap (and get destination box)
			// See calcSampleSize; the frame is still scaled into dstRect when drawn, so the sample
			// size only cuts decode memory.
			optDecode.inSampleSize = calcSampleSize(
					optJustDecode.outWidth, optJustDecode.outHeight,
					myWidth, myHeight);
			final Rect dstRect = calcRect(
					optJustDecode.outWidth, optJustDecode.outHeight,
					myWidth, myHeight, FIT);

			Bitmap bitmap = null;
			try {
				in.reset();
				bitmap = BitmapFactory.decodeStream(in, null, optDecode);	// Decode bitmap
			} catch ( final Exception e ) {
				System.gc();
			}
			if ( bitmap != null && dstRect != null){
				final Canvas canvas = holder.lockCanvas();
				if ( canvas != null ){
					// draw preview image
					canvas.drawARGB(255, 0, 0, 0);
					canvas.drawBitmap( bitmap, null, dstRect,null );

					//fpsフラグがon ならばfpsとimage countを表示する
					if(fpsFlag){
						//image count増加
						imgCount++;
						if(imgCount > 100000){//大きすぎたら初期化
							imgCount = 0;
						}
						//fpsカウンター
						if (prevMilliSec < 0) {//初回だけここに入る
							prevMilliSec = System.currentTimeMillis();
						}
						fpsCount++;
						// fps is measured over windows of FPS_COUNT frames: e.g. 10 frames in 500
						// ms gives 10000/500 = 20.0. The shown value stays unchanged between
						// windows and is 0.0 until the first window closes.
						if (fpsCount >= FPS_COUNT) {
							fpsCount = 0;
							long currentMilliSec = System.currentTimeMillis();
							fps = (1000.0d * FPS_COUNT)/(currentMilliSec - prevMilliSec);
							prevMilliSec = currentMilliSec;
						}
						final String fpsStr = String.format("%.4f", fps);
						final String imgStr = String.format("%6d", imgCount);

						TextPaint tp = new TextPaint();
						Paint p = new Paint();
						p.setColor(Color.WHITE);
						tp.setTextSize(24);
						//背景
						canvas.drawRect(dstRect.centerX()-2,dstRect.centerY()-26,dstRect.centerX()+200,dstRect.centerY()+50, p);
						//文字
						canvas.drawText("fps  :"+fpsStr, dstRect.centerX(), dstRect.centerY(), tp);
						canvas.drawText("count:"+imgStr, dstRect.centerX(), dstRect.centerY()+26,tp);
					}

					holder.unlockCanvasAndPost(canvas);
				}
				bitmap.recycle();
			}
			try {
				in.close();
			} catch ( final IOException e ) {}
		}
	}

	public void setDefault(final boolean flag, final int type){
		isDefault = flag;
		setType = type;
		BitmapDrawable image;
		if (true == flag) {
			image = imageOn;
		}else{
			image = imageOff;
		}
		if ( true == readyFlag && myWidth > 0 && myHeight > 0 && image != null ) {
			// Resize bitmap
			final Rect dstRect = calcRect(
					image.getIntrinsicWidth(), image.getIntrinsicHeight(),
					myWidth, myHeight, setType);

			final Canvas canvas = holder.lockCanvas();
			if ( canvas != null ){
				canvas.drawARGB(255, 0, 0, 0);
				image.setBounds(dstRect);
				image.draw(canvas);
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	public void setDebug(boolean flag){//fps&imgcount表示するかしないか
		fpsFlag = flag;
		imgCount = 0;//初期カウントに
	}

	@Override
	public void surfaceChanged(
			final SurfaceHolder holder, final int format,
			final int width, final int height) {
		synchronized(this) {
			myWidth = width;
			myHeight = height;
		}
		// Redraws the last placeholder at the new size; stream frames pick up the new size on
		// their next setStream call.
		setDefault(isDefault, setType);
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		readyFlag = true;
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		readyFlag = false;
		System.gc();
	}

	private Rect calcRect(
			final int srcW, final int srcH,
			final int dstW, final int dstH,
			final int type){
		switch(type) {
		case FIT:    return calcRectFit   (srcW, srcH, dstW, dstH);
		case OVER:   return calcRectOver  (srcW, srcH, dstW, dstH);
		case CENTER: return calcRectCenter(srcW, srcH, dstW, dstH);
		default:     return calcRectFit   (srcW, srcH, dstW, dstH);
		}
	}

	/**
	 * Fits the whole source inside the destination, centred, keeping the aspect ratio. E.g.
	 * 1920x1080 into 640x480: the source aspect 1.78 exceeds 1.33, so width is 640, height is 360
	 * and top is (480-360)/2 = 60, giving (0,60,640,420). Any zero dimension returns null.
	 */
	private Rect calcRectFit(
			final int srcW, final int srcH,
			final int dstW, final int dstH){
		if ( srcH == 0 )     return null;
		if ( dstH == 0 )     return null;
		if ( srcW == 0 )     return null;
		if ( dstW == 0 )     return null;

		final double  srcAspect =  srcW / (double) srcH;
		final double  dstAspect =  dstW / (double) dstH;
		final int left, top, right, bottom;
		if (srcAspect > dstAspect) {
			left = 0;
			right = dstW;
			final int h = (int)(dstW / srcAspect);
			top = (dstH - h) / 2;
			bottom = top + h;
		} else if (srcAspect < dstAspect) {
			top = 0;
			bottom = dstH;
			final int w = (int)(dstH * srcAspect);
			left = (dstW - w) / 2;
			right = left + w;
		} else {
			top = 0;
			bottom = dstH;
			left = 0;
			right = dstW;
		}

		return new Rect(left, top, right, bottom);
	}

	/**
	 * Fills the destination keeping the aspect ratio and lets the longer side overflow. For the
	 * same 1920x1080 into 640x480: height 480, width 853, left (640-853)/2 = -106, giving
	 * (-106,0,747,480).
	 */
	private Rect calcRectOver(
			final int srcW, final int srcH,
			final int dstW, final int dstH) {
		if ( srcH == 0 )     return null;
		if ( dstH == 0 )     return null;
		if ( srcW == 0 )     return null;
		if ( dstW == 0 )     return null;

		final double  srcAspect =  srcW / (double) srcH;
		final double  dstAspect =  dstW / (double) dstH;
		final int left, top, right, bottom;
		if (srcAspect > dstAspect) {
			top = 0;
			bottom = dstH;
			final int w = (int)(dstH * srcAspect);
			left = (dstW - w) / 2;
			right = left + w;
		} else if (srcAspect < dstAspect) {
			left = 0;
			right = dstW;
			final int h = (int)(dstW / srcAspect);
			top = (dstH - h) / 2;
			bottom = top + h;
		} else {
			top = 0;
			bottom = dstH;
			left = 0;
			right = dstW;
		}

		return new Rect(left, top, right, bottom);
	}

	/**
	 * Keeps the source size and centres it, e.g. 100x50 in 640x480 gives (270,215,370,265); a
	 * larger source gets a negative left or top.
	 */
	private Rect calcRectCenter(
			final int srcW, final int srcH,
			final int dstW, final int dstH) {
		Rect ret = null;
		if ( srcH == 0 )     return ret;
		if ( dstH == 0 )     return ret;
		if ( srcW == 0 )     return ret;
		if ( dstW == 0 )     return ret;

		final int left = (dstW - srcW) / 2;
		final int top = (dstH - srcH) / 2;
		final int right = left + srcW;
		final int bottom = top + srcH;

		ret = new Rect(left, top, right, bottom);
		return ret;
	}

	/**
	 * Integer ratio of source to destination on each axis, taking the larger. E.g. 1920x1080 into
	 * 640x480 gives max(3, 2) = 3. A source smaller than the surface gives 0, which BitmapFactory
	 * treats like 1.
	 */
	private int calcSampleSize(
			final int srcW, final int srcH,
			final int dstW, final int dstH){
		final int sampleW = srcW / dstW;
		final int sampleH = srcH / dstH;

		return Math.max(sampleW, sampleH);
	}
}
