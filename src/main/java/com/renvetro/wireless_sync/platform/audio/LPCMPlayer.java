/*
 * Plays 16-bit mono LPCM audio read from input streams through a streaming AudioTrack, and does
 * the reads and writes on its own HandlerThread. init builds the track and worker for one of two
 * sample rates and moves the state to READY. start enters PLAYING, writeStream queues streams to
 * the worker while PLAYING, and stop and deinit wind playback down. deinit releases the track on
 * the worker thread. Info keeps the state and two byte counters under its own lock, so any thread
 * can read the state and the buffered byte count.
 */
package com.renvetro.wireless_sync.platform.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * 音声データ再生クラス
 */
public class LPCMPlayer {
    private static final String TAG = "EVERIO LPCMPlayer";
    private static final boolean D = false;

    /** 音声規格(16bit, 8khz, mono) */
    public static final int FORMAT_16BIT_8K_MONO = 1;
    /** 音声規格(16bit, 16khz, mono) */
    public static final int FORMAT_16BIT_16K_MONO = 2;

    /** 書き込みバッファサイズ */
    private static final int WRITE_BUFFER_SIZE = 1024;

    /** 音声再生 */
    private AudioTrack audioTrack = null;
    /** 音声再生用スレッド */
    private HandlerThread thread = null;
    /** 音声再生用ハンドラ */
    private Handler handler = null;
    /** 音声データ一時保存用バッファ */
    private final byte[] buffer = new byte[WRITE_BUFFER_SIZE];
    /** 状態保持クラス */
    private final Info info = new Info();

    /** フレームサイズ */
    private int FrameSize = 0;

    /**
     * 状態保持クラス
     *  BufferdSizeプロパティの同期用
     */
    private class Info
    {
        /** Idle */
        public static final int IDLE = 0;
        /** Init */
        public static final int INIT = 1;
        /** 準備完了 */
        public static final int READY = 2;
        /** 再生中 */
        public static final int PLAYING = 3;
        /** 停止中 */
        public static final int STOPPING = 4;
        /** Deinit */
        public static final int DEINIT = 5;

        /**
         * Read and written only through the synchronized methods below, which lock the Info
         * instance, not the player.
         */
        private int state = IDLE;
        /**
         * Bytes announced by writeStream from available(), and bytes that AudioTrack.write
         * accepted; stop zeroes both.
         */
        private int totalWriteSize = 0;
        private int totalPlayedSize = 0;

        public Info() {
        }

        public synchronized void setState(int s) {
            this.state = s;
        }

        public synchronized int getState() {
            return this.state;
        }

        public synchronized void resetSize() {
            totalWriteSize = 0;
            totalPlayedSize = 0;
        }

        public synchronized void addWriteSize(int size) {
            totalWriteSize += size;
        }

        public synchronized void addPlayedSize(int size) {
            totalPlayedSize += size;
        }

        /**
         * Announced minus accepted: announcing 3000 bytes and accepting 1024 twice leaves 3000 -
         * 2048 = 952.
         */
        public synchronized int getBufferedSize() {
            return totalWriteSize - totalPlayedSize;
        }
    }

    /** コンストラクタ */
    public LPCMPlayer() {
        info.setState(Info.IDLE);
    }

    /** 初期化 */
    public boolean init(int format) {
        if (D) { Log.d(TAG, "init"); }
        boolean ret = false;
        // Only an IDLE player is set up; a second init while READY or PLAYING returns false and
        // leaves the existing track alone.
        if (info.getState() == Info.IDLE) {
            info.setState(Info.IDLE);
            int channelSettings = 0;
            int encoding = 0;
            int sampleRate = 0;
            boolean isSettingOk = false;

            // Both formats are 16-bit mono and differ only in rate; any other value leaves
            // isSettingOk false, so init returns false and the state stays IDLE.
            switch (format) {
                case FORMAT_16BIT_8K_MONO:
                    isSettingOk = true;
                    sampleRate = 8000;
                    channelSettings = AudioFormat.CHANNEL_OUT_MONO;
                    encoding = AudioFormat.ENCODING_PCM_16BIT;
                    // Two bytes per mono 16-bit frame, so at 8000 Hz the track takes 16000 bytes a
                    // second.
                    FrameSize = 2;
                    break;
                case FORMAT_16BIT_16K_MONO:
                    isSettingOk = true;
                    sampleRate = 16000;
                    channelSettings = AudioFormat.CHANNEL_OUT_MONO;
                    encoding = AudioFormat.ENCODING_PCM_16BIT;
                    FrameSize = 2;
                    break;
                default:
                    break;
            }

            if (true == isSettingOk) {
                // The track's buffer is the platform minimum for these settings; no larger size is
                // requested.
                int size = AudioTrack.getMinBufferSize(
                        sampleRate, channelSettings, encoding);

                if (D) { Log.d(TAG, "Read Buffer Size: " + size); }

                // 再生用AudioTrack
                audioTrack = new AudioTrack(
                        AudioManager.STREAM_MUSIC,
                        sampleRate,
                        channelSettings,
                        encoding,
                        size,
                        AudioTrack.MODE_STREAM);

                // A track that fails to initialize is released at once, and init returns false
                // with the state still IDLE.
                if (AudioTrack.STATE_INITIALIZED != audioTrack.getState()) {
                    audioTrack.release();
                    audioTrack = null;
                    if (D) { Log.d(TAG, "init - End(false)"); }
                    return false;
                }

                // An older worker is quit before the field is overwritten, so it is not left
                // running.
                if (thread != null) {
                    thread.quit();
                    thread = null;
                }

                // 音声再生用スレッドを生成
                thread = new HandlerThread(TAG);
                thread.start();
                // Bound to the new thread's looper, so each posted Runnable runs on that thread in
                // the order it was posted.
                handler = new Handler(thread.getLooper());

                if (D) { Log.d(TAG, "init - End(true)"); }
                ret = true;
                info.setState(Info.READY);
            }
        }

        if (D) { Log.d(TAG, "init - End(" + ret + ")"); }

        return ret;
    }

    /** 終了処理 */
    public void deinit() {
        if (D) { Log.d(TAG, "deinit"); }
        // DEINIT makes writeStream refuse new streams from this point on.
        info.setState(Info.DEINIT);
        stop();

        if (handler != null) {
            // The field is cleared before posting, so later writeStream calls see no handler. The
            // release still runs on the worker after any writes already queued there.
            Handler tempHandler = handler;
            handler = null;
            tempHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    if (audioTrack != null) {
                        audioTrack.release();
                        audioTrack = null;
                    }
                    // The state returns to IDLE only after the release on the worker, and from
                    // then on init accepts the player again.
                    info.setState(Info.IDLE);

                    if (thread != null) {
                        thread.quit();
                        thread = null;
                    }
                }
            });
        } else if (thread == null) {
            // With neither a handler nor a thread there is nothing to release, so the player goes
            // straight back to IDLE.
            info.setState(Info.IDLE);
        }
    }

    /** ストリームの書き込み要求 */
    public int writeStream(final InputStream in) {
        if (D) { Log.d(TAG, "writeStream"); }

        // Returns available(), or -1 if that call throws. The stream is queued only when the count
        // is positive, the state is PLAYING and a handler exists.
        int ret = -1;
        try {
            ret = in.available();
        } catch (IOException e1) {
        }

        if (ret > 0 && Info.PLAYING == info.getState() && handler != null) {
            // The count is added before the worker reads, so getBufferedSize includes it at once;
            // the worker counts what it actually writes.
            info.addWriteSize(ret);
            final InputStream finalIn = in;
            // The stream is read on the worker thread and closed there when read returns -1.
            handler.post(new Runnable() {
                @Override
                public void run()
                {
                    write(finalIn);
                }
            });
        }

        return ret;
    }

    /** バッファサイズを取得 */
    public int getBufferedSize() {
        return info.getBufferedSize();
    }

    /** 音声データの書き込み */
    private void write(InputStream in) {
        int len = 0;
        int remainByteNum = 0;
        try {
            remainByteNum = in.available();
            if (D) { Log.d(TAG, "write - " + remainByteNum); }
            // Loops until end of stream. A positive length is written to the track, -1 closes the
            // stream and leaves the loop, and a read of 0 reads again.
            while (true) {
                len = in.read(buffer, 0, WRITE_BUFFER_SIZE);
                if (len > 0) {
                    if (D) { Log.d(TAG, "read - " + len); }
                    try {
                        // Looked up for each chunk, so a track that deinit has released or that is
                        // not initialized is skipped.
                        AudioTrack audioTrack = getAudioTrack();
                        if (audioTrack != null) {
                            // In stream mode this call can block the worker until the track has
                            // room.
                            int writeSize = audioTrack.write(buffer, 0, len);
                            if (D) { Log.d(TAG, "writeComplete - " + writeSize); }
                            // Error codes are not counted as played, so those bytes stay in the
                            // buffered size. Writes that run after stop() reset the counters are
                            // not counted either.
                            if ((AudioTrack.ERROR_INVALID_OPERATION != writeSize)
                                    && (AudioTrack.ERROR_BAD_VALUE != writeSize)
                                    && (Info.PLAYING == info.getState())) {
                                info.addPlayedSize(writeSize);
                            } else {
                                if (D) { Log.d(TAG, "writeError-Badvalue"); }
                            }
                        } else {
                            if (D) { Log.d(TAG, "audioTrack deleted."); }
                        }
                    } catch (Exception e) {
                        // An exception on one chunk is logged and reading carries on with the next
                        // chunk.
                        Log.e(TAG, e.toString());
                    }
                    continue;
                }

                if (len == -1) {
                    in.close();
                    break;
                }
            }
        } catch (IOException e) {
        }

        if (D) { Log.d(TAG, "write - Finish"); }
    }

    /** 再生停止 */
    public void stop() {
        if (D) { Log.d(TAG, "stop"); }
        // Only a PLAYING player is stopped. While in STOPPING, write does not count chunks.
        if (Info.PLAYING == info.getState()) {
            info.setState(Info.STOPPING);

            AudioTrack audioTrack = getAudioTrack();
            if (audioTrack != null) {
                audioTrack.stop();
            }
            // Zeroing drops bytes announced before the stop from the buffered size.
            info.resetSize();
            // Back in READY, start can be called again on the same track.
            info.setState(Info.READY);
        }
    }

    /** 再生開始 */
    public void start() {
        if (D) { Log.d(TAG, "start"); }

        AudioTrack audioTrack = getAudioTrack();

        // Playback starts only from READY with an initialized track; otherwise the call does
        // nothing.
        if (Info.READY == info.getState() && audioTrack != null) {
            info.setState(Info.PLAYING);
            audioTrack.play();
        }
    }

    /** AudioTrackの取得(どこかでnullとなる為、同期と参照チェック) */
    private synchronized AudioTrack getAudioTrack() {
        // Locks the player and returns null for a missing track or one not in STATE_INITIALIZED,
        // so callers need only a null check.
        AudioTrack ret = null;
        if ((audioTrack != null)
            && (AudioTrack.STATE_INITIALIZED == audioTrack.getState())) {
            ret = audioTrack;
        }
        return ret;
    }
}
