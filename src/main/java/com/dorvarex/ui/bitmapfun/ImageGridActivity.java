/*
 * Lets the user pick one chat background from a grid of server-provided images and stores or
 * clears that choice when the activity is destroyed. onCreate builds the grid over an empty URL
 * array, styles the top bar and then requests the background list. The callback fills urls, marks
 * each entry unselected in mImage_bs and refreshes the grid, or shows an error and closes on
 * failure. A tap toggles single selection through ImageAdapter.changeState, and a long press opens
 * ImageDetailActivity at that position. In onDestroy the selected image is saved to the talk
 * background path, or the existing file is deleted when nothing is selected.
 */
package com.dorvarex.ui.bitmapfun;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import com.dorvarex.bean.data.TalkBgInfo;
import com.dorvarex.provider.Images;
import com.dorvarex.task.TaskGetTalkBgList;
import com.dorvarex.ui.view.ToastHome;
import com.dorvarex.util.ImageUtil;
import com.dorvarex.util.TopViewUtil;
import com.dorvarex.util.bitmapfun.ImageFetcher;
import com.dorvarex.util.bitmapfun.ImageResizer;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

public class ImageGridActivity extends FragmentActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
    private static final String TAG = "ImageGridFragment";
    private int mImageThumbSize;
    private int mImageThumbSpacing;
    private ImageAdapter mAdapter;
    private GridView mGridView;
    /**
     * Selection flag per grid position; changeState clears the previous pick before toggling, so
     * at most one entry is true.
     */
    private SparseBooleanArray mImage_bs = new SparseBooleanArray();
    /**
     * Starts empty so getCount returns 0 until the list arrives.
     */
    private String[] urls = new String[0];
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_grid_fragment);
        
        // Must be read before ImageAdapter is built, since its constructor derives the column
        // count from these sizes.
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        mAdapter = new ImageAdapter(this);
        mGridView = (GridView) findViewById(R.id.gridView);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);
        initView();
        getTalkBgList();
    }
    
    private void initView() {
        LinearLayout top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
        // The top bar layout depends on theme_style; any value other than 803 or 802 falls back to
        // layout_topbar.
        if (MyApplication.getInstance().theme_style == 803) {
            TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_10, R.string.cs_title, true, false);
        } else if (MyApplication.getInstance().theme_style == 802) {
            TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_11, R.string.cs_title, true, false);
        } else {
            TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar, R.string.cs_title, true, false);
        }
        
        // Set up the first visible top bar
        for (int i = 0; i < top_topbar_containerLinearLayout.getChildCount(); ++i) {
            RelativeLayout grandparent = (RelativeLayout) top_topbar_containerLinearLayout.getChildAt(i);
            if (grandparent.getVisibility() == View.GONE) {
                continue;
            }
            ImageView grandson_01 = (ImageView) grandparent.getChildAt(0);
            View grandson_02 = grandparent.getChildAt(1);
            
            TopViewUtil.processingGrandson(grandparent, grandson_01, grandson_02, "back_btn", "none_btn");
            grandson_01.setOnClickListener(this);
            break;
        }
    }
    
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.left_btn:
                closeSelf();
                break;
        }
    }
    
    private void closeSelf() {
        this.finish();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        saveBackground();
    }
    
    private void saveBackground() {
        // Keys were put as 0 to n-1, so the loop index doubles as the key; e.g. with 5 items and
        // item 3 chosen, position becomes 3.
        int i = 0;
        int position = -1;
        for (; i < mImage_bs.size(); ++i) {
            if (mImage_bs.get(i)) {
                position = i;
                break;
            }
        }
        String fileBgName = MyApplication.getInstance().getTalkActivityBackgroundFilePath();
        // No selection: the saved background file is removed.
        if (position == -1) {
            File file = new File(fileBgName);
            if (file.isFile() && file.exists()) {
                file.delete();
            }
        } else {
            int height = MyApplication.getInstance().screenHeight;
            int width = MyApplication.getInstance().screenWidth;
            // e.g. a 720x1280 screen gives 1280 as the size bound for the saved image.
            int longAxis = (height > width ? height : width);
            ImageResizer imageWorker = new ImageFetcher(this, longAxis);
            imageWorker.saveImage(mAdapter.getItem(position), fileBgName);
        }
    }
    
    private void getTalkBgList() {
        TaskGetTalkBgList task = new TaskGetTalkBgList(new TaskGetTalkBgList.OnTaskGetTalkBgListListener() {
            @Override
            public void onFinish(TalkBgInfo org_info) {
                // A failed request also reaches onDestroy through finish, and with no flags set
                // saveBackground then deletes the stored background.
                if (org_info != null) {
                    initTalkBgList(org_info);
                } else {
                    ToastHome.errorHttp();
                    ImageGridActivity.this.finish();
                }
            }
        });
        task.execute();
    }
    
    private void initTalkBgList(TalkBgInfo org_info) {
        int nSize = org_info.talkBg.size();
        // The same array also goes into Images, which getView reads, so both stay in step.
        urls = new String[nSize];
        for (int i = 0; i < nSize; ++i) {
            urls[i] = org_info.talkBg.get(i).photo;
            mImage_bs.put(i, false);
        }
        Images.setImageUrls(urls);
        Images.setImageThumbUrls(urls);
        mAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        mAdapter.changeState(position);
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Intent i = new Intent(this, ImageDetailActivity.class);
        // The id equals the position, because getItemId returns the position.
        i.putExtra("extra_image", (int) id);
        startActivity(i);
        return true;
    }
    
    private class ImageAdapter extends BaseAdapter {
        private final Context mContext;
        private LayoutInflater mInflater = null;
        private int lastPosition = -1;
        private boolean multiChoose = false;
        private int mItemHeight = 0;
        private AbsListView.LayoutParams mImageViewLayoutParams;
        private int mNumColumns = 0;
        
        public ImageAdapter(Context context) {
            // Integer division, e.g. a screenWidth of 1080 with a 100 px thumbnail and 8 px
            // spacing gives 1080/108 = 10 columns, each 1080/10 - 8 = 100 px wide.
            int numColumns = (int) Math.floor(MyApplication.getInstance().screenWidth / (mImageThumbSize + mImageThumbSpacing));
            int columnWidth = MyApplication.getInstance().screenWidth / numColumns - mImageThumbSpacing;
            mNumColumns = numColumns;
            // The item height equals the column width, so the cells are square.
            mItemHeight = columnWidth;
            
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mImageViewLayoutParams = new AbsListView.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
        }
        
        @Override
        public int getCount() {
            return urls.length;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public String getItem(int position) {
            return urls[position];
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            // A recycled row reuses the holder stored in its tag instead of looking up its views
            // again.
            ViewHolder holder = null;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.picker_gridview_item, null);
                
                holder.background = (ImageView) convertView.findViewById(R.id.img_background);
                holder.checkbox = (ImageView) convertView.findViewById(R.id.img_checkbox);
                holder.background.setScaleType(ImageView.ScaleType.CENTER_CROP);
                convertView.setLayoutParams(mImageViewLayoutParams);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImageUtil.setItemImageView(holder.background, Images.getImageUrls()[position], R.drawable.empty_photo, ImageScaleType.EXACTLY);
            
            // SparseBooleanArray.get returns false for a missing key, so unset positions show no
            // check mark.
            boolean isChosen = mImage_bs.get(position);
            holder.checkbox.setVisibility(isChosen ? View.VISIBLE : View.GONE);
            
            return convertView;
            
        }
        
        // Single choice: clears the previous selection and toggles the tapped item
        public void changeState(int position) {
            // Updates views in place instead of calling notifyDataSetChanged; the child index is
            // position minus firstVisible, e.g. firstVisible 6 and a tap on 8 gives child 2. An
            // off-screen position yields a null child, so getView inflates a detached view, and
            // only the flag change matters until that row is shown again.
            int firstVisible = mGridView.getFirstVisiblePosition();
            if (lastPosition != -1 && lastPosition != position) {
                mImage_bs.put(lastPosition, false);
                View v = mAdapter.getView(lastPosition, mGridView.getChildAt(lastPosition - firstVisible), null);
                ImageView cb = (ImageView) v.findViewById(R.id.img_checkbox);
                boolean isChosen = mImage_bs.get(lastPosition);
                cb.setVisibility(isChosen ? View.VISIBLE : View.GONE);
            }
            // Tapping the same item again clears it, and lastPosition still points to it.
            mImage_bs.put(position, !mImage_bs.get(position));
            lastPosition = position;
            
            View v = mAdapter.getView(position, mGridView.getChildAt(position - firstVisible), null);
            ImageView cb = (ImageView) v.findViewById(R.id.img_checkbox);
            boolean isChosen = mImage_bs.get(position);
            cb.setVisibility(isChosen ? View.VISIBLE : View.GONE);
        }
        
    }
    
    /**
     * Caches the two image views of a grid cell so getView avoids repeated lookups.
     */
    static class ViewHolder {
        public ImageView background;
        public ImageView checkbox;
    }
}
