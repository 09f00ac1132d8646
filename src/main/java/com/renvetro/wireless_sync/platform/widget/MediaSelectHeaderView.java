package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvetro.wireless_sync.R;

/**
 * 選択画面ヘッダー用Widget.
 *
 */
public class MediaSelectHeaderView
      extends BaseRemoconView {

  /** 戻るボタンView */
  private ImageButton backButton;
  /** コンテキスト */
  private Context context;
  /** タイトルテキスト */
  private TextView titleText;


  /**
   * コンストラクタ．
   * @param context コンテキスト．
   */
  public MediaSelectHeaderView(final Context context) {
    // Delegates with null attrs and defStyle 0, so every constructor ends in the same base call.
    this(context, null);
  }


  /**
   * コンストラクタ．
   * @param context コンテキスト．
   * @param attrs ノードセット．
   * @note Viewを作成したときに呼ばれる．
   */
  public MediaSelectHeaderView(final Context context,
                               final AttributeSet attrs) {
    this(context, attrs, 0);
  }


  /**
   * コンストラクタ．
   * @param context コンテキスト．
   * @param attrs ノードセット．
   * @param defStyle スタイル指定．
   * @note Viewを作成したときに呼ばれる．
   */
  public MediaSelectHeaderView(final Context context,
                               final AttributeSet attrs,
                               final int defStyle) {
    // This layout id decides which header the base view inflates.
    super(context, attrs, defStyle, R.layout.media_select_header);

    this.context = context;
  }


  /**
   * 初期化．
   * @param view ビュー．
   */
  protected void onInit(View view) {
  }

}
