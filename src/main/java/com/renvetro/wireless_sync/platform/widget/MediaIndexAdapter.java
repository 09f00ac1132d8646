/*
 * List adapter for media items. list holds media IDs in display order, and ck_list_bool holds a
 * checked flag at the same positions; add and clear keep the two in step. getView binds each row
 * through getItem, which loads MediaData from the database on demand and caches it by position in
 * dataIndex. While the list scrolls, getView trims that cache once it outgrows the visible rows.
 * Each row's checkbox writes into ck_list_bool and updates the transfer footer and count text of
 * the surrounding screen.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvetro.wireless_sync.R;
import com.renvetro.wireless_sync.platform.database.Database;
import com.renvetro.wireless_sync.platform.database.MediaData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * メディアアイテム用アダプタ．
 * @note 画面外のサムネイルデータはある程度残しておく．
 */
public class MediaIndexAdapter
      extends BaseAdapter {

  private static final String TAG = "EVERIO MediaIndexAdapter";
  private static final boolean D = false;


  /** 時間フォーマット */
  private static final int TIME_FLAG = DateUtils.FORMAT_SHOW_TIME;
  /** 日付フォーマット */
  private static final int DATE_FLAG = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE;


  /** コンテキスト */
  private Context context;
  /** レイアウトインフレータ */
  private final LayoutInflater inflater;
  /** メディア情報DB */
  private final Database mediaDB;
  /** メディアIDリスト(位置順) */
  private final ArrayList<Integer> list = new ArrayList<Integer>();
  /** メディアIDインデックス */
  private final HashMap<Integer, MediaData> dataIndex = new HashMap<Integer, MediaData>();

  /** チェックボックス　表示・非表示(VISIBLE, INVISIBLE, GONE)　*/
  private int cb_view_visible = View.GONE;

  /**
   * Checked flag per position, parallel to list. set_chk_list_bool_array replaces it by reference
   * and get_chk_list_bool_array returns the same instance, so outside code can share it.
   */
  ArrayList<Boolean> ck_list_bool = new ArrayList<Boolean>();


  /**
   * ViewHolder.
   * 各項目のViewを保持する．
   */
  public static class ViewHolder {
    public View imageView;
    public View dateView;
    public View timeView;
    public View durationView;
    public View checkboxView;
  }

  /**
   * Position bound by the previous getView call, -1 before the first. Comparing with it tells
   * whether the list is scrolling down.
   */
  private int prevPos;
  /**
   * Cache size allowed so far: the visible row count plus three. After construction it is only
   * ever raised.
   */
  private int dataRemainCount;
  /**
   * Static, so setEnabled on one adapter changes isEnabled for every instance. Each constructor
   * resets it to true.
   */
  private static boolean enable_click = true;


  /**
   * コンストラクタ．
   * @param cont コンテキスト
   * @param db メディアDB
   * @throws NullPointerException null指定時
   */
  public MediaIndexAdapter(final Context cont, final Database db)
        throws NullPointerException {

    // Both arguments are checked before throwing, so each final field is assigned on every path. A
    // null context or db ends in NullPointerException.
    boolean exceptionFlag = false;

    if (null != (this.context = cont)) {
      this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    } else {
      this.inflater = null;
      exceptionFlag = true;
    }


    if (null != db) {
      this.mediaDB = db;

    } else {
      this.mediaDB = null;
      exceptionFlag = true;
    }

    if (exceptionFlag) {
      throw new NullPointerException();
    }

    dataRemainCount = 0;
    prevPos = -1;

    enable_click = true;
  }


  public void set_cb_view_visible(int visble) {
    this.cb_view_visible = visble;
  }


  public int get_cb_view_visible() {
    return this.cb_view_visible;
  }


  public void deinit() {
  }


  public void addAll() {
  }

  /**
   * Appends a media ID and an unchecked flag at the same position. With update false, callers can
   * add many items and notify once.
   */
  public void add(final int mediaId, final boolean update) {

    list.add(mediaId);

    ck_list_bool.add(false);

    if (true == update) {
      notifyDataSetChanged();
    }
  }


  /**
   * Same as the add above, but the row starts with the given checked state.
   */
  public void add(final int mediaId, final boolean update, final boolean chkbox_chk) {

    list.add(mediaId);

    ck_list_bool.add(chkbox_chk);

    if (true == update) {
      notifyDataSetChanged();
    }
  }


  public void clear() {

    if (list != null) {
      list.clear();
    }

    if (ck_list_bool != null) {
      ck_list_bool.clear();
    }

    if (dataIndex != null) {
      // Each cached MediaData is recycled before the map is cleared. Rows are then rebound and a
      // garbage collection is requested.
      for (final MediaData data : dataIndex.values()) {
        data.recycle();
      }

      dataIndex.clear();
    }

    notifyDataSetChanged();

    System.gc();
  }


  public void update() {
    notifyDataSetChanged();
  }

  public void set_uncheck_all() {

    for (int i = 0; i < ck_list_bool.size(); i++) {
      ck_list_bool.set(i, false);
    }

    notifyDataSetChanged();
  }

  public void set_check_all() {

    for (int i = 0; i < ck_list_bool.size(); i++) {
      ck_list_bool.set(i, true);
    }

    notifyDataSetChanged();
  }


  /**
   * An empty list counts as all selected, since the loop finds no false entry.
   */
  public boolean is_all_select() {
    boolean ret = true;

    for (int i = 0; i < ck_list_bool.size(); i++) {
      if (ck_list_bool.get(i) == false) {
        ret = false;
        break;
      }
    }

    return ret;
  }


  public int checked_num() {

    int num = 0;

    for (int i = 0; i < ck_list_bool.size(); i++) {
      if (ck_list_bool.get(i) == true) {
        num++;
      }
    }

    return num;
  }


  public ArrayList<Boolean> get_chk_list_bool_array() {
    return this.ck_list_bool;
  }


  /**
   * The passed list is kept by reference, so the caller's later changes show up here. Rows are
   * then rebound.
   */
  public void set_chk_list_bool_array(ArrayList<Boolean> list) {

    this.ck_list_bool = list;

    for (int i = 0; i < ck_list_bool.size(); i++) {
      ck_list_bool.set(i, ck_list_bool.get(i));
    }

    notifyDataSetChanged();
  }


  @Override
  public View getView(int position, View convertView, final ViewGroup parent) {

    // These stay -1 when the parent is not a ListView, and then the cache limit is not raised.
    int firstPos = -1;
    int lastPos = -1;

    if (parent instanceof ListView) {
      final ListView listView = (ListView) parent;
      firstPos = listView.getFirstVisiblePosition();
      lastPos = listView.getLastVisiblePosition();

      // Example: rows 4 to 9 visible gives 6, plus 3 more, so the cache may hold 9 entries.
      int visibleCount = lastPos - firstPos + 1;
      visibleCount += 1;  // 余分に1つ分
      visibleCount += 2;  // 更に2つ分
      if (visibleCount >= dataRemainCount) {
        dataRemainCount = visibleCount;
      }
    }

    // Over the limit, one entry is evicted. Scrolling down (position above prevPos) evicts a key
    // below firstPos - 2; scrolling up evicts a key above lastPos + 2.
    if (dataRemainCount < dataIndex.size()) {
      // 画像数が多いので，一部を削除
      removeInvisibleDataFromIndex(firstPos - 1, lastPos + 1, position > prevPos);
    }

    View ret;

    // A recycled row already carries its ViewHolder tag; a new row is inflated and tagged once
    // here.
    if (null != convertView) {
      ret = convertView;

    } else {
      ret = inflater.inflate(R.layout.media_index_item, parent, false);

      if (null != ret) {
        // ViewHolderをセット
        final ViewHolder holder = new ViewHolder();
        holder.imageView = ret.findViewById(R.id.media_index_item_image_thumbnail);
        holder.dateView = ret.findViewById(R.id.media_index_item_text_date);
        holder.timeView = ret.findViewById(R.id.media_index_item_text_time);
        holder.durationView = ret.findViewById(R.id.media_index_item_text_duration);
        holder.checkboxView = ret.findViewById(R.id.media_index_item_check);
        ret.setTag(holder);
      }
    }

    final MediaData item = getItem(position);

    if ((null != ret) && (null != item)) {
      // サムネイル
      setImageBitmapView(ret, item.getImageBitmap());

      // 時刻情報
      final Time time = new Time();
      // The stored date-time is an RFC 3339 string. normalize(false) turns it into epoch
      // milliseconds for both the date text and the time text.
      time.parse3339(item.getDateTime());
      final long millis = time.normalize(false);
      setDateView(ret, DateUtils.formatDateTime(context, millis, DATE_FLAG));
      setTimeView(ret, DateUtils.formatDateTime(context, millis, TIME_FLAG));

      // 動画時間
      final int duration = item.getDuration();
      int row_cb_visible = cb_view_visible;

      // A negative duration means no duration is shown. Example: 3725 s gives [01h02m05s]. A
      // non-negative duration also hides the checkbox of this row only.
      if (0 <= duration) {
        final int durHour = duration / 3600; // 時
        final int remainingMinSec = duration % 3600;
        final int durMin = remainingMinSec / 60; // 分
        final int durSec = remainingMinSec % 60; // 秒
        setDurationView(ret, "[" + String.format("%1$02d", durHour) + "h" + String.format("%1$02d", durMin) + "m" + String.format("%1$02d", durSec) + "s" + "]");
        row_cb_visible = View.GONE;

      } else {
        goneDurationView(ret);
      }

      final ViewHolder hol = (ViewHolder)ret.getTag();
      hol.checkboxView.setVisibility(row_cb_visible);

      final View temp = ret.findViewById(R.id.media_index_item_check);

      // The checkbox is made unfocusable so the list row itself still receives item clicks.
      hol.checkboxView.setFocusable(false);
      hol.checkboxView.setFocusableInTouchMode(false);

      final CheckBox checkBox = (CheckBox)temp;
      final int p = position;
      // The new listener replaces the recycled row's old one before setChecked below. A state
      // change during rebinding therefore writes to this row's position p, not to the row this
      // view showed before.
      checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
          ck_list_bool.set(p, isChecked);

          // 同じ画面に置いてある転送フッターを取得
          final View index_view = (View) parent.getParent().getParent();
          final IndexTransFooterView index_trans_footer_view = (IndexTransFooterView) index_view.findViewById(R.id.media_index_select_view_footer);
          // ボタンのイネーブル操作
          if (index_trans_footer_view != null) {
            if (checked_num() < 1) {
              index_trans_footer_view.setTransButton(false, context.getResources().getConfiguration().orientation);
            } else {
              index_trans_footer_view.setTransButton(true, context.getResources().getConfiguration().orientation);
            }
          }

          // 選択数の操作
          if (index_view != null) {
            final TextView trans_num_text_numerator = (TextView) index_view.findViewById(R.id.index_trans_footer_trans_num_text_numerator);
            if (trans_num_text_numerator != null) {
              // Two leading spaces before the count, e.g. "  3" for three checked rows.
              String trans_num = "  ";
              trans_num += Integer.toString(checked_num());
              trans_num_text_numerator.setText(trans_num);
            }
          }
        }
      } );

      // Restores the stored state for this position. If it differs from the box's current state,
      // the listener above runs and refreshes the footer.
      if ((ck_list_bool.size() >= position) && (0 != ck_list_bool.size())) {
        checkBox.setChecked(ck_list_bool.get(position));
      }
    }

    prevPos = position;

    return ret;
  }


  /**
   * Sets the box in the given row view to the opposite of its stored flag. The listener set in
   * getView then records the new state and updates the footer.
   */
  public void set_checkbox(int position, View view) {

    final CheckBox checkBox = (CheckBox)view.findViewById(R.id.media_index_item_check);

    if ((ck_list_bool.size() >= position) && (0 != ck_list_bool.size())) {

      if (checkBox != null) {
        checkBox.setChecked(!ck_list_bool.get(position));
      }
    }
  }


  public long getItemId(int position) {
    return position;
  }


  /**
   * Returns the cached data for a position, or loads it again when nothing is cached or the cached
   * bitmap is null. Data from a failed database read is still cached. position must lie within
   * list, since list.get is not guarded.
   */
  public MediaData getItem(final int position) {
    MediaData ret = null;

    final Integer pos = Integer.valueOf(position);

    if (dataIndex.containsKey(pos)) {
      ret = dataIndex.get(pos);
    }

    // 不正なデータなら，再取得
    if ((null == ret)
          || ((null != ret)
              && (null == ret.getImageBitmap()))) {

      final Integer mediaId = list.get(position);
      ret = new MediaData();

      if (null != mediaId) {
        try {
          mediaDB.getMediaData(mediaId, true, ret);

        } catch (IOException e) {
          // 取得失敗時は空のデータのまま
        }

        dataIndex.put(pos, ret);
      }
    }

    return ret;
  }


  public int getCount() {
    return list.size();
  }


  /**
   * Formats the item's date with the same flags as the row date text, loading the item through
   * getItem if it is not cached.
   */
  public String getDate(final int position) {
    final MediaData item = getItem(position);
    final Time time = new Time();
    time.parse3339(item.getDateTime());
    return DateUtils.formatDateTime(context, time.normalize(false), DATE_FLAG);
  }


  /**
   * Writes only when the row's tag holds a ViewHolder whose date view is a TextView; otherwise
   * nothing happens. The time, duration and image helpers below follow the same pattern.
   */
  private void setDateView(final View parent,
                           final String date) {

    TextView tv = null;

    if (null != parent) {
      final ViewHolder holder = (ViewHolder) parent.getTag();

      if ((null != holder)
          && (holder.dateView instanceof TextView)) {
        tv = (TextView) holder.dateView;
      }
    }

    if (null != tv) {
      tv.setText(date);
    }
  }


  private void setTimeView(final View parent,
                           final String time) {
    TextView tv = null;

    if (null != parent) {
      final ViewHolder holder = (ViewHolder) parent.getTag();

      if ((null != holder)
          && (holder.timeView instanceof TextView)) {
        tv = (TextView) holder.timeView;
      }
    }

    if (null != tv) {
      tv.setText(time);
    }
  }


  private void setDurationView(final View parent,
                               final String dur) {
    TextView tv = null;

    if (null != parent) {
      final ViewHolder holder = (ViewHolder) parent.getTag();

      if ((null != holder)
          && (holder.durationView instanceof TextView)) {
        tv = (TextView) holder.durationView;
      }
    }

    if (null != tv) {
      // Made visible again because a recycled row may come from an entry whose duration was
      // hidden.
      tv.setVisibility(View.VISIBLE);
      tv.setText(dur);
    }
  }


  private void goneDurationView(final View parent) {
    TextView tv = null;

    if (null != parent) {
      final ViewHolder holder = (ViewHolder) parent.getTag();

      if ((null != holder)
          && (holder.durationView instanceof TextView)) {
        tv = (TextView) holder.durationView;
      }
    }

    if (null != tv) {
      tv.setVisibility(View.GONE);
    }
  }


  private void setImageBitmapView(final View parent,
                                  final Bitmap data) {
    ImageView iv = null;

    // With a null bitmap the ImageView is cleared.
    if (null != parent) {
      final ViewHolder holder = (ViewHolder) parent.getTag();

      if ((null != holder) && (holder.imageView instanceof ImageView)) {
        iv = (ImageView) holder.imageView;
      }
    }

    if (null != iv) {
      iv.setImageBitmap(data);
    }
  }


  /**
   * Evicts at most one cached entry per call: the first match in the map's iteration order, below
   * first - 1 when isDown and above last + 1 otherwise. The keys are copied to an array first, so
   * removing from the map inside the loop is allowed.
   */
  private void removeInvisibleDataFromIndex(final int first,
                               final int last,
                               final boolean isDown) {

    final Object[] keys = dataIndex.keySet().toArray();
    final int lowerBound  = first - 1;
    final int upperBound = last + 1;

    if (isDown) {
      for (int i = 0, c = dataIndex.size(); i < c; ++i) {
        if (keys[i] instanceof Integer) {
          Integer key = (Integer) keys[i];

          if (key < lowerBound) {
            final MediaData data = dataIndex.get(key);
            if (null != data) {
              data.recycle();
              dataIndex.remove(key);
              break;
            }
          }
        }
      }
    } else {
      for (int i = 0, c = dataIndex.size(); i < c; ++i) {
        if (keys[i] instanceof Integer) {
          Integer key = (Integer) keys[i];

          if (key > upperBound) {
            final MediaData data = dataIndex.get(key);
            if (null != data) {
              data.recycle();
              dataIndex.remove(key);
              break;
            }
          }
        }
      }
    }
  }

  @Override
  public boolean isEnabled(int position) {
    // Every row shares the one static flag, so position is ignored.
    return enable_click;
  }

  public void setEnabled(boolean enable) {
    enable_click = enable;
  }


}
