/*
 * Shows a grid of image URLs from Images, lets the user mark at most one of them, and on destroy
 * writes the marked image to the talk background file path, or deletes that file when nothing is
 * marked. onCreate reads the thumbnail size and spacing before it builds the adapter, because the
 * adapter's constructor uses them to size the cells. A tap goes through changeState, which keeps
 * the selection in a SparseBooleanArray together with the last tapped position. A long press opens
 * ImageDetailActivity with the pressed position, and the top bar's back icon finishes the host
 * activity.
 */
package com.dorvarex.ui.bitmapfun;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorvarex.application.MyApplication;
import com.dorvarex.provider.Images;
import com.dorvarex.util.ImageUtil;
import com.dorvarex.util.TopViewUtil;
import com.dorvarex.util.bitmapfun.ImageFetcher;
import com.dorvarex.util.bitmapfun.ImageResizer;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

/**
 * Grid of background images. A tap selects a single image, a long press opens
 * the detail view, and the selected image is saved as the talk background when
 * the fragment is destroyed.
 */
public class ImageGridFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
    private static final String TAG = "ImageGridFragment";
    private static final String IMAGE_CACHE_DIR = "thumbs";

    private int mImageThumbSize;
    private int mImageThumbSpacing;
    private ImageAdapter mAdapter;
    /**
     * Filled by the adapter's constructor from Images.getImageUrls(); its length is the item
     * count, and position i maps to nUrls[i].
     */
    public String[] nUrls;
    private GridView mGridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Both dimensions must be read before the adapter is created below, because ImageAdapter's
        // constructor computes the column count and cell size from them.
        mImageThumbSize = getResources().getDimensionPixelSize(
                R.dimen.image_thumbnail_size);
        mImageThumbSpacing = getResources().getDimensionPixelSize(
                R.dimen.image_thumbnail_spacing);
        mAdapter = new ImageAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_grid_fragment, container,
                false);
        mGridView = (GridView) v.findViewById(R.id.gridView);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);
        initView(v);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	// Toggles the tapped cell and clears any other marked cell; no activity is started here.
    	mAdapter.changeState(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        final Intent i = new Intent(getActivity(), ImageDetailActivity.class);
        // getItemId returns the position, so the detail screen receives the grid index of the
        // pressed image, cast to int.
        i.putExtra("extra_image", (int) id);
        startActivity(i);
        // Returning true consumes the long press, so the grid does not also deliver it as a click
        // to onItemClick.
        return true;
    }

    /**
     * Adapter backing the GridView; keeps the single-choice selection state.
     */
    private class ImageAdapter extends BaseAdapter {

        private final Context mContext;
        private AbsListView.LayoutParams mImageViewLayoutParams;

        private LayoutInflater mInflater = null;  
        /**
         * Index of the most recently tapped cell, or -1 before the first tap; changeState uses it
         * to clear the previous mark.
         */
        private int lastPosition = -1;  
        private boolean multiChoose = false;  
        /**
         * Selection flag per position; the constructor puts every key from 0 to nUrls.length - 1
         * as false, and saveBackground relies on those keys to scan by index.
         */
        private SparseBooleanArray mImage_bs = new SparseBooleanArray();  

        private int mItemHeight = 0;  
        private int mNumColumns = 0;  

        public ImageAdapter(Context context) {
        	// Example: with screenWidth 1080, a thumb size of 100 and a spacing of 8, minPicWidth
        	// is 108, numColumns is floor(1080 / 108) = 10, and itemWidth is 1080 / 10 - 8 = 100;
        	// cells are square, so the height is also 100.
        	int minPicWidth = mImageThumbSize + mImageThumbSpacing;
        	int numColumns   = (int) Math.floor(MyApplication.getInstance().screenWidth/(minPicWidth));
        	
        	int itemWidth    = MyApplication.getInstance().screenWidth / numColumns - mImageThumbSpacing;
        	int itemHeight   = itemWidth;
        	mNumColumns      = numColumns;
        	mItemHeight      = itemHeight;
        	
            mContext = context;
            mInflater = LayoutInflater.from(context);  

            // Each cell fills its column width and takes the computed square height.
            mImageViewLayoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);

            // Assigns the outer fragment's public array, which getCount, getItem and
            // saveBackground then read.
            nUrls = Images.getImageUrls();  
            //初始化数据  
            for (int i = 0; i < nUrls.length; i++) {  
                mImage_bs.put(i, false);  
            } 
        }

        @Override
        public int getCount() {
        	  return nUrls.length;  
        }

        @Override
        public long getItemId(int position) {
            return position ;
        }

        @Override
        public String getItem(int position) {  
            return nUrls[position];  
        }  

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
        	ViewHolder holder;  
            // Only newly inflated cells get a holder, a scale type and layout params; recycled
            // cells reuse the holder stored as their tag.
            if (convertView == null) {
                holder = new ViewHolder();  
                convertView = mInflater.inflate(R.layout.picker_gridview_item, null);  

                holder.background     = (ImageView)convertView.findViewById(R.id.img_background);  
                holder.checkbox = (ImageView)convertView.findViewById(R.id.img_checkbox);  

                holder.background.setScaleType(ImageView.ScaleType.CENTER_CROP);  

                convertView.setLayoutParams(mImageViewLayoutParams);  
                convertView.setTag(holder);  
            } else {  
                holder = (ViewHolder)convertView.getTag();  
            }  
            // Loads the image for this position into the background view, showing
            // R.drawable.empty_photo as the placeholder and using an exact scale type.
            ImageUtil.setItemImageView(holder.background, Images.getImageUrls()[position], 
            		R.drawable.empty_photo, ImageScaleType.EXACTLY);
            // The check mark is rebuilt from the flag on every bind, so a recycled cell never
            // keeps another position's mark.
            boolean isChecked = mImage_bs.get(position);  
            holder.checkbox.setVisibility(isChecked? View.VISIBLE: View.GONE);
            return convertView;  
        }

        /**
         * Single-choice toggle: a different, previously tapped cell is unmarked, then the tapped
         * cell's flag is flipped. Example: tapping 3 marks 3; tapping 5 unmarks 3 and marks 5;
         * tapping 5 again leaves nothing marked.
         */
        public void changeState(int position) {
        	   //单选的实现方式，也可以根据position判断，若为同一个就进行相应处理  
            // getChildAt counts from the first visible cell and returns null for cells off screen;
            // getView then builds a detached view, so for those only the flag change takes effect.
            int firstVisible = mGridView.getFirstVisiblePosition();
            if (lastPosition != -1 && lastPosition != position) {  
                mImage_bs.put(lastPosition, false);  
                // Refreshes that cell through getView, without a full notifyDataSetChanged.
                View convertView = mAdapter.getView(lastPosition, mGridView.getChildAt(lastPosition - firstVisible), null);
                ImageView imgChecked = (ImageView) convertView.findViewById(R.id.img_checkbox);
                boolean isChecked = mImage_bs.get(lastPosition);  
                imgChecked.setVisibility(isChecked? View.VISIBLE: View.GONE);
            }  
            // The flag is flipped rather than set to true, which is what lets a second tap on the
            // same cell unmark it.
            mImage_bs.put(position, !mImage_bs.get(position));  
            lastPosition = position;  
            
            // Passing the on-screen child as convertView makes getView rebind that visible cell in
            // place, which updates its check mark.
            View convertView = mAdapter.getView(position, mGridView.getChildAt(position - firstVisible), null);
            ImageView imgChecked = (ImageView) convertView.findViewById(R.id.img_checkbox);
            boolean isChecked = mImage_bs.get(position);
            imgChecked.setVisibility(isChecked? View.VISIBLE: View.GONE);  

        }
    }
    
    static class ViewHolder {
        public ImageView background;
        public ImageView checkbox;
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Saving happens here, so the choice takes effect only when the fragment is torn down, not
    	// on each tap.
    	saveBackground();
    }
    
    /**
     * Finds the first position whose flag is true. With none, any existing file at the talk
     * background path is removed; otherwise the selected URL is saved there through an
     * ImageFetcher sized to the longer screen side.
     */
    private void saveBackground() {
    	SparseBooleanArray mImage_bs = mAdapter.mImage_bs;
    	int nSelectedPosition  = -1;
        // The loop index doubles as the key, which holds because the constructor put a key for
        // every position starting at 0.
        for (int i = 0; i < mImage_bs.size(); i++) {  
            if (mImage_bs.get(i)) {
            	nSelectedPosition = i;
            	break;
            }
        }
        String fileBgName = ((MyApplication)getActivity().getApplication()).getTalkActivityBackgroundFilePath();
        if ( -1 == nSelectedPosition ) {
        	File file = new File(fileBgName);
        	// isFile excludes a directory at that path, so a directory is left alone.
        	if( file.isFile() && file.exists() ) {
        		file.delete();
        	}
        } else {
        	int height = MyApplication.getInstance().screenHeight;
        	int width  = MyApplication.getInstance().screenWidth;
        	// Example: a 1080 x 1920 screen gives a screenSize of 1920.
        	int screenSize = (height > width) ? height : width;
        	ImageResizer imageWorker = new ImageFetcher(getActivity(), screenSize);
        	imageWorker.saveImage(mAdapter.getItem(nSelectedPosition), fileBgName);
        }
    }
    
	@Override
	public void onClick(View v) {
		// Only a view whose id is R.id.left_btn closes the screen; any other id does nothing.
		switch ( v.getId() ) {
            case R.id.left_btn:
            	closeSelf();
				break;
            default: break;
		}
	}
	
	private void closeSelf(){
		getActivity().finish();
	}
	
	private void initView(View v){
		LinearLayout top_topbar_containerLinearLayout = (LinearLayout)v.findViewById(R.id.top_topbar_containerlinearlayout);
		// theme_style values 803 and 802 each select their own top bar layout id; any other value
		// uses the default layout_topbar.
		if(MyApplication.getInstance().theme_style == 803){
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_10, R.string.cs_title, true, false);
		}else if(MyApplication.getInstance().theme_style == 802){
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_11, R.string.cs_title, true, false);
		}else{
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar, R.string.cs_title, true, false);
		}
		// Wires only the first child that is not GONE; each child is cast to RelativeLayout, with
		// its back icon at index 0 and its right view at index 1.
		for (int i = 0; i < top_topbar_containerLinearLayout.getChildCount(); i++) {
			RelativeLayout tempView = (RelativeLayout) top_topbar_containerLinearLayout.getChildAt(i);
			if (tempView.getVisibility() == View.GONE) {
				continue;
			}
			ImageView leftImageView = (ImageView) tempView.getChildAt(0);
			View rightView = tempView.getChildAt(1);
			TopViewUtil.processingGrandson(tempView, leftImageView, rightView, "back_btn", "none_btn");
			leftImageView.setOnClickListener(this);
			break;
		}
	}
}
