/*
 * Lists video items as strings, one row per item with a start-point label and a checkbox, and
 * keeps each row's checked state in ck_list_bool by position. Callers grow that list with
 * add_content once per item, since getView restores a checkbox only when its position already has
 * an entry. Ticking a box writes the list and refreshes the selected count, the header's manual
 * button and the footer's transfer button, found two levels above the list's parent. Check all,
 * uncheck all and list replacement change the list and then redraw the rows.
 */
package com.renvetro.wireless_sync.platform.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renvetro.wireless_sync.R;

import java.util.ArrayList;

public class VideoSelectAdapter extends ArrayAdapter<String> {
	@SuppressWarnings("unused")
	private static final boolean D = false;
	@SuppressWarnings("unused")
	private static final String TAG = "EVERIO " + VideoSelectAdapter.class.getSimpleName();
	/**
	 * Insertion index for add_content, shared by every adapter instance because it is static;
	 * clear, set_check_all and set_uncheck_all reset it to 0. Example: clear followed by three
	 * add_content calls leaves [false, false, false] with ck_num 3.
	 */
	private static int ck_num = 0;
	private final LayoutInflater inflater;
	/**
	 * Checked state per row position, written by the checkbox listener in getView and read back
	 * when rows are drawn.
	 */
	ArrayList<Boolean> ck_list_bool = new ArrayList<Boolean>();
	@SuppressWarnings("unused")
	private TextView trans_num_text;
	private Context c = null;
	
	
	public VideoSelectAdapter(Context context, int resourceId) {
		super(context, resourceId);
		
		c = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int pos, View convertView, final ViewGroup parent) {
		final String item = getItem(pos);
		final ViewHolder holder;
		View view = null;
		// Recycled rows reuse the holder stored in their tag; new rows are inflated and get a
		// fresh holder.
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		} else {
			final int resourceId = R.layout.video_select_item;
			view = inflater.inflate(resourceId, parent, false);
			if (view != null) {
				holder = new ViewHolder();
				holder.startPoint = (TextView) view
						.findViewById(R.id.video_select_item_start_point);

				holder.checkboxView = view
						.findViewById(R.id.video_select_item_check);
				
				view.setTag(holder);
			} else {
				holder = null;
			}
		}

		if (holder != null) {
			holder.startPoint.setText(item);
			// Keeping the checkbox unfocusable lets the list row itself still receive item clicks.
			holder.checkboxView.setFocusable(false);
			holder.checkboxView.setFocusableInTouchMode(false);
		}
		final int p = pos;
		CheckBox temp = ((CheckBox) view.findViewById(R.id.video_select_item_check));	
		// The listener is replaced before setChecked below, so a recycled checkbox writes to the
		// current position p rather than to the row it showed before.
		temp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
                ck_list_bool.set(p,isChecked);
                // The footer and header are looked up from the view two levels above the list's
                // parent.
                View index_view = null;
                // CHECKSTYLE:OFF
				index_view = (View) parent.getParent().getParent();
                // CHECKSTYLE:ON
                if (index_view != null) {
                    TextView trans_num_text_numerator = (TextView) index_view.findViewById(R.id.index_trans_footer_trans_num_text_numerator);
                    int num = checked_num();
                    if (trans_num_text_numerator != null) {
                        // The count text is two spaces followed by the number, e.g. 3 checked
                        // items give "  3".
                        String trans_num = "  ";
                        trans_num += Integer.toString(num);
                        trans_num_text_numerator.setText(trans_num);
                    }
                    VideoSelectHeaderView videoSelectHeaderView = (VideoSelectHeaderView) index_view.findViewById(R.id.media_video_select_header);
                    IndexTransFooterView index_trans_footer_view = (IndexTransFooterView) index_view.findViewById(R.id.media_index_view_footer);
                    if (videoSelectHeaderView != null) {
                        // The header's manual button is enabled only when nothing is checked,
                        // while the footer's transfer button is enabled only when at least one
                        // item is; the orientation picks the icon set.
                        if (num < 1) {
                            videoSelectHeaderView.setEnable(true, c.getResources().getConfiguration().orientation);
                        } else {
                            videoSelectHeaderView.setEnable(false, c.getResources().getConfiguration().orientation);
                        }
                    }
                    if (index_trans_footer_view != null) {
                        if (num < 1) {
                            index_trans_footer_view.setTransButton(false, c.getResources().getConfiguration().orientation);
                        } else {
                            index_trans_footer_view.setTransButton(true, c.getResources().getConfiguration().orientation);
                        }
                    }
                }
            }
        });
		
		// Rows without a stored state keep whatever checked state their recycled checkbox already
		// had.
		if (ck_list_bool.size() > pos) {
			temp.setChecked(ck_list_bool.get(pos).booleanValue());
		}
		
		return view;
	}

	
	public static class ViewHolder {
		public TextView startPoint;
		public View checkboxView;
	}
	
	/**
	 * Flips the row's checkbox relative to the stored state; the checkbox listener then saves the
	 * new value and refreshes the counts. Nothing happens when the position is out of range or the
	 * row has no checkbox.
	 */
	public void set_checkbox(int position , View view) {
		
		CheckBox temp = (CheckBox) view.findViewById(R.id.video_select_item_check);
		if(ck_list_bool.size() > position && ck_list_bool.size() != 0 && temp != null){
		    temp.setChecked(!ck_list_bool.get(position).booleanValue());
		}
	}
	
	/**
	 * Returns true for an empty list, since ret is only cleared on an unchecked entry.
	 */
	public boolean is_all_select() {
		boolean ret = true;
		for(int i = 0; i < ck_list_bool.size(); i++) {
			if(!ck_list_bool.get(i).booleanValue()){
				ret = false;
				break;
			}		
		}

		return ret;
	}
	
	public void set_uncheck_all() {
        for (int i = 0; i < ck_list_bool.size(); i++) {
            ck_list_bool.set(i, false);
        }
        // Redrawing lets getView push the new states into the visible checkboxes.
        this.notifyDataSetChanged();
		ck_num = 0;
	}

	
	public void set_check_all() {
        for (int i = 0; i < ck_list_bool.size(); i++) {
            ck_list_bool.set(i, true);
        }
        this.notifyDataSetChanged();
		ck_num = 0;
	}
	
	public void  add_content(){
		ck_list_bool.add(ck_num, false);
		ck_num++;
	}
	
	/**
	 * Resets only the checked-state list and the insertion index; the adapter's strings are left
	 * in place.
	 */
	public void clear() {
		ck_num = 0;
		ck_list_bool.clear();
	}

	public void update() {
		this.notifyDataSetChanged();
	}
	
	/**
	 * Returns the live list, so changes the caller makes show up in this adapter.
	 */
	public ArrayList<Boolean> get_chk_list_bool_array(){
		return ck_list_bool;
	}
	
	/**
	 * Takes the caller's list as it is, without copying, and redraws the rows from it.
	 */
	public void set_chk_list_bool_array(ArrayList<Boolean> _list_bool){
		ck_list_bool = _list_bool;
		for (int i = 0; i < ck_list_bool.size(); i++) {
			ck_list_bool.set(i, ck_list_bool.get(i));
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Counts the entries that are true.
	 */
	public int checked_num(){ 
		
		int num = 0;
		for (int i = 0; i < ck_list_bool.size(); i++) {

			if (ck_list_bool.get(i)) {
				num++;
			}
		}
		
		return num;
	}
}
