/*
 * Builds a home screen with a top banner gallery, a tabbed pager of category grids and a lower
 * gallery that shows articles two per page. createlayout must run first: it inflates the layout,
 * builds the tab adapter from cached index data and wires the pager to two tab indicators.
 * initView then fills the banner and the pager pages, and starts a chain of two background tasks
 * that fetch a focus category and its articles for the lower gallery. Background threads advance
 * both galleries every eight seconds by posting row indexes to a shared Handler, which calls
 * setSelection.
 */
package com.dorvarex.ui.fragment.homeLayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.IndexInfo;
import com.dorvarex.bean.data.ListCategory;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.bean.data.Top_data;
import com.dorvarex.cache.CacheIndexInfo;
import com.dorvarex.tablinepagerindictor.ContentFrameAdapter;
import com.dorvarex.tablinepagerindictor.data.ContentStruct;
import com.dorvarex.tablinepagerindictor.data.TitleStruct;
import com.dorvarex.task.TaskGetFocusInfo;
import com.dorvarex.task.TaskGetListOfCategory;
import com.dorvarex.ui.activity.GridViewCatalogActivity;
import com.dorvarex.ui.activity.MainTabActivity;
import com.dorvarex.ui.activity.OnlineTalkActivity;
import com.dorvarex.ui.activity.WebViewActivity;
import com.dorvarex.util.ClickEventUtil;
import com.dorvarex.util.ImageUtil;
import com.dorvarex.widget.CircleFlowIndicator;
import com.dorvarex.widget.CreateContentView;
import com.dorvarex.widget.CustomScrollView;
import com.dorvarex.widget.ScrollViewAndWebView;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.viewpagerindicator.TabPageIndicator2;
import com.viewpagerindicator.TabPageIndicator3;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页样式
 */

public class FragmentHomelayout11 implements View.OnClickListener, IFragmentHomeLayout {

	private LayoutInflater inflater;

	private View layout;// 根view
	/**
	 * Display density, used to turn dp values into pixels; for example 25 dp becomes 75 px when
	 * density is 3.
	 */
	private float scale;
	private Rect outRect;
	private CustomScrollView customScrollView;
	private LinearLayout pagerLinearLayout;
	private TextView titlename;
	/**
	 * Screen width and height come from MyApplication, and the bitmap processors crop images to
	 * sizes derived from them.
	 */
	private int width;
	private int height;
	protected Main_data main_data;

	private TabPageIndicator3 mTabPageIndicator3;
	private TabPageIndicator2 mTabPageIndicator2;
	private ViewPager mPager;
	private ContentFrameAdapter mContentAdapter;
	private ArrayList<TitleStruct> mTitleList;
	private ArrayList<ContentStruct> mContentList;

	/**
	 * Index entries from the cache; setupViewsTab uses them to count tabs before any network data
	 * arrives.
	 */
	private List<Main_data> list;
	private ScrollViewAndWebView scrollViewAndWebView;

	private int COUNT;

	/**
	 * Current row for the lower gallery and the top banner; only the slideshow threads write
	 * these.
	 */
	private int cur_index = 0;
	private int cur_index2 = 0;

	/**
	 * Static, so it holds the latest article list across all instances; processMainData reads it
	 * instead of taking a parameter.
	 */
	public static List<Main_data> article_list;

	/**
	 * Articles grouped into rows of at most two; each row is one page of the lower gallery.
	 */
	List<List<Main_data>> mData = new ArrayList<List<Main_data>>();
	private boolean isalive = true;

	private Context mContext;
	protected Gallery gallery, topgallery;

	private static final int MSG_UPDATE = 1;
	private static final int MSG_UPDATE2 = 2;

	/**
	 * The Handler is created when the object is built, so it uses the looper of the constructing
	 * thread; the slideshow threads send indexes here so that setSelection runs on that thread and
	 * not on the worker.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE:
				gallery.setSelection(msg.arg1);
				break;
			case MSG_UPDATE2:
				topgallery.setSelection(msg.arg1);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Banner items; TopImageAdapter and the banner click handler index into this list by position.
	 */
	private List<Top_data> recommend;

	/**
	 * The context is later cast to MainTabActivity and Activity, so it must be a MainTabActivity.
	 */
	FragmentHomelayout11(Context context) {
		mContext = context;
	}

	@Override
	public View createlayout(LayoutInflater inflater) {
		this.inflater = inflater;
		width = ((MyApplication) (mContext.getApplicationContext())).getScreenWidth();
		height = ((MyApplication) (mContext.getApplicationContext())).getScreenHeight();

		layout = inflater.inflate(R.layout.fragment_home11, null);
		scale = layout.getResources().getDisplayMetrics().density;

		initUi();
		initDataTab();
		setupViewsTab();

		return layout;
	}

	@Override
	public void initView(View layout, IndexInfo indexInfo, OnMyItemClickListener mylistener, final Activity activity) {
		showTopGallery(indexInfo);

		List<Main_data> main_data = indexInfo.main_data;
		initDataTab2(main_data);// 填充数据

	}

	/**
	 * 首次初始化数据
	 */
	private void initDataTab() {
		// Reads the cached index synchronously, so tab titles exist before the pager is attached.
		CacheIndexInfo cacheIndexInfo = new CacheIndexInfo();
		IndexInfo indexInfo = cacheIndexInfo.getIndexInfo();

		list = indexInfo.main_data;
		mTitleList = new ArrayList<TitleStruct>();
		for (int i = 0; i < list.size(); i++) {
			// Entries whose is_last is "true" or "1" get no tab; initDataTab2 and the count in
			// setupViewsTab apply the same rule and must stay in step with it.
			if (list.get(i).is_last.equals("true") || list.get(i).is_last.equals("1")) {
				continue;
			}

			TitleStruct title = new TitleStruct(list.get(i).name);
			mTitleList.add(title);
		}

		// The adapter needs the activity's support FragmentManager, which is another reason the
		// context must be a MainTabActivity.
		mContentAdapter = new ContentFrameAdapter(((MainTabActivity) mContext).getSupportFragmentManager());
		mContentAdapter.setTitleList(mTitleList);
	}

	/**
	 * 填充数据
	 * 
	 * @param main_data
	 */
	private void initDataTab2(List<Main_data> main_data) {
		mContentList = new ArrayList<ContentStruct>();
		mTitleList = new ArrayList<TitleStruct>();
		// COUNT holds every entry, including skipped ones, so it is the loop bound and not the
		// page count.
		COUNT = main_data.size();

		for (int i = 0; i < COUNT; i++) {
			if (main_data.get(i).is_last.equals("true") || main_data.get(i).is_last.equals("1")) {
				continue;
			}
			TitleStruct title = new TitleStruct(main_data.get(i).name);
			mTitleList.add(title);
			// mPager must already exist (set in setupViewsTab) because each content view receives
			// it.
			CreateContentView createContentView = new CreateContentView(mContext, mPager, null, null, scrollViewAndWebView);
			// Passes 5 dp converted to pixels, so with density 3 the value is 15.
			View view = createContentView.createContentGridView(main_data.get(i), inflater, (int) (5 * scale));
			ContentStruct mcontent = new ContentStruct();
			mcontent.view = view;
			mContentList.add(mcontent);
		}

		// Titles and contents are rebuilt together here so their indexes line up page by page
		// before the adapter is notified.
		mContentAdapter.setContentList(mContentList);
		mContentAdapter.setTitleList(mTitleList);
		mContentAdapter.notifyDataSetChanged();

		// Starts the lower gallery fetch only after the pager pages are filled.
		getData();
	}

	private void initUi() {
		RelativeLayout photoRelativeLayout = (RelativeLayout) layout.findViewById(R.id.photoRelativeLayout);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) photoRelativeLayout.getLayoutParams();
		// The banner container takes one fifth of the screen height; TopImageAdapter crops images
		// to that same height.
		params.height = (int) (MyApplication.getInstance().screenHeight / 5f);
		photoRelativeLayout.setLayoutParams(params);

		titlename = (TextView) layout.findViewById(R.id.titlename);
	}

	private void setupViewsTab() {
		if (customScrollView == null)
			customScrollView = (CustomScrollView) layout.findViewById(R.id.scrollview);
		customScrollView.setSmoothScrollingEnabled(true);

		if (pagerLinearLayout == null)
			pagerLinearLayout = (LinearLayout) layout.findViewById(R.id.pagerLinearLayout);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.pagerLinearLayout.getLayoutParams();
		// two rows of four buttons plus the surrounding margins
		params.height = (int) (scale * 25 + (width - scale * 25) / 4 * 2);
		pagerLinearLayout.setLayoutParams(params);

		ViewTreeObserver viewTreeObserver = customScrollView.getViewTreeObserver();
		// Runs after every layout pass, so the scroll view always gets the pager's current hit
		// rectangle in its own coordinates.
		ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				outRect = new Rect();
				pagerLinearLayout.getHitRect(outRect);
				customScrollView.setRect(outRect);
			}
		};
		viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);

		if (mPager == null)
			mPager = (ViewPager) layout.findViewById(R.id.pager);
		mPager.setAdapter(mContentAdapter);

		if (mTabPageIndicator3 == null)
			mTabPageIndicator3 = (TabPageIndicator3) layout.findViewById(R.id.tab_indicator);
		// Counts the entries that pass the is_last filter, so the indicator's title count matches
		// the adapter's pages; for example 6 entries with 1 marked last gives 5.
		int count = list.size();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).is_last.equals("true") || list.get(i).is_last.equals("1")) {
				count--;
			}
		}
		mTabPageIndicator3.setTitleCount(count);
		mTabPageIndicator3.setViewPager(mPager);

		if (mTabPageIndicator2 == null)
			mTabPageIndicator2 = (TabPageIndicator2) layout.findViewById(R.id.tab_indicator2);
		mTabPageIndicator2.setViewPager(mPager);
		// Page changes reported through indicator 2 are forwarded to indicator 3, so both stay on
		// the same tab.
		mTabPageIndicator2.setOnPageChangeListener(mTabPageIndicator3);
	}

	@SuppressWarnings("deprecation")
	private void getData() {
		// Two tasks run in sequence: the focus task returns a category, and its link drives the
		// article list request.
		TaskGetFocusInfo task = new TaskGetFocusInfo(new TaskGetFocusInfo.OnTaskGetFocusInfoListener() {
			@Override
			public void onTaskGetFocusInfoListener(final Main_data main_data) {
				if (main_data != null) {
					TextView more = (TextView) layout.findViewById(R.id.more);
					TextView tuanduititle = (TextView) layout.findViewById(R.id.tuanduititle);
					tuanduititle.setText(main_data.name);
					more.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							GridViewCatalogActivity.startGridViewCatalogActivity((Activity) mContext, main_data, null);
						}
					});

					// Requests page 1 with 20 items from the fields declared below the adapter;
					// the lower gallery is built only when a non-null article list comes back.
					TaskGetListOfCategory getListOfCategoryTask = new TaskGetListOfCategory(new TaskGetListOfCategory.OnGetListOfCategoryListener() {

						@Override
						public void onGetListOfCategoryListener(ListCategory listCategory) {
							if (listCategory != null && listCategory.article_list != null) {
								article_list = listCategory.article_list;
								// Groups article_list into rows of two inside mData before the
								// adapter reads its count.
								processMainData(mData);
								gallery = (Gallery) layout.findViewById(R.id.gallery);
								CircleFlowIndicator indic = (CircleFlowIndicator) layout.findViewById(R.id.viewflowindic);
								indic.setViewFlow(gallery);
								// The indicator also listens for selection changes, so its dots
								// follow the current row.
								gallery.setOnItemSelectedListener(indic);
								final ImageAdapter imageAdapter = new ImageAdapter();
								gallery.setAdapter(imageAdapter);
								gallery.setBackgroundResource(0);

								gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
										Intent intent = new Intent(mContext, WebViewActivity.class);
										Bundle bundle = new Bundle();
										// Opens the first article of the tapped row in the web
										// view; the second article in a row opens only through its
										// own image click.
										bundle.putParcelable("main_dataTag", mData.get(position).get(0));
										intent.putExtras(bundle);
										mContext.startActivity(intent);
									}
								});

								// This is the number of rows, not articles; 5 articles give 3
								// rows, so the index cycles 0, 1, 2, 0.
								final int count_drawble = imageAdapter.getCount();
								// Auto-advance runs only with more than one article, stepping one
								// row every eight seconds while isalive is true and the screen is
								// not destroyed.
								if (article_list.size() > 1)
									new Thread(new Runnable() {
										@Override
										public void run() {
											while (isalive && !((MainTabActivity) mContext).getSupportFragmentManager().isDestroyed()) {
												// The modulo keeps the index inside the row range,
												// even though the wrap below already resets it.
												cur_index = cur_index % count_drawble;
												Message msg = mhandler.obtainMessage(MSG_UPDATE, cur_index, 0);
												mhandler.sendMessage(msg);
												try {
													Thread.sleep(8 * 1000);
												} catch (InterruptedException e) {
													// an interrupt ends the slideshow
													break;
												}
												// After the last row the index restarts at 0;
												// otherwise it moves to the next row.
												if (cur_index == (count_drawble - 1)) {
													cur_index = 0;
												} else
													cur_index++;
											}
										}
									}).start();

								// The section container is shown only after the gallery has data.
								RelativeLayout photoRelativeLayout = (RelativeLayout) layout.findViewById(R.id.zhuanjiaphotoRelativeLayout);
								photoRelativeLayout.setVisibility(View.VISIBLE);
							}
						}
					});
					getListOfCategoryTask
							.execute(main_data.link, String.valueOf(page), String.valueOf(count));
				}

			}
		});
		task.execute();
	}

	/**
	 * Each page is a horizontal LinearLayout one screen wide, holding one image per article in the
	 * row.
	 */
	public class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is built on every call, and convertView is ignored.
			LinearLayout layout = new LinearLayout(mContext);
			android.widget.Gallery.LayoutParams params = new Gallery.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
			layout.setLayoutParams(params);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			List<Main_data> main_datas = mData.get(position);
			for (int i = 0; i < main_datas.size(); i++) {
				ImageView imageView = new ImageView(mContext);
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Weight 1 splits the row equally; a row with one article fills the whole width.
				p.weight = 1;

				BitmapProcessor processor = new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bitmap) {
						Bitmap mbitmap;
						float bgWidth = bitmap.getWidth();
						float bgHeight = bitmap.getHeight();
						// Large images are cropped from the top-left to half the screen width by
						// 100 dp; smaller ones are scaled up first.
						if (bgWidth >= width / 2 && bgHeight >= 100 * scale) {
							mbitmap = Bitmap.createBitmap(bitmap, 0, 0, width / 2, (int) (100 * scale));
						} else {
							// create a matrix for the manipulation
							Matrix matrix = new Matrix();

							// Takes the larger of the two ratios so both sides reach the target;
							// for a target of 540×300 and a 400×200 image the ratios are 1.35 and
							// 1.5, so the image is scaled by 1.5 to 600×300 and then cropped to
							// 540×300.
							float scaleWidth = ((float) (width / 2)) / bgWidth;
							float scaleHeight = ((float) (100 * scale)) / bgHeight;

							if (scaleHeight >= scaleWidth)
								matrix.setScale(scaleHeight, scaleHeight);
							else
								matrix.setScale(scaleWidth, scaleWidth);

							Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) bgWidth, (int) bgHeight, matrix, true);

							// The source is recycled once the scaled copy exists; only
							// resizeBitmap is used after this.
							bitmap.recycle();

							mbitmap = Bitmap.createBitmap(resizeBitmap, 0, 0, width / 2, (int) (100 * scale));
						}
						return mbitmap;
					}

				};

				// An empty URL is passed when the article has no middle photo.
				String url = "";
				final Main_data main_data = main_datas.get(i);
				if (main_data.photo != null && main_data.photo.photo_middle != null)
					url = main_data.photo.photo_middle;

				ImageUtil.setItemImageView(imageView, url, 0, ImageScaleType.EXACTLY, processor);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setPadding(0, 0, 0, 0);

				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each image opens its own article through the shared click handler.
						ClickEventUtil.processClickEvent(main_data, null, mContext);
					}
				});
				layout.addView(imageView);
			}
			return layout;
		}
	}

	/**
	 * Paging values for the article request, always page 1 with 20 items in this code.
	 */
	protected int page = 1, count = 20;

	/**
	 * Appends rows after any rows already in the given list; nothing is added when article_list is
	 * empty.
	 */
	public void processMainData(List<List<Main_data>> mData) {

		List<Main_data> main_datas = article_list;
		if (main_datas.size() > 0) {

			int line = 2;

			int total_line;
			// Ceiling division by line: 1 article gives 1 row, 4 give 2, and 5 give 3.
			if (main_datas.size() / line == 0)
				total_line = 1;
			else if (main_datas.size() % line == 0)
				total_line = main_datas.size() / line;
			else
				total_line = main_datas.size() / line + 1;

			for (int j = 0; j < total_line; j++) {

				int vol;
				// Full rows take 2 items; the last row takes what remains, so with 5 articles row
				// 2 covers only index 4.
				if ((main_datas.size() - line * j) >= line)
					vol = line;
				else
					vol = main_datas.size() - line * j;

				List<Main_data> new_main_datas = new ArrayList<Main_data>();
				for (int i = line * j; i < line * j + vol; i++) {
					Main_data main_data = main_datas.get(i);
					new_main_datas.add(main_data);
				}

				mData.add(new_main_datas);
			}

		}

	}

	/**
	 * 导航上面的滚动图片
	 * 
	 * @param indexInfo
	 */
	void showTopGallery(final IndexInfo indexInfo) {
		// With no top_data the banner is left unset and no thread starts.
		if (indexInfo.top_data != null) {
			recommend = indexInfo.top_data;
			topgallery = (Gallery) layout.findViewById(R.id.topgallery);
			CircleFlowIndicator indic = (CircleFlowIndicator) layout.findViewById(R.id.topviewflowindic);
			indic.setViewFlow(topgallery);
			topgallery.setOnItemSelectedListener(indic);
			TopImageAdapter imageAdapter = new TopImageAdapter();
			topgallery.setAdapter(imageAdapter);

			topgallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Top_data top_data = recommend.get(arg2);
					ClickEventUtil.processGalleryView(top_data, mContext);
				}
			});

			// Equals recommend.size(); the thread below starts only when this is at least 2, so
			// the modulo never divides by zero.
			final int count_drawble = imageAdapter.getCount();

			// Banner auto-advance runs only with more than one item, every eight seconds while
			// isalive is true and the screen is not destroyed.
			if (recommend.size() > 1)
				new Thread(new Runnable() {
					@Override
					public void run() {
						while (isalive && !((MainTabActivity) mContext).getSupportFragmentManager().isDestroyed()) {

							// cur_index2 only grows, and the modulo maps it onto the item range;
							// with 3 items the selections go 0, 1, 2, 0.
							cur_index2 = cur_index2 % count_drawble;
							Message msg = mhandler.obtainMessage(MSG_UPDATE2, cur_index2, 0);
							mhandler.sendMessage(msg);

							try {
								Thread.sleep(8 * 1000);
							} catch (InterruptedException e) {
								// an interrupt ends the slideshow
								break;
							}
							cur_index2++;
						}
					}
				}).start();
		}
	}

	/**
	 * One full-width ImageView per banner item, built fresh on every call.
	 */
	public class TopImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return recommend.size();
		}

		@Override
		public Object getItem(int position) {
			return recommend.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageview = new ImageView(mContext);

			BitmapProcessor processor = new BitmapProcessor() {
				@Override
				public Bitmap process(Bitmap bitmap) {
					Bitmap mbitmap;
					float bgWidth = bitmap.getWidth();
					float bgHeight = bitmap.getHeight();
					// The target is the full screen width by one fifth of the screen height, which
					// matches the banner container set in initUi.
					if (bgWidth >= width && bgHeight >= height / 5f) {
						mbitmap = Bitmap.createBitmap(bitmap, 0, 0, width, (int) (height / 5f));
					} else {
						// create a matrix for the manipulation
						Matrix matrix = new Matrix();
						// resize the bit map

						float scaleWidth = ((float) width) / bgWidth;
						// Scales by the larger ratio so the image covers the target before the
						// crop; for a target of 1080×384 and a 540×300 image the ratios are 2.0
						// and 1.28, so it becomes 1080×600 and is then cropped to 1080×384.
						float scaleHeight = ((float) height / 5f) / bgHeight;
						if (scaleHeight >= scaleWidth)
							matrix.setScale(scaleHeight, scaleHeight);
						else
							matrix.setScale(scaleWidth, scaleWidth);

						// "RECREATE" THE NEW BITMAP
						Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) bgWidth, (int) bgHeight, matrix, true);

						// The source is recycled once the scaled copy exists.
						bitmap.recycle();

						// Crop
						mbitmap = Bitmap.createBitmap(resizeBitmap, 0, 0, width, (int) (height / 5f));

					}

					return mbitmap;
				}

			};

			// Stays empty when the item has no middle photo.
			String url = "";
			Top_data top_data = recommend.get(position);
			if (top_data.photo != null && top_data.photo.photo_middle != null)
				url = top_data.photo.photo_middle;

			ImageUtil.setItemImageView(imageview, url, 0, ImageScaleType.EXACTLY, processor);
			imageview.setScaleType(ImageView.ScaleType.FIT_XY);
			imageview.setPadding(0, 0, 0, 0);
			return imageview;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the advice view opens the online chat screen; other ids are ignored.
		switch (v.getId()) {
		case R.id.advice:
			OnlineTalkActivity.startOnlineTalkActivity((Activity) mContext);
			break;

		default:
			break;
		}

	}

}
