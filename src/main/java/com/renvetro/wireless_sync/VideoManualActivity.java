/*
 * Lets the user choose a start time with a 24-hour TimePicker and a clip length with a SeekBar,
 * then passes both to DownloadActivity. The caller supplies the video duration in seconds, and
 * that value limits the picker. The length is lengthAdd * progress + lengthMinValue, taken from
 * integer resources. On download the start and length are clamped so the clip fits inside the
 * video, then the extras are sent and this screen finishes.
 */
package com.renvetro.wireless_sync;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

/** <ul>
 * <li>動画の開始位置と長さを手動で指定してダウンロードする画面。</li>
 * </ul>
 */
public class VideoManualActivity extends CustomActivity {
    private static final String TAG = "EVERIO " + VideoManualActivity.class.getSimpleName();
    private static final boolean D = false;
    /**
     * Initial seek bar progress, so the first length shown is lengthMinValue.
     */
    private static final int INIT_LENGTH = 0;

    private static final int INIT_HOUR = 0;

    private static final int INIT_MINUTE = 0;
    private TextView startPointTextView;
    private TextView lengthTextView;
    private int lengthMax;
    private int hourMax;
    private int minuteMax;
    /**
     * Total video length in seconds from the caller, or -1 when the extra is missing.
     */
    private int duration;
    private int index;
    private String date;

    private String type;

    private int lengthMinValue;
    private int lengthAdd;
    private int lengthValue;

    /**
     * Chosen start time in seconds from the beginning of the video.
     */
    private int startPoint;

    /**
     * Intent用パラメータ
     */
    public static final String BASE = VideoManualActivity.class.getName();
    public static final String KEY_INDEX = BASE + "key_index";
    public static final String KEY_DATE = BASE + "key_date";
    public static final String KEY_DURATION = BASE + "key_duration";

    public static final String KEY_TYPE = BASE + "key_type";

    private View manual_view;

    /* (非 Javadoc)
     * @see com.renvetro.wireless_sync.CustomActivity#getContentViewId()
     */
    @Override
    public int getContentViewId() {
        return R.layout.video_manual;
    }

    /* (非 Javadoc)
     * @see com.renvetro.wireless_sync.CustomActivity#getBackgroundView()
     */
    @Override
    public View getBackgroundView() {
        return null;
    }

    /* (非 Javadoc)
     * @see com.renvetro.wireless_sync.CustomActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        clearTitleImage();

        final Intent intent = getIntent();
        index = intent.getIntExtra(KEY_INDEX, -1);
        date = intent.getStringExtra(KEY_DATE);
        duration = intent.getIntExtra(KEY_DURATION, -1);
        type = intent.getStringExtra(KEY_TYPE);

        // Splits the duration into the latest selectable hour and minute, dropping leftover
        // seconds. For example, 5025 s gives hourMax 1 and minuteMax 23.
        hourMax = duration / 3600;
        minuteMax = duration % 3600 / 60;

        if(date != null) {
            setTitleText(date);
        } else {
            setTitleText(R.string.SS12);
        }

        startPointTextView = (TextView) findViewById(R.id.video_manual_text_start_point);
        lengthTextView = (TextView) findViewById(R.id.video_manual_text_length);

        final Resources res = getResources();
        lengthMax = res.getInteger(R.integer.video_length_max);
        lengthAdd = res.getInteger(R.integer.video_length_add);
        lengthMinValue = res.getInteger(R.integer.video_length_min_value);

        // With INIT_LENGTH at 0 this is just lengthMinValue, matching the seek bar's starting
        // position.
        lengthValue = (lengthAdd * INIT_LENGTH) + lengthMinValue;
        startPoint = 0;

        final TimePicker timePicker = (TimePicker) findViewById(R.id.video_manual_time_picker);
        if(null != timePicker) {
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(INIT_HOUR);
            timePicker.setCurrentMinute(INIT_MINUTE);
            // Blocks focus from entering the picker's child fields.
            timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                    // The picked time converted to seconds, for comparison with the duration.
                    final int currentTime = (hourOfDay * 3600) + (minute * 60);

                    // 動画の長さを超えた場合は最大値に戻す
                    if(currentTime > duration) {
                        // Only one field of the view is reset, but the local hour and minute below
                        // are both forced to the maximum. With a maximum of 1:23, picking 1:40
                        // resets the minute field to 23, and picking 2:23 resets the hour field to
                        // 1.
                        if(minute != minuteMax) {
                            view.setCurrentMinute(minuteMax);
                        } else {
                            view.setCurrentHour(hourMax);
                        }

                        minute = minuteMax;
                        hourOfDay = hourMax;
                    }

                    // startPoint always comes from the clamped local values, so it never exceeds
                    // hourMax:minuteMax.
                    startPoint = (hourOfDay * 3600) + (minute * 60);
                    setStartPointTextView(hourOfDay, minute);
}
            });

        }

        final SeekBar seekBar = (SeekBar) findViewById(R.id.video_manual_seek_bar);
        if(null != seekBar) {
            seekBar.setProgress(INIT_LENGTH);
            seekBar.setMax(lengthMax);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBarView, int progress, boolean fromUser) {
                    // Maps progress to seconds. For example, with lengthAdd 10 and lengthMinValue
                    // 10, progress 3 gives 40.
                    lengthValue = (lengthAdd * progress) + lengthMinValue;
                    setLengthTextView(lengthValue);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBarView) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBarView) {}
            });
           }
        // The progress was set before the listener was attached, so the initial length and start
        // texts are written here directly.
        setLengthTextView(lengthValue);
        setStartPointTextView(INIT_HOUR, INIT_MINUTE);

        manual_view = findViewById(R.id.header_index_area_manual);
        if(manual_view != null) {
            manual_view.setVisibility(View.GONE);
        }
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /* (非 Javadoc)
     * @see com.renvetro.wireless_sync.CustomActivity#actionServiceConnected()
     */
    @Override
    protected void actionServiceConnected() {
    }

    /* (非 Javadoc)
     * @see com.renvetro.wireless_sync.CustomActivity#actionServiceDisconnected()
     */
    @Override
    public void actionServiceDisconnected() {
    }

    /* 戻るボタンタップ時の処理
     */
    public void onClickBack(View view) {
        super.onBackPressed();
    }

    /* ダウンロードボタンタップ時の処理
     */
    public void onClickDownload(View view) {
        final Intent intent = new Intent(getApplicationContext(), DownloadActivity.class);

        // A length longer than the video becomes the whole video from 0. Otherwise the start moves
        // back so the clip ends at the video's end. With duration 300, start 240 and length 120,
        // the end 360 exceeds 300, so the start becomes 180.
        if(lengthValue > duration) {
            lengthValue = duration;
            startPoint = 0;
        } else {
            final int endPoint = startPoint + lengthValue;

            if(endPoint > duration) {
                startPoint = duration - lengthValue;
            }
        }

        intent.putExtra(DownloadActivity.KEY_INDEX, index);
        intent.putExtra(DownloadActivity.KEY_DATE, date);
        // The duration extra carries the clamped clip length, not the full video length.
        intent.putExtra(DownloadActivity.KEY_DURATION, lengthValue);
        intent.putExtra(DownloadActivity.KEY_START_POINT, startPoint);
        intent.putExtra(DownloadActivity.KEY_TYPE, type);

        startActivity(intent);
        finish();
    }

    /* 動画時刻情報の更新
     */
    private void setStartPointTextView(int hour, int minute) {
        if(null != startPointTextView) {
            final StringBuilder sb = new StringBuilder();
            // Zero-padded hours and minutes. For example, hour 1 and minute 5 gives "01h05m".
            sb.append(String.format("%1$02d", hour)).append("h").append(String.format("%1$02d", minute)).append("m");
            startPointTextView.setText(sb.toString());
        }
    }

    /*  動画時間情報の更新
     */
    private void setLengthTextView(int time) {
        // The length is shown as a bare number, with no unit added.
        if(null != lengthTextView) lengthTextView.setText(String.valueOf(time));
    }

}
