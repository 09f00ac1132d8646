/*
 * A text entry dialog whose field accepts only printable ASCII, optionally capped at a maximum
 * length. The input type and filters are kept in fields so they can be set before or after
 * onPrepare, which finds the EditText and applies them. The positive button passes the dialog, the
 * entered text and the hint to OnDecideListener.
 */
package com.renvetro.wireless_sync.platform.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.renvetro.wireless_sync.R;

public class TagTextInputDialog extends AlertDialog
    implements DialogInterface.OnClickListener
{
    private static final String TAG = "EVERIO TagTextInputDialog";
    private static final boolean D = false;

    private EditText mEtInput;
    /**
     * Default type: plain text with the visible-password variation.
     */
    private int mInputType = InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    private InputFilter[] mFilters;

    private OnDecideListener mDecideListener;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param maxLength 最大文字数（０以下なら制限なし）
     */
    public TagTextInputDialog(Context context, int maxLength)
    {
        super(context);

        // A maxLength of 0 or below keeps only the ASCII filter. With 8, a LengthFilter is added
        // that stops input at 8 characters.
        if (maxLength > 0) {
            mFilters = new InputFilter[] {
                    new AsciiFilter(),
                    new InputFilter.LengthFilter(maxLength)
            };
        }
        else {
            mFilters = new InputFilter[] {
                    new AsciiFilter()
            };
        }
        LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setView(factory.inflate(R.layout.tag_dlg_textinput, null));
        setIcon(0);

        String ok = (String)getContext().getText(R.string.SS16);
        String can = (String)getContext().getText(R.string.SS17);
        setButton(DialogInterface.BUTTON_POSITIVE, ok, this);
        setButton(DialogInterface.BUTTON_NEGATIVE, can, (DialogInterface.OnClickListener)null);
    }

    /**
     * ダイアログ表示前に呼ばれる関数
     * @param text テキスト
     * @param hint ヒント表示
     */
    public void onPrepare(String text, String hint)
    {
        // The stored type and filters are applied again here, because the setters can only reach
        // the field once onPrepare has found it.
        mEtInput = (EditText)findViewById(R.id.EditText_InputText);
        mEtInput.setText(text);
        mEtInput.setHint(hint);
        mEtInput.setInputType(mInputType);
        mEtInput.setFilters(mFilters);
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String text = null;
            String hint = null;

            // The null checks let a missing text or hint reach the listener as null instead of
            // throwing.
            if (mEtInput.getText() != null)
                text = mEtInput.getText().toString();
            if (mEtInput.getHint() != null)
                hint = mEtInput.getHint().toString();

            if (mDecideListener != null)
                mDecideListener.OnDecide(this, text, hint);
        }
    }

    /**
     * 決定ボタン押下のリスナー登録
     * @param listener リスナー
     */
    public void setOnDecideListener(OnDecideListener listener)
    {
        mDecideListener = listener;
    }

    public void setInputType(int inputType)
    {
        mInputType = inputType;

        if (mEtInput != null) {
            mEtInput.setInputType(mInputType);
        }
    }

    /**
     * InputFilter の変更
     * @param filters フィルター配列
     */
    public void setFilters(InputFilter[] filters)
    {
        // A null array becomes an empty one, which removes every filter, the ASCII check included.
        if (filters == null)
            filters = new InputFilter[0];

        mFilters = filters;

        if (mEtInput != null) {
            mEtInput.setFilters(mFilters);
        }
    }

    private static class AsciiFilter implements InputFilter
    {
        /* (非 Javadoc)
         * @see android.text.InputFilter#filter(java.lang.CharSequence, int, int, android.text.Spanned, int, int)
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend)
        {
            // The whole source is tested, not only start..end. If any character lies outside
            // 0x20..0x7E, the insertion becomes an empty string, so pasting "ab" followed by an
            // accented letter adds nothing; an accepted source is returned unchanged.
            String src = source.toString();

            if (!src.matches("^[\\x20-\\x7E]+$")) {
                source = "";
            }

            return source;
        }
    }

    public interface OnDecideListener
    {
        public void OnDecide(TagTextInputDialog dialog, String text, String hint);
    }
}
