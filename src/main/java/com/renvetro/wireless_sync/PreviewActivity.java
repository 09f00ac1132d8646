/*
 * Shows a thumbnail of a downloaded file and lets the user open it or share it through other apps.
 * The title and the picture count come from the starting intent. The file's URI comes from the
 * service once it connects and stays null until then. If opening or sharing fails, a
 * non-cancelable not-found dialog is shown, and every way out of the screen marks the download
 * finished first.
 */
package com.renvetro.wireless_sync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.renvetro.wireless_sync.platform.media.MediaThumbnail;

public class PreviewActivity extends CustomActivity {

	private static final String TAG = "EVERIO PreviewActivity";
	private static final boolean D = false;
	
	public static final String BASE = PreviewActivity.class.getName();
	/**
	 * Each extra key is the class name with the suffix appended directly, with no separator.
	 */
	public static final String KEY_DATE_TIME = BASE + "key_date_time";
	public static final String KEY_MULTI_NUM = BASE + "key_multi_num";

	private interface DialogId {
		int FILE_NOT_FOUND = 0;
	}

	private ImageView imageView;
	private Button btn_share;	// SHARE
	private Button btn_view;

	private String dateTime;
	private int multi_num;
	/**
	 * Parsed from the service's download URI; kept from an earlier connection if a later one
	 * returns null.
	 */
	private Uri uri;

	private MediaThumbnail thumbnail;
	private ContentResolver contentResolver;

	@Override
    public int getContentViewId() {
        return R.layout.preview;
    }
	
	@Override
	public View getBackgroundView() {
		return null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		clearTitleImage();

		imageView = (ImageView)findViewById(R.id.preview_image);
		
		Intent i = getIntent();
		dateTime = i.getStringExtra(KEY_DATE_TIME);
		multi_num = i.getIntExtra(KEY_MULTI_NUM, 0);
		
		btn_view = (Button)findViewById(R.id.preview_btn_view);
		btn_share = (Button)findViewById(R.id.preview_btn_share);
		if (btn_view != null && btn_share != null) {
			// A missing count reads as 0. The buttons show for 0 or 1 and are hidden for 2 or
			// more, with their space kept.
			if (multi_num > 1) {
				btn_view.setVisibility(View.INVISIBLE);
				btn_share.setVisibility(View.INVISIBLE);
			} else {
				btn_view.setVisibility(View.VISIBLE);
				btn_share.setVisibility(View.VISIBLE);
			}
		} 

		if (dateTime != null)
		{
			setTitleText(dateTime);
		}
		else
		{
			setTitleText(R.string.SS12);
		}
		
		thumbnail = new MediaThumbnail(getApplicationContext());
		contentResolver = getContentResolver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
		
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Back and OK both mark the download finished, and so does the file-not-found dialog.
		serviceSetDownloadFinished();
		finish();
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog ret = null;
		switch(id) {
		case DialogId.FILE_NOT_FOUND:
			ret = getDialogFileNotFound();
			break;
		default:
			break;
		}
		return ret;
	}
	
	public void onClickOk(View v) {
		serviceSetDownloadFinished();
		finish();
	}
		
	// ■Android携帯のローカルファイルを参照
	public void onClickView(View v) {
		// If no app accepts the view intent, the not-found dialog is shown instead.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showDialog(DialogId.FILE_NOT_FOUND);
		}
	}

	// ■ＳＮＳ
	public void onClickShare(View v) {
		if (uri == null) {
			showDialog(DialogId.FILE_NOT_FOUND);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The MIME type is looked up from the content resolver so that receiving apps can match on
		// it.
		intent.setType(contentResolver.getType(uri));
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showDialog(DialogId.FILE_NOT_FOUND);
		}
	}

	@Override
	protected void actionServiceConnected() {
		// Runs on each service connection; the image is refreshed only when both the view and a
		// URI exist.
		String uri_s = serviceGetDownloadUri();
		if(uri_s != null){
			uri = Uri.parse(uri_s);
		}
		if(imageView != null && uri != null){
			imageView.setImageBitmap(thumbnail.get(uri));
		}

	}

	@Override
	public void actionServiceDisconnected() {
	}

	/**
	 * Non-cancelable. OK marks the download finished, as the preview's own OK does, then closes
	 * the preview.
	 */
	private Dialog getDialogFileNotFound() {
		Dialog ret = new AlertDialog.Builder(this)
			.setCancelable(false)
			.setMessage(R.string.SS55)
			.setPositiveButton(R.string.SS16, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					serviceSetDownloadFinished();
					finish();
				}
			})
			.create();
		return ret;
	}
}
