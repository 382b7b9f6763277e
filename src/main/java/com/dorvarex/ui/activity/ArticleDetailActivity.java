/*
 * Shows one article, loaded over the network from the link in the Main_data passed in the intent,
 * beside a share panel that slides in from the right. onCreate reads Main_data, wires the views
 * and starts TaskGetListOfArticle. Its callback stores the first article as top_data and reruns
 * initView to fill in the text and image. The content (layout_left) and the panel (layout_right)
 * are siblings whose leftMargins move together under drags, scroll-view flings and the AsynMove
 * animation, held between 0 and -MAX_WIDTH. Share buttons fetch the picture on worker threads and
 * hand results to the main-thread handler by message code, and collecting writes a row through
 * CollectionProvider.
 */
package com.dorvarex.ui.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.bean.data.ListArticle;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.bean.data.Top_data;
import com.dorvarex.bean.login.UserLoginInfo;
import com.dorvarex.cache.CacheUserLoginInfo;
import com.dorvarex.db.CollectionProvider;
import com.dorvarex.share.tencent.PublishActivity;
import com.dorvarex.share.weixin.WeixinShareUtill;
import com.dorvarex.task.TaskGetListOfArticle;
import com.dorvarex.ui.view.MyScrollView;
import com.dorvarex.ui.view.WaitDialog;
import com.dorvarex.util.Constants;
import com.dorvarex.util.DensityUtil;
import com.dorvarex.util.ImageUtil;
import com.dorvarex.util.TextUtil;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import org.apache.commons.httpclient.util.DateUtil;

/**
 * Implements touch, gesture and MyScrollView fling callbacks to drive the sliding panel, and
 * IWeiboHandler.Response to receive Weibo share results.
 */
public class ArticleDetailActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener, GestureDetector.OnGestureListener,
		MyScrollView.MyScrollViewFling, IWeiboHandler.Response{

	/**
	 * Pixels moved per animation step. The sign picks the direction: positive slides the content
	 * back toward margin 0 to close the panel, and negative slides it left to open it.
	 */
	private static final int SPEED = 30;
	/**
	 * Milliseconds slept between animation steps, so a full slide takes about steps times five
	 * milliseconds.
	 */
	private static final int sleep_time = 5;
	private GestureDetector mGestureDetector;
	/**
	 * Sum of the horizontal scroll distances since the last onDown. doScrolling subtracts this
	 * whole running sum on each call.
	 */
	private float mScrollX;
	/**
	 * Set once the pre-draw listener has sized both layouts, so the sizing runs only on the first
	 * frame even though the listener stays registered.
	 */
	private boolean hasMeasured = false;
	/**
	 * Screen width in pixels. It is both the content's width and the panel's resting leftMargin.
	 */
	private int window_width;
	private LinearLayout layout_left, layout_right;
	// layout_right的最大宽度
	private int MAX_WIDTH = 0;

	/**
	 * True only while a drag is moving the layouts between their bounds. The ACTION_UP handlers
	 * animate only when it is set, so a plain tap, or a drag stopped at an edge, does not start a
	 * slide.
	 */
	private boolean isScrolling = false;
	/**
	 * The view that received the latest touch, read by onSingleTapUp to decide whether a tap
	 * should close the panel.
	 */
	private View view = null;
	//将main_data传过来
	private static final String main_dataTag="main_dataTag";
	/**
	 * Source of the article link to load, and of most fields in the collection row and the share
	 * text.
	 */
	private Main_data main_data;
	// 由top_data填充信息
	private Top_data top_data;
	/**
	 * Static, so one dialog helper is shared by every instance of this activity.
	 */
	static WaitDialog WaitDialog = new WaitDialog();

	private IWeiboShareAPI mWeiboShareAPI;
	private MyScrollView scrollview;
	/**
	 * WeChat API handle, passed to WeixinShareUtill when the handler shares.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_articledetail);
		initSinaWeiBo(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
		// Cleared before the first initView so that pass only wires buttons and listeners. The
		// text is filled when the load callback calls initView again.
		top_data = null;
		main_data=getIntent().getParcelableExtra(main_dataTag);
		initView();
		getData(main_data);
	}

	/**
	 * Starts this screen for a result with request code startShare. The share_home button answers
	 * with RESULT_OK before finishing.
	 */
	public static void startArticleDetailActivity(Activity activity,Main_data main_data) {
		Intent intent = new Intent();
		intent.setClass(activity, ArticleDetailActivity.class);
		intent.putExtra(main_dataTag, main_data);
		activity.startActivityForResult(intent, startShare);
	}

	public void initSinaWeiBo(Bundle savedInstanceState){
		// Creates the Weibo share API. When the Weibo app is missing, a listener toasts if the
		// user cancels its download. When the activity is recreated from saved state, the
		// launching intent is passed to handleWeiboResponse with this as the callback, so
		// onResponse can report the result.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(ArticleDetailActivity.this, "YOUR_WEIBO_APP_KEY");
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
				@Override
				public void onCancel() {
					Toast.makeText(ArticleDetailActivity.this, 
							R.string.weibosdk_demo_cancel_download_weibo, Toast.LENGTH_SHORT).show();
				}
			});
		}
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}

	// 设置初始化时的View
	private void initView() {
		// Runs twice, once from onCreate and once after loading. The second run re-sets the same
		// listeners and adds a second pre-draw listener, which does nothing because hasMeasured is
		// already true.
		ImageView left_btn = (ImageView) findViewById(R.id.left_btn);
		left_btn.setImageResource(R.drawable.icon_back);
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(this);

		ImageView right_btn = (ImageView) findViewById(R.id.right_btn);
		right_btn.setImageResource(R.drawable.icon_share);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setOnClickListener(this);

		// 更改title中的内容信息
		if (top_data != null) {
			// Reached only after the article has loaded.
			TextView title = (TextView) findViewById(R.id.title);
			title.setVisibility(View.VISIBLE);
			title.setText(top_data.title);

			ImageView image = (ImageView) findViewById(R.id.image);
			TextView sub_title = (TextView) findViewById(R.id.sub_title);
			TextView time = (TextView) findViewById(R.id.time);
			TextView content = (TextView) findViewById(R.id.content);
			sub_title.setText(top_data.title);
			time.setText(top_data.time);
			String body = top_data.body;
			// Removes each image marker, so "a[img=1]b[img=2]c" becomes "abc".
			body = body.replaceAll("\\[img=.*?\\]", "");
			body = TextUtil.ToDBC(body);
			content.setText(body);
			// Loads the article's middle-size photo into the header image.
			ImageUtil.setItemImageView(image, top_data.photo.photo_middle, 0,
					ImageScaleType.IN_SAMPLE_INT);
		}

		LinearLayout share_home = (LinearLayout) findViewById(R.id.share_home);
		LinearLayout share_weixin = (LinearLayout) findViewById(R.id.share_weixin);
		LinearLayout share_weixin_cirl = (LinearLayout) findViewById(R.id.share_weixin_cirl);
		LinearLayout share_sina = (LinearLayout) findViewById(R.id.share_sina);
		LinearLayout share_tencent = (LinearLayout) findViewById(R.id.share_tencent);
		LinearLayout share_clloction = (LinearLayout) findViewById(R.id.share_clloction);

		share_home.setOnClickListener(this);
		share_weixin.setOnClickListener(this);
		share_weixin_cirl.setOnClickListener(this);
		share_sina.setOnClickListener(this);
		share_tencent.setOnClickListener(this);
		share_clloction.setOnClickListener(this);

		layout_left = (LinearLayout) findViewById(R.id.layout_left);
		layout_right = (LinearLayout) findViewById(R.id.layout_right);

		scrollview = (MyScrollView) findViewById(R.id.scrollview);
		scrollview.setMyScrollViewFling(this);
		layout_right.setOnTouchListener(this);
		layout_left.setOnTouchListener(this);

		// Uses this activity as the gesture listener. Long press is off, so holding still before
		// dragging still reaches onScroll.
		mGestureDetector = new GestureDetector(this);
		mGestureDetector.setIsLongpressEnabled(false);

		// 更新MAX_WIDTH
		getMAX_WIDTH();
	}

	// 从网络获取数据
	private void getData(Main_data org_main_data) {
		// Shown here and hidden in the callback on every outcome. An empty article list hides it
		// and leaves top_data null.
		WaitDialog.showDialog(this, "正在加载...", true);
		TaskGetListOfArticle task_gla = new TaskGetListOfArticle(
				new TaskGetListOfArticle.OnGetListArticleListener() {
					@Override
					public void onGetListArticleListener(ListArticle info) {
						WaitDialog.hideDialog(ArticleDetailActivity.this);
						if (info == null) {
							Toast.makeText(ArticleDetailActivity.this, "数据读取失败...", Toast.LENGTH_SHORT)
									.show();
						} else if (info.article_list != null&& info.article_list.size() > 0) {
							//由getListArticle的结构体得到article列表，由article_list得到top_data
								top_data = info.article_list.get(0);
								// 更新界面
								initView();
								}
							}
						});
		// Loads using the passed item's link, so the intent must carry a Main_data.
		task_gla.execute(org_main_data.link);
	}

	/**
	 * Defers sizing until the first pre-draw, when widths are known. MAX_WIDTH takes the panel's
	 * measured width. The content is widened to the full screen and the panel is pushed just past
	 * its right edge. For example, on a 720 px screen with a 500 px panel, closed gives content 0
	 * and panel 720, and fully open gives content -500 and panel 220.
	 */
	void getMAX_WIDTH() {
		ViewTreeObserver viewTreeObserver = layout_left
				.getViewTreeObserver();
		viewTreeObserver
				.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						if (!hasMeasured) {
							window_width = (int) DensityUtil
									.getPixcelWidth(ArticleDetailActivity.this);
							MAX_WIDTH = layout_right.getWidth();

							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left
									.getLayoutParams();
							RelativeLayout.LayoutParams layoutParamsRight = (RelativeLayout.LayoutParams) layout_right
									.getLayoutParams();
							layoutParams.width = window_width;
							layout_left.setLayoutParams(layoutParams);
							layoutParamsRight.leftMargin = window_width;
							layout_right.setLayoutParams(layoutParamsRight);

							hasMeasured = true;
						}
						// Returning true lets the frame draw.
						return true;
					}
				});
	}

	// 拦截返回按钮的事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the panel is open (content margin below 0), the first Back press starts closing it
		// and returns without calling super, so the activity's own Back handling in onKeyDown is
		// skipped for that press.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left
					.getLayoutParams();
			if (layoutParams.leftMargin < 0) {
				new AsynMove().execute(SPEED);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		view = v;
		// A finished drag snaps to one end. The threshold is half the screen width, not half the
		// panel. For example, with 720 px, a margin of -400 is below -360, so the panel opens
		// fully, and -200 closes it.
		if (MotionEvent.ACTION_UP == event.getAction() && isScrolling == true) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left
					.getLayoutParams();
			if (layoutParams.leftMargin < -window_width / 2) {
				new AsynMove().execute(-SPEED);
			} else {
				new AsynMove().execute(SPEED);
			}
		}

		// Every event goes to the detector. Its result is returned, so onDown returning true keeps
		// the gesture's later events coming to this listener.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Resets the per-gesture state, so each drag starts its running sum from zero.
		mScrollX = 0;
		isScrolling = false;
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (view == null) {
			return true;
		}
		// A tap on the content while the panel is open closes the panel. Taps recorded on
		// layout_right are left alone here.
		if (view == layout_left) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left
					.getLayoutParams();
			if (layoutParams.leftMargin < 0) {
				new AsynMove().execute(SPEED);
			} 
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// GestureDetector reports distanceX as the previous x minus the current x, so a leftward
		// drag is positive and opens the panel.
		doScrolling(distanceX);
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void doFlingLeft(float distanceX) {
		doScrolling(distanceX);
	}

	@Override
	public void doFlingRight(float distanceX) {
		doScrolling(distanceX);
	}

	@Override
	public void doFlingOver(MotionEvent event) {
		if (MotionEvent.ACTION_UP == event.getAction() && isScrolling == true) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left
					.getLayoutParams();
			if (layoutParams.leftMargin < -window_width / 2) {
				new AsynMove().execute(-SPEED);
			} else {
				new AsynMove().execute(SPEED);
			}
		}
	}

	/**
	 * Moves the content by the running sum and keeps the panel exactly window_width to its right,
	 * then clamps both layouts at the open and closed ends.
	 */
	void doScrolling(float distanceX) {
		isScrolling = true;
		mScrollX = mScrollX + distanceX;

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left
				.getLayoutParams();
		RelativeLayout.LayoutParams layoutParamsRight = (RelativeLayout.LayoutParams) layout_right
				.getLayoutParams();

		// For example, from margin 0, two calls with distanceX 5 give sums of 5 and then 10, so
		// the margin goes to -5 and then -15.
		layoutParams.leftMargin = (int) (layoutParams.leftMargin - mScrollX);
		layoutParamsRight.leftMargin = layoutParams.leftMargin + window_width;

		// 检测layout_left位置是否越界
		if (layoutParams.leftMargin >= 0) {
			// Reaching a bound clears isScrolling, so releasing here starts no animation.
			isScrolling = false;
			layoutParams.leftMargin = 0;
			layoutParamsRight.leftMargin = window_width;
		} else if (layoutParams.leftMargin <= -MAX_WIDTH) {
			isScrolling = false;
			layoutParams.leftMargin = -MAX_WIDTH;
			layoutParamsRight.leftMargin = window_width - MAX_WIDTH;
		}
		layout_left.setLayoutParams(layoutParams);
		layout_right.setLayoutParams(layoutParamsRight);
	}

	// 处理各按钮的点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_home:
			setResult(RESULT_OK);
			finish();
			break;
			//微信好友：下载分享用的bitmap
		case R.id.share_weixin:
			// The picture is fetched on a worker thread because Android does not allow network
			// calls on the main thread. The bitmap then reaches the handler, which runs on the
			// main thread.
			WaitDialog.showDialog(this, "正在加载...", true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = null;
					try {
						URL url = new URL(top_data.photo.photo_middle);
						URLConnection conn = url.openConnection();
						HttpURLConnection httpConn = (HttpURLConnection) conn;
						// Any other response code leaves bitmap null, and the message is still
						// sent.
						if (httpConn.getResponseCode() == 200) {
							// 得到输入流
							InputStream inputStream = httpConn.getInputStream();
							bitmap = BitmapFactory.decodeStream(inputStream);
						}
						// The handler shares it with what = 2 (friends) or 3 (moments).
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = bitmap;
						msg.sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						// no picture, or no article to share: the handler won't hide the dialog
						WaitDialog.hideDialog(ArticleDetailActivity.this);
					}
				}
			}).start();
			break;
			//微信朋友圈：下载分享用的bitmap
		case R.id.share_weixin_cirl:
			// Same flow as the friends share, with message code 3.
			WaitDialog.showDialog(this, "正在加载...", true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = null;
					try {
						URL url = new URL(top_data.photo.photo_middle);
						URLConnection conn = url.openConnection();
						HttpURLConnection httpConn = (HttpURLConnection) conn;
						if (httpConn.getResponseCode() == 200) {
							// 得到输入流
							InputStream inputStream = httpConn.getInputStream();
							bitmap = BitmapFactory.decodeStream(inputStream);
						}
						Message msg = handler.obtainMessage();
						msg.what = 3;
						if(bitmap!=null){
							msg.obj = bitmap;
						}
						msg.sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						// no picture, or no article to share: the handler won't hide the dialog
						WaitDialog.hideDialog(ArticleDetailActivity.this);
					}
				}
			}).start();
			break;
			//直接新浪微博分享，不需要先分享再编辑
		case R.id.share_sina:
			try {
				// Shares only after the article has loaded and the environment check passes. A
				// WeiboShareException from these calls is shown as a long toast.
				if (top_data != null && mWeiboShareAPI.checkEnvironment(true)) {
					mWeiboShareAPI.registerApp();
					sendMessage(true,true);
				}
			} catch (WeiboShareException e) {
				e.printStackTrace();
				Toast.makeText(ArticleDetailActivity.this, 
						e.getMessage(), Toast.LENGTH_LONG).show();
			}
			break;
			//通过编辑，腾讯微博分享
		case R.id.share_tencent:
			// Hands both data objects to PublishActivity for editing. top_data is still null if
			// the article has not loaded.
			Intent intent = new Intent(ArticleDetailActivity.this, PublishActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("main_data", main_data);
			bundle.putParcelable("top_data", top_data);
			intent.putExtras(bundle);
			startActivity(intent);
			WaitDialog.hideDialog(this);
			break;
		case R.id.share_clloction:
			collectionUtil();
			break;
		case R.id.left_btn:
			finish();
			break;
		// Toggles the panel: a closed panel (margin 0 or more) opens, and an open one closes.
		case R.id.right_btn:
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left
					.getLayoutParams();
			if (layoutParams.leftMargin >= 0) {
				new AsynMove().execute(-SPEED);
			} else {
				new AsynMove().execute(SPEED);
			}
			break;
		}
	}

	/**
	 * Stores the current article for a logged-in user. A user counts as logged in when the cached
	 * info has otherInfo or normalInfo set. Duplicates are checked before inserting.
	 */
	public void collectionUtil(){
		UserLoginInfo user_login_info = new CacheUserLoginInfo().getUserLoginInfo();
		//判断是否进行用户登录
		if (user_login_info == null || (user_login_info.otherInfo==null&&user_login_info.normalInfo == null)) {
			Toast.makeText(ArticleDetailActivity.this,R.string.shouldbe_login, Toast.LENGTH_SHORT).show();
		} else if (top_data == null) {
			// the article has not loaded: there is nothing to store
			Toast.makeText(ArticleDetailActivity.this,R.string.store_faild, Toast.LENGTH_SHORT).show();
		} else {
			Uri content_uri = CollectionProvider.CONTENT_URI;
			ContentResolver resolver = getContentResolver();
			// An existing row counts as a duplicate when its photo column equals main_data's
			// middle photo URL, so two items with the same photo are treated as the same entry.
			Cursor cursor = resolver.query(content_uri,Constants.PROJECTION_IN, " photo = ? ",new String[] { main_data.photo.photo_middle }, null);
			
			if (cursor.getCount() > 0) {
				Toast.makeText(ArticleDetailActivity.this,R.string.have_here, Toast.LENGTH_SHORT).show();
			} else {
				// The row mixes list-level fields from main_data with body, category_id and
				// sub_title from the loaded article.
				ContentValues values = new ContentValues();
				values.put("uid", main_data.uid);
				values.put("app_id", main_data.app_id);
				values.put("body", top_data.body);
				values.put("category_id", top_data.category_id);
				values.put("current_dir", main_data.current_dir);
				values.put("detail_link", main_data.detail_link);
				values.put("is_last", main_data.is_last);
				values.put("link", main_data.link);
				values.put("name", main_data.name);
				values.put("next_template", main_data.next_template);
				values.put("photo", main_data.photo.photo_middle);
				values.put("share_link", main_data.share_link);
				values.put("share_link_wx", main_data.share_link_wx);
				values.put("show_type", main_data.show_type);
				values.put("sub_title", top_data.sub_title);
				values.put("subname", main_data.subname);
				values.put("template", main_data.template);
				values.put("time", main_data.time);
				values.put("title", main_data.title);
				values.put("type", main_data.type);
				values.put("type_desc", main_data.type_desc);
				// Stamps the row with the current time, formatted as text by commons-httpclient's
				// DateUtil.
				values.put("date",DateUtil.formatDate(new Date()));
				resolver.insert(content_uri, values);
				Toast.makeText(ArticleDetailActivity.this, R.string.store_success,Toast.LENGTH_SHORT).show();
			}
			// Closed on both the duplicate and the insert path.
			cursor.close();
		}
	}
	
	// 分步移动左右两个布局的动画任务
	class AsynMove extends AsyncTask<Integer, Integer, Void> {
		/**
		 * Takes enough steps to cover the full panel width from either end, rounding up. For
		 * example, with MAX_WIDTH 500 and SPEED 30, 500 % 30 is 20, so there are 16 + 1 = 17 steps
		 * (510 px). The clamps in onProgressUpdate absorb the excess and any steps left over when
		 * starting mid-way.
		 */
		@Override
		protected Void doInBackground(Integer... values) {
			int times;
			if (MAX_WIDTH % Math.abs(values[0]) == 0) {
				times = MAX_WIDTH / Math.abs(values[0]);
			} else {
				times = MAX_WIDTH / Math.abs(values[0]) + 1;
			}

			for (int i = 0; i < times; i++) {
				publishProgress(values[0]);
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
			// Runs on the main thread for each published step. Positive steps stop at the closed
			// position (0 and window_width), and negative steps stop at the open position
			// (-MAX_WIDTH and window_width - MAX_WIDTH).
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left
					.getLayoutParams();
			RelativeLayout.LayoutParams layoutParamsRight = (RelativeLayout.LayoutParams) layout_right
					.getLayoutParams();
			if (values[0] > 0) {
				layoutParams.leftMargin = Math.min(layoutParams.leftMargin
						+ values[0], 0);
				layoutParamsRight.leftMargin = Math.min(
						layoutParamsRight.leftMargin + values[0], window_width);
			} else {
				layoutParams.leftMargin = Math.max(layoutParams.leftMargin
						+ values[0], -MAX_WIDTH);
				layoutParamsRight.leftMargin = Math.max(
						layoutParamsRight.leftMargin + values[0], window_width
								- MAX_WIDTH);
			}
			layout_right.setLayoutParams(layoutParamsRight);
			layout_left.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Request code used by startArticleDetailActivity.
	 */
	public static final int startShare = 1;
	/**
	 * Created with the activity on the main thread, so every share request and dialog change runs
	 * there. Worker threads reach it only through messages.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				// The current time in milliseconds serves as the transaction id of this share
				// request.
				request.transaction = String.valueOf(System.currentTimeMillis());
				// what = 1 carries the WeiboMultiMessage built in sendMultiMessage, 2 and 3
				// the downloaded picture.
				request.multiMessage = (WeiboMultiMessage) msg.obj;
				mWeiboShareAPI.sendRequest(request);  
				WaitDialog.hideDialog(ArticleDetailActivity.this);
				break;
			case 2:
				// Uses sub_title as both title and description and links to share_link_wx.
				WeixinShareUtill.sendReq(ArticleDetailActivity.this, api, top_data.sub_title, top_data.sub_title, (Bitmap) msg.obj, true, top_data.share_link_wx);
				WaitDialog.hideDialog(ArticleDetailActivity.this);
				break;
			case 3:
				WeixinShareUtill.sendReq(ArticleDetailActivity.this, api, top_data.sub_title, top_data.sub_title, (Bitmap) msg.obj, false, top_data.share_link_wx);
				WaitDialog.hideDialog(ArticleDetailActivity.this);
				break;
			default:
				break;
			}
			// Passes every message on to Handler's default handling after the switch.
			super.handleMessage(msg);
		};
	};

	//微博分享
	/**
	 * 接收微博客户端返回的分享结果，并提示用户。
	 * @param baseResp 微博响应数据对象
	 */
	@Override
    public void onResponse(BaseResponse baseResp) {
        // Codes 0, 1 and 2 each show a toast, and code 2 appends the SDK's errMsg. Any other code
        // is ignored.
        switch (baseResp.errCode) {
        case 0:
            Toast.makeText(this, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show()
            ;
            break;
        case 1:
            Toast.makeText(this, 
            		R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
            break;
        case 2:
            Toast.makeText(this, 
                    getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg, 
                    Toast.LENGTH_LONG).show();
            break;
        }
    }
	private void sendMessage(boolean hasText, boolean hasImage) {
        // Sends only when the installed Weibo app reports API support at or above the level
        // checked here. An app below that level gets no toast and no share.
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
            int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
            if (supportApi >= 10351) {
                sendMultiMessage(hasText, hasImage);
            }
        } else {
            Toast.makeText(this, 
            		R.string.weibosdk_demo_not_support_api_hint, Toast.LENGTH_SHORT).show();
        }
    }
	/**
	 * The text is attached at once, and the image is fetched on a worker thread. The request is
	 * posted only from that thread, inside the hasImage branch, and the one caller passes true for
	 * both flags.
	 */
	private void sendMultiMessage(boolean hasText, boolean hasImage) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		if (hasText) {
			weiboMessage.textObject = getTextObj();
		}
		if (hasImage) {
			WaitDialog.showDialog(this, "正在加载...", true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						URL url = new URL(top_data.photo.photo_middle);
						URLConnection conn = url.openConnection();
						HttpURLConnection httpConn = (HttpURLConnection) conn;
						// On any other response code no image is attached and only the text is
						// shared.
						if (httpConn.getResponseCode() == 200) {
							// 得到输入流
							InputStream inputStream = httpConn.getInputStream();
							Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
							//设置Image信息
							ImageObject imageObject = new ImageObject();
							// If decoding fails, an empty ImageObject is still attached.
							if(bitmap!=null){
								imageObject.setImageObject(bitmap);
							}
							weiboMessage.imageObject=imageObject;
						}
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = weiboMessage;
						msg.sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						// the download failed: the text goes out alone, as on a non-200 response
						handler.obtainMessage(1, weiboMessage).sendToTarget();
					}
				}
			}).start();
		}
	}
	private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = getSharedText();
        return textObject;
    }
	/**
	 * Joins the article's sub_title and main_data's share_link with no separator. For example,
	 * "Soup" and "/s/1" give "Soup/s/1".
	 */
	private String getSharedText() {
        return top_data.sub_title
        						+main_data.share_link;
    }
}
