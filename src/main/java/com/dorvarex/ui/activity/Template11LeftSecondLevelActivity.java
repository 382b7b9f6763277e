/*
 * Shows a second-level page for one Main_data item passed in the launching Intent: a title bar
 * with a back button, a banner area one third of the screen high, a content grid built from the
 * item, and a phone row that places a call. onCreate reads the screen metrics and the Intent extra
 * before initView and getData, because both use them. getData runs TaskGetListOfCategory with the
 * item's link, page and count. Its callback fills the banner Gallery through TopImageAdapter from
 * the returned recommend list and, when there is more than one entry, starts a thread that posts
 * MSG_UPDATE to mhandler every 3 seconds. The isalive flag, cleared in onDestroy, ends that loop.
 */
package com.dorvarex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.CustomerInfo;
import com.dorvarex.bean.data.ListCategory;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.bean.data.Top_data;
import com.dorvarex.cache.CacheCustomerInfo;
import com.dorvarex.task.TaskGetListOfCategory;
import com.dorvarex.ui.fragment.FragmentAdvice;
import com.dorvarex.ui.view.WaitDialog;
import com.dorvarex.util.ClickEventUtil;
import com.dorvarex.util.ImageUtil;
import com.dorvarex.util.SystemInfo;
import com.dorvarex.widget.CircleFlowIndicator;
import com.dorvarex.widget.CreateContentView;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.List;

public class Template11LeftSecondLevelActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String org_main_dataTag = "org_main_dataTag";
	private Main_data org_main_data;

	private List<Main_data> main_datas = new ArrayList<Main_data>();

	/**
	 * Puts the item in the Intent as a Parcelable extra under org_main_dataTag, the key onCreate
	 * reads it back with.
	 */
	public static void startTemplate11LeftSecondLevelActivity(Activity activity,
			Main_data org_main_data) {
		Intent it = new Intent();
		it.setClass(activity, Template11LeftSecondLevelActivity.class);
		it.putExtra(org_main_dataTag, org_main_data);
		activity.startActivity(it);
	}

	private int width;
	private int height;
	protected float scale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scale = getResources().getDisplayMetrics().density;
		width = MyApplication.getInstance().screenWidth;
		height = MyApplication.getInstance().screenHeight;
		mContext = this;
		setContentView(R.layout.fragment_home11_left_second_level);
		// Must run before initView and getData, which read org_main_data.name and
		// org_main_data.link.
		org_main_data = (Main_data) getIntent().getParcelableExtra(org_main_dataTag);
		initView();
		getData();
	}

	@Override
	protected void onDestroy() {
		// stops the gallery auto-scroll thread
		isalive = false;
		super.onDestroy();
	}

	/**
	 * cur_index and isalive are shared between the auto-scroll thread and the UI thread. The loop
	 * checks isalive once per pass, so it stops at the next check after onDestroy.
	 */
	private int cur_index = 0;
	private boolean isalive = true;
	/**
	 * Created during construction on the UI thread, so handleMessage runs there and can change the
	 * Gallery selection that the background thread may not touch.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_UPDATE:
				topgallery.setSelection(msg.arg1);
				break;

			default:
				break;
			}
		}
	};

	private void initView() {
		ImageView left_btn = (ImageView) findViewById(R.id.left_btn);
		left_btn.setImageResource(R.drawable.fanhui3);
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText(org_main_data.name);

		RelativeLayout photoRelativeLayout = (RelativeLayout) findViewById(R.id.photoRelativeLayout);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) photoRelativeLayout
				.getLayoutParams();
		// The banner is one third of the screen height, the same size TopImageAdapter crops images
		// to.
		layoutParams.height = (int) (MyApplication.getInstance().screenHeight / 3.0f);
		photoRelativeLayout.setLayoutParams(layoutParams);

		// 主体
		LinearLayout grid = (LinearLayout) findViewById(R.id.grid);
		LinearLayout.LayoutParams gridlayoutParams = (LinearLayout.LayoutParams) grid.getLayoutParams();
		// Takes two thirds of the screen, minus 100dp and 20dp converted by density, minus the
		// status bar. For example, with a 1920 px screen, density 3 and a 72 px status bar: 1280 -
		// 300 - 60 - 72 = 848 px.
		gridlayoutParams.height = (int) ((MyApplication.getInstance().screenHeight * 2) / 3.0f
				- 100 * scale - 20*scale - SystemInfo.getStatusHeight(this));
		grid.setLayoutParams(gridlayoutParams);

		View child = new CreateContentView(this).createContentGridView(
				org_main_data, LayoutInflater.from(this), -1);
		grid.addView(child);

		CacheCustomerInfo cacheCustomerInfo = new CacheCustomerInfo();
		CustomerInfo customerInfo = cacheCustomerInfo.getCustomerInfo();

		LinearLayout dadianhua = (LinearLayout) findViewById(R.id.dadianhua);
		dadianhua.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentAdvice.makeCall(Template11LeftSecondLevelActivity.this);
			}
		});
		TextView textView = (TextView) findViewById(R.id.dianhuahaoma);
		textView.setText(customerInfo.kf_telephone);
	}

	static WaitDialog WaitDialog = new WaitDialog();
	private Template11LeftSecondLevelActivity mContext;

	private void getData() {
		// The dialog is hidden in the callback on both the failure path and the success path.
		WaitDialog.showDialog(mContext, "正在加载数据...", false);
		new TaskGetListOfCategory(
				new TaskGetListOfCategory.OnGetListOfCategoryListener() {

					@Override
					public void onGetListOfCategoryListener(ListCategory info) {
						WaitDialog.hideDialog(mContext);
						// A null result only shows a toast; the banner stays unset and no scroll
						// thread starts.
						if (info == null) {
							Toast.makeText(mContext, "数据读取失败...", Toast.LENGTH_SHORT).show();
						} else {
							if (info.recommend != null) {

								recommend = info.recommend;

								// topgallery is assigned here before any thread starts, so
								// mhandler never receives MSG_UPDATE while it is still null.
								topgallery = (Gallery) findViewById(R.id.topgallery);

								CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.topviewflowindic);
								indic.setViewFlow(topgallery);
								topgallery.setOnItemSelectedListener(indic);

								final TopImageAdapter imageAdapter = new TopImageAdapter();

								topgallery.setAdapter(imageAdapter);
								topgallery
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(AdapterView<?> arg0,
													View arg1, int arg2, long arg3) {
												ClickEventUtil.processListCatogyGalleryView(
														recommend.get(arg2),
														Template11LeftSecondLevelActivity.this);
											}
										});
								// The count is captured once, and the modulo at the top of each
								// pass keeps the index in 0..count-1. For example, with 3 entries
								// the selections go 0, 1, 2, 0, and so on, one every 3 seconds.
								final int count_drawble = imageAdapter.getCount();
								// With one entry or none, no thread starts, so an empty list never
								// reaches the modulo by zero.
								if (recommend.size() > 1) {

									Thread t = new Thread(new Runnable() {

										@Override
										public void run() {
											while (isalive) {
												cur_index = (cur_index % count_drawble);
												Message msg = mhandler
														.obtainMessage(
																MSG_UPDATE,
																cur_index, 0);
												mhandler.sendMessage(msg);
												try {
													Thread.sleep(3000);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												cur_index++;
											}
										}
									});
									t.start();
								}
							}
						}

					}
				}).execute(org_main_data.link, page + "", count + "");

	}

	protected Gallery topgallery;

	/**
	 * Reads the activity's recommend field directly, so it must only be attached after recommend
	 * is set.
	 */
	public class TopImageAdapter extends BaseAdapter {

		public TopImageAdapter() {

		}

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
			// Builds a new ImageView on every call; convertView is not reused.
			ImageView img = new ImageView(mContext);
			BitmapProcessor processor = new BitmapProcessor() {

				@Override
				public Bitmap process(Bitmap inBitmap) {
					float bgWidth = inBitmap.getWidth();
					float bgHeight = inBitmap.getHeight();
					Bitmap outBitmap;
					// When either side is below the target of screen width by height/3, scales
					// uniformly by the larger ratio so both sides cover the target, then crops
					// from the top-left. For example, a target of 1080x640 and a 540x400 image
					// give scaleX 2 and scaleY 1.6; scaling by 2 gives 1080x800, cropped to
					// 1080x640. Otherwise it crops from the top-left without scaling.
					if (bgWidth < width || bgHeight < ((float)height/3)
							) {

						Matrix matrix = new Matrix();
						float scaleX = width / bgWidth;
						float scaleY = ((float)height / 3) / bgHeight;
						if (scaleY >= scaleX)
							matrix.setScale(scaleY, scaleY);
						else
							matrix.setScale(scaleX, scaleX);

						Bitmap scaledBitmap = Bitmap.createBitmap(inBitmap, 0, 0,
								(int) bgWidth, (int) bgHeight, matrix, true);
						inBitmap.recycle();
						outBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, width, (int)(height / 3.0f));
					} else {
						outBitmap = Bitmap.createBitmap(inBitmap, 0, 0, width,
								(int)(height / 3.0f));
					}
					return outBitmap;
				}

			};
			String url = "";
			Top_data top_data = recommend.get(position);
			// An entry without a photo or photo_middle passes an empty url to ImageUtil.
			if (top_data.photo != null && top_data.photo.photo_middle != null) {
				url = top_data.photo.photo_middle;
			}
			ImageUtil.setItemImageView(img, url, 0, ImageScaleType.EXACTLY,
					processor);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setPadding(0, 0, 0, 0);
			return img;
		}
	}

	protected List<Top_data> recommend;

	/**
	 * The message code the auto-scroll thread posts; arg1 carries the index to select.
	 */
	private static final int MSG_UPDATE = 2;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		}
	}

	/**
	 * page and count are sent to the task as string arguments: page 1, 20 items.
	 */
	protected int page = 1;

	protected int count = 20;

}
