/*
 * Shows the progress of a download that DownloadService performs, and steps through a batch of
 * items when several are requested. onCreate reads the item parameters from the launching Intent
 * and sets up the state text, the percentage text and the progress bar. Once the service
 * connection is up, actionServiceConnected registers for the download and camera broadcasts. It
 * then uses the service's download state to start the first download, continue a batch, show an
 * error dialog or leave. Later broadcasts update progress, start the next batch item or hand over
 * to PreviewActivity, and multi_count counts how many items have been started. The cancel and
 * error dialogs call the service to stop the download or clear its state, and the error dialogs
 * also finish the activity.
 */
package com.renvetro.wireless_sync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;

public class DownloadActivity extends CustomActivity
{
    /*
     * ************************************************************************
     * private data member
     * ************************************************************************
     */
    private static final boolean D = false;
    private static final String TAG = "EVERIO DownloadActivity";

    /*
     * ************************************************************************
     * public data member
     * ************************************************************************
     */
    /*** value of downloading multi data settings*/
    public interface DownKind
    {
        /*** the solo image*/
        int SOLO = 1;
        /*** the still image*/
        int STILL = 2;
        /*** the video*/
        int VIDEO = 3;
    }

    /*
     * ************************************************************************
     * override method <Activity>
     * ************************************************************************
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        clearTitleImage();

        // The state text starts as the same string that actionPrepare sets, so the screen looks
        // the same before the first progress broadcast as during preparation.
        stateTextView = (TextView) findViewById(R.id.download_text_state);
        if (null != stateTextView)
        {
            stateTextView.setText(R.string.SS50);
        }

        progressTextView = (TextView) findViewById(R.id.download_text_progress);
        if (null != progressTextView)
        {
            // numberFormat is a percent instance, so 0.0 is shown as zero percent and a ratio such
            // as 0.25 as 25 percent, in the device locale.
            progressTextView.setText(numberFormat.format(0.0));
        }

        progressBar = (ProgressBar) findViewById(R.id.download_view_progress);
        if (null != progressBar)
        {
            // 100 is only a starting scale; each prepare or download broadcast replaces it with
            // its own max when that max is positive.
            progressBar.setMax(100);
            progressBar.setProgress(0);
        }

        // The filter is only filled here and is registered in actionServiceConnected, so no
        // broadcasts reach this activity before the service connection exists.
        filter.addAction(DownloadService.ACTION_DOWNLOAD);
        filter.addAction(CameraService1.ACTION);

        final Intent intent = getIntent();
        // -1 marks a value the caller did not supply; these values go unchanged to
        // serviceStartDownload.
        index = intent.getIntExtra(DownloadActivity.KEY_INDEX, -1);
        duration = intent.getIntExtra(DownloadActivity.KEY_DURATION, -1);
        startPoint = intent.getIntExtra(DownloadActivity.KEY_START_POINT, -1);
        date = intent.getStringExtra(DownloadActivity.KEY_DATE);
        type = intent.getStringExtra(DownloadActivity.KEY_TYPE);

        // multi_num of 0 means a single item. Otherwise multi_index holds one entry per item, read
        // as a still index when index_kind is STILL and as a video start point for any other
        // non-SOLO kind.
        multi_num = intent.getIntExtra(DownloadActivity.KEY_MULTI_INDEX_NUM, 0);
        multi_index = intent.getIntArrayExtra(DownloadActivity.KEY_MULTI_INDEX);
        index_kind = intent.getIntExtra(DownloadActivity.KEY_MULTI_INDEX_KIND, DownKind.SOLO);
        // multi_count is static, so every instance of this activity shares it; resetting it here
        // starts each new screen from the first item.
        multi_count = 0;

        multiTextView = (TextView) findViewById(R.id.download_text_multi);
        multiTextView.setVisibility(View.INVISIBLE);
        if(null != multiTextView)
        {
            // For a batch the counter starts as the first item over the total; for example,
            // multi_num 3 shows "1/3".
            if(multi_num > 0)
            {
                multiTextView.setVisibility(View.VISIBLE);
                multiTextView.setText(Integer.toString(multi_count + 1) + "/" + Integer.toString(multi_num));
            }

        }

        // Defaults to true when the extra is missing, the same default DownloadService uses for
        // its own reduced flag.
        reduced = intent.getBooleanExtra(DownloadActivity.KEY_REDUCED, true);

        // The title is the item's date when the caller gave one, otherwise a fixed string.
        if (date != null)
        {
            setTitleText(date);
        }
        else
        {
            setTitleText(R.string.SS12);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public int getContentViewId()
    {
        return R.layout.download;
    }

    @Override
    public View getBackgroundView()
    {
        // Returns null, so this screen supplies no background view to CustomActivity.
        return null;
    }

    @Override
    public Dialog onCreateDialog(final int id)
    {
        // showDialog calls this only the first time an id is shown, and the dialog is then reused;
        // an unknown id returns null.
        Dialog ret = null;
        switch (id)
        {
            case DialogId.CANCEL:
                ret = getDialogCancel();
                break;

            case DialogId.ERROR:
                ret = getDialogError();
                break;

            case DialogId.ERROR_SIZE:
                ret = getDialogErrorSize();
                break;

            default:
                break;
        }
        return ret;
    }

    @Override
    public void onPrepareDialog(final int id, final Dialog dialog)
    {
        // Runs every time one of the dialogs is shown, including reuse, so the button is disabled
        // again on each showing.
        super.onPrepareDialog(id, dialog);

        Button btn;
        switch (id)
        {
            case DialogId.ERROR:
            case DialogId.ERROR_SIZE:
                // Only the two error dialogs get their OK button disabled, so they cannot be
                // dismissed at once. The cancel dialog leaves btn null.
                if (dialog instanceof AlertDialog)
                {
                    btn = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                    if (null != btn)
                    {
                        btn.setEnabled(false);
                    }
                }
                else
                {
                    btn = null;
                }
                break;

            default:
                btn = null;
                break;
        }

        // re-enable the positive button after a short delay
        final Button button = btn;
        // A runnable is posted for every dialog, but it only acts when a button was disabled. The
        // delay is 100 + 5000 = 5100 ms, after which the error dialog's OK button becomes usable.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (null != button)
                {
                    button.setEnabled(true);
                }
            }
        }, 100 + 5000);
    }

    @Override
    public void onBackPressed()
    {
        // Back does not leave the screen directly; it asks for confirmation through the cancel
        // dialog.
        onClickCancel(null);
    }

    /**
     * the click event of cancel.
     *
     * @param v not use
     */
    public void onClickCancel(final View v)
    {
        showDialog(DialogId.CANCEL);
    }

    /*
     * ************************************************************************
     * override method <CustomActivity>
     * ************************************************************************
     */
    @Override
    protected void actionServiceConnected()
    {
        // Registering before reading the service state means that broadcasts sent after this point
        // are handled by actionBroadcastReceived, while the switch below catches up on anything
        // that happened earlier.
        registerBroadcastReceiver(filter);

        // Any camera state other than ESTABLISHED counts as an error and closes the screen.
        switch (serviceGetState())
        {
            // downloading state
            case CamState.ESTABLISHED:
                switch (serviceGetDownloadState())
                {
                    // An error the service recorded while this activity was not connected is shown
                    // here as the matching dialog.
                    case MainService.DownloadState.ERROR_SIZE:
                        actionErrorSize();
                        break;

                    case MainService.DownloadState.ERROR:
                        actionError();
                        break;

                    // IDLE means nothing has been started yet. For a batch the first entry of
                    // multi_index is loaded as the index or the start point; for SOLO the values
                    // from the Intent are used as they are.
                    case MainService.DownloadState.IDLE:
                    {
                        // first download

                        if (index_kind != DownKind.SOLO)
                        {
                            if (index_kind == DownKind.STILL)
                            {
                                index = multi_index[multi_count];
                            }
                            else
                            {
                                startPoint = multi_index[multi_count];
                            }
                        }
                        // multi_count is increased for SOLO too, so a single download ends with
                        // multi_count 1 and multi_num 0, and later checks of multi_count <
                        // multi_num fail.
                        multi_count++;

                        serviceStartDownload(index, startPoint, duration, type, reduced);
                        break;
                    }

                    case MainService.DownloadState.COMPLETED:
                        // For a batch that is not finished, the next item is started. For example,
                        // with multi_num 3 and multi_count 1, entry 1 is started, the counter
                        // reads "2/3" and multi_count becomes 2.
                        if ((index_kind != DownKind.SOLO) && (multi_count < multi_num))
                        {
                            // continue below Download

                            if (index_kind == DownKind.STILL)
                            {
                                index = multi_index[multi_count];
                            }
                            else
                            {
                                startPoint = multi_index[multi_count];
                            }
                            serviceStartDownload(index, startPoint, duration, type, reduced);
                            if (null != multiTextView)
                            {
                                if(multi_num > 0)
                                {
                                    multiTextView.setText(Integer.toString(multi_count + 1)
                                            + "/"
                                            + Integer.toString(multi_num));
                                }
                            }
                            multi_count++;
                        }
                        else
                        {
                            // Once the batch is done, or for SOLO, the counter is reset and
                            // PreviewActivity opens. Unlike actionCompleted, this Intent carries
                            // no URI or batch-count extras.
                            multi_count = 0;

                            // completed move to preview activity
                            startActivity(new Intent(this, PreviewActivity.class));
                            finish();
                        }
                        break;

                    // FINISHED clears the service's finished state before leaving, so the next
                    // screen does not see it.
                    case MainService.DownloadState.FINISHED:
                        serviceClearDownloadFinished();
                        finish();
                        break;

                    default:
                        break;
                }
                break;

            default:
                /*
                 * error
                 */
                finish();
                break;
        }
    }

    @Override
    public void actionServiceDisconnected()
    {
    }

    /*
     * ************************************************************************
     * override method <Custom BroadCast>
     * ************************************************************************
     */
    @Override
    public void actionBroadcastReceived(final Intent intent)
    {
        // The base class handles the broadcast first, and then the actions registered in onCreate
        // are handled here.
        super.actionBroadcastReceived(intent);

        String action = null;
        if (null != intent)
        {
            action = intent.getAction();
        }

        if (null != action)
        {
            if (true == DownloadService.ACTION_DOWNLOAD.equals(action))
            {
                switch (intent.getIntExtra(DownloadService.KEY_MESSAGE, -1))
                {
                    case DownloadService.MESSAGE_ERROR_SIZE:
                        actionErrorSize();
                        break;

                    case DownloadService.MESSAGE_ERROR:
                        actionError();
                        break;

                    case DownloadService.MESSAGE_ON_PREPARE:
                        /*
                         * actionPrepare
                         */
                        actionPrepare(intent);
                        break;

                    case DownloadService.MESSAGE_ON_DOWNLOAD:
                        /*
                         * actionDownlad
                         */
                        actionDownload(intent);
                        break;

                    // Unlike the COMPLETED state, this path does not check index_kind; SOLO still
                    // ends in the else branch because multi_count 1 is not below multi_num 0. With
                    // multi_num 2, the first completion starts entry 1 and sets multi_count to 2,
                    // and the second completion ends the batch.
                    case DownloadService.MESSAGE_ON_COMPLETED:
                        if (multi_count < multi_num)
                        {
                            // The service's finished state is set and then cleared before the next
                            // item is started.
                            serviceSetDownloadFinished();
                            serviceClearDownloadFinished();

                            // continue below Download
                            if (index_kind == DownKind.STILL)
                            {
                                index = multi_index[multi_count];
                            }
                            else
                            {
                                startPoint = multi_index[multi_count];
                            }

                            serviceStartDownload(index, startPoint, duration, type, reduced);
                            multi_count++;
                        }
                        else
                        {
                            // The URI passed on is the one in this last completion broadcast, so
                            // in a batch it belongs to the final item.
                            multi_count = 0;

                            actionCompleted(intent.getStringExtra(DownloadService.KEY_URI));
                        }
                        break;

                    default:
                        break;
                }
            }
            else if (true == CameraService1.ACTION.equals(action))
            {
                // Camera errors and disconnects close the screen without a dialog.
                switch (intent.getIntExtra(CameraService1.KEY_MESSAGE, -1))
                {
                    case MainService.MESSAGE_CAMERA_ERROR_DISCONNECT:
                    case MainService.MESSAGE_CAMERA_ERROR_ILLEGAL:
                    case MainService.MESSAGE_CAMERA_ERROR:
                        /*
                         * error finish
                         */
                        finish();
                        break;

                    // A stopped download, such as after the cancel dialog, clears the finished
                    // state before closing.
                    case MainService.MESSAGE_DOWNLOAD_ON_STOPPED:
                        serviceClearDownloadFinished();
                        finish();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /*
     * ************************************************************************
     * private method
     * ************************************************************************
     */

    /**
     * action on error SD Card Full .
     */
    private void actionErrorSize()
    {
        // showDialog reuses the dialog built by onCreateDialog, and onPrepareDialog disables its
        // button again.
        showDialog(DialogId.ERROR_SIZE);
    }

    /**
     * action on error.
     */
    private void actionError()
    {
        showDialog(DialogId.ERROR);
    }

    /**
     * action on prepare.
     *
     * @param intent the intent
     */
    private void actionPrepare(final Intent intent)
    {
        // These defaults only matter when intent is null: max 1 and a percent of 0 leave the
        // percentage at zero.
        int max = 1;
        int progress = 1;
        double percent = 0;

        if (null != stateTextView)
        {
            stateTextView.setText(R.string.SS50);
        }

        if (null != intent)
        {
            // Missing extras give a 100 scale and zero progress.
            max = intent.getIntExtra(DownloadService.KEY_MAX, 100);
            progress = intent.getIntExtra(DownloadService.KEY_PROGRESS, 0);
        }

        if (null != multiTextView)
        {
            if(multi_num > 0)
            {
                // multi_count is used without +1 because it was already increased when this item
                // started; for example, the second of 3 items shows "2/3".
                multiTextView.setText(Integer.toString(multi_count)
                        + "/"
                        + Integer.toString(multi_num));
            }

        }

        if ((null != progressBar) && (null != intent))
        {
            // A max of zero or less keeps the previous scale and leaves the percentage at 0. This
            // avoids dividing by zero; for example, progress 30 with max 120 gives 0.25, shown as
            // 25 percent.
            if (0 < max)
            {
                progressBar.setMax(max);
            }
            progressBar.setProgress(progress);
        }

        if (null != progressTextView)
        {
            if (0 < max)
            {
                percent = progress;
                percent /= max;
            }
            progressTextView.setText(numberFormat.format(percent));
        }
    }

    /**
     * action on download.
     *
     * @param intent the intent
     */
    private void actionDownload(final Intent intent)
    {
        int max = 1;
        int progress = 1;
        double percent = 0;

        if (null != stateTextView)
        {
            // Switches the state text to the download-phase string, which is different from the
            // preparation string set in actionPrepare.
            stateTextView.setText(R.string.SS38);
        }

        if (null != intent)
        {
            max = intent.getIntExtra(DownloadService.KEY_MAX, 100);
            progress = intent.getIntExtra(DownloadService.KEY_PROGRESS, 0);
        }

        // The progress bar and percentage are worked out the same way as in actionPrepare, but the
        // batch counter is left unchanged.
        if ((null != progressBar) && (null != intent))
        {
            if (0 < max)
            {
                progressBar.setMax(max);
            }
            progressBar.setProgress(progress);
        }

        if (null != progressTextView)
        {
            if (0 < max)
            {
                percent = progress;
                percent /= max;
            }
            progressTextView.setText(numberFormat.format(percent));
        }
    }

    /**
     * action on completed.
     *
     * @param uri the uri
     */
    private void actionCompleted(final String uri)
    {
        // The Preview screen receives the URI of the last downloaded file and the batch size.
        final Intent intent = new Intent(getApplicationContext(),
                com.renvetro.wireless_sync.PreviewActivity.class);
        intent.putExtra(DownloadActivity.KEY_URI, uri);
        intent.putExtra(PreviewActivity.KEY_MULTI_NUM, multi_num);
        startActivity(intent);
        finish();
    }

    /**
     * Gets dialog cancel.
     *
     * @return the dialog cancel
     */
    private Dialog getDialogCancel()
    {
        // The dialog cannot be cancelled. Its positive button asks the service to stop the
        // download but does not finish the activity, which is left to the broadcast handling. The
        // negative button only closes the dialog, and the download goes on.
        final Dialog ret = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.SS60)
                .setPositiveButton(R.string.SS16, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface d, final int which)
                    {
                        /*
                         * cancel
                         */
                        serviceStopDownload();
                    }
                })
                .setNegativeButton(R.string.SS17, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface d, final int which)
                    {
                        // do nothing
                    }
                }).create();
        return ret;
    }

    /**
     * Gets dialog error.
     *
     * @return the dialog error
     */
    private Dialog getDialogError()
    {
        // The dialog cannot be cancelled, so the OK button, enabled after the delay in
        // onPrepareDialog, is the only way out. It clears the service's error state before
        // finishing.
        final Dialog ret = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.SS45)
                .setPositiveButton(R.string.SS16, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface d, final int which)
                    {
                        serviceClearDownloadError();
                        finish();
                    }
                }).create();
        return ret;
    }

    /**
     * Gets dialog error size.
     *
     * @return the dialog error size
     */
    private Dialog getDialogErrorSize()
    {
        // Same flow as the general error dialog, but it clears the size-error state instead.
        final Dialog ret = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.SS44)
                .setPositiveButton(R.string.SS16, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface d, final int which)
                    {
                        serviceClearDownloadErrorSize();
                        finish();
                    }
                }).create();
        return ret;
    }

    /*
     * ************************************************************************
     * inner interface
     * ************************************************************************
     */

    private interface DialogId
    {
        /**
         * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
         */
        int CANCEL = 1;
        int ERROR = 2;
        int ERROR_SIZE = 3;
    }

    /**
     * Created when the activity is constructed, so it runs the re-enable runnable on the thread
     * that built the activity.
     */
    private final Handler handler = new Handler();
    private final IntentFilter filter = new IntentFilter();
    private final NumberFormat numberFormat = NumberFormat.getPercentInstance();

    private TextView stateTextView;
    private TextView progressTextView;
    private ProgressBar progressBar;
    private TextView multiTextView;

    private int index;
    private int duration;
    private int startPoint;
    private String date;
    private String type;
    private int index_kind;
    private int multi_num;
    private int[] multi_index;
    /**
     * Static, so its value is shared across instances of this activity and survives after one
     * finishes, until onCreate or a completed batch resets it.
     */
    private static int multi_count = 0;

    /**
     * Set from the launch Intent in onCreate and passed with each start request.
     */
    boolean reduced = true;

    /** The Constant BASE. */
    public static final String BASE = DownloadActivity.class.getName();
    /** The Constant KEY_URI. */
    public static final String KEY_URI = BASE + "key_uri";
    /**
     * Each key has the class name as its prefix, so these extras cannot clash with extras from
     * other classes.
     */
    public static final String KEY_DATE = BASE + "key_date";
    public static final String KEY_INDEX = BASE + "key_index";
    public static final String KEY_DURATION = BASE + "key_duration";
    public static final String KEY_START_POINT = BASE + "key_start_point";
    public static final String KEY_TYPE = BASE + "key_type";
    /** The key multi index kind. */
    public static final String KEY_MULTI_INDEX_KIND = BASE + "key_multi_index_onoff";
    /** The key multi index num. datum number */
    public static final String KEY_MULTI_INDEX_NUM = BASE + "key_multi_num";
    /** The key multi index. */
    public static final String KEY_MULTI_INDEX = BASE + "key_multi_index";
    /** The key multi data.. */
    public static final String KEY_MULTI_DATA = BASE + "key_multi_data";
    /** The key reduced. */
    public static final String KEY_REDUCED = BASE + "key_reduced";

}

/* EOF */
