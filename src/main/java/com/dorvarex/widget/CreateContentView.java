/*
 * Builds two views from Main_data items: an expandable menu list, and a grid of category items
 * loaded page by page through TaskGetListOfCategory. The grid flow is: createContentGridView
 * resets paging and calls getData for the first page, then its scroll listener calls getScrollData
 * for each next page. Both load callbacks pass results to isGetData, which appends them to the
 * shared list and sets isGetData and haveScolled to decide whether another page may be requested.
 * MySimpleAdapter draws each item with a square icon one eighth of the screen width wide, cropped
 * by a BitmapProcessor. A static WaitDialog is shown before each request and hidden in its
 * callback.
 */
package com.dorvarex.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.ListCategory;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.task.TaskGetListOfCategory;
import com.dorvarex.ui.view.WaitDialog;
import com.dorvarex.util.ClickEventUtil;
import com.dorvarex.util.ImageUtil;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the menu's expandable list and the paged category grid. Paging state (page, isGetData,
 * haveScolled, spaceing, mInflater) lives in instance fields, so grids made by the same instance
 * share one page counter; each new grid starts it again at page one.
 */
public class CreateContentView {

	/**
	 * Grid loading casts this to Activity for the wait dialog, so it must be an Activity whenever
	 * a grid is built.
	 */
	private Context mContext;
	/**
	 * Display density; only the five-argument constructor sets it, and the one-argument
	 * constructor leaves it 0.
	 */
	public float scale;
	private List<Main_data> main_datas;
	private List<View> mViews;
	private ViewPager mViewPager;
	/**
	 * Taken from the first createContentGridView call and kept, so inflater arguments on later
	 * calls are ignored; MySimpleAdapter.getView inflates cells with it.
	 */
	private LayoutInflater mInflater;
	private ScrollViewAndWebView scrollViewAndWebView;
	private String menuToContentString="Default";

	/**
	 * Leaves main_datas and scrollViewAndWebView null; createMenuListView then builds an empty
	 * list rather than failing.
	 */
	public CreateContentView(Context cxt) {
		mContext = cxt;
	}


	public CreateContentView(Context cxt, ViewPager viewPager,
			List<View> views, List<Main_data> main_datas, ScrollViewAndWebView scrollViewAndWebView) {
		super();
		mContext = cxt;
		mViewPager = viewPager;
		mViews = views;
		this.main_datas = main_datas;
		this.scrollViewAndWebView = scrollViewAndWebView;
		scale = mContext.getResources().getDisplayMetrics().density;
	}

	/**
	 * 创建listview
	 * @return
	 */
	public View createMenuListView() {
		// One inner list per group, each holding only that group's own item, so every group has
		// exactly one child: three items give three groups of one child each.
		List<List<Main_data>> mData=new ArrayList<List<Main_data>>();
		List<Main_data> article_list=main_datas;
		// A null data list becomes an empty one, giving a zero-length name array and an adapter
		// with no groups.
		if (article_list==null) {
			article_list=new ArrayList<Main_data>();
		}

		//获取一级列表名字列表
		String[] mGroupNames = new String[article_list.size()];
		for (int i = 0; i < mGroupNames.length; i++) {
			mGroupNames[i] = article_list.get(i).title;
		}

		//获取二级列表的格式
		for (int i = 0; i < mGroupNames.length; i++) {
			List<Main_data> new_article_list = new ArrayList<Main_data>();
			new_article_list.add(article_list.get(i));
			mData.add(new_article_list);
		}
		final MyExpandableListView exListView = new MyExpandableListView(mContext);
		ExpandAdapter mAdapter = new ExpandAdapter(mContext, mData, mGroupNames);
		exListView.setAdapter(mAdapter);
		exListView.setEventTransferObject(scrollViewAndWebView);

		exListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		// Collapses every other group whenever one opens, so at most one stays expanded: opening
		// group 2 of 4 collapses groups 0, 1 and 3.
		exListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				int count = exListView.getExpandableListAdapter().getGroupCount();
				for (int i = 0; i < count; i++) {
					if (groupPosition != i) {
						exListView.collapseGroup(i);
					}
				}
			}
		});

		return exListView;
	}


	public View  createContentGridView(final Main_data main_data,LayoutInflater mInflater,int spaceing) {
		
		if (this.mInflater==null) {
			this.mInflater=mInflater;
		}
		this.spaceing=spaceing;
		// a new grid loads from the first page
		page=1;
		// Blocks the scroll listener until the first page has come back full.
		isGetData=false;
		
		View tab11GridFragment= this.mInflater.inflate(R.layout.fragment_home11_grid_fragment, null);
		
		// Shared by the click listener, the adapter and both loaders; the loaders change it in
		// their callbacks and then notify the adapter.
		final ArrayList<Main_data> gridViewlist=new ArrayList<Main_data>();
		GridView gridView=null;
		gridView=(GridView) tab11GridFragment.findViewById(R.id.gridView);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> gridView, View view,
					int position, long id) {
				
				if (gridViewlist == null
						|| position > gridViewlist.size()) {
					return;
				}
				
				Main_data item = gridViewlist.get(position);
				ClickEventUtil.processClickEvent(item, null, mContext);
			}
		});
		
		final MySimpleAdapter myGridViewSimpleAdapter= new MySimpleAdapter(gridViewlist);
		gridView.setAdapter(myGridViewSimpleAdapter);

		gridView.setVerticalSpacing(spaceing);
		gridView.setHorizontalSpacing(spaceing);
		
		// The first page is requested before the scroll listener is attached; that listener loads
		// more only after isGetData turns true.
		getData(main_data, myGridViewSimpleAdapter, gridViewlist);
		
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				//滚动到底部
                if(firstVisibleItem+visibleItemCount>=totalItemCount&&isGetData&&!haveScolled){
                	// Runs when the last item is visible, e.g. first 12 + 8 visible >= 20 total.
                	// The guard is set before the request so further onScroll calls during the
                	// load start no second request, and page is raised first so the request asks
                	// for the next page (2 after a full first page).
                	haveScolled=true;
                	page++;
                	getScrollData(main_data, myGridViewSimpleAdapter, gridViewlist);
				}
					
			}
		});
		
		return tab11GridFragment;
	}
	
	/**
	 * Wraps the shared list passed in, so items appended by the loaders show after
	 * notifyDataSetChanged.
	 */
	public class MySimpleAdapter extends BaseAdapter {
	     ArrayList<Main_data> list;
	     int width=0;
	     int height=0;
	     
	     public MySimpleAdapter(ArrayList<Main_data> list) {
	    	// Screen size is read once here; the width sets both the cell image size and the crop
	    	// side.
	    	width = MyApplication.getInstance().screenWidth;
	    	height = MyApplication.getInstance().screenHeight;
	    	
	    	this.list=list;
		 }

	    @Override
		public int getCount() {
			return list.size();
		}

	    @Override
		public Main_data getItem(int position) {
			return list.get(position);
		}

	    @Override
		public long getItemId(int position) {
			return position;
		}

	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {
	    	
	    	if (convertView == null) {
	    		convertView= mInflater.inflate(R.layout.layout_gridview_item_11, null);
			}
	    	Main_data main_data= list.get(position);
	    	ImageView imageView=(ImageView) convertView.findViewById(R.id.image);
	    	LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) imageView.getLayoutParams();
	        
	        // Square image slot of width/8, e.g. 135 px on a 1080 px wide screen.
	        params.height=params.width=(int) (width/8f);
	        
	        imageView.setLayoutParams(params);
	        
	    	TextView textView=(TextView) convertView.findViewById(R.id.textview);
	    	//通过Processor对bitmap进行处理
	        BitmapProcessor cropProcessor = new BitmapProcessor() {

				@Override
				public Bitmap process(Bitmap bitmap) {
					//计算裁剪的目标边长
					float bianchang=width/8f;

					float bgwidth = bitmap.getWidth();
					float bgheight = bitmap.getHeight();
					
					Matrix matrix = new Matrix();
					
					float scaleWidth =  bianchang / bgwidth;
					float scaleHeight =  bianchang / bgheight;
					
					// Taking the larger factor makes the scaled bitmap cover the square on both
					// sides: a 200x100 image with side 135 gives 0.675 and 1.35, so it scales by
					// 1.35 to 270x135.
					if (scaleHeight >= scaleWidth) {
						//如果宽高比大于1
						matrix.setScale(scaleHeight, scaleHeight);
					} else {
						matrix.setScale(scaleWidth, scaleWidth);
					}

					Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, (int) bgwidth,
							(int) bgheight, matrix, true);
					
					// The source bitmap is freed here, unless createBitmap gave it back because the
					// icon already has the side.
					if (scaled != bitmap) bitmap.recycle();
					
					// Cuts the square from the top-left corner, so in the 270x135 example the left
					// 135x135 is kept.
					return Bitmap.createBitmap(scaled, 0, 0, (int) bianchang,
							(int) bianchang);
				}
			};
	    	// Items without a small photo get an empty URL.
	    	String image_url="";
	    	if (main_data.photo!=null&&main_data.photo.photo_small!=null) {
				image_url=main_data.photo.photo_small;
	    	}
			ImageUtil.setItemImageView(imageView,image_url,0 , ImageScaleType.EXACTLY , cropProcessor);
			textView.setText(main_data.name);
	        return convertView;
	    }
	}
	
	
	protected boolean update;
	private int page=1;
	/**
	 * Page size sent with each request and compared with the number of records returned to detect
	 * the last page.
	 */
	private int count=20;
	/**
	 * True only after a full page came back, which is what lets the scroll listener ask for more.
	 */
	protected boolean isGetData=false;
	private int spaceing;
	/**
	 * Blocks further page requests while one is running or after the last page has arrived.
	 */
	protected boolean haveScolled=false;

	
	/**
	 * Static, so one dialog object serves every instance; the field name hides the WaitDialog
	 * class name in this class.
	 */
	static WaitDialog WaitDialog=new WaitDialog();
	/**
	 * Clears the list before appending, so it replaces the grid's content. On a null result only a
	 * toast is shown, isGetData stays false and no scroll loading follows. The task receives link,
	 * page and count as strings.
	 */
	private void getData(final Main_data main_data, final MySimpleAdapter myGridViewSimpleAdapter, final ArrayList<Main_data> gridViewlist) {
		WaitDialog.showDialog((Activity)mContext, "正在加载...",true);
		new TaskGetListOfCategory(new TaskGetListOfCategory.OnGetListOfCategoryListener() {
			@Override
			public void onGetListOfCategoryListener(ListCategory info) {
				WaitDialog.hideDialog((Activity)mContext);
				if (info==null) {
					Toast.makeText(mContext, "数据读取失败...", Toast.LENGTH_SHORT).show();  
				}else {
					gridViewlist.clear();
					isGetData(gridViewlist, info);
					myGridViewSimpleAdapter.notifyDataSetChanged();
				}
			}
		}).execute(main_data.link,page+"",count+"");
	}
	/**
	 * Appends to the list without clearing it, so earlier pages stay in the grid.
	 */
	private void getScrollData(final Main_data main_data, final MySimpleAdapter myGridViewSimpleAdapter, final ArrayList<Main_data> gridViewlist)  {
		WaitDialog.showDialog((Activity)mContext, "正在加载...",true);
		new TaskGetListOfCategory(new TaskGetListOfCategory.OnGetListOfCategoryListener() {
			@Override
			public void onGetListOfCategoryListener(ListCategory info) {
				WaitDialog.hideDialog((Activity)mContext);
				if (info==null) {
					Toast.makeText(mContext, "数据读取失败...", Toast.LENGTH_SHORT).show();  
					// the page is asked again on the next scroll to the end
					page--;
					haveScolled=false;
				}else {
					isGetData(gridViewlist, info);
					myGridViewSimpleAdapter.notifyDataSetChanged();
				}
			}
		}).execute(main_data.link,page+"",count+"");
	}
	/**
	 * category_list wins; article_list is read only when category_list is null, and both null
	 * counts as zero records. With count 20, a page of 20 keeps loading enabled, while 13 sets
	 * isGetData false and haveScolled true, which stops further scroll loads.
	 */
	public void isGetData(ArrayList<Main_data> gridViewlist,ListCategory info) {
		int newrecordcount=0;
		
		if (info.category_list!=null) {
			newrecordcount=info.category_list.size();
			for (Main_data item : info.category_list) {
				gridViewlist.add(item);
			}
		}else if (info.article_list!=null) {
			newrecordcount=info.article_list.size();
			for (Main_data item : info.article_list) {
				gridViewlist.add(item);
			}

		}
		if (newrecordcount==0||newrecordcount<count) {
			isGetData=false;
			haveScolled=true;
		}else {
			isGetData=true;
			haveScolled=false;
		}
	}

}
