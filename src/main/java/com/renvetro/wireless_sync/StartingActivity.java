/*
 * Waiting screen shown while the service connects to a camera. Once bound, actionServiceConnected
 * registers for CameraService1.ACTION broadcasts and reacts to the current service state: it
 * starts the application, shows progress text, asks for credentials, or closes. Each later
 * broadcast message then updates infoText, shows one of the DialogId dialogs, or finishes. The
 * dialogs are built on demand by onCreateDialog. The credential dialog sends its entries through
 * serviceSetAuth, and most error dialogs tell the service to exit before closing, as the back key
 * does.
 */
package com.renvetro.wireless_sync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class StartingActivity extends CustomActivity
{
    private static final boolean D = false;
    private static final String TAG = "EVERIO StartingActivity";

    /**
     * Ids passed to showDialog and mapped back to a builder in onCreateDialog.
     */
    private interface DialogId
    {
        static final int INPUT_HOST_NAME = 1;
        static final int INPUT_USER_PASS = 2;
        static final int SESSION_REFUSED = 3;
        static final int HELLO_ERROR = 4;
        static final int VERSION_ERROR = 5;
        static final int CAMERA_ERROR = 6;
        static final int MODE_ERROR = 7;
    }

    private final Handler handler = new Handler();

    /**
     * Set in onCreate and used only to inflate the dialog layouts; the builders check it for null.
     */
    private LayoutInflater inflater;

    // view parts
    private TextView infoText;

    @Override
    public int getContentViewId()
    {
        // Layout resource used as this screen's content.
        return R.layout.starting;
    }

    @Override
    public View getBackgroundView()
    {
        // No background view is given for this screen.
        return null;
    }

    /* ************************************************************************
     * Activityのライフサイクルメソッドのオーバーライド
     */
    /**
     * アクティビティ開始時に呼び出されます.
     * タイトルと表示部品の初期化を行います
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setTitleText(R.string.SS5);
        this.inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // infoText stays null if the layout has no TextView with this id.
        View tempView = this.findViewById(R.id.starting_text_info);
        if (tempView instanceof TextView)
        {
            this.infoText = (TextView)tempView;
        }
        else
        {
            this.infoText = null;
        }
    }
    
    /**
     * アクティビティ再開時に呼び出されます
     */
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    /**
     * アクティビティ中断時に呼び出されます.
     */
    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    
    /**
     * ダイアログの作成を行います
     * 
     * @param id dialog id
     * @return Dialog インスタンス
     */
    @Override
    public Dialog onCreateDialog(int id)
    {
        // An id with no case falls to default and yields null.
        Dialog ret = null;

        switch(id)
        {
        // 接続先
        case DialogId.INPUT_HOST_NAME:
            ret = this.getDialogInputHostName();
            break;
        // BASIC認証
        case DialogId.INPUT_USER_PASS:
            ret = this.getDialogInputUserPass();
            break;
        // セッション拒否
        case DialogId.SESSION_REFUSED:
            ret = this.getDialogSessionRefused();
            break;
        // HELLO エラー
        case DialogId.HELLO_ERROR:
            ret = this.getDialogHelloError();
            break;
        // カメラバージョンエラー
        case DialogId.VERSION_ERROR:
            ret = this.getDialogVersionError();
            break;
        // モード変更失敗
        case DialogId.MODE_ERROR:
            ret = this.getDialogModeFailed();
            break;
        // カメラエラー
        case DialogId.CAMERA_ERROR:
            ret = this.getDialogCameraError();
            break;
        default:
            break;
        }

        return ret;
    }

    /**
     * バックキーの押下を受け付けます.
     * サービスへ終了を指示し、アクティビティを閉じます.
     */
    @Override
    public void onBackPressed()
    {
        // The service is told to exit first, then super closes the activity.
        this.serviceSetExit();
        super.onBackPressed();
    }
    
    //-------------------------------------------------------------------------
    /**
     * サービスとの接続完了イベントを処理します.
     */
    @Override
    protected void actionServiceConnected()
    {
        // Broadcasts are listened to only from the moment the service is bound; messages sent
        // before that are not seen by this screen.
        IntentFilter filter = new IntentFilter(CameraService1.ACTION);
        this.registerBroadcastReceiver(filter);
        
        // IDLE and TOP start the application, and SEARCH and CONNECTING only show status.
        // WAIT_URL shows status and closes, and WAIT_AUTH asks for credentials. Any other state
        // closes the screen.
        switch(serviceGetState())
        {
        case CamState.IDLE:
            // IDLE and TOP both hand off to serviceStartApplication; this screen stays until a
            // broadcast or dialog closes it.
            this.serviceStartApplication();
            break;
        case CamState.SEARCH:
            this.infoText.setText(this.getString(R.string.SS7));
            break;
        case CamState.WAIT_URL:
            this.infoText.setText(this.getString(R.string.SS8));
            // The status text is set, but the activity finishes right away.
            finish();
            break;
        case CamState.WAIT_AUTH:
            this.infoText.setText(this.getString(R.string.SS9));
            // With managed dialogs, Android calls onCreateDialog only the first time for an id and
            // reuses that dialog afterwards, so the fields keep any earlier text.
            this.showDialog(DialogId.INPUT_USER_PASS);
            break;
        case CamState.CONNECTING:
            this.infoText.setText(this.getString(R.string.SS8));
            break;
        case CamState.TOP:
            this.serviceStartApplication();
            break;
        default:
            this.finish();
            break;
        }
    }

    /**
     * サービスとの接続が切れた時に呼び出されます.
     */
    @Override
    protected void actionServiceDisconnected()
    {
    }

    //-------------------------------------------------------------------------
    /**
     * ブロードキャストを受信した時の処理を行います.
     */
    @Override
    protected void actionBroadcastReceived(final Intent intent)
    {
        // The base class handles the intent first, then this screen reacts to it.
        super.actionBroadcastReceived(intent);
        
        String action = null;
        if (null != intent)
        {
            action = intent.getAction();
        }
        if (null != action)
        {
            if (true == CameraService1.ACTION.equals(action))
            {
                // A value matched by no case, for instance a missing extra read as -1 when no
                // constant equals it, shows the camera error dialog.
                int data = intent.getIntExtra(MainService.KEY_MESSAGE, -1);
                switch(data)
                {
                case MainService.MESSAGE_CONNECT_MODE_ERROR:
                    showDialog(DialogId.MODE_ERROR);
                    break;
                case MainService.MESSAGE_CONNECT_CAMERA_ERROR:
                    showDialog(DialogId.CAMERA_ERROR);
                    break;
                case MainService.MESSAGE_CONNECT_VERSION_ERROR:
                    showDialog(DialogId.VERSION_ERROR);
                    break;
                case MainService.MESSAGE_CONNECT_HELLO_ERROR:
                    showDialog(DialogId.HELLO_ERROR);
                    break;
                case MainService.MESSAGE_CONNECT_SESSION_REFUSED:
                    showDialog(DialogId.SESSION_REFUSED);
                    break;
                case MainService.MESSAGE_CONNECT_SESSION_ERROR:
                    // SESSION_ERROR, HOST_NAME_REQ and CAMERA_UPDATED close the screen without
                    // telling the service to exit, unlike the error dialogs.
                    finish();
                    break;
                case MainService.MESSAGE_CONNECT_SEARCHING:
                    infoText.setText(this.getString(R.string.SS7));
                    break;
                case MainService.MESSAGE_CONNECT_CONNECTING:
                    infoText.setText(this.getString(R.string.SS8));
                    break;
                case MainService.MESSAGE_CONNECT_AUTH:
                    infoText.setText(this.getString(R.string.SS9));
                    break;
                case MainService.MESSAGE_CONNECT_SESSION:
                    infoText.setText(this.getString(R.string.SS10));
                    break;
                case MainService.MESSAGE_CONNECT_SESSION_SUCCESS:
                    infoText.setText(this.getString(R.string.SS11));
                    break;
                case MainService.MESSAGE_CONNECT_HOST_NAME_REQ:
                    finish();
                    break;
                // Same handling as the WAIT_AUTH state on connect: status text plus the credential
                // dialog.
                case MainService.MESSAGE_CONNECT_USER_PASS_REQ:
                    infoText.setText(this.getString(R.string.SS9));
                    this.showDialog(DialogId.INPUT_USER_PASS);
                    break;
                case MainService.MESSAGE_CAMERA_UPDATED:
                    finish();
                    break;
                default:
                    showDialog(DialogId.CAMERA_ERROR);
                    break;
                }
            }
            else
            {
                // Any action other than CameraService1.ACTION tells the service to exit and closes
                // the screen.
                this.serviceSetExit();
                finish();
            }
        }
    }

    //-------------------------------------------------------------------------
    /**
     * ホスト名入力ダイアログを作成します.
     */
    private Dialog getDialogInputHostName()
    {
        // Builds a URL dialog prefilled with the saved URL preference. When nothing is saved, the
        // value is null and TextView shows an empty field.
        View view = null;
        TextView tempText = null;
        String settingValue = null;

        SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (preferences != null)
        {
            settingValue = preferences.getString(getString(R.string.KEY_PREF_URL), null);
        }

        if (inflater != null)
        {
            view = inflater.inflate(R.layout.input_url, null);
        }

        if (view != null)
        {
            tempText = (TextView)view.findViewById(R.id.input_url_text);
            if (tempText != null)
            {
                tempText.setText(settingValue);
            }
        }

        // A final copy lets the button listener capture the field, which may be null.
        final TextView text = tempText;

        Dialog ret = new AlertDialog.Builder(this)
            .setCancelable(false)
            .setView(view)
            .setTitle(R.string.SS37)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setPositiveButton(R.string.SS16, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface d, int i)
                {
                    String url = null;
                    if (text != null)
                    {
                        url = text.getText().toString();
                    }
                    // OK passes the text, or null when the field is missing, to serviceSetUrl. The
                    // activity stays open and waits for broadcasts.
                    StartingActivity.this.serviceSetUrl(url);
                }
            })
            .setNegativeButton(R.string.SS17, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface d, int i)
                {
                    // Cancel posts the exit and finish, so both run after the dialog's click
                    // handling has returned.
                    StartingActivity.this.handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            StartingActivity.this.serviceSetExit();
                            finish();
                        }
                    });
                }
            })
            .create();

        return ret;
    }
    
    /**
     * チェックボックスのクリック動作を行います.
     * チェック状態に応じてパスワードの表示/非表示を切り替えます.
     */
    private class CheckBoxClickListenerImpl implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            CheckBox checkBox = null;
            TextView passText = null;
            boolean isChecked = false;

            if(v instanceof CheckBox)
            {
                checkBox = (CheckBox)v;
            }

            if(null != checkBox)
            {
                isChecked = checkBox.isChecked();
                // The tag holds the password field, set in getDialogInputUserPass. Without it the
                // click changes nothing.
                Object temp = checkBox.getTag();
                if(temp instanceof TextView)
                {
                    passText = (TextView)temp;
                }
            }

            if(null != passText)
            {
                // Checked gives a visible password and unchecked a masked one. setInputType
                // replaces the whole type, so the text class is included both times.
                int flag = isChecked ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                                     : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passText.setInputType(flag);
            }
        }
        
    }

    /**
     * ユーザー/パスワード入力ダイアログを作成します.
     */
    private Dialog getDialogInputUserPass()
    {
        // Builds a dialog with user and password fields and a checkbox that toggles whether the
        // password is shown.
        View            view = null;
        TextView        tempUser = null;
        TextView        tempPass = null;
        CheckBox        checkBox = null;

        if (inflater != null)
        {
            view = inflater.inflate(R.layout.input_user_pass, null);
        }

        if (view != null)
        {
            tempUser = (TextView)view.findViewById(R.id.input_user_pass_text_user);
            tempPass = (TextView)view.findViewById(R.id.input_user_pass_text_pass);
            checkBox = (CheckBox)view.findViewById(R.id.input_user_pass_checkbox);
        }
        if(checkBox != null)
        {
            checkBox.setOnClickListener(new CheckBoxClickListenerImpl());
            if(tempPass != null)
            {
                // The checkbox gets its target field through the view tag, not a captured field.
                checkBox.setTag(tempPass);
            }
        }

        final TextView user = tempUser;
        final TextView pass = tempPass;

        Dialog ret = new AlertDialog.Builder(this)
            .setCancelable(false)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setView(view)
            .setTitle(R.string.SS22)
            .setPositiveButton(R.string.SS16, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface d, int i)
                {
                    // Both fields are read when OK is clicked, not when the dialog is built.
                    String stUser = user.getText().toString();
                    String stPass = pass.getText().toString();
                    StartingActivity.this.serviceSetAuth(stUser, stPass);
                }
            })
            .setNegativeButton(R.string.SS17, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface d, int i)
                {
                    //キャンセル時の動作
                    StartingActivity.this.serviceSetIdle();
                    // After setting the service idle, Cancel opens TopScreenActivity and closes
                    // this screen.
                    startActivity(new Intent(getApplicationContext(), TopScreenActivity.class));
                    finish();
                }
            })
            .create();

        return ret;
    }

    /**
     * セッション拒否を通知するダイアログを作成します.
     */
    private Dialog getDialogSessionRefused()
    {
        // Not cancelable, so OK is the only way out; it tells the service to exit and finishes.
        Dialog ret = new AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(R.string.SS35)
            .setPositiveButton(R.string.SS16, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface d, int i)
                {
                    StartingActivity.this.serviceSetExit();
                    StartingActivity.this.finish();
                }
            })
            .create();

        return ret;
    }
    
    /**
     * モード切り替えエラーのダイアログを作成します.
     */
    private Dialog getDialogModeFailed()
    {
        // Only finishes; unlike the other error dialogs, the service is not told to exit.
        Dialog ret = new AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(R.string.SS261)
            .setPositiveButton(R.string.SS16, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface d, int i)
                {
                    StartingActivity.this.finish();
                }
            })
            .create();

        return ret;
    }

    /**
     * HELLO失敗を通知するダイアログを作成します.
     */
    private Dialog getDialogHelloError()
    {
        // Shows the same SS58 message as the camera error dialog, with the same exit and finish.
        Dialog ret = new AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(R.string.SS58)
            .setPositiveButton(R.string.SS16, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface d, int i)
                {
                    StartingActivity.this.serviceSetExit();
                    StartingActivity.this.finish();
                }
            })
            .create();

        return ret;
    }

    /**
     * カメラのバージョン異常を通知するダイアログを作成します.
     */
    private Dialog getDialogVersionError()
    {
        // OK tells the service to exit, then closes the screen.
        Dialog ret = new AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(R.string.SS36)
            .setPositiveButton(R.string.SS16, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface d, int i)
                {
                    StartingActivity.this.serviceSetExit();
                    StartingActivity.this.finish();
                }
            })
            .create();

        return ret;
    }

    /**
     * カメラ異常を通知するダイアログを作成します.
     */
    private Dialog getDialogCameraError()
    {
        // Shares SS58 with the HELLO error dialog, so both failures look the same to the user.
        Dialog ret = new AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(R.string.SS58)
            .setPositiveButton(R.string.SS16, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface d, int i)
                {
                    StartingActivity.this.serviceSetExit();
                    StartingActivity.this.finish();
                }
            })
            .create();

        return ret;
    }

}
