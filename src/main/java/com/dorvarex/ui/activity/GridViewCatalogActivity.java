/*
 * Shows a category's child entries in a GridView, loading them page by page from the link in the
 * Main_data passed through the Intent. onCreate reads the extras, sets up the top bar and picks
 * one of three adapters by the template layout id, then calls getData for page 1. Later pages come
 * from getScrollData when the grid is scrolled to its end. Both load paths pass results through
 * addPage, which appends to the shared main_datas list and sets isGetData and haveScolled to allow
 * or stop further scroll loads. The 112 template then regroups main_datas into two-item rows
 * before the adapter is refreshed.
 */
package com.dorvarex.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.ListCategory;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.bean.data.Top_data;
import com.dorvarex.task.TaskGetListOfCategory;
import com.dorvarex.ui.fragment.FragmentAdvice;
import com.dorvarex.ui.view.WaitDialog;
import com.dorvarex.util.ClickEventUtil;
import com.dorvarex.util.DensityUtil;
import com.dorvarex.util.SystemInfo;
import com.dorvarex.util.TopViewUtil;
import com.dorvarex.widget.adapter.Expert_GridView_Adapter;
import com.dorvarex.widget.adapter.Template_112_Adapter;
import com.dorvarex.widget.adapter.Template_124_Adapter;
import com.lanrelix.russula.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 网格样式的目录页，支持124模板、112模板及联系专家模板
 */
public class GridViewCatalogActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Its adapter and layout settings depend on mResourceID and are chosen once in onCreate.
	 */
	private GridView gridView;
	
	/**
	 * 124模板
	 */
	private Template_124_Adapter mTemplate_124_Adapter;
	
	private Template_112_Adapter mTemplate_112_Adapter;
	
	/**
	 * 联系专家模板
	 */
	private Expert_GridView_Adapter mExpert_GridView_Adapter;
	
    /**
     * Screen size in pixels, written in onCreate and used to derive item heights for the 124, 112
     * and expert adapters.
     */
    public static int width = 0; 
    public static int height = 0;
    
	public static int statusBarHeight = 0;//状态栏高度
	
	/**
	 * 模板样式
	 */
	private int mResourceID = 0;
	
	/**
	 * 条目数据List
	 */
	private List<Main_data> main_datas;
	
	/**
	 * 用于112模板
	 */
	private List<List<Main_data>> mData;
	
	
	/**
	 * 1-based page number sent with every request; onScroll raises it before getScrollData, and a
	 * failed scroll load lowers it again.
	 */
	private int page = 1;
	/**
	 * Page size sent to the server, and also the end test in addPage: a reply with fewer than
	 * count items means there are no more pages.
	 */
	private int count = 20;
	
	/**
	 * Display density, used to turn dp values into pixels, e.g. 10 * 3.0 = 30 px on a density-3
	 * screen.
	 */
	private float scale;
	
	/**
	 * 是否能开始请求滚动数据
	 */
	protected boolean isGetData = false;
	/**
	 * 一个滑动周期获取一次数据
	 */
	protected boolean haveScolled = false;
	
	protected Toast toast;
	
	protected Context context;
	
	/**
	 * Intent extra keys shared by startGridViewCatalogActivity, which writes them, and onCreate,
	 * which reads them back.
	 */
	protected static final String org_main_dataTag = "org_main_dataTag";
	protected static final String org_top_dataTag = "org_top_dataTag";
	
	protected Main_data org_main_data;
	
	protected Top_data org_top_data;
	
	/**
	 * Both objects travel as Parcelable extras, so onCreate gets them from getParcelableExtra
	 * under the same tags.
	 */
	public static void startGridViewCatalogActivity(Activity activity, Main_data main_data, Top_data top_data){
		
		Intent intent = new Intent();
		intent.setClass(activity, GridViewCatalogActivity.class);
		intent.putExtra(org_main_dataTag, main_data);
		intent.putExtra(org_top_dataTag, top_data);
		activity.startActivity(intent);
	}
	
	/**
	 * Static, so one dialog helper serves every instance of this activity; show and hide calls are
	 * paired around each request.
	 */
	static WaitDialog WaitDialog = new WaitDialog();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template124_gridview);
		
		context = this;
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		width = dm.widthPixels;//手机屏幕的宽度和高度(像素)
		height = dm.heightPixels;
		statusBarHeight = SystemInfo.getStatusHeight(this);
		scale = getResources().getDisplayMetrics().density; 

		Intent intent = getIntent();
		// Must be present: onCreate reads its template, name and link with no null check, so a
		// missing extra ends in a NullPointerException.
		org_main_data = intent.getParcelableExtra(org_main_dataTag);
		org_top_data = intent.getParcelableExtra(org_top_dataTag);
		
		gridView = (GridView)findViewById(R.id.grid);
		gridView.setSelector(R.color.transparent);
		
		main_datas = new ArrayList<Main_data>();
		
		// The layout id returned here is compared against three item layouts below to pick the
		// adapter, and the same comparisons choose which adapter to refresh after each load.
		mResourceID = getTemplateLayout(org_main_data.template);
		
		/**
		 * 不同的模板的先对位置及样式进行处理
		 */
		LinearLayout top_topbar_containerLinearLayout = (LinearLayout)findViewById(R.id.top_topbar_containerlinearlayout);
		// The dial button appears only under theme style 802 with the expert template; in every
		// other case the right-hand view is configured as "none_btn".
		boolean theme_style_dial_exits = false;
		String other_btn = "none_btn";
		if(MyApplication.getInstance().theme_style == 802 && mResourceID == R.layout.item_channel_expert_gridview){
			/**
			 * 802风格下的联系专家模板显示打电话按钮
			 */
			theme_style_dial_exits = true;
			other_btn = "dial_btn";
		}
		
		// Each theme style gets its own top bar layout id. The title is the category name from the
		// Intent.
		if(MyApplication.getInstance().theme_style == 803){
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_10, org_main_data.name, true,theme_style_dial_exits);
		}else if(MyApplication.getInstance().theme_style == 802){
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_11, org_main_data.name, true,theme_style_dial_exits);
		}else{
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar, org_main_data.name, true,theme_style_dial_exits);
		}
		
		// Takes the first visible child of the top bar container: child 0 is the back image and
		// child 1 the right view. The break stops the loop after wiring that one bar.
		for (int i = 0; i < top_topbar_containerLinearLayout.getChildCount(); i++) {
			RelativeLayout childRelativeLayout = (RelativeLayout) top_topbar_containerLinearLayout.getChildAt(i);
			if (childRelativeLayout.getVisibility() == View.GONE) {
				continue;
			}
			ImageView imageView = (ImageView) childRelativeLayout.getChildAt(0);
			View rightView = childRelativeLayout.getChildAt(1);
			TopViewUtil.processingGrandson(childRelativeLayout, imageView, rightView, "back_btn", other_btn);
			
			if(theme_style_dial_exits){
				//打电话按钮处理
				rightView.setOnClickListener(this);
			}
			imageView.setOnClickListener(this);
			break;
		}
		
		// Item height is half the screen width minus 60 dp, so two cells fit across with room to
		// spare.
		if(mResourceID == R.layout.item_channel_template_124){
			/**
			 * 124模板
			 */
			int item_height_124 = width / 2 - DensityUtil.dip2px(this, 60);
			mTemplate_124_Adapter = new Template_124_Adapter(this, main_datas, mResourceID,item_height_124);
			gridView.setAdapter(mTemplate_124_Adapter);
		}else if(mResourceID == R.layout.item_channel_template_112){
			/**
			 * 112模板
			 */
			process_Template_112_Adapter();
		}else if(mResourceID == R.layout.item_channel_expert_gridview){
			//联系专家模板
			gridView.setBackgroundColor(getResources().getColor(R.color.white));
			// 10 dp padding on all sides and 10 dp between columns, 7 dp between rows; at density
			// 3 this is 30 px, 30 px and 21 px.
			gridView.setPadding((int)(10 * scale), (int)(10 * scale), (int)(10 * scale), (int)(10 * scale));
			gridView.setHorizontalSpacing((int)(10 * scale));
			gridView.setVerticalSpacing((int)(7 * scale));
			
			float docutor_item_scale = 7F;
			// Each expert cell is one seventh of the screen height, e.g. 1920 / 7 = 274 px after
			// the int cast.
			int itemHeight = (int)(height / docutor_item_scale);
			mExpert_GridView_Adapter = new Expert_GridView_Adapter(this, main_datas, mResourceID,itemHeight);
			gridView.setAdapter(mExpert_GridView_Adapter);
		}else{
			//默认为联系专家样式
			mResourceID = R.layout.item_channel_expert_gridview;
			gridView.setBackgroundColor(getResources().getColor(R.color.white));
			gridView.setPadding((int)(10 * scale), (int)(10 * scale), (int)(10 * scale), (int)(10 * scale));
			gridView.setHorizontalSpacing((int)(10 * scale));
			gridView.setVerticalSpacing((int)(7 * scale));
			
			float docutor_item_scale = 7F;
			int itemHeight = (int)(height / docutor_item_scale);
			mExpert_GridView_Adapter = new Expert_GridView_Adapter(this, main_datas, mResourceID,itemHeight);
			gridView.setAdapter(mExpert_GridView_Adapter);
		}
		
		//设置ListItem监听器
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// main_datas holds the ungrouped items, so position is used as a direct index.
				if(main_datas ==  null || position > main_datas.size()) return;
				
				Main_data main_data = main_datas.get(position);
				
				ClickEventUtil.processClickEvent(main_data, null, GridViewCatalogActivity.this);
			}
		});
		
		
		//进入该页面后，请求一次数据
		getData(org_main_data);
		
		//设置滚动事件监听
		gridView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				//存在一屏放不开所有Item的情况
				if(firstVisibleItem+visibleItemCount>=totalItemCount && isGetData){
					
					// haveScolled is set before the request starts because onScroll keeps firing
					// while the end of the grid is visible. Without it, one swipe would request
					// several pages. It is cleared again only in addPage, when a full page
					// arrives.
					if(haveScolled == true) return;
					haveScolled = true;
					
					//请求下一页数据
					page++;
					
					//已经到达listView的最后了,实现数据的加载，再次请求网络数据
					getScrollData(org_main_data);
					
					// Kept in a field so addPage can cancel it when the last page arrives and
					// onPause can cancel it when the page is left.
					toast = Toast.makeText(GridViewCatalogActivity.this, "正在加载数据...", Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});
		
	}
	
	/**
	 * Sets the 112 template to one column with no spacing. Each row of the grid is a pair of items
	 * from mData, so the two-per-row layout comes from the grouping, not from the GridView.
	 */
	public void process_Template_112_Adapter(){
		mData = new ArrayList<List<Main_data>>();
		
		processMainData(mData);
		
		// Row height is half the screen width minus 60 dp, e.g. 1080 / 2 - 60 * 3 = 360 px.
		int item_height_112 = (int)(width / 2 - 60 * scale);
		gridView.setBackgroundColor(getResources().getColor(R.color.light_yan));
		gridView.setNumColumns(1);
		gridView.setVerticalSpacing(0);
		gridView.setHorizontalSpacing(0);
		gridView.setPadding((int)(0 * scale), (int)(10 * scale), (int)(0 * scale), (int)(10 * scale));
		mTemplate_112_Adapter = new Template_112_Adapter(this, mData, mResourceID,item_height_112);
		gridView.setAdapter(mTemplate_112_Adapter);
	}
	
	/**
	 * 将条目数据按每行两个分组
	 */
	public void processMainData(List<List<Main_data>> mData){
		mData.clear();
		if(main_datas.size() > 0){
			
			int columns = 2;
			int rowCount = 0;
			
			// With a non-empty list, size / 2 is 0 only when size is 1, which still needs one row.
			if(main_datas.size() / columns == 0){
				
				rowCount = 1;
			}else{
				if( main_datas.size() % columns == 0){
					rowCount = main_datas.size() / columns ;
				}else{
					rowCount = main_datas.size() / columns + 1;
				}
			}
			
			for (int i = 0; i < rowCount; i++) {
				
				int rowSize = 0;
				
				// Full rows take 2 items; the last row takes the remainder, e.g. for 5 items row 2
				// gets 5 - 4 = 1.
				if( main_datas.size() - columns*i >= columns){
					
					rowSize = columns;
				}else{
					rowSize = main_datas.size() - columns*i;
				}
				
				List<Main_data> new_main_datas = new ArrayList<Main_data>();
				
				for (int j = columns*i; j < columns*i+rowSize; j++) {
					
					new_main_datas.add(main_datas.get(j));
				}
				
				mData.add(new_main_datas);
			}
		}
	}
	/**
	 * 异步获取数据
	 * @param main_data
	 */
	private void getData(Main_data main_data){
		WaitDialog.showDialog(this, "正在加载...", true);
		new TaskGetListOfCategory(new TaskGetListOfCategory.OnGetListOfCategoryListener() {
			
			@Override
			public void onGetListOfCategoryListener(ListCategory info) {
				WaitDialog.hideDialog(GridViewCatalogActivity.this);//关闭对话框
				if(info == null){
					Toast.makeText(GridViewCatalogActivity.this, "数据读取失败...", Toast.LENGTH_SHORT).show();
				}else{
					
					// Only the first load clears the list. Scroll loads append to main_datas
					// through addPage.
					main_datas.clear();
					
					addPage(info);
					
					if(mResourceID == R.layout.item_channel_template_124){
						mTemplate_124_Adapter.notifyDataSetChanged();
					}else if(mResourceID == R.layout.item_channel_template_112){
						
						// The grouping is rebuilt from the whole main_datas list after each load,
						// so rows stay aligned with the flat list.
						processMainData(GridViewCatalogActivity.this.mData);
						mTemplate_112_Adapter.notifyDataSetChanged();
					}else if(mResourceID == R.layout.item_channel_expert_gridview){
						//联系专家模板
						mExpert_GridView_Adapter.notifyDataSetChanged();
					}else{
						//联系专家模板
						mExpert_GridView_Adapter.notifyDataSetChanged();
					}
				}
				
			}
		}).execute(new String[]{main_data.link,page+"",count+""});
	}
	
	/**
	 * 异步获取滚动数据
	 * @param main_data
	 */
	private void getScrollData(Main_data main_data){
		WaitDialog.showDialog(this, "正在加载...", true);
		new TaskGetListOfCategory(new TaskGetListOfCategory.OnGetListOfCategoryListener() {
			
			@Override
			public void onGetListOfCategoryListener(ListCategory info) {
			
				// On failure, addPage is not reached, so the page and the scroll flag are set back
				// here, and the next scroll to the end asks for the same page again.
				WaitDialog.hideDialog(GridViewCatalogActivity.this);//关闭对话框
				if(info == null){
					
					Toast.makeText(GridViewCatalogActivity.this, "数据读取失败...", Toast.LENGTH_SHORT).show();
					page--;
					haveScolled = false;
					
				}else{
					
					//新数据在addPage中追加
					addPage(info);
					
					if(mResourceID == R.layout.item_channel_template_124){
						
						mTemplate_124_Adapter.notifyDataSetChanged();
						
					}else if(mResourceID == R.layout.item_channel_template_112){
						
						processMainData(GridViewCatalogActivity.this.mData);
						mTemplate_112_Adapter.notifyDataSetChanged();
						
					}else {
						//联系专家模板
						mExpert_GridView_Adapter.notifyDataSetChanged();
					}
				}
				
			}
		}).execute(new String[]{main_data.link,page+"",count+""});
	}
	
	
	/**
	 * 数据请求完毕后，对一些数据进行相关的判断
	 * @param info
	 */
	private void addPage(ListCategory info){
		
		// category_list is used when present, and article_list only when category_list is null. If
		// both are null, nothing is added and the count stays 0.
		int newrecordcount = 0;
		
		if(info.category_list != null){
			newrecordcount = info.category_list.size();
			
			for (Main_data main_data : info.category_list) {
				
				main_datas.add(main_data);
			}
			
		}else if(info.article_list != null){
			
			newrecordcount = info.article_list.size();
			
			for (Main_data main_data : info.article_list) {
				
				main_datas.add(main_data);
			}
		}
		
		// Ends scroll loading on a short or empty page. With count 20, a reply of 12 items sets
		// isGetData false and haveScolled true, so onScroll never requests again.
		if(newrecordcount == 0 || newrecordcount < count){
			isGetData = false;//请求数据结束,不再进行滚动请求
			haveScolled = true;
			if(toast != null)toast.cancel();
		}else{
			// A full page keeps loading on: clearing haveScolled lets the next scroll to the end
			// request one more page.
			isGetData = true;//可以继续请求数据
			haveScolled = false;
		}
	}
	

	
	@Override
	protected void onPause() {
		// Stops a pending loading toast from staying on screen after the user leaves this page.
		if(toast != null)toast.cancel();
		super.onPause();
	}


	@Override
	public void onClick(View v) {
		// left_btn closes the page. right_btn places a call through FragmentAdvice.makeCall and is
		// clickable only when the dial button was wired in onCreate.
		switch(v.getId()){
		
			case R.id.left_btn:
				finish();
				break;
			case R.id.right_btn:
				
				FragmentAdvice.makeCall(this);
				break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any RESULT_OK reply closes this page, whatever the request code.
		if(resultCode == RESULT_OK){
			if(requestCode == 1){
				finish();
			}else{
				finish();
			}
		}
	}
	
	
	

}
