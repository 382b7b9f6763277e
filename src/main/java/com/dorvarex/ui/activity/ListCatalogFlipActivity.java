/*
 * Shows one catalog entry as a header image above a ViewPager with two linked tab indicators,
 * filled from requests that run one after another. onCreate calls initData first, which only
 * starts the first request; it then builds the top bar and header, creates the adapter with three
 * fixed placeholder titles and binds the pager. The first request returns the category list. The
 * requests after it fetch the article lists of up to the first three categories and append them to
 * article_lists. The last callback in the chain sends message 1, which rebuilds titles and pages
 * from that data, rebinds the pager and hides the wait dialog.
 */
package com.dorvarex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.FlipDetailInfo;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.tablinepagerindictor.ContentFrameAdapter;
import com.dorvarex.tablinepagerindictor.data.ContentStruct;
import com.dorvarex.tablinepagerindictor.data.TitleStruct;
import com.dorvarex.task.TaskGetFlipDetailInfo;
import com.dorvarex.ui.view.WaitDialog;
import com.dorvarex.util.ImageUtil;
import com.dorvarex.util.TopViewUtil;
import com.dorvarex.widget.CreateContentView;
import com.dorvarex.widget.ScrollViewAndWebView;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.TabPageIndicator2;

import java.util.ArrayList;
import java.util.List;

public class ListCatalogFlipActivity extends FragmentActivity implements View.OnClickListener {
	public static CreateContentView createContentView;
	private static final String org_main_dataTag = "org_main_dataTag";
	private TextView titlename;
	private Main_data org_main_data;
	private ImageView photo;
	private ImageView advice;
	private int width;
	private int height;
	private TabPageIndicator mTabPageIndicator;
	private TabPageIndicator2 mTabPageIndicator2;
	private ContentFrameAdapter mContentAdapter;
	private List<ContentStruct> mContentList;
	private ViewPager mPager;
	private List<TitleStruct> mTitleList;
	private FlipDetailInfo infos;
	/**
	 * The field has the same name as its type, so each WaitDialog.showDialog and hideDialog call
	 * in this class goes through this one static instance.
	 */
	static WaitDialog WaitDialog = new WaitDialog();
	
	/**
	 * Grows by one list per finished article request, at most three, and is read by initDataTab2.
	 */
	private List<List<Main_data>> article_lists = new ArrayList<List<Main_data>>();
	
	/**
	 * Puts the Main_data under org_main_dataTag, the key onCreate reads it back from.
	 */
	public static void startListCatalogFlipActivity(Activity activity, 
		Main_data org_main_data) {
		Intent intent = new Intent();
		intent.setClass(activity, ListCatalogFlipActivity.class);
		intent.putExtra(org_main_dataTag, org_main_data);
		activity.startActivity(intent);
	}
	
	public LinearLayout pagerLinearLayout;
	
	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.activity_catalogflip);
		super.onCreate(arg0);
		// Screen size comes from MyApplication; the header image and the pager height are derived
		// from it.
		width = MyApplication.getInstance().screenWidth;
		height = MyApplication.getInstance().screenHeight;
		org_main_data = getIntent().getParcelableExtra(org_main_dataTag);
		
		// initDataTab must run before message 1 is handled, because initDataTab2 writes into the
		// mContentAdapter it creates.
		initData();
		initUi();
		initDataTab();
		setupViewsTab();
	}
	
	private void setupViewsTab() {
		// setupViewsTab runs once from onCreate and again from the handler, so views are looked up
		// only on the first call and reused after that.
		if(pagerLinearLayout==null){
			pagerLinearLayout = (LinearLayout)findViewById(R.id.pagerLinearLayout);
		}
		LinearLayout.LayoutParams pagerLinearLayoutParams = (LinearLayout.LayoutParams)pagerLinearLayout.getLayoutParams();
		// The pager container is made 1.5 times the screen height, for example 2880 px on a 1920
		// px screen.
		pagerLinearLayoutParams.height = (int) (MyApplication.getInstance().screenHeight*1.5);
		pagerLinearLayout.setLayoutParams(pagerLinearLayoutParams);
		
		if (mPager == null) {
			mPager = (ViewPager) findViewById(R.id.pager);
		}
		mPager.setAdapter(mContentAdapter); //内容适配器绑定ViewPager
		
		if (mTabPageIndicator == null) {
			mTabPageIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
		}
		mTabPageIndicator.setViewPager(mPager);//相当于ListView设置适配器
		
		if (mTabPageIndicator2 == null) {
			mTabPageIndicator2 = (TabPageIndicator2) findViewById(R.id.tab_indicator2);
		}
		mTabPageIndicator2.setViewPager(mPager);//相当于ListView设置适配器
		// indicator2 passes the page changes it receives on to the first indicator, so both tab
		// strips follow the same page.
		mTabPageIndicator2.setOnPageChangeListener(mTabPageIndicator);

	}

	private int categoryCount = 0;
	/**
	 * Message 1 arrives once the last needed article list is in article_lists; any other code is
	 * ignored.
	 */
	private Handler handler =new Handler(){
		public void handleMessage(android.os.Message msg){
			switch(msg.what){
			case 1:
				initDataTab2();
				setupViewsTab();
				mTabPageIndicator.notifyDataSetChanged();
				mTabPageIndicator2.notifyDataSetChanged();
				WaitDialog.hideDialog(ListCatalogFlipActivity.this);
				break;
			default:
				break;
				
			}
			super.handleMessage(msg);
		}
				
	};
	public ScrollViewAndWebView scrollViewAndWebView;
	private List<View> views = new ArrayList<View>();
	private void initDataTab2() {
		scrollViewAndWebView = (ScrollViewAndWebView)findViewById(R.id.scrollViewAndWebView);
		mContentList = new ArrayList<ContentStruct>();
		mTitleList = new ArrayList<TitleStruct>();
		// There is one title per category, while the pages are built for three lists, empty where
		// there are fewer categories. Index i in article_lists matches category i because each
		// request starts only after the previous one returns.
		categoryCount = infos.category_list.size();
		for (int i = 0; i < categoryCount; i++) {
			TitleStruct title = new TitleStruct(infos.category_list.get(i).name);
			mTitleList.add(title);
		}
		// article_lists has at least one entry here, since message 1 is only sent after the first
		// category's list is added; pages two and three get null when fewer lists arrived.
		CreateContentView createContentView1 = new CreateContentView(this, mPager, views , article_lists.get(0), scrollViewAndWebView);
		View createMenuListView1 = createContentView1.createMenuListView();
		CreateContentView createContentView2 = new CreateContentView(this, mPager, views , article_lists.size() > 1 ? article_lists.get(1) : null, scrollViewAndWebView);
		View createMenuListView2 = createContentView2.createMenuListView();
		CreateContentView createContentView3 = new CreateContentView(this, mPager, views , article_lists.size() > 2 ? article_lists.get(2) : null, scrollViewAndWebView);
		View createMenuListView3 = createContentView3.createMenuListView();
		// The list made at the start of this method is replaced here, so only this one reaches the
		// adapter.
		mContentList = new ArrayList<ContentStruct>();
		ContentStruct mContent1 = new ContentStruct();
		mContent1.view = createMenuListView1;
		mContentList.add(mContent1);
		ContentStruct mContent2 = new ContentStruct();
		mContent2.view = createMenuListView2;
		mContentList.add(mContent2);
		ContentStruct mContent3 = new ContentStruct();
		mContent3.view = createMenuListView3;
		mContentList.add(mContent3);
		mContentAdapter.setContentList(mContentList);
		mContentAdapter.setTitleList(mTitleList);
	}
	/**
	 * Sets up the adapter with three fixed titles and no pages, so the pager can be bound before
	 * any data arrives.
	 */
	private void initDataTab() {
		

		mTitleList = new ArrayList<TitleStruct>();
		String biaoti[] = {"详情","相关知识","专家介绍"};
		for (int i = 0; i < 3; i++) {
			TitleStruct title = new TitleStruct(biaoti[i]);
			mTitleList.add(title);
		}
		
		mContentAdapter = new ContentFrameAdapter(getSupportFragmentManager()); //内容适配器
		mContentAdapter.setTitleList(mTitleList);
		
	}
	private void initUi() {
		LinearLayout top_topbar_containerLinearLayout =  (LinearLayout)findViewById(R.id.top_topbar_containerlinearlayout);
    	// Same theme choice as the other catalog screen: 803, 802, or any other value selects one
    	// of three top-bar layouts, here without a right button.
    	if (MyApplication.getInstance().theme_style == 803) {
    		TopViewUtil.processingView(top_topbar_containerLinearLayout,
    				R.id.layout_topbar_10, org_main_data.name, true, false);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar_11, org_main_data.name, true, false);
		} else {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar, org_main_data.name, true, false);
		}
    	// only the first visible top bar gets its back button wired up
    	for(int i = 0; i < top_topbar_containerLinearLayout.getChildCount(); i++){
    		RelativeLayout topBar = (RelativeLayout)top_topbar_containerLinearLayout.getChildAt(i);
    		if(topBar.getVisibility() == View.GONE){
    			continue;
    		}
    		
    		ImageView leftImageView = (ImageView)topBar.getChildAt(0);
    		View rightView = topBar.getChildAt(1);
    		TopViewUtil.processingGrandson(topBar, leftImageView, rightView, "back_btn", "none_btn");
    		leftImageView.setOnClickListener(this);
    		
    		break;
    	}
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(org_main_data.name);
		// left_btn is wired separately from the top bar; a tap on it finishes the activity through
		// onClick.
		ImageView left_btn =  (ImageView) findViewById(R.id.left_btn);
		left_btn.setImageResource(R.drawable.icon_back);
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(this);
		photo = (ImageView) findViewById(R.id.photo);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photo.getLayoutParams();
		// The header is the full screen width and a third of its height, for example 1080x640 on a
		// 1080x1920 screen.
		params.height = height/3;
		params.width = width;
		photo.setLayoutParams(params);
		titlename = (TextView) findViewById(R.id.titlename);
		advice = (ImageView) findViewById(R.id.advice);
		advice.setOnClickListener(this);
		titlename.setText(org_main_data.name);
		
		// crops, or scales up and then crops, the image to width x height/3
		BitmapProcessor bitmapProcessor = new BitmapProcessor() {
			
			@Override
			public Bitmap process(Bitmap bitmap) {
				float w = bitmap.getWidth();
				float h = bitmap.getHeight();
				Bitmap b = null;
				// When both sides exceed the target, the top-left width x height/3 region is cut
				// out directly with no scaling.
				if(w > width && h > height/3){
					b = Bitmap.createBitmap(bitmap, 0, 0, width, height/3);
				}else{
					Matrix matrix = new Matrix();
					
		    		float scaleWidth = width / w;
		    		float scaleHeight = (height/3) / h;
		    		// The larger factor is used so both scaled sides reach at least the target: a
		    		// 540x300 image aimed at 1080x640 gets 2.0 and 2.13, is scaled by 2.13 to
		    		// about 1152x640, then cropped to 1080x640.
		    		if (scaleHeight >= scaleWidth) {
		    			matrix.setScale(scaleHeight, scaleHeight);
		    		}else{
		    			matrix.setScale(scaleWidth, scaleWidth);
		    		}
		    		b = Bitmap.createBitmap(bitmap, 0, 0,(int) w, (int) h, matrix, true);
		    		// The source is released once the scaled copy exists; only the cropped result
		    		// is returned. createBitmap gives back the source itself at a scale of 1.
		    		if (b != bitmap) {
		    			bitmap.recycle();
		    		}
		    		// The crop starts at the top-left corner, so any extra width or height is cut
		    		// from the right or the bottom.
		    		b = Bitmap.createBitmap(b, 0, 0, width, height/3);
				}
				
				return b;
			}
		};
		
		String url = "";
		// The header uses photo_small; without a photo the URL stays empty.
		if(org_main_data.photo != null && org_main_data.photo.photo_small != null){
			url = org_main_data.photo.photo_small;
		}
		ImageUtil.setItemImageView(photo, url, 0, ImageScaleType.EXACTLY_STRETCHED, bitmapProcessor);
		
	}
	// loads the category list, then the article lists of the first three categories one after another
	private void initData() {
		// The dialog stays up until the handler hides it or a failure or empty-category path below
		// hides it.
		WaitDialog.showDialog(this, "正在加载...", true);
		new TaskGetFlipDetailInfo(new TaskGetFlipDetailInfo.OnGetFlipDetailInfoListener() {
			
			@Override
			public void onGetFlipDetailInfoListener(FlipDetailInfo result) {
				if (result== null ) {
					Toast.makeText(ListCatalogFlipActivity.this, "数据读取失败...", Toast.LENGTH_SHORT).show();
					WaitDialog.hideDialog(ListCatalogFlipActivity.this);
					return ;
				}
				// With no categories the dialog is hidden and the pager keeps only its placeholder
				// titles, with no pages.
				if (result.category_list == null||result.category_list.size()==0) {
					WaitDialog.hideDialog(ListCatalogFlipActivity.this);
					return ;
				}
				infos = result;
				if (infos.category_list == null||infos.category_list.size()==0) {
					return ;
				}
				// Fetches the article list of category 0; each later request starts only inside
				// the previous callback.
				new TaskGetFlipDetailInfo(new TaskGetFlipDetailInfo.OnGetFlipDetailInfoListener() {
					
					@Override
					public void onGetFlipDetailInfoListener(FlipDetailInfo result) {
						if (result == null ) {
							Toast.makeText(ListCatalogFlipActivity.this, "数据读取失败...", Toast.LENGTH_SHORT).show();
							WaitDialog.hideDialog(ListCatalogFlipActivity.this);
							return ;
						}
						article_lists.add(result.article_list);
						// a single category: its page is all there is
						if (infos.category_list.size() < 2) {
							handler.sendEmptyMessage(1);
							return ;
						}
						new TaskGetFlipDetailInfo(new TaskGetFlipDetailInfo.OnGetFlipDetailInfoListener() {
							
							@Override
							public void onGetFlipDetailInfoListener(FlipDetailInfo result) {
								if (result== null ) {
									Toast.makeText(ListCatalogFlipActivity.this, "数据读取失败...", Toast.LENGTH_SHORT).show();
									WaitDialog.hideDialog(ListCatalogFlipActivity.this);
									return ;
								}
								article_lists.add(result.article_list);
								// two categories: their pages are all there is
								if (infos.category_list.size() < 3) {
									handler.sendEmptyMessage(1);
									return ;
								}
								// Fetches category 2; categories past the third are never
								// requested, though initDataTab2 still makes a title for each of
								// them.
								new TaskGetFlipDetailInfo(new TaskGetFlipDetailInfo.OnGetFlipDetailInfoListener() {
									
									@Override
									public void onGetFlipDetailInfoListener(FlipDetailInfo result) {
										if (result== null ) {
											Toast.makeText(ListCatalogFlipActivity.this, "数据读取失败...", Toast.LENGTH_SHORT).show();
											WaitDialog.hideDialog(ListCatalogFlipActivity.this);
											return ;
										}
										article_lists.add(result.article_list);
										Message msg =handler.obtainMessage();
										msg.what = 1;
										// The handler does not read obj; it uses article_lists
										// directly.
										msg.obj = article_lists;
										msg.sendToTarget();
										
									}
								}).execute(infos.category_list.get(2).link);
							}
						}).execute(infos.category_list.get(1).link);
					}
					
					
				}).execute(infos.category_list.get(0).link);
			}
		}).execute(org_main_data.link);
	}
	@Override
	public void onClick(View v) {
		// advice opens OnlineTalkActivity and left_btn finishes; other views do nothing.
		switch (v.getId()) {
		case R.id.advice:
			OnlineTalkActivity.startOnlineTalkActivity(ListCatalogFlipActivity.this);
			break;
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}

	}
}
