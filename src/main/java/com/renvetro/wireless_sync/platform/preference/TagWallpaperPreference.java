package com.renvetro.wireless_sync.platform.preference;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.renvetro.wireless_sync.R;

/**
 * Represents a tag wallpaper preference.
 *
 */
public class TagWallpaperPreference extends DialogPreference 
        implements AdapterView.OnItemClickListener {
    /**
     * Constant to represent the logging tag specific to this class
     */    
    private static final String TAG = "EVERIO TagWallpaperPreference";

    /**
     * Debug logs enabled or not.
     */    
    private static final boolean D = false; 

    public static final int DEFAULT = 0;
    
    /**
     * One row per wallpaper. Column 0 is the grid thumbnail, 1 the portrait background and 2 the
     * landscape one. The persisted value is the row index.
     */
    private static final int[][] RES_IDS = {
            {                R.drawable.back_score01, 
                       R.drawable.back_p, R.drawable.back_l},
            {                R.drawable.back_score02, 
                R.drawable.back_score02_p, R.drawable.back_score02_l},
            {                R.drawable.back_score03, 
                R.drawable.back_score03_p, R.drawable.back_score03_l},
            {                R.drawable.back_score04, 
                R.drawable.back_score04_p, R.drawable.back_score04_l},};
    
    /**
     * Tile size in pixels, as AbsListView.LayoutParams takes it, with no density scaling.
     */
    private static final int WIDTH_PORTRAIT = 90;
    private static final int HEIGHT_PORTRAIT = 90;
    
    private int width;
    private int height;
    
    /**
     * Constructor method
     * 
     * @param context Context object
     * @param attrs Attribute set from the layout
     */    
    public TagWallpaperPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Constructor method
     * 
     * @param context Context object
     * @param attrs Attribute set from the layout
     * @param defStyle Default style to be enforced
     */        
    public TagWallpaperPreference(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Initializer method.
     */
    private void init() {
        // With no button texts the dialog shows no positive or negative button. Tapping a tile is
        // the only way to store a choice.
        setPositiveButtonText(null);
        setNegativeButtonText(null);
    }
    
    /**
     * Binds the thumbnail grid to the dialog view.
     * 
     * @param view View reference
     */
    @Override
    public void onBindDialogView(View view) {
        // Thumbnails are built in row order, so a grid position equals the RES_IDS row index.
        Integer[] thumbnails = new Integer[RES_IDS.length];
        for (int i=0; i<thumbnails.length; i++) {
            thumbnails[i] = RES_IDS[i][0];
        }
        
        width = WIDTH_PORTRAIT;
        height = HEIGHT_PORTRAIT;
        
        // The dialog layout's root must be a GridView, or this cast throws.
        GridView gv = (GridView) view;
        gv.setAdapter(new GridAdapter(getContext(), thumbnails, width, height));
        gv.setOnItemClickListener(this);
        // Selects the stored choice, or DEFAULT (row 0) when nothing is stored yet.
        gv.setSelection(getPersistedInt(DEFAULT));
        
        super.onBindDialogView(view);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The tapped position is stored directly as the wallpaper index, and the dialog closes
        // without confirmation.
        persistInt(position);
        getDialog().dismiss();
    }
    
    public static int getBackgroundResourceId(Context context) {
        int bgIndex = TagPreferenceManager.getWallpaperType(context);
        // Out-of-range stored values fall back to row 0, e.g. 7 or -1 with four rows.
        if (bgIndex < 0 || RES_IDS.length <= bgIndex) {
            bgIndex = 0;
        }
        // Any orientation other than landscape, including undefined, uses the portrait column.
        return (Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation) ? RES_IDS[bgIndex][2] : RES_IDS[bgIndex][1];
    }
    
    /**
     * Represents a grid adapter for the UI.
     * 
     */    
    private static class GridAdapter extends ArrayAdapter<Integer> {
        private int mWidth;
        private int mHeight;
        
        /**
         * Constructor method.
         * 
         * @param context Context object
         * @param objects Resource Ids to adapt
         * @param width Width of tile
         * @param height Height of the tile
         */        
        public GridAdapter(Context context, Integer[] objects, int width, int height) {
            // The 0 layout resource is never inflated because getView builds its own ImageView.
            super(context, 0, objects);
            mWidth = width;
            mHeight = height;
        }
        
        /**
         * Method call to get tile.
         * 
         * @param position Position value
         * @param convertView Old view to reuse, if possible
         * @param parent Parent that this view will be attached to
         */        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Only new views get size and scale type. Recycled ones already carry them.
            if (convertView == null) {
                imageView = new ImageView(getContext());
                imageView.setLayoutParams(
                        new AbsListView.LayoutParams(mWidth, mHeight));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);                
            } else {
                imageView = (ImageView) convertView;
            }
            // Clearing first drops the recycled view's old image before this position's tile is
            // set.
            imageView.setImageResource(0);
            imageView.setImageResource(getItem(position));
            return imageView;
        }
    }
}
