/*
 * Builds the app's four-tab main screen on a FragmentTabHost and, when template_type is 11, adds a
 * left slide-out menu listing the cached index info's main_data. onCreate reads the cache, fills
 * fragmentArray and mImageViewArray from theme_style, then initView builds one tab per array slot
 * and initView2 wires the menu, so both arrays must be filled before initView runs. The menu's
 * position is the leftMargin of layout_left, ranging from -MAX_WIDTH (hidden) to 0 (shown);
 * dragging (onTouch, doScrolling), clicks and the AsynMove step animation all change it. A
 * connectivity receiver registered in onCreate and unregistered in onDestroy reloads search hot
 * words on reconnect, and the back key must be pressed twice within 2 seconds to reach super.
 */
package com.dorvarex.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.IndexInfo;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.cache.CacheIndexInfo;
import com.dorvarex.emoji.FaceConversionUtil;
import com.dorvarex.floatwindow.FloatWindowService;
import com.dorvarex.ui.fragment.FragmentAdvice;
import com.dorvarex.ui.fragment.FragmentHome;
import com.dorvarex.ui.fragment.FragmentOnline;
import com.dorvarex.ui.fragment.FragmentSWT;
import com.dorvarex.ui.fragment.FragmentSearch;
import com.dorvarex.ui.fragment.FragmentUser;
import com.dorvarex.util.ClickEventUtil;
import com.dorvarex.util.TopViewUtil;
import com.dorvarex.widget.adapter.layout_more_left_list_Adapter;
import com.lanrelix.russula.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面
 * 
 */
public class MainTabActivity extends BaseFragmentActivity implements View.OnClickListener, GestureDetector.OnGestureListener, View.OnTouchListener {
	private LayoutInflater layoutInflater;
	/**
	 * layout_left is the slide-out menu and layout_right the main content; the drag and animation
	 * code move the menu by changing their LinearLayout leftMargins.
	 */
	private LinearLayout layout_left, layout_right;

	/** 定义数组来存放Fragment界面 */
	private Class<?> fragmentArray[] = new Class[4];

	/** 定义数组来存放按钮图片 */
	private int mImageViewArray[] = new int[4];

	/**
	 * AsynMove waits sleep_time milliseconds between steps and moves SPEED pixels per step.
	 */
	private final static int sleep_time = 5;
	private final static int SPEED = 30;
	/**
	 * Set by the pre-draw listener so the menu is measured and hidden only on the first draw.
	 */
	private boolean hasMeasured = false;
	private GestureDetector mGestureDetector;
	private int window_width;
	/**
	 * Reset to 0 in onDown and summed in doScrolling over one gesture.
	 */
	private float mScrollX;
	public FragmentTabHost mTabHost;
	/**
	 * Measured width of layout_left; it stays 0 until the first pre-draw.
	 */
	private int MAX_WIDTH = 0;
	/**
	 * True while a drag is moving the menu between its two ends; onTouch reads it on ACTION_UP to
	 * decide whether to snap open or shut.
	 */
	private boolean isScrolling = false;
	private static final String TAG = MainTabActivity.class.getSimpleName();
	ConnectionChangeReceiver mNetworkStateReceiver;
	OnHeadlineSelectedListener mCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Publishes this activity through a static field on MyApplication so other code can reach
		// it.
		MyApplication.mainTabActivity = this;
		fragmentArray[0] = FragmentHome.class;

		if ("15".equals("32")) {
			fragmentArray[1] = FragmentAdvice.class;
		} else if ("15".equals("42")) {
			fragmentArray[1] = FragmentSWT.class;
		} else {
			fragmentArray[1] = FragmentOnline.class;
		}
		fragmentArray[2] = FragmentSearch.class;
		fragmentArray[3] = FragmentUser.class;

		// 获取缓存的初始化接口数据
		CacheIndexInfo indexInfoCache = new CacheIndexInfo();
		// The code below dereferences the cached IndexInfo with no null check, and the menu reads
		// it again later.
		indexInfo = indexInfoCache.getIndexInfo();

		// Copied into the application singleton, where getTabItemView, processTopView, onTouch and
		// doScrolling read them.
		MyApplication.getInstance().theme_style = indexInfo.theme_style;
		MyApplication.getInstance().template_type = indexInfo.template_type;

		// 聊天浮动框功能处理 开启
		if (indexInfo.android_chat_icon != null && !"".equals(indexInfo.android_chat_icon)) {
			Intent intent = new Intent(MainTabActivity.this, FloatWindowService.class);
			startService(intent);
		}

		// 底部切换按钮相关样式
		if (MyApplication.getInstance().theme_style == 803) {
			mImageViewArray[0] = R.drawable.tab_home_btn_10;
			mImageViewArray[1] = R.drawable.tab_advice_btn_10;
			mImageViewArray[2] = R.drawable.tab_search_btn_10;
			mImageViewArray[3] = R.drawable.tab_user_btn_10;
		} else if (MyApplication.getInstance().theme_style == 802) { // 底部为电话、咨询
			mImageViewArray[0] = R.drawable.shouye3;
			mImageViewArray[1] = R.drawable.dianhua3;
			mImageViewArray[2] = R.drawable.zixun3;
			mImageViewArray[3] = R.drawable.geren3;
			// For theme_style 802, tab 1 holds a second FragmentHome whose tab works as a call
			// button (see onTabChanged), and the chat fragment moves to tab 2 in place of search.
			fragmentArray[0] = FragmentHome.class;

			if ("15".equals("32")) {
				fragmentArray[2] = FragmentAdvice.class;
			} else if ("15".equals("42")) {
				fragmentArray[2] = FragmentSWT.class;
			} else {
				fragmentArray[2] = FragmentOnline.class;
			}

			fragmentArray[1] = FragmentHome.class;

			fragmentArray[3] = FragmentUser.class;
			
		} else {
			mImageViewArray[0] = R.drawable.tab_home_btn;
			mImageViewArray[1] = R.drawable.tab_advice_btn;
			mImageViewArray[2] = R.drawable.tab_search_btn;
			mImageViewArray[3] = R.drawable.tab_user_btn;
		}

		// Emoji text is loaded on a separate thread so onCreate does not block on it; nothing here
		// waits for it to finish.
		new Thread(new Runnable() {
			@Override
			public void run() {
				FaceConversionUtil.getInstace().getFileText(getApplication());
			}
		}).start();

		initView();

		// Registered for CONNECTIVITY_ACTION; onDestroy unregisters it, so the two calls must stay
		// paired.
		mNetworkStateReceiver = new ConnectionChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkStateReceiver, filter);
	}

	/** 当Activity中止时，由系统调用 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mNetworkStateReceiver);
	}

	/** 初始化组件 */
	private void initView() {
		/** 实例化布局对象 */
		layoutInflater = LayoutInflater.from(this);

		/** 实例化FragmentTabHost对象 */
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab; tab fragments are placed in R.id.realtabcontent.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		/** 得到fragment的个数 */
		int count = fragmentArray.length;

		// Tab i uses fragmentArray[i] and mImageViewArray[i], and its tag is the index as a string
		// ("0" to "3"); onTabChanged and the receiver's findFragmentByTag("2") depend on these
		// tags.
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec;
			// Only the tab at index 1 also gets an Intent with FLAG_ACTIVITY_CLEAR_TOP through
			// setContent.
			if(i == 1)
				tabSpec = mTabHost.newTabSpec(i + "").setIndicator(getTabItemView(i)).setContent(new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			else
				tabSpec = mTabHost.newTabSpec(i + "").setIndicator(getTabItemView(i));

			/** 将Tab按钮添加进Tab选项卡中 */
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			mTabHost.getTabWidget().setPadding(0, 0, 0, 0);
		}

		// 底部为电话、咨询监听
		if (MyApplication.getInstance().theme_style == 802) {
			// Selecting tab "1" places a call through FragmentAdvice.makeCall and switches
			// straight back to tab 0, so that tab's fragment is not left showing; every tab change
			// then refreshes the top bar.
			mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {

					// 呼叫电话
					if (tabId.equals("1")) {
						if (MyApplication.getInstance().theme_style == 802) {
							FragmentAdvice.makeCall(MainTabActivity.this);
							mTabHost.setCurrentTab(0);
						}
					}

					// 更新topview状态
					processTopView();
				}
			});
		}

		// Runs after the tabs exist because processTopView reads mTabHost.getCurrentTab().
		initView2();
	}

	/**
	 * 给Tab按钮设置图标
	 */

	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.main_tab_item, null);
		RelativeLayout tab_item_relativeLayout = (RelativeLayout) view.findViewById(R.id.tab_item_relativeLayout);
		// The image is decoded only to read its size and is then recycled. The cell is a quarter
		// of the screen wide and keeps the image's aspect ratio: on a 1080 px screen the width is
		// 270, and a 200x120 image gives a height of 270*120/200 = 162. If decoding returns null,
		// a 5:8 ratio gives 270*5/8 = 168.
		Bitmap bit = BitmapFactory.decodeResource(getResources(), mImageViewArray[index]);

		if (bit != null) {
			int height = bit.getHeight();
			int width = bit.getWidth();
			if(!bit.isRecycled())
			bit.recycle();

			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(0, 0);
			layoutParams.width = MyApplication.getInstance().screenWidth / 4; // 设置宽度
			layoutParams.height = (int) (layoutParams.width * ((float) height / width));
			Log.i("TabHostHeight", layoutParams.height + "");
			tab_item_relativeLayout.setLayoutParams(layoutParams);
		} else {
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(0, 0);
			layoutParams.width = MyApplication.getInstance().screenWidth / 4; // 设置宽度
			layoutParams.height = (int) (layoutParams.width * ( 5f / 8f));
			Log.i("TabHostHeight", layoutParams.height + "");
			
			tab_item_relativeLayout.setLayoutParams(layoutParams);
		}
		
		// The same drawable becomes the cell background, which is why the cell was sized to it.
		tab_item_relativeLayout.setBackgroundResource(mImageViewArray[index]);

		if (index == 2 && MyApplication.getInstance().template_type == 11) {
			int theme_style = MyApplication.getInstance().theme_style;
		}

		return view;
	}

	/**
	 * Lets other code switch tabs by index 0 to 3.
	 */
	public void setCurrentPage(int index) {
		mTabHost.setCurrentTab(index);
	}

	/**
	 * 网络检查类
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Returns true as soon as any network reports CONNECTED; returns false when there is no
		// ConnectivityManager, no info array or no connected network.
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			Log.i("NetWorkState", "Unavailabel");
		} else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						Log.i("NetWorkState", "Availabel");
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 按钮再按一次退出程序
	 */
	private static Boolean isExit = false;

	/**
	 * isExit is static, so every instance shares it; the timer thread clears it 2 seconds after
	 * the first back press.
	 */
	Timer tExit = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false; // 取消退出
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// flag stays true, so the back key is consumed unless a second press within the window
		// hands it to super.
		boolean flag = true;
		// 模拟2次Back键，退出应用
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A second press inside the 2-second window clears isShowing and passes the key to
			// super.
			if (isExit) {
				MyApplication.isShowing = false; // 重设为false
				return super.onKeyDown(keyCode, event);
			} else {
				isExit = true;
				Toast.makeText(this, "再按一次后退键退出程序", Toast.LENGTH_SHORT).show();
				// A fresh TimerTask is made on each first press because a TimerTask can be
				// scheduled only once; scheduling it again makes Timer throw
				// IllegalStateException.
				task = null;
				task = new TimerTask() {
					@Override
					public void run() {
						isExit = false; // 取消退出
					}
				};
				tExit.schedule(task, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
			}
		}

		// 如果左菜单已展开，按back，返回折叠状态
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && layout_left != null) {
			android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) layout_left.getLayoutParams();
			if (layoutParams.leftMargin >= 0) {
				new AsynMove().execute(new Integer[] {-SPEED});
			}
		}

		return flag;
	}

	// ---------------------- Template11 start --------------------------
	public IndexInfo indexInfo;
	private ListView listView;

	private void initView2() {
		layout_left = (LinearLayout) findViewById(R.id.layout_left);
		layout_right = (LinearLayout) findViewById(R.id.layout_right);
		// The pre-draw measurement is registered for every template, not only template 11.
		getMAX_WIDTH();

		if (MyApplication.getInstance().template_type == 11) {
			if (MyApplication.getInstance().theme_style == 802) {
				processTopView();
			}

			TextView btn = (TextView) findViewById(R.id.huameishouye);
			btn.setOnClickListener(this);

			listView = (ListView) findViewById(R.id.list);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
					// Taps are ignored when main_data is null.
					if (indexInfo.main_data == null || position > indexInfo.main_data.size())
						return;

					Main_data mainData = indexInfo.main_data.get(position);
					// Items whose is_last is neither "true" nor "1" open a second-level menu; the
					// rest run their click action directly.
					if (!mainData.is_last.equals("true") && !mainData.is_last.equals("1")) {
						// 跳转到模板11二级菜单
						Template11LeftSecondLevelActivity.startTemplate11LeftSecondLevelActivity(MainTabActivity.this, mainData);
					} else {
						// 执行相关功能
						ClickEventUtil.processClickEvent(mainData, null, MainTabActivity.this);
					}
				}
			});
			listView.setAdapter(new layout_more_left_list_Adapter(this, indexInfo.main_data, R.layout.layout_more_left_item));

			// The touch listeners are attached in the same branch that creates mGestureDetector,
			// which onTouch uses.
			layout_right.setOnTouchListener(this);
			layout_left.setOnTouchListener(this);
			mGestureDetector = new GestureDetector(this);
			mGestureDetector.setIsLongpressEnabled(false);
		}
	}

	/**
	 * 处理顶部TopView相关事项
	 */
	private void processTopView() {
		// is11 is true only for theme_style 802. The top bar is shown only on tab 0 under template
		// 11 and is hidden otherwise.
		boolean is11 = MyApplication.getInstance().theme_style == 802 ? true : false;
		LinearLayout top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		if (mTabHost.getCurrentTab() == 0 && MyApplication.getInstance().template_type == 11) {
			top_topbar_containerLinearLayout.setVisibility(View.VISIBLE);
    		if(MyApplication.getInstance().theme_style == 803){
    			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_10, MyApplication.hospital_name, is11, is11);
    			// 白色背景
    			top_topbar_containerLinearLayout.getChildAt(1).setBackgroundColor(getResources().getColor(R.color.white));
    		}else if(MyApplication.getInstance().theme_style == 802){
    			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_11, MyApplication.hospital_name, is11, is11);
    		}else{
    			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar, MyApplication.hospital_name, is11, is11);
    		}
    		
			// 为第一个可见的顶部栏设置左右按钮的点击事件
			for (int i = 0; i < top_topbar_containerLinearLayout.getChildCount(); i++) {
				RelativeLayout relativeLayout = (RelativeLayout) top_topbar_containerLinearLayout.getChildAt(i);
				if (relativeLayout.getVisibility() != View.GONE) {
					ImageView imageview = (ImageView) relativeLayout.getChildAt(0);
					View view = relativeLayout.getChildAt(1);
					TopViewUtil.processingGrandson(relativeLayout, imageview, view, "gengduo_btn", "search_btn");
					imageview.setOnClickListener(this);
					view.setOnClickListener(this);
					break;
				}
			}
		} else {
			top_topbar_containerLinearLayout.setVisibility(View.GONE);
		}
	}

	void getMAX_WIDTH() {
		// On the first pre-draw, the menu is hidden by setting its leftMargin to minus its own
		// width, and the content panel is stretched to the full screen width. Returning true lets
		// each draw go ahead; later calls do nothing once hasMeasured is set.
		ViewTreeObserver vto = layout_left.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				if (!hasMeasured) {
					window_width = MyApplication.getInstance().screenWidth;
					MAX_WIDTH = layout_left.getWidth();
					android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) layout_left.getLayoutParams();
					layoutParams.leftMargin = -MAX_WIDTH;
					layout_left.setLayoutParams(layoutParams);

					android.widget.LinearLayout.LayoutParams layoutParams2 = (android.widget.LinearLayout.LayoutParams) layout_right.getLayoutParams();
					layoutParams2.width = window_width; // 设置宽度
					layout_right.setLayoutParams(layoutParams2);

					hasMeasured = true;
				}
				return true;
			}
		});
	}

	private View view = null;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Remembers the touched view for onSingleTapUp. For theme_style 803 the touch is not
		// consumed and the menu cannot be dragged.
		view = v;
		if (MyApplication.getInstance().theme_style != 803) {
			if (MotionEvent.ACTION_UP == event.getAction() && isScrolling) {
				android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) layout_left.getLayoutParams();
				// When the finger lifts mid-drag, the menu snaps shut or open around half the
				// window width: with window_width 1080 the threshold is -540, so a margin of -600
				// closes and -300 opens.
				if (layoutParams.leftMargin < -window_width / 2) {
					new AsynMove().execute(new Integer[] {-SPEED});
				} else {
					new AsynMove().execute(new Integer[] {SPEED});
				}
			}
			return mGestureDetector.onTouchEvent(event);
		} else {
			return false;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Resets the per-gesture drag state; returning true lets GestureDetector deliver the later
		// scroll and tap events of this gesture.
		mScrollX = 0;
		isScrolling = false;
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A tap on the menu panel while it is fully hidden slides it open.
		if (view != null && view == layout_left) {
			android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) layout_left.getLayoutParams();
			if (layoutParams.leftMargin <= -MAX_WIDTH) {
				new AsynMove().execute(new Integer[] {SPEED});
			}
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// GestureDetector passes the distance since the last callback, which is positive when the
		// finger moves left, so moving left closes the menu.
		doScrolling(distanceX);
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		return false;
	}

	/**
	 * 滑动
	 * 
	 * @param distanceX
	 *            本次滑动的水平距离
	 */
	void doScrolling(float distanceX) {
		if (MyApplication.getInstance().theme_style != 803) {
			isScrolling = true;
			android.widget.LinearLayout.LayoutParams layoutParamsLeft = (android.widget.LinearLayout.LayoutParams) layout_left.getLayoutParams();
			android.widget.LinearLayout.LayoutParams layoutParamsRight = (android.widget.LinearLayout.LayoutParams) layout_right.getLayoutParams();
			mScrollX += distanceX;
			// distanceX is the move since the last call, so the margin follows the finger: scroll
			// deltas of 10 and 10 move it by 20 px in all.
			layoutParamsLeft.leftMargin = (int) (layoutParamsLeft.leftMargin - distanceX);
			// The content panel's margin is held at 0 throughout a drag.
			layoutParamsRight.leftMargin = 0;
			// Clamps the margin to [-MAX_WIDTH, 0], and reaching either end ends the drag so
			// ACTION_UP does not snap. Example: with MAX_WIDTH 300, a margin of -20 and distanceX
			// -30 gives 10, which is clamped to 0.
			if (layoutParamsLeft.leftMargin >= 0) {
				isScrolling = false;
				layoutParamsLeft.leftMargin = 0;
				layoutParamsRight.leftMargin = 0;
			} else if (layoutParamsLeft.leftMargin <= -MAX_WIDTH) {
				isScrolling = false;
				layoutParamsLeft.leftMargin = -MAX_WIDTH;
				layoutParamsRight.leftMargin = 0;
			}

			layout_left.setLayoutParams(layoutParamsLeft);
			layout_right.setLayoutParams(layoutParamsRight);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.huameishouye:
			case R.id.left_btn: {
				android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) layout_left.getLayoutParams();
				// Toggles the menu: when it is open (margin >= 0) it slides shut with -SPEED;
				// otherwise it slides open. right_btn opens SearchActivity instead.
				if (layoutParams.leftMargin >= 0) {
					new AsynMove().execute(new Integer[] {-SPEED});
				} else {
					new AsynMove().execute(new Integer[] {SPEED});
				}
				break;
			}

			case R.id.right_btn: {
				Intent intent = new Intent(this, SearchActivity.class);
				startActivity(intent);
				break;
			}

			default:
				break;
		}
	}

	/**
	 * 移动动画
	 */
	class AsynMove extends AsyncTask<Integer, Integer, Void> {
		@Override
		protected Void doInBackground(Integer... speed) {
			// The background thread only counts steps and sleeps; the margins are changed in
			// onProgressUpdate on the UI thread. Steps = ceil(MAX_WIDTH / |speed|): with MAX_WIDTH
			// 200 and speed 30, that is 6 remainder 20, so 7 steps of 5 ms. With MAX_WIDTH 0 there
			// are no steps.
			int times;
			if (MAX_WIDTH % Math.abs(speed[0]) == 0)
				times = MAX_WIDTH / Math.abs(speed[0]);
			else
				times = MAX_WIDTH / Math.abs(speed[0]) + 1;
			for (int i = 0; i < times; i++) {
				publishProgress(new Integer[] {speed[0]});
				try {
					Thread.sleep(sleep_time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) layout_left.getLayoutParams();
			android.widget.LinearLayout.LayoutParams layoutParams2 = (android.widget.LinearLayout.LayoutParams) layout_right.getLayoutParams();
			// A positive step opens the menu, capped at 0 (for example -20 + 30 gives 10, which
			// becomes 0); a negative step closes it, floored at -MAX_WIDTH. The content margin is
			// clamped to 0 from above when opening and from below when closing, so it stays at 0
			// if it starts there.
			if (values[0] > 0) {
				layoutParams.leftMargin = Math.min(layoutParams.leftMargin + values[0], 0);
				layoutParams2.leftMargin = Math.min(layoutParams2.leftMargin + values[0], 0);
			} else {
				layoutParams.leftMargin = Math.max(layoutParams.leftMargin + values[0], -MAX_WIDTH);
				layoutParams2.leftMargin = Math.max(layoutParams2.leftMargin + values[0], 0);
			}
			layout_right.setLayoutParams(layoutParams2);
			layout_left.setLayoutParams(layoutParams);
		}
	}

	// ---------------------- Template11 end ------------------------------

	public interface OnHeadlineSelectedListener {
		/**
		 * The one callback type that mCallback holds.
		 */
		public void onArticleSelected(int position);
	}

	public class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "网络状态改变");
			// On a change, a connected network triggers the search reload; otherwise a long toast
			// reports the disconnect.
			boolean success = isNetworkAvailable(context);
			if (success) {
				try {
					// On reconnect, the search tab's fragment is looked up by its tag "2" where the tab
					// host keeps it, and its hot words are reloaded; if the tab was never opened, or
					// holds another fragment (theme 802), nothing happens.
					Fragment frag = MainTabActivity.this.getSupportFragmentManager().findFragmentByTag("2");
					if (frag instanceof FragmentSearch) {
						FragmentSearch mFrag = (FragmentSearch) frag;
						mFrag.loadHotSearchWords();
					}
				} catch (ClassCastException e) {
					throw new ClassCastException("you must implement OnHeadlineSelectedListener");
				}
			} else {
				Toast.makeText(context, context.getString(R.string.your_network_has_disconnected), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onResume() {
		// isShowing is set true on every resume; onKeyDown clears it on exit.
		MyApplication.isShowing = true; // 在前台显示界面
		super.onResume();
	}
}
