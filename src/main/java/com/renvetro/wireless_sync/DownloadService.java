/*
 * Runs one download at a time in the background. onStartCommand reads the item parameters and the
 * connection target from each start Intent, then starts or stops a Downloader built in onCreate.
 * That Downloader uses a string HTTP client, a file HTTP downloader and a media scanner. The
 * Downloader reports through DownloaderCallbackImpl, which re-posts each event onto the service's
 * Handler and sends it as an ACTION_DOWNLOAD broadcast holding a KEY_MESSAGE code plus progress
 * and max, or a URI. Completion, error and stop events also stop the service, and the two HTTP
 * clients are set up in onCreate and released in onDestroy.
 */
package com.renvetro.wireless_sync;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.renvetro.wireless_sync.middle.Downloader;
import com.renvetro.wireless_sync.platform.http.ConnectInfo;
import com.renvetro.wireless_sync.platform.http.HttpClientDownloader;
import com.renvetro.wireless_sync.platform.http.HttpClientString;
import com.renvetro.wireless_sync.platform.media.MediaScanner;

public class DownloadService extends Service
{
    /*
     * ************************************************************************
     * private data member
     * ************************************************************************
     */
    private static final boolean D = false;
    private static final String TAG = "EVERIO DownloadService";

    /*
     * ************************************************************************
     * public data member
     * ************************************************************************
     */
    /** The Constant MESSAGE_START. */
    public static final int MESSAGE_START = 1;
    /** The Constant MESSAGE_STOP. */
    public static final int MESSAGE_STOP = 2;

    /** The Constant MESSAGE_ON_PREPARE. */
    public static final int MESSAGE_ON_PREPARE = 4;
    /** The Constant MESSAGE_ON_DOWNLOAD. */
    public static final int MESSAGE_ON_DOWNLOAD = 5;
    /** The Constant MESSAGE_ON_COMPLETED. */
    public static final int MESSAGE_ON_COMPLETED = 7;

    /** The Constant MESSAGE_ON_STOPPED. */
    public static final int MESSAGE_ON_STOPPED = 8;

    /** The Constant MESSAGE_ERROR. */
    public static final int MESSAGE_ERROR = -1;
    /** The Constant MESSAGE_ERROR_SIZE. */
    public static final int MESSAGE_ERROR_SIZE = -2;

    /*
     * ************************************************************************
     * override method <Service>
     * ************************************************************************
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        // The callback object given here is the only way the Downloader's results leave the
        // service, as broadcasts.
        downloaderFunc = new Downloader(httpClient, httpDownloader, new MediaScanner(
                getApplicationContext()), new DownloaderCallbackImpl());
        // Both HTTP clients are set up before any start command can use them, and onDestroy
        // releases them.
        httpClient.init();

        httpDownloader.init();

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        httpClient.deinit();

        httpDownloader.deinit();

    }

    @Override
    public IBinder onBind(final Intent intent)
    {
        // Returns null, so clients cannot bind; the service is driven only through start commands
        // and answers only by broadcast.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        super.onStartCommand(intent, flags, startId);
        /*
         * Declare and initialize variable
         */
        int message = -1;
        // These defaults match the ones DownloadActivity uses. A null Intent, which START_STICKY
        // can deliver on a restart, leaves message at -1, so nothing is started or stopped.
        int index = -1;
        int startPoint = -1;
        int duration = -1;
        String type = null;
        boolean reduced = true;

        if (null != intent)
        {
            // Every command with an Intent, STOP included, resets both clients' target from that
            // Intent's connect info.
            message = intent.getIntExtra(DownloadService.KEY_MESSAGE, -1);
            final ConnectInfo info = intent.getParcelableExtra(DownloadService.KEY_CONNECT_INFO);
            index = intent.getIntExtra(DownloadService.KEY_INDEX, -1);
            startPoint = intent.getIntExtra(DownloadService.KEY_START_POINT, -1);
            duration = intent.getIntExtra(DownloadService.KEY_DURATION, -1);
            reduced = intent.getBooleanExtra(DownloadService.KEY_REDUCED, true);
            type = intent.getStringExtra(DownloadService.KEY_TYPE);

            httpClient.setTarget(info);
            httpDownloader.setTarget(info);
        }

        switch (message)
        {
            case DownloadService.MESSAGE_START:
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                // Used when preferences are not available or hold no resolution for this key.
                String reso = "640x360";
                if (null != pref)
                {
                    reso = pref.getString(this.getString(R.string.KEY_PREF_TRANS_RESO), "640x360");
                }
                // If start fails, an error broadcast goes out at once; DownloadActivity shows it
                // as its general error dialog.
                if (!downloaderFunc.start(index, startPoint, duration, type, reso, reduced))
                {
                    // download did not start: report error
                    Intent sendIntent = new Intent(DownloadService.ACTION_DOWNLOAD);
                    sendIntent.putExtra(DownloadService.KEY_MESSAGE, DownloadService.MESSAGE_ERROR);
                    sendBroadcast(sendIntent);
                    // A failed start leaves no work in progress, so the service stops itself.
                    stopSelf();
                }
                break;

            case DownloadService.MESSAGE_STOP:
                // The outcome of a stop arrives later through onStopFinished, which sends the
                // stopped broadcast and stops the service.
                downloaderFunc.stop();
                break;

            default:
                break;
        }

        // START_STICKY lets the system restart the service, and onStartCommand may then receive a
        // null Intent.
        return Service.START_STICKY;
    }

    /*
     * ************************************************************************
     * inner class
     * ************************************************************************
     */
    private class DownloaderCallbackImpl implements Downloader.Callback
    {
        /**
         * Transcode progress is reported as MESSAGE_ON_PREPARE, which DownloadActivity shows as
         * the preparation phase.
         */
        @Override
        public void onProgressTranscode(final int progress, final int max)
        {
            // The event is posted onto the service's handler, so the broadcast is sent on the
            // thread that created the service, whatever thread the Downloader calls from.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent sendIntent = new Intent(ACTION_DOWNLOAD);
                    sendIntent.putExtra(KEY_MESSAGE, MESSAGE_ON_PREPARE);
                    sendIntent.putExtra(KEY_MAX, max);
                    sendIntent.putExtra(KEY_PROGRESS, progress);
                    sendBroadcast(sendIntent);
                }
            });
        }

        /**
         * Transfer progress is reported as MESSAGE_ON_DOWNLOAD, with the same progress and max
         * extras.
         */
        @Override
        public void onProgressDownload(final int progress, final int max)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent sendIntent = new Intent(ACTION_DOWNLOAD);
                    sendIntent.putExtra(KEY_MESSAGE, MESSAGE_ON_DOWNLOAD);
                    sendIntent.putExtra(KEY_MAX, max);
                    sendIntent.putExtra(KEY_PROGRESS, progress);
                    sendBroadcast(sendIntent);
                }
            });
        }

        @Override
        public void onFinished(final String uri)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent sendIntent = new Intent(ACTION_DOWNLOAD);
                    sendIntent.putExtra(KEY_MESSAGE, MESSAGE_ON_COMPLETED);
                    sendIntent.putExtra(KEY_URI, uri);
                    sendBroadcast(sendIntent);

                    // The completion broadcast is sent before stopSelf, so receivers get the URI
                    // even though the service is ending.
                    stopSelf();
                }
            });
        }

        @Override
        public void onErrorFinished(final int code)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent sendIntent = new Intent(ACTION_DOWNLOAD);
                    // Only the size error gets its own code; every other error code becomes the
                    // general MESSAGE_ERROR.
                    if (code == Downloader.Callback.ERROR_SIZE)
                    {
                        /*
                         * SdCard Full
                         */
                        sendIntent.putExtra(KEY_MESSAGE, MESSAGE_ERROR_SIZE);
                    }
                    else
                    {
                        sendIntent.putExtra(KEY_MESSAGE, MESSAGE_ERROR);
                    }

                    sendBroadcast(sendIntent);

                    stopSelf();
                }
            });
        }

        @Override
        public void onStopFinished()
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Reports that a requested stop is complete, then ends the service.
                    Intent sendIntent = new Intent(ACTION_DOWNLOAD);
                    sendIntent.putExtra(KEY_MESSAGE, MESSAGE_ON_STOPPED);
                    sendBroadcast(sendIntent);

                    stopSelf();
                }
            });
        }
    }

    /**
     * Created at construction, so every posted callback runs on the thread that built the service.
     */
    private final Handler handler = new Handler();
    private Downloader downloaderFunc;

    /** The http string.*/
    private final HttpClientString httpClient = new HttpClientString();
    /** The http download.*/
    private final HttpClientDownloader httpDownloader = new HttpClientDownloader();

    /** The Constant BASE. */
    public static final String BASE = DownloadService.class.getName();
    /** The Constant ACTION_DOWNLOAD. */
    public static final String ACTION_DOWNLOAD = BASE + ".ACTION_DOWNLOAD";
    /** The Constant KEY_MESSAGE.*/
    public static final String KEY_MESSAGE = BASE + ".KEY_MESSAGE";
    /** The Constant KEY_CONNECT_INFO. */
    public static final String KEY_CONNECT_INFO = BASE + ".KEY_CONNECT_INFO";
    public static final String KEY_INDEX = BASE + ".KEY_INDEX";
    public static final String KEY_START_POINT = BASE + ".KEY_START_POINT";
    public static final String KEY_DURATION = BASE + ".KEY_DURATION";
    public static final String KEY_MIME_TYPE = BASE + ".KEY_MIME_TYPE";

    /** The Constant KEY_URI. */
    public static final String KEY_URI = BASE + ".KEY_URI";
    /**
     * Carry the progress value and its scale in the prepare and download broadcasts; the receiver
     * turns them into a ratio.
     */
    public static final String KEY_MAX = BASE + ".KEY_MAX";
    public static final String KEY_PROGRESS = BASE + ".KEY_PROGRESS";

    /**
     * data type
     */
    public static final String KEY_TYPE = BASE + ".KEY_TYPE";
    /**
     * the Key of the reduced.
     */
    public static final String KEY_REDUCED = BASE + ".KEY_REDUCED";

}

/* EOF */
