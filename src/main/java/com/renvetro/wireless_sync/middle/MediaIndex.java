/*
 * Builds and refreshes a database index of one camera's media for the selected index mode,
 * fetching each item's info and thumbnail through the HTTP helpers. start stores the camera
 * features and mode. actionStart registers the camera and its formats, resolves the format id and
 * requests the total count. The total reply either replays the stored ids as progress or clears
 * the format and walks the items from the highest index down, one request at a time. Every reply
 * checks the state first, so stop and restart only set a state that the next reply turns into IDLE
 * or a new run.
 */
package com.renvetro.wireless_sync.middle;

import com.renvetro.wireless_sync.middle.webapi.MediaInfoHttpImpl;
import com.renvetro.wireless_sync.middle.webapi.MediaThumbnailHttpImpl;
import com.renvetro.wireless_sync.middle.webapi.MediaTotalHttpImpl;
import com.renvetro.wireless_sync.platform.data.DataBundle;
import com.renvetro.wireless_sync.platform.database.Database;
import com.renvetro.wireless_sync.platform.database.MediaData;
import com.renvetro.wireless_sync.platform.http.HttpClientInputStream;
import com.renvetro.wireless_sync.platform.http.HttpClientString;

import java.io.IOException;
import java.io.InputStream;

public class MediaIndex
{
    private static final boolean D = false;
    private static final String TAG = "EVERIO MediaIndex";

    /**
     * onIndexProgress gets the media id, the camera's total count and a running count that starts
     * at 1 for each run. Every path that calls onIndexErrorDB has set IDLE before the call.
     */
    public interface Callback
    {
        public void onIndexProgress(int id, int total, int index);

        public void onIndexFinished();

        public void onIndexErrorFinished();

        public void onIndexErrorDB();
    }

    private final MediaTotalHttpImpl totalFunc;
    private final MediaInfoHttpImpl infoFunc;
    private final MediaThumbnailHttpImpl thumbnailFunc;
    private final CameraInfo cameraInfo;
    private final CameraParams cameraParams;
    private final Database database;
    private final Callback callback;
    /**
     * Running count passed to onIndexProgress; reset to 0 when a total reply arrives in
     * UPDATE_MEDIA and raised once per item handled, only while a callback exists.
     */
    private int progressCount;
    private final State state = new State();

    public MediaIndex(HttpClientString httpClient, HttpClientInputStream httpData, Database db, Callback cb)
    {
        this.totalFunc = new MediaTotalHttpImpl(httpClient, new MediaTotalCallbackImpl());
        this.infoFunc = new MediaInfoHttpImpl(httpClient, new MediaInfoCallbackImpl());
        this.thumbnailFunc = new MediaThumbnailHttpImpl(httpData, new MediaThumbnailCallbackImpl());
        this.cameraInfo = new CameraInfo();
        this.cameraParams = new CameraParams();
        this.database = db;
        this.callback = cb;
        this.progressCount = 0;
        // State starts as INIT and no code here sets INIT again; start and restart only begin a
        // run from IDLE, so this step makes the object usable.
        this.state.set(State.IDLE);
    }

    /**
     * Acts only from IDLE. It returns true once the run has begun, even if actionStart then ends
     * it at once with onIndexErrorDB. feature is read directly by CameraInfo.set, so it must not
     * be null.
     */
    public boolean start(DataBundle feature, String mode, String videoFormat)
    {
        boolean ret = false;
        switch (this.state.get())
        {
        case State.IDLE:
            this.state.set(State.UPDATE_CAMERA);
            this.cameraInfo.set(feature);
            this.cameraParams.setMode(mode, videoFormat);
            ret = true;
            actionStart();
            break;
        default:
            break;
        }
        return ret;
    }

    public void stop()
    {
        // Holding the state monitor makes this check-and-set one step against other calls to the
        // synchronized get and set. A stop only marks the run: the next reply or actionStart sees
        // STOP or RESTART_STOP, sends no further request and returns to IDLE. From IDLE nothing
        // happens.
        synchronized (this.state)
        {
            switch (this.state.get())
            {
            case State.UPDATE_CAMERA:
                this.state.set(State.STOP);
                break;
            case State.UPDATE_MEDIA:
                this.state.set(State.STOP);
                break;
            case State.RESTART:
                this.state.set(State.RESTART_STOP);
                break;
            default:
                break;
            }
        }
    }

    /**
     * From IDLE a run begins at once with the new mode, keeping the camera info from the last
     * start. While a run is active or stopping, only the mode is stored and RESTART is set; the
     * next reply then clears the total and starts over through actionStart.
     */
    public void restart(String mode, String videoFormat)
    {
        switch (this.state.get())
        {
        case State.IDLE:
            this.state.set(State.UPDATE_CAMERA);
            this.cameraParams.setMode(mode, videoFormat);
            actionStart();
            break;
        case State.UPDATE_CAMERA:
            this.state.set(State.RESTART);
            this.cameraParams.setMode(mode, videoFormat);
            break;
        case State.UPDATE_MEDIA:
            this.state.set(State.RESTART);
            this.cameraParams.setMode(mode, videoFormat);
            break;
        case State.STOP:
            this.state.set(State.RESTART);
            this.cameraParams.setMode(mode, videoFormat);
            break;
        case State.RESTART_STOP:
            this.state.set(State.RESTART);
            this.cameraParams.setMode(mode, videoFormat);
            break;
        default:
            break;
        }
    }

    /**
     * Phase of the indexing run, read by every reply handler; get and set lock on this holder.
     */
    private class State
    {
        public static final int INIT = 0;
        public static final int IDLE = 1;
        public static final int UPDATE_CAMERA = 2;
        public static final int UPDATE_MEDIA = 3;
        public static final int STOP = 5;
        public static final int RESTART = 6;
        public static final int RESTART_STOP = 7;

        private int state = INIT;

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

    /**
     * Run parameters shared by the caller's thread and the reply callbacks. Mode and format come
     * from start or restart, the format id from actionStart, and the total count and date-time
     * from the total reply. -1 and null mean not yet known.
     */
    private class CameraParams
    {
        private String mode = null;
        private String format = null;
        private String dateTime = null;
        private int formatId = -1;
        private int total = -1;

        public CameraParams()
        {
        }

        public synchronized void setMode(String md, String fmt)
        {
            if (md != null)
            {
                this.mode = new String(md);
            }
            else
            {
                this.mode = null;
            }
            if (fmt != null)
            {
                this.format = new String(fmt);
            }
            else
            {
                this.format = null;
            }
        }

        public synchronized void setFormatId(int id)
        {
            this.formatId = id;
        }

        public synchronized void setTotal(int totalCount, String totalDateTime)
        {
            this.total = totalCount;
            if (totalDateTime != null)
            {
                this.dateTime = new String(totalDateTime);
            }
            else
            {
                this.dateTime = null;
            }
        }

        public synchronized String getMode()
        {
            String ret = null;
            if (this.mode != null)
            {
                ret = new String(this.mode);
            }
            return ret;
        }

        public synchronized String getFormat()
        {
            String ret = null;
            if (this.format != null)
            {
                ret = new String(this.format);
            }
            return ret;
        }

        public synchronized int getTotalCount()
        {
            return this.total;
        }

        public synchronized String getTotalDateTime()
        {
            String ret = null;
            if (this.dateTime != null)
            {
                ret = new String(this.dateTime);
            }
            return ret;
        }

        public synchronized int getFormatId()
        {
            return this.formatId;
        }

        /**
         * Resets only the camera total and its date; mode, format and format id are kept, which a
         * restart relies on.
         */
        public synchronized void clearTotalInfo()
        {
            this.total = -1;
            this.dateTime = null;
        }
    }

    /**
     * Camera features copied from the start bundle. The name selects or creates the camera row,
     * the thumbnail path goes into thumbnail requests, and the format suffixes drive updateFormat.
     */
    private class CameraInfo
    {
        private String name = null;
        private String thumbnailPath = null;
        private String[] formats = null;

        public CameraInfo()
        {
        }

        public synchronized void set(DataBundle feature)
        {
            this.name = feature.getString("CamName");
            this.thumbnailPath = feature.getString("ThumbnailPath");
            this.formats = feature.getStringArray("IndexVideoFormat");
        }

        public synchronized String getName()
        {
            String ret = null;
            if (this.name != null)
            {
                ret = new String(this.name);
            }
            return ret;
        }

        public synchronized String getThumbnailPath()
        {
            String ret = null;
            if (this.thumbnailPath != null)
            {
                ret = new String(this.thumbnailPath);
            }
            return ret;
        }

        public synchronized String[] getFormats()
        {
            String[] ret = null;
            if (this.formats != null)
            {
                int length = this.formats.length;
                ret = new String[length];
                for (int i = 0; i < length; i++)
                {
                    if (this.formats[i] != null)
                    {
                        ret[i] = new String(this.formats[i]);
                    }
                    else
                    {
                        ret[i] = null;
                    }
                }
            }
            return ret;
        }
    }

    /**
     * Runs synchronously, either from start or restart on the caller's thread or from a reply
     * handler. In UPDATE_CAMERA it finds or creates the camera, registers its formats, and builds
     * a format name from mode and format; for example mode VideoIndex with format HD gives
     * "VideoIndexHD", whose id is then looked up. The second switch acts on the state as it stands
     * afterwards, which stop or restart may have changed meanwhile.
     */
    private void actionStart()
    {
        int formatId = -1;
        try
        {
            if (State.UPDATE_CAMERA == this.state.get())
            {
                int cameraId = -1;
                cameraId = updateDBCameraName();
                // Formats are registered only for a positive camera id. With no database the id
                // stays -1, the format lookup below is skipped too, and the run ends with
                // onIndexErrorDB.
                if (cameraId > 0)
                {
                    updateFormat(cameraId);
                }
                String cameraMode = this.cameraParams.getMode();
                String formatName = null;
                // A mode not matched here leaves formatName null, so formatId stays -1 and the run
                // ends with onIndexErrorDB.
                if ("StillImageIndex".equals(cameraMode))
                {
                    formatName = "StillImageIndex";
                }
                else if ("VideoIndex".equals(cameraMode))
                {
                    formatName = "VideoIndex" + this.cameraParams.getFormat();
                }
                else if ("VideoIndexIframe".equals(cameraMode))
                {
                    formatName = "VideoIndexIframe" + this.cameraParams.getFormat();
                }
                else if ("VideoIndexMP4".equals(cameraMode))
                {
                    formatName = "VideoIndexMP4" + this.cameraParams.getFormat();
                }

                if ((null != this.database) && (null != formatName))
                {
                    formatId = this.database.getFormatId(cameraId, formatName);
                    this.cameraParams.setFormatId(formatId);
                }
            }
        }
        catch (IOException e)
        {
            // After a database error the state is already IDLE when the switch below runs, so the
            // switch does nothing more.
            this.state.set(State.IDLE);
            if (null != this.callback)
            {
                this.callback.onIndexErrorDB();
            }
        }
        switch (this.state.get())
        {
        case State.UPDATE_CAMERA:
            // Only a known format id moves on to UPDATE_MEDIA. The total request is asynchronous
            // and its reply continues in actionGetTotal; if the request cannot be sent, the run
            // returns to IDLE without any callback.
            if (formatId > 0)
            {
                this.state.set(State.UPDATE_MEDIA);
                if (!this.totalFunc.get())
                {
                    this.state.set(State.IDLE);
                }
            }
            else
            {
                this.state.set(State.IDLE);
                if (null != this.callback)
                {
                    this.callback.onIndexErrorDB();
                }
            }
            break;
        case State.STOP:
            this.state.set(State.IDLE);
            break;
        // A restart requested during the lookup drops any total and repeats the whole camera step
        // with the new mode.
        case State.RESTART:
            this.cameraParams.clearTotalInfo();
            this.state.set(State.UPDATE_CAMERA);
            actionStart();
            break;
        case State.RESTART_STOP:
            this.state.set(State.IDLE);
            break;
        default:
            break;
        }
    }

    private class MediaTotalCallbackImpl implements MediaTotalHttpImpl.Callback
    {
        public MediaTotalCallbackImpl()
        {
        }

        @Override
        public void onResponsed(int total, String dateTime)
        {
            actionGetTotal(total, dateTime);
        }

        @Override
        public void onErrorResponsed(int error, int code)
        {
            actionGetTotalError();
        }
    }

    /**
     * Handles the total reply. In UPDATE_MEDIA it resets progress and lets updateMediaTotal choose
     * between reusing the stored index and rebuilding it; the other states end or restart the run
     * as in actionStart.
     */
    private void actionGetTotal(int total, String dateTime)
    {
        switch (this.state.get())
        {
        case State.UPDATE_MEDIA:
            this.progressCount = 0;
            try
            {
                updateMediaTotal(total, dateTime);
            }
            catch (IOException e)
            {
                // The database error ends the run here; any request updateMediaTotal already sent
                // will find IDLE and be ignored.
                this.state.set(State.IDLE);
                if (null != this.callback)
                {
                    this.callback.onIndexErrorDB();
                }
            }
            break;
        case State.STOP:
            this.state.set(State.IDLE);
            break;
        case State.RESTART:
            this.cameraParams.clearTotalInfo();
            this.state.set(State.UPDATE_CAMERA);
            actionStart();
            break;
        case State.RESTART_STOP:
            this.state.set(State.IDLE);
            break;
        default:
            break;
        }
    }

    /**
     * A failed total request is treated like a failed info request: a pending restart begins,
     * otherwise the run goes to IDLE with no callback.
     */
    private void actionGetTotalError()
    {
        actionError();
    }

    private class MediaInfoCallbackImpl implements MediaInfoHttpImpl.Callback
    {
        public MediaInfoCallbackImpl()
        {
        }

        @Override
        public void onResponsed(DataBundle[] info)
        {
            actionGetInfo(info);
        }

        @Override
        public void onErrorResponsed(int error, int code)
        {
            actionGetInfoError();
        }
    }

    /**
     * Handles one info reply, using only the first bundle; a null or empty array leaves index at
     * -1, which finishes the run. For a positive index the media row is inserted. If the row has
     * no thumbnail yet, a thumbnail is requested and its reply continues the walk; otherwise
     * progress is reported and index - 1 is requested directly.
     */
    private void actionGetInfo(DataBundle[] info)
    {
        int index = -1;
        int duration = -1;
        String dateTime = null;
        if ((info != null) && (info.length > 0) && (info[0] != null))
        {
            index = info[0].getInt("IndexNum");
            duration = info[0].getInt("Duration");
            dateTime = info[0].getString("DateTime");
        }
        switch (this.state.get())
        {
        case State.UPDATE_MEDIA:
            // An index of 0 or below, or no database, is taken as the end: the total is cleared
            // and onIndexFinished is sent, but the stored format totals are not updated, unlike
            // the end reached through updateMediaInfo.
            if ((index > 0) && (null != this.database))
            {
                try
                {
                    int mediaId = this.database.insertMediaInfo(this.cameraParams.getFormatId(), dateTime, index, duration);
                    if (false == this.database.hasMediaInfoThumbnail(mediaId))
                    {
                        // The request carries mediaId so the reply can find the row again; if it
                        // cannot be sent, the run ends with onIndexFinished.
                        if (!this.thumbnailFunc.get(this.cameraInfo.getThumbnailPath(), mediaId, index, 0))
                        {
                            this.state.set(State.IDLE);
                            if (null != this.callback)
                            {
                                this.callback.onIndexFinished();
                            }
                        }
                    }
                    else
                    {
                        if (null != this.callback)
                        {
                            this.progressCount++;
                            this.callback.onIndexProgress(mediaId, this.cameraParams.getTotalCount(), this.progressCount);
                        }
                        updateMediaInfo(index - 1);
                    }
                }
                catch (IOException e)
                {
                    this.state.set(State.IDLE);
                    if (null != this.callback)
                    {
                        this.callback.onIndexErrorDB();
                    }
                }
            }
            else
            {
                // Clearing the total here keeps a finished run's count from being reported by the
                // next one.
                this.cameraParams.clearTotalInfo();
                this.state.set(State.IDLE);
                if (null != this.callback)
                {
                    this.callback.onIndexFinished();
                }
            }
            break;
        case State.STOP:
            this.cameraParams.clearTotalInfo();
            this.state.set(State.IDLE);
            break;
        case State.RESTART:
            this.cameraParams.clearTotalInfo();
            this.state.set(State.UPDATE_CAMERA);
            actionStart();
            break;
        case State.RESTART_STOP:
            this.cameraParams.clearTotalInfo();
            this.state.set(State.IDLE);
            break;
        default:
            break;
        }
    }

    private void actionGetInfoError()
    {
        actionError();
    }

    private class MediaThumbnailCallbackImpl implements MediaThumbnailHttpImpl.Callback
    {
        public MediaThumbnailCallbackImpl()
        {
        }

        /**
         * Left empty; only the three-argument form, which carries the media id, moves the walk on.
         */
        @Override
        public void onErrorResponsed(int error, int code)
        {
        }

        @Override
        public void onResponsed(int mediaId, InputStream in)
        {
            actionGetThumbnail(mediaId, in);
        }

        @Override
        public void onErrorResponsed(int mediaId, int error, int code)
        {
            actionGetThumbnailError(mediaId);
        }
    }

    /**
     * Reads as many bytes as in.available() reports and closes the stream, doing this before the
     * state check so the stream is consumed even while the run is stopping.
     */
    private void actionGetThumbnail(int mediaId, InputStream in)
    {
        byte[] thumbnailData = null;
        try
        {
            int size = in.available();
            thumbnailData = new byte[size];
            in.read(thumbnailData);
            in.close();
        }
        catch (IOException e)
        {
        }
        switch (this.state.get())
        {
        case State.UPDATE_MEDIA:
            if (null != this.database)
            {
                try
                {
                    // A null array means nothing was read, and the stored thumbnail is left
                    // unchanged; the item still counts as progress.
                    if (null != thumbnailData)
                    {
                        this.database.updateMediaInfoThumbnail(mediaId, thumbnailData);
                    }
                    if (null != this.callback)
                    {
                        this.progressCount++;
                        this.callback.onIndexProgress(mediaId, this.cameraParams.getTotalCount(), this.progressCount);
                    }
                    // The next index comes from the stored row because the thumbnail reply carries
                    // only the media id; for example, a row with index 12 leads to a request for
                    // index 11.
                    updateMediaInfo(this.database.getMediaInfoIndex(mediaId) - 1);
                }
                catch (IOException e)
                {
                    this.state.set(State.IDLE);
                    if (null != this.callback)
                    {
                        this.callback.onIndexErrorDB();
                    }
                }
            }
            else
            {
                this.cameraParams.clearTotalInfo();
                this.state.set(State.IDLE);
                if (null != this.callback)
                {
                    this.callback.onIndexFinished();
                }
            }
            break;
        case State.STOP:
            this.cameraParams.clearTotalInfo();
            this.state.set(State.IDLE);
            break;
        case State.RESTART:
            this.cameraParams.clearTotalInfo();
            this.state.set(State.UPDATE_CAMERA);
            actionStart();
            break;
        case State.RESTART_STOP:
            this.cameraParams.clearTotalInfo();
            this.state.set(State.IDLE);
            break;
        default:
            break;
        }
    }

    /**
     * A failed thumbnail does not stop the walk: the item still counts as progress and the next
     * lower index is requested. database needs no null check here, because thumbnail requests are
     * only made after a database insert.
     */
    private void actionGetThumbnailError(int mediaId)
    {
        switch (this.state.get())
        {
        case State.UPDATE_MEDIA:
            if (null != this.callback)
            {
                this.progressCount++;
                this.callback.onIndexProgress(mediaId, this.cameraParams.getTotalCount(), this.progressCount);
            }
            try
            {
                updateMediaInfo(this.database.getMediaInfoIndex(mediaId) - 1);
            }
            catch (IOException e)
            {
                this.state.set(State.IDLE);
                if (null != this.callback)
                {
                    this.callback.onIndexErrorDB();
                }
            }
            break;
        case State.STOP:
            this.cameraParams.clearTotalInfo();
            this.state.set(State.IDLE);
            break;
        case State.RESTART:
            this.cameraParams.clearTotalInfo();
            this.state.set(State.UPDATE_CAMERA);
            actionStart();
            break;
        case State.RESTART_STOP:
            this.cameraParams.clearTotalInfo();
            this.state.set(State.IDLE);
            break;
        default:
            break;
        }
    }

    /**
     * Used for failed total and info requests. It drops the total, then either begins a pending
     * restart or returns to IDLE; outside a restart no Callback method is called for that run.
     */
    private void actionError()
    {
        this.cameraParams.clearTotalInfo();
        if (State.RESTART == this.state.get())
        {
            this.state.set(State.UPDATE_CAMERA);
            actionStart();
        }
        else
        {
            this.state.set(State.IDLE);
        }
    }

    /**
     * Moves the walk down one step. A positive index requests that one item's info, whose reply
     * returns through actionGetInfo. At 0 or below the walk is done: the format's total count and
     * date are stored so the next run's updateMediaTotal can match them, and onIndexFinished is
     * sent. For example, total 3 gives requests for 3, 2 and 1, and then updateMediaInfo(0) ends
     * the run.
     */
    private void updateMediaInfo(int index)
    {
        if (index > 0)
        {
            // If the request cannot be sent, the run ends with onIndexFinished and the stored
            // format totals stay as they were.
            if (!this.infoFunc.get(index, 1))
            {
                this.state.set(State.IDLE);
                if (null != this.callback)
                {
                    this.callback.onIndexFinished();
                }
            }
        }
        else
        {
            if (null != this.database)
            {
                try
                {
                    // The cleanup and the totals are both written before onIndexFinished, so a
                    // caller reading the database on finish sees the final state.
                    this.database.deleteMediaInfoFromIndex(-1);

                    this.database.updateFormatTotalInfo(this.cameraParams.getFormatId(), this.cameraParams.getTotalCount(), this.cameraParams.getTotalDateTime());
                    if (null != this.callback)
                    {
                        this.callback.onIndexFinished();
                    }
                }
                catch (IOException e)
                {
                    this.state.set(State.IDLE);
                    if (null != this.callback)
                    {
                        this.callback.onIndexErrorDB();
                    }
                }
            }
            else if (null != this.callback)
            {
                this.callback.onIndexFinished();
            }
            this.state.set(State.IDLE);
        }
    }

    /**
     * Used when the stored index already matches the camera: every stored media id of the format
     * is reported as progress and the run finishes without any request. Without a callback or a
     * database, no ids are read and the run simply finishes.
     */
    private void actionCallbackAll()
    {
        int[] datas = null;
        if ((null != this.callback) && (null != this.database))
        {
            try
            {
                datas = this.database.getMediaInfoIdArray(this.cameraParams.getFormatId());
            }
            catch (IOException e)
            {
                datas = null;
                this.state.set(State.IDLE);
                if (null != this.callback)
                {
                    this.callback.onIndexErrorDB();
                }
                return;
            }
        }
        if (datas != null)
        {
            for (int id : datas)
            {
                // The pre-increment makes the first reported count 1, as in the walking path.
                this.callback.onIndexProgress(id, this.cameraParams.getTotalCount(), ++this.progressCount);
            }
        }
        this.state.set(State.IDLE);
        if (null != this.callback)
        {
            this.callback.onIndexFinished();
        }
    }

    /**
     * Returns the camera's row id, inserting a row when the name is not found or is null; returns
     * -1 when there is no database.
     */
    private int updateDBCameraName() throws IOException
    {
        int ret = -1;
        String name = this.cameraInfo.getName();
        if (null != this.database)
        {
            if (null != name)
            {
                ret = this.database.getCameraId(name);
            }
            if (ret < 0)
            {
                ret = this.database.insertCamera(name);
            }
        }
        return ret;
    }

    /**
     * Ensures the camera has a StillImageIndex format and, for each non-null suffix, VideoIndex
     * and VideoIndexMP4 formats; for example, suffixes {"HD"} give VideoIndexHD and
     * VideoIndexMP4HD. Formats already present are not inserted again, so repeated runs add
     * nothing.
     */
    private void updateFormat(int cameraId) throws IOException
    {
        String[] formats = this.cameraInfo.getFormats();
        if (null != this.database)
        {
            String format = "StillImageIndex";
            if (this.database.getFormatId(cameraId, format) < 0)
            {
                this.database.insertFormat(cameraId, format);
            }
            if (null != formats)
            {
                for (String f : formats)
                {
                    if (null != f)
                    {
                        format = "VideoIndex" + f;
                        if (this.database.getFormatId(cameraId, format) < 0)
                        {
                            this.database.insertFormat(cameraId, format);
                        }
                    }
                }
            }
            if (null != formats)
            {
                for (String f : formats)
                {
                    if (null != f)
                    {
                        format = "VideoIndexMP4" + f;
                        if (this.database.getFormatId(cameraId, format) < 0)
                        {
                            this.database.insertFormat(cameraId, format);
                        }
                    }
                }
            }
        }
    }

    /**
     * Decides whether the stored index for the format can be reused. The stored count and last
     * date are first checked against the rows present. A differing row count, a first row whose
     * date differs, or no rows at all marks the stored totals as unknown. Unknown totals, a
     * changed date or a changed count delete the format's rows and restart the walk from total;
     * only a matching date and count replay the stored ids.
     */
    private void updateMediaTotal(int total, String dateTime) throws IOException
    {
        // The camera total is kept first, because progress reports and the final
        // updateFormatTotalInfo read it from cameraParams.
        this.cameraParams.setTotal(total, dateTime);
        if (null != this.database)
        {
            int formatId = this.cameraParams.getFormatId();
            int dbTotalCount = this.database.getFormatMediaCount(formatId);
            String dbTotalDate = this.database.getFormatLastDate(formatId);
            int[] ids = this.database.getMediaInfoIdArray(this.cameraParams.getFormatId());
            if (ids != null)
            {
                // For example, a stored count of 5 with only 4 rows present is treated as no
                // usable index.
                if (ids.length != dbTotalCount)
                {
                    dbTotalDate = null;
                    dbTotalCount = 0;
                }
                else if (null != dbTotalDate)
                {
                    if (ids.length > 0)
                    {
                        MediaData temp = new MediaData();
                        this.database.getMediaData(ids[0], false, temp);
                        if (!dbTotalDate.equals(temp.getDateTime()))
                        {
                            dbTotalDate = null;
                            dbTotalCount = 0;
                        }
                    }
                    else
                    {
                        dbTotalDate = null;
                        dbTotalCount = 0;
                    }
                }
            }
            else
            {
                dbTotalDate = null;
                dbTotalCount = 0;
            }

            // With unknown totals the walk is started even for a total of 0; updateMediaInfo then
            // ends it at once and stores the totals.
            if (null == dbTotalDate)
            {
                this.database.deleteMediaInfoFromFormatId(formatId);
                updateMediaInfo(total);
            }
            else if (!dbTotalDate.equals(dateTime))
            {
                this.database.deleteMediaInfoFromFormatId(formatId);
                // A changed date with no items stores the new zero total directly instead of
                // walking.
                if (total > 0)
                {
                    updateMediaInfo(total);
                }
                else
                {
                    this.database.updateFormatTotalInfo(formatId, total, dateTime);
                    if (null != this.callback)
                    {
                        this.callback.onIndexFinished();
                    }
                    this.state.set(State.IDLE);
                }
            }
            else if (total != dbTotalCount)
            {
                this.database.deleteMediaInfoFromFormatId(formatId);
                if (total > 0)
                {
                    updateMediaInfo(total);
                }
                else
                {
                    this.database.updateFormatTotalInfo(formatId, total, dateTime);
                    this.state.set(State.IDLE);
                    if (null != this.callback)
                    {
                        this.callback.onIndexFinished();
                    }
                }
            }
            else
            {
                // Date and count both match, so nothing is fetched; with 0 items the run just
                // ends.
                if (total > 0)
                {
                    actionCallbackAll();
                }
                else
                {
                    this.state.set(State.IDLE);
                    if (null != this.callback)
                    {
                        this.callback.onIndexFinished();
                    }
                }
            }
        }
    }
}
