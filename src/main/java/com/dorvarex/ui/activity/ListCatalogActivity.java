/*
 * Shows a catalog screen for the Main_data and Top_data passed in the launching intent. initView
 * builds the top bar, choosing its right button from the template, and wires the back button. When
 * a Top_data was passed and the cached IndexInfo has template_type 3 and a non-empty top_data
 * list, it also fills a gallery from that list. Under the gallery the photo area shows the title
 * of the selected item. Gallery taps go to ClickEventUtil, and ImageAdapter stretches each loaded
 * image to the screen size kept in width and height.
 */
package com.dorvarex.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.IndexInfo;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.bean.data.Top_data;
import com.dorvarex.cache.CacheIndexInfo;
import com.dorvarex.util.ClickEventUtil;
import com.dorvarex.util.ImageUtil;
import com.dorvarex.util.TopViewUtil;
import com.dorvarex.widget.MyListViewAndScrollView;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.List;

public class ListCatalogActivity extends BaseActivity implements View.OnClickListener {
	
	protected Gallery gallery0;
	protected Main_data org_main_data;
	protected Top_data org_top_data;
	private List<Top_data> top_datas;
	private int count_drawble0 = 0;
	private int cur_index0 = 0;
	private boolean isalive0 = true;
	/**
	 * Message code checked by mhandler0; arg1 of such a message is the gallery position to select.
	 */
	private static int MSG_UPDATE = 1;
	protected static final String org_main_dataTag = "org_main_dataTag";
	protected static final String org_top_dataTag = "org_top_dataTag";

	/**
	 * Moves the gallery to msg.arg1, so gallery0 must already be set, which only happens in the
	 * gallery branch of initView.
	 */
	private Handler mhandler0 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_UPDATE) {
				gallery0.setSelection(msg.arg1);
			}
		}
	};
	
	/**
	 * Screen size in pixels, read in onCreate before initView so the gallery's bitmap processor
	 * can scale to it.
	 */
	private int width;
	private int height;
	private MyListViewAndScrollView listView;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cataloglist);
		// The photo area stays hidden unless initView's gallery branch makes it visible again.
		findViewById(R.id.photoRelativeLayout).setVisibility(View.GONE);
		
		Intent intent = getIntent();
		// org_main_data must be present, since initView reads its template and name without a null
		// check; org_top_data may be null and then only switches the gallery off.
		org_main_data = intent.getParcelableExtra(org_main_dataTag);
		org_top_data = intent.getParcelableExtra(org_top_dataTag);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		
		initView();
		
	}
    
    private void initView(){
    	final IndexInfo indexInfo = new CacheIndexInfo().getIndexInfo();
    	
    	// Template "115" gets home_btn, "113" gets cast_btn, and any other template gets none_btn
    	// with no right button.
    	boolean haveRightButton = false;
    	String rightButton = "none_btn";
    	if("115".equals(org_main_data.template)||"113".equals(org_main_data.template)){
    		haveRightButton = true;
    		if("115".equals(org_main_data.template)){
        		rightButton = "home_btn";
        	}else{
        		rightButton = "cast_btn";
        	}
    	}
    	
    	LinearLayout top_topbar_containerLinearLayout =  (LinearLayout)findViewById(R.id.top_topbar_containerlinearlayout);
    	// theme_style picks the top-bar layout id: 803 gives layout_topbar_10, 802 gives
    	// layout_topbar_11, any other value gives layout_topbar.
    	if (MyApplication.getInstance().theme_style == 803) {
    		TopViewUtil.processingView(top_topbar_containerLinearLayout,
    				R.id.layout_topbar_10, org_main_data.name, true, haveRightButton);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar_11, org_main_data.name, true, haveRightButton);
		} else {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar, org_main_data.name, true, haveRightButton);
		}
    	
    	// only the first visible top bar gets its buttons wired up
    	for(int i = 0; i < top_topbar_containerLinearLayout.getChildCount(); i++){
    		RelativeLayout topBar = (RelativeLayout)top_topbar_containerLinearLayout.getChildAt(i);
    		if(topBar.getVisibility() == View.GONE){
    			continue;
    		}
    		
    		// Child 0 must be an ImageView and child 1 the right-hand view; another child order
    		// fails the cast.
    		ImageView leftImageView = (ImageView)topBar.getChildAt(0);
    		View rightView = topBar.getChildAt(1);
    		TopViewUtil.processingGrandson(topBar, leftImageView, rightView, "back_btn", rightButton);
    		leftImageView.setOnClickListener(this);
    		// onClick only acts on R.id.left_btn, so a right-view tap does something only if that
    		// view has that id.
    		if("115".equals(org_main_data.template)||"113".equals(org_main_data.template)){
    			rightView.setOnClickListener(this);
    		}
    		
    		break;
    	}
    	
    	// The org_top_data check comes first, so a missing Top_data skips the cache lookups;
    	// indexInfo.top_data must be non-null here.
    	if(org_top_data != null && indexInfo.top_data.size()!=0 && indexInfo.template_type==3){
    		top_datas = indexInfo.top_data;
    		gallery0 = (Gallery) this.findViewById(R.id.gallery);
    		
    		ImageAdapter adapter = new ImageAdapter();
    		gallery0.setAdapter(adapter);
    		gallery0.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The tapped position indexes top_datas directly, matching ImageAdapter, where
					// item ids are positions.
					ClickEventUtil.processListCatogyGalleryView(top_datas.get(position), ListCatalogActivity.this);
				}
			});
    		count_drawble0 = adapter.getCount();
    		gallery0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int index,
						long arg3) {
					TextView titlename = (TextView)findViewById(R.id.titlename);
					// Keeps the title under the gallery in step with the selected item.
					titlename.setText(top_datas.get(index).title);

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
    		});
    		
			TextView titlename = (TextView)findViewById(R.id.titlename);
			// Index 0 exists because the branch condition required a non-empty list.
			titlename.setText(top_datas.get(0).title);
			
			RelativeLayout photoRelativeLayout = (RelativeLayout) findViewById(R.id.photoRelativeLayout);
			photoRelativeLayout.setVisibility(View.VISIBLE);
    		
    	}
    	
    }
	
	/**
	 * Serves one ImageView per entry of top_datas, reading the list on each call, so it reflects
	 * whatever list the field holds.
	 */
	public class ImageAdapter extends BaseAdapter   {
		@Override
		public int getCount() {
			return top_datas.size() ;
		}
		@Override
		public Object getItem(int arg0) {
			return top_datas.get(arg0);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(final int arg0, View view, ViewGroup arg2) {
			
			// A fresh ImageView is built on every call; the recycled view argument is ignored.
			ImageView img = new ImageView(ListCatalogActivity.this);
			// stretches the loaded image to the full screen size
			BitmapProcessor bitmapProcessor = new BitmapProcessor() {
				
				@Override
				public Bitmap process(Bitmap bitmap) {
					float w = bitmap.getWidth();
					float h = bitmap.getHeight();
					Matrix matrix = new Matrix();
					// Float division scales each side on its own, so the aspect ratio is not kept:
					// a 480x320 bitmap on a 1080x1920 screen gets 2.25 by 6.0 and comes out
					// 1080x1920.
					float scaleWidth = width / w;
					float scaleHeight = height / h;
					matrix.setScale(scaleWidth, scaleHeight);
					return Bitmap.createBitmap(bitmap, 0, 0, (int)w, (int)h, matrix, true);
				}
			};
			
			// Left empty when the item has no photo or no photo_middle.
			String url = "";
			Top_data top_data = top_datas.get(arg0);
			if(top_data.photo != null && top_data.photo.photo_middle != null){
				url = top_data.photo.photo_middle;
			}
			
			ImageUtil.setItemImageView(img, url, 0, ImageScaleType.EXACTLY, bitmapProcessor);
			
		   img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setBackgroundResource(0); 
			
			return img; 
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
		    finish();
			break;
			
		default:
			break;
		}
	}
    /**
     * Any RESULT_OK closes this screen whatever the request code; other result codes leave it
     * open.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
        	if(requestCode == 1)
        		finish();
        	else
        		finish();
        }

    }
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// isalive0 is cleared here and in onPause.
		isalive0 = false;
	}
	

	
	public void onPause()
	{
		super.onPause();
		isalive0 = false;
	}

    
}
