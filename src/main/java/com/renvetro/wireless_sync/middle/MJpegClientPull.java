/*
 * Plays a live preview by polling JPEG frames and optionally streaming LPCM audio, pushing frames
 * to a SurfaceImageView. The frame callback buffers frames in jpegQueue and shows one per update
 * once isMJpegStart is set; the audio callback sets that flag and feeds the player. start() resets
 * the flag and opens it at once unless audio is used, and stop() halts the player and both helpers
 * and empties the queue. An error on either stream stops everything and reports onError.
 */
package com.renvetro.wireless_sync.middle;

import com.renvetro.wireless_sync.middle.webapi.ClientPullHttpImpl;
import com.renvetro.wireless_sync.middle.webapi.MultipartDataHttpImpl;
import com.renvetro.wireless_sync.platform.audio.LPCMPlayer;
import com.renvetro.wireless_sync.platform.http.HttpClientInputStream;
import com.renvetro.wireless_sync.platform.http.HttpClientMultipart;
import com.renvetro.wireless_sync.platform.widget.SurfaceImageView;

import java.io.InputStream;
import java.util.LinkedList;

/**
 * Pulls JPEG frames at an interval, and optionally LPCM audio. Frames are queued but not shown
 * until the first audio chunk arrives, or shown at once when audio is off or cannot start.
 */
public class MJpegClientPull {

    private static final String TAG = "EVERIO MJpegClientPull";
    private static final boolean D = false;

    /**
     * Cap on queued frames; when the queue is full a new frame is dropped, while display still
     * takes the oldest one.
     */
    private static final int JPEG_BUFFERING_COUNT = 30;
    /**
     * Audio is written only while the player holds at most 8192 bytes; chunks arriving above that
     * are discarded.
     */
    private static final int AUDIO_BUFFERING_SIZE = 8 * 1024;

    private final MJpegCallbackImpl mjpegCallback;
    private final ClientPullHttpImpl mjpegFunc;
    private final AudioCallbackImpl audioCallback;
    private final MultipartDataHttpImpl audioFunc;

    private final SurfaceImageView view;
    private final LPCMPlayer audio;

    private final Callback callback;

    /**
     * Used by the frame callback and stop() without locking.
     */
    private final LinkedList<InputStream> jpegQueue;
    private boolean isMJpegStart;

    private class MJpegCallbackImpl implements ClientPullHttpImpl.Callback {

        @Override
        public void onUpdate(InputStream in) {
            // Before the flag is set, frames pile up to 30; afterwards each update adds one and
            // removes one, so the backlog built while waiting stays as display delay.
            if (jpegQueue.size() < JPEG_BUFFERING_COUNT) {
                jpegQueue.offer(in);
            }
            if ((true == isMJpegStart) && (view != null)){
                view.setStream(jpegQueue.poll());
            }
        }
        @Override
        public void onStopped() {

        }
        @Override
        public void onErrorStopped() {
            stop();
            if (callback != null) {
                callback.onError();
            }
        }
    }

    private class AudioCallbackImpl implements MultipartDataHttpImpl.Callback {

        @Override
        public void onUpdate(InputStream in) {
            if (audio != null) {
                // The first audio chunk opens the frame display, so video starts together with
                // audio.
                isMJpegStart = true;
                int bufferedSize = audio.getBufferedSize();
                if (AUDIO_BUFFERING_SIZE >= bufferedSize) {
                    audio.writeStream(in);
                }
            }
        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onErrorStopped() {
            stop();
            if (callback != null) {
                callback.onError();
            }
        }


    }

    public MJpegClientPull(HttpClientInputStream httpJpeg, HttpClientMultipart httpAudio, SurfaceImageView surfaceView, LPCMPlayer lpcmPlayer, Callback cb) {
        if (httpJpeg != null) {
            mjpegCallback = new MJpegCallbackImpl();
            mjpegFunc = new ClientPullHttpImpl(httpJpeg, mjpegCallback);
        } else {
            mjpegCallback = null;
            mjpegFunc = null;
        }

        if (httpAudio != null) {
            audioCallback = new AudioCallbackImpl();
            audioFunc = new MultipartDataHttpImpl(httpAudio, audioCallback);
        } else {
            audioCallback = null;
            audioFunc = null;
        }

        view = surfaceView;
        audio = lpcmPlayer;
        jpegQueue = new LinkedList<InputStream>();

        callback = cb;

        isMJpegStart = false;
    }

    /**
     * Returns false only when no frame client was given; audio problems do not fail the start. The
     * poll interval is 1000 / frameRate ms, e.g. 15 gives 66 ms, and 0 or less gives 0.
     */
    public boolean start(String audioPath, boolean isAudioEnable, int frameRate) {
        boolean ret = false;

        isMJpegStart = false;
        if (mjpegFunc != null) {
            ret = true;
            int interval = 0;
            if (0 < frameRate) {
                interval = 1000 /frameRate;
            }
            mjpegFunc.start(interval);
        }

        if (true == ret) {
        	// With audio usable, frames stay queued until the first audio chunk; if the audio
        	// request cannot start, frames are shown at once.
        	if ((true == isAudioEnable) && (audioPath != null) && (audioFunc != null) && (audio != null)) {
        		audio.start();
        		if (false == audioFunc.start(audioPath)) {
        			isMJpegStart = true;
        		}
        	} else {
        		isMJpegStart = true;
        	}
        }

        return ret;
    }

    /**
     * Resets the display flag and drops queued frames, so a later start() buffers afresh.
     */
    public void stop() {
    	if(audio!=null){
    		audio.stop();
    	}
        if (mjpegFunc != null) {
            mjpegFunc.stop();
        }
        if (audioFunc != null) {
            audioFunc.stop();
        }
        isMJpegStart = false;
        jpegQueue.clear();
    }

    /**
     * Same interval rule as start(); mjpegFunc is used without a null check, so this needs a frame
     * client.
     */
    public void setFrameRate(int frameRate) {
        int interval = 0;
        if (0 < frameRate) {
            interval = 1000 /frameRate;
        }
        mjpegFunc.setDelayMillis(interval);
    }

    public interface Callback {
        public void onError();
    }

    @SuppressWarnings("unused")
    private String asHex(byte buf[]) {
        int l = buf.length;
         StringBuffer strbuf = new StringBuffer(l * 2);
         int j;
         for (int i = 0; i < l; i ++) {
             j = buf[i] & 0xFF;
             if (j < 16) {
                 strbuf.append("0");
             }
             strbuf.append(Integer.toHexString(j));
         }
         return strbuf.toString();
    }
}
