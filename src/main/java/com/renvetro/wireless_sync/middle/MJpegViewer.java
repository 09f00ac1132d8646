/*
 * Plays a live stream of JPEG frames, optionally with a second stream of raw audio, onto a
 * SurfaceImageView and an LPCMPlayer. start and stop drive a small state machine held in State,
 * and the two MultipartDataHttpImpl callbacks read that state to decide what to do with each chunk
 * that arrives. Frames pass through jpegQueue, a buffer of at most 30 streams guarded by its own
 * monitor. The first audio chunk moves STARTING to MJPEG_STARTED, so the picture waits for sound.
 * An error on either stream stops both and reports through Callback.onError.
 */
package com.renvetro.wireless_sync.middle;

import com.renvetro.wireless_sync.middle.webapi.MultipartDataHttpImpl;
import com.renvetro.wireless_sync.platform.audio.LPCMPlayer;
import com.renvetro.wireless_sync.platform.http.HttpClientMultipart;
import com.renvetro.wireless_sync.platform.widget.SurfaceImageView;

import java.io.InputStream;
import java.util.LinkedList;

public class MJpegViewer
{
    private static final boolean D = false;
    private static final String TAG = "EVERIO MJpegViewer";

    /**
     * Cap on queued frames: when the queue already holds this many, a newly arrived frame is
     * dropped rather than the oldest.
     */
    private static final int JPEG_BUFFERING_COUNT = 30;
    /**
     * Threshold on the player's buffered byte count: an audio chunk is written only while the
     * player holds 8192 bytes or fewer, otherwise the chunk is dropped.
     */
    private static final int AUDIO_BUFFERING_SIZE = 8192;

    /**
     * Reports that a stream ended with an error; stop has already been called when this runs.
     */
    public interface Callback
    {
        public void onError();
    }

    private final MJpegCallbackImpl mjpegCallback;
    private final AudioCallbackImpl audioCallback;
    private final MultipartDataHttpImpl mjpegFunc;
    private final MultipartDataHttpImpl audioFunc;
    private final SurfaceImageView view;
    private final LPCMPlayer audio;
    /**
     * Frames received but not yet handed to the view; filled and drained only inside blocks
     * synchronized on the list itself.
     */
    private final LinkedList<InputStream> jpegQueue;
    private final Callback callback;
    /**
     * Shared by the caller's thread and both stream callbacks; each get and each set is locked on
     * the holder, but a check followed by a set is two separate locked steps.
     */
    private final State state;

    /**
     * MJpegクラスのコンストラクタ
     * @param httpJpeg  JPEG用のHTTPクライアントクラス
     * @param httpAudio    オーディオ用のHTTPクライアントクラス
     * @param surfaceView  JPEG表示用のSurfaceImageViewクラス
     * @param lpcmPlayer   オーディオ再生用のLPCMPlayerクラス
     * @param cb           コールバック
     */
    public MJpegViewer(HttpClientMultipart httpJpeg, HttpClientMultipart httpAudio, SurfaceImageView surfaceView, LPCMPlayer lpcmPlayer, Callback cb)
    {
        // A null client leaves both its callback and its stream helper null; start and stop check
        // for that before using them.
        if (null != httpJpeg)
        {
            this.mjpegCallback = new MJpegCallbackImpl();
            this.mjpegFunc = new MultipartDataHttpImpl(httpJpeg, this.mjpegCallback);
        }
        else
        {
            this.mjpegCallback = null;
            this.mjpegFunc = null;
        }
        if (null != httpAudio)
        {
            this.audioCallback = new AudioCallbackImpl();
            this.audioFunc = new MultipartDataHttpImpl(httpAudio, this.audioCallback);
        }
        else
        {
            this.audioCallback = null;
            this.audioFunc = null;
        }
        this.view = surfaceView;
        this.audio = lpcmPlayer;
        this.jpegQueue = new LinkedList<InputStream>();
        this.callback = cb;
        this.state = new State();
    }

    /**
     * Acts only from IDLE. Returns the result of starting the JPEG stream; a failed audio start
     * only leaves the picture without sound. Without a JPEG client it returns false and the state
     * goes back to IDLE.
     */
    public boolean start(String mjpegPath, String audioPath, boolean audioFlag)
    {
        boolean ret = false;
        switch (this.state.get())
        {
        case State.IDLE:
            this.state.set(State.STARTING);
            // Frames left over from an earlier run are discarded so the delay of a new run starts
            // from an empty queue.
            synchronized (this.jpegQueue)
            {
                this.jpegQueue.clear();
            }
            if (null != this.mjpegFunc)
            {
                ret = this.mjpegFunc.start(mjpegPath);
            }
            if (true == ret)
            {
                // With audio the state stays STARTING, so frames are only queued until the first
                // audio chunk switches it to MJPEG_STARTED. If the audio stream cannot start, the
                // frames show at once without sound.
                if ((true == audioFlag) && (null != audioPath) && (null != this.audioFunc) && (null != this.audio))
                {
                    this.audio.start();
                    if (false == this.audioFunc.start(audioPath))
                    {
                        this.state.set(State.MJPEG_STARTED);
                    }
                }
                else
                {
                    this.state.set(State.MJPEG_STARTED);
                }
            }
            else
            {
                // Returning to IDLE lets start be tried again; left in STARTING, start would
                // refuse every later call.
                this.state.set(State.IDLE);
            }
            break;
        default:
            break;
        }
        return ret;
    }

    /**
     * Acts only from STARTING or MJPEG_STARTED. STOPPING is set first so chunks arriving while the
     * streams shut down fall into the callbacks' default branches and are ignored; IDLE is set
     * last, which is what allows the next start.
     */
    public void stop()
    {
        switch (this.state.get())
        {
        case State.STARTING:
        case State.MJPEG_STARTED:
            this.state.set(State.STOPPING);
            synchronized (this.jpegQueue)
            {
                this.jpegQueue.clear();
            }
            if (null != this.mjpegFunc)
            {
                this.mjpegFunc.stop();
            }
            if (null != this.audioFunc)
            {
                this.audioFunc.stop();
            }
            if (null != this.audio)
            {
                this.audio.stop();
            }
            this.state.set(State.IDLE);
            break;
        default:
            break;
        }
    }

    /**
     * データバッファをHEX文字列へ変換
     */
    private String asHex(byte[] bytes)
    {
        int l = bytes.length;
        StringBuffer buf = new StringBuffer(l * 2);
        for (int i = 0; i < l; i++)
        {
            int j = bytes[i] & 0xff;
            if (j < 16)
            {
                buf.append("0");
            }
            buf.append(Integer.toHexString(j));
        }
        return buf.toString();
    } // asHex()

    /**
     * Thread-safe holder for the viewer's phase. Its methods lock on the holder itself.
     */
    private class State
    {
        public static final int IDLE = 0;
        public static final int STARTING = 1;
        public static final int MJPEG_STARTED = 2;
        public static final int STOPPING = 3;

        private int state = IDLE;

        public State()
        {
        }

        /**
         * setメソッド
         */
        public synchronized void set(int s)
        {
            this.state = s;
        }

        /**
         * getメソッド
         */
        public synchronized int get()
        {
            return this.state;
        }
    }

    private class MJpegCallbackImpl implements MultipartDataHttpImpl.Callback
    {
        public MJpegCallbackImpl()
        {
        }

        @Override
        public void onUpdate(InputStream in)
        {
            synchronized (MJpegViewer.this.jpegQueue)
            {
            // In MJPEG_STARTED the oldest queued frame is shown, and the case then falls through
            // to STARTING so the new frame is queued as well; in STARTING frames are only queued.
            // The queue length therefore stays what it was when display began. For example, with A
            // and B queued, an arriving C shows A and leaves B and C, keeping a two-frame delay.
            switch (MJpegViewer.this.state.get())
            {
            case State.MJPEG_STARTED:
                // An empty queue or a missing view skips only the display step; the new frame is
                // still queued below.
                if ((0 < MJpegViewer.this.jpegQueue.size()) && (null != MJpegViewer.this.view))
                {
                    MJpegViewer.this.view.setStream(MJpegViewer.this.jpegQueue.poll());
                }
            case State.STARTING:
                if (JPEG_BUFFERING_COUNT > MJpegViewer.this.jpegQueue.size())
                {
                    MJpegViewer.this.jpegQueue.offer(in);
                }
                break;
            default:
                break;
            }
            }
        }

        @Override
        public void onStopped()
        {
        }

        @Override
        public void onErrorStopped()
        {
            // stop runs before the caller is notified, so when the viewer was running, both
            // streams and the player are already shut down by the time onError is called.
            MJpegViewer.this.stop();
            if (null != MJpegViewer.this.callback)
            {
                MJpegViewer.this.callback.onError();
            }
        }
    }

    private class AudioCallbackImpl implements MultipartDataHttpImpl.Callback
    {
        public AudioCallbackImpl()
        {
        }

        @Override
        public void onUpdate(InputStream in)
        {

            if (null != MJpegViewer.this.audio)
            {
                // The first chunk seen in STARTING switches to MJPEG_STARTED and falls through, so
                // frames begin to show together with sound; in any other state the chunk is
                // dropped.
                switch (MJpegViewer.this.state.get())
                {
                case State.STARTING:
                    MJpegViewer.this.state.set(State.MJPEG_STARTED);
                case State.MJPEG_STARTED:
                    break;
                default:
                    return;
                }
                // While more than 8192 bytes wait in the player, chunks are dropped instead of
                // queued behind them, which keeps the audio delay bounded.
                int bufferedSize = MJpegViewer.this.audio.getBufferedSize();
                if (AUDIO_BUFFERING_SIZE >= bufferedSize)
                {
                    MJpegViewer.this.audio.writeStream(in);
                }
            }
        }

        @Override
        public void onStopped()
        {
        }

        @Override
        public void onErrorStopped()
        {
            // An audio error ends the picture too, through the same stop and notification as the
            // frame stream.
            MJpegViewer.this.stop();
            if (null != MJpegViewer.this.callback)
            {
                MJpegViewer.this.callback.onError();
            }
        }
    }
}
