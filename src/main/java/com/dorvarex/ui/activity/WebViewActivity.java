/*
 * Shows one article in a WebView, choosing a detail URL, a share link or a plain-text body from
 * the Main_data and Top_data passed in the intent, and fetching the article through
 * TaskGetListOfArticle when that data is incomplete. Once content is chosen, initView wires the
 * top bar, the share buttons and a side panel that slides in by shifting the left margins of
 * layout_left and layout_right, driven by touches, web view flings and the AsynMove animation.
 * Shares to WeChat and Sina Weibo download photopath on worker threads and post to handler, which
 * sends the share and hides WaitDialog; Tencent auth opens PublishActivity, and collecting inserts
 * a row through CollectionProvider. Under theme_style 803 sliding is off and the share button
 * opens a popup grid instead. Script injected after each page load calls ImageClickInterface to
 * open tapped images.
 */
package com.dorvarex.ui.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.ListArticle;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.bean.data.Top_data;
import com.dorvarex.db.CollectionProvider;
import com.dorvarex.share.tencent.PublishActivity;
import com.dorvarex.share.weixin.WeixinShareUtill;
import com.dorvarex.task.TaskGetListOfArticle;
import com.dorvarex.ui.view.MyScrollView;
import com.dorvarex.ui.view.MyScrollWebView;
import com.dorvarex.ui.view.WaitDialog;
import com.dorvarex.util.Constants;
import com.dorvarex.util.PreferenceUtils;
import com.dorvarex.util.TopViewUtil;
import com.lanrelix.russula.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.demo.AccessTokenKeeper;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.httpclient.util.DateUtil;

/**
 * Acts as its own touch listener, gesture listener, fling receiver for MyScrollWebView and Weibo
 * share response handler; every drag path ends in doScrolling and every snap in an AsynMove run.
 */
public class WebViewActivity extends BaseActivity implements  View.OnClickListener ,View.OnTouchListener , GestureDetector.OnGestureListener  , MyScrollWebView.MyScrollWebViewFling, IWeiboHandler.Response{
	private LinearLayout layout_left;
	private LinearLayout layout_right;
	/**
	 * Screen width from MyApplication; layout_left gets this width and layout_right rests at this
	 * left margin while the panel is closed.
	 */
	private int window_width;
	private GestureDetector mGestureDetector;
	/**
	 * Running total of scroll distance since the last onDown; onDown resets it and each
	 * doScrolling call adds to it.
	 */
	private float mScrollX;
	/**
	 * Pixels moved per animation step; its sign picks the direction in AsynMove, positive closing
	 * the panel (margin toward 0) and negative opening it.
	 */
	private static final int SPEED = 30;
	/**
	 * Milliseconds AsynMove sleeps between steps.
	 */
	private static final int sleep_time = 5;
	/**
	 * Lets the pre-draw listener in getMAX_WIDTH size the layouts only on its first call.
	 */
	private boolean hasMeasured = false;
	/**
	 * Measured width of layout_right, 0 until the first pre-draw; layout_left's left margin is
	 * kept between -MAX_WIDTH (panel open) and 0 (closed).
	 */
	private int MAX_WIDTH = 0;
	/**
	 * True while a drag is moving the layouts; cleared on onDown and when a drag hits either end,
	 * so ACTION_UP snaps only a drag left partway.
	 */
	private boolean isScrolling = false;
	/**
	 * Last view touched, so onSingleTapUp reacts only to taps on layout_left.
	 */
	private View view = null;
	private MyScrollWebView webView;
	/**
	 * Intent extra key under which the Main_data arrives.
	 */
	private static final String main_dataTag = "main_dataTag";
	private Main_data main_data;
	private MyScrollView scrollview;
	private PopupWindow popupWindow;
	
	//分享相关
	private IWeiboShareAPI  mWeiboShareAPI ;
	/**
	 * Filled from the "top_data" extra or replaced by the first fetched article in getData; most
	 * choices here prefer it over main_data.
	 */
	protected Top_data top_data;
	private WeiboAuth mWeiboAuth;
	public  Oauth2AccessToken mAccessToken;
	protected SsoHandler mSsoHandler;
	/**
	 * Static instance shared by every WebViewActivity; because the field name matches the class,
	 * every WaitDialog.showDialog and hideDialog call here goes through this instance.
	 */
	static WaitDialog WaitDialog = new WaitDialog();
	private IWXAPI api;
	/**
	 * Message code for the Weibo share; handler also uses 2 for a WeChat share and 3 for a WeChat
	 * moments share.
	 */
	public static final int startShare = 1;
	/**
	 * Built during activity construction, so handleMessage runs on the main thread; link and
	 * subtitle come from top_data when it has share_link_wx, otherwise from main_data, which must
	 * then be non-null.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			String share_link_wx = null,sub_title = null;
			if(top_data != null && top_data.share_link_wx != null){
				share_link_wx = top_data.share_link_wx;
				sub_title = top_data.sub_title;
			}else {
				share_link_wx = main_data.share_link_wx;
				sub_title = main_data.sub_title;
			}
			switch(msg.what){
			case startShare:
				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				// Current time in milliseconds serves as the request's transaction id.
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.multiMessage = (WeiboMultiMessage)msg.obj;
				// msg.obj is the WeiboMultiMessage built in sendMultiMessage, with or without an
				// image object.
				mWeiboShareAPI.sendRequest( request);
				WaitDialog.hideDialog(WebViewActivity.this);
				break;
			case 2:
				// Codes 2 and 3 differ only in the boolean passed to WeixinShareUtill.sendReq,
				// true for code 2 and false for code 3; the bitmap may be null when the download
				// gave nothing.
				WeixinShareUtill.sendReq(WebViewActivity.this, api, sub_title, sub_title,(Bitmap)msg.obj, true,share_link_wx);
				WaitDialog.hideDialog(WebViewActivity.this);
				break;
			case 3://朋友圈
				WeixinShareUtill.sendReq(WebViewActivity.this, api, sub_title, sub_title,(Bitmap)msg.obj, false,share_link_wx);
				WaitDialog.hideDialog(WebViewActivity.this);
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Set in initView; while it is empty, new URL throws MalformedURLException, which the download
	 * threads catch and answer with a null bitmap.
	 */
	private String photopath = "";
	/**
	 * Set when onCreate has already started a detail fetch, so the final branch below does not
	 * start a second one.
	 */
	private boolean haveGet;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		window_width = MyApplication.getInstance().screenWidth;
		main_data = (Main_data) getIntent().getParcelableExtra(main_dataTag);
		top_data =  (Top_data) getIntent().getParcelableExtra("top_data");
		// A fetch is needed only when no Top_data came in and main_data either has a link but no
		// body or has no sub_title.
		if(top_data == null && main_data != null){
			if((main_data.link != null && main_data.body == null) || main_data.sub_title == null){
				haveGet = true;
				//说明需要去获取详情了
				getData(main_data);
			}
		}
		webView = (MyScrollWebView) findViewById(R.id.webview);
		//设置web buildinControls 
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSaveFormData(false);
		// Cache and history are cleared on every creation, so each article loads fresh.
		webView.clearCache(true);
		webView.clearHistory();
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// Exposes ImageClickInterface to page script under the name imagelistner, which the script
		// injected by addImageClickListner calls.
		webView.addJavascriptInterface(new ImageClickInterface(this), "imagelistner");
		webView.setWebViewClient(new MyWebViewClient());
		// Branches are tried in order: detail link, then share_link, then share_link_wx, then a
		// fetch; when main_data is null, top_data must be non-null.
		if(main_data != null){
			// A missing detail_link on main_data falls back to the intent's "detail_link" extra;
			// getExtras is non-null here since main_data came from an extra.
			String detail_url_link = ( main_data.detail_link == null) ? getIntent().getExtras().getString("detail_link") : main_data.detail_link;
			// The second test is on main_data.link, not on the detail URL; a null link passes it
			// because only the empty string fails.
			if(detail_url_link != null && !"".equals(main_data.link)){
				webView.loadUrl(detail_url_link);
				initView();
			}else if(main_data.share_link != null && !"".equals(main_data.share_link) && (main_data.link == null || "".equals(main_data.link))){
				webView.loadUrl(main_data.share_link+"?come_from=detail");
				initView();
			}else if(main_data.share_link_wx != null && !"".equals(main_data.share_link_wx) && (main_data.link == null || "".equals(main_data.link))){
				// Drops the last three characters of share_link_wx before adding the query; a
				// 30-character link keeps its first 27, and a link shorter than three characters
				// throws.
				webView.loadUrl(main_data.share_link_wx.substring(0, main_data.share_link_wx.length()-3)+"?come_from=detail");
				initView();
			}else if(!haveGet){
				getData(main_data);
			}
		}else if(top_data.share_link_wx != null){
			webView.loadUrl(top_data.share_link_wx.substring(0, top_data.share_link_wx.length()-3)+"?come_from=detail");
			initView();
		}else{
			// The body is shown as plain text, not HTML, with no base URL.
			webView.loadDataWithBaseURL(null, top_data.body, "text/plain", "utf-8", null);
			initView();
		}
		// Sina authorization used by the share_sina button and popup item 3.
		mWeiboAuth = new WeiboAuth(WebViewActivity.this, "YOUR_SINA_APP_KEY", "http://www.sina.com",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// Must run before any Weibo share, since sendMessage and handler use mWeiboShareAPI.
		initSinaWeiBo(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
	}

	/**
	 * Shows the wait dialog and fetches the article list for org_main_data.link; the callback
	 * hides the dialog, then loads the first article and calls initView. A null result shows a
	 * toast, and an empty list loads nothing, so initView is not reached and the buttons stay
	 * unwired.
	 */
	private void getData(Main_data org_main_data) {
		WaitDialog.showDialog(this, "正在加载...", true);
		new TaskGetListOfArticle(new TaskGetListOfArticle.OnGetListArticleListener() {
			@Override
			public void onGetListArticleListener(ListArticle info) {
				WaitDialog.hideDialog(WebViewActivity.this);
				if(info == null){
					Toast.makeText(WebViewActivity.this, "数据读取失败...", Toast.LENGTH_SHORT).show();
				}else{
					if(info.article_list != null && info.article_list.size() > 0){
						// The fetched article replaces top_data, so later share and collection
						// choices use it.
						top_data = info.article_list.get(0);
						if(top_data.share_link_wx != null){
							// Same three-character trim and detail query as in onCreate.
							webView.loadUrl(top_data.share_link_wx.substring(0, top_data.share_link_wx.length()-3)+"?come_from=detail");
							initView();
						}else{
							webView.loadDataWithBaseURL(null, top_data.body, "text/plain", "utf-8", null);
							initView();
						}
					}
				}
			}
		}).execute(org_main_data.link);
	}
	
	/**
	 * Creates the share API; when the Weibo app is missing it registers a listener that toasts on
	 * a cancelled download, and on a restored instance it passes the intent's share result to
	 * onResponse.
	 */
	public void initSinaWeiBo(Bundle savedInstanceState){
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_SINA_APP_KEY");
		if(!mWeiboShareAPI.isWeiboAppInstalled()){
			mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() { 
				@Override
				public void onCancel() {
					Toast.makeText(WebViewActivity.this, R.string.weibosdk_demo_cancel_download_weibo, 
							Toast.LENGTH_SHORT).show();
				}                                                 
			});
		}
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}
	/**
	 * Runs after content is chosen; it needs webView and the layout views, and ends by scheduling
	 * the panel measurement.
	 */
	private void initView() {
		// Share image priority is the top_data photo, then the main_data photo, then the first
		// entry of each photos list. photo must be non-null on whichever object is present. If
		// nothing matches, photopath stays empty and the shares go out without a picture.
		if(top_data != null && top_data.photo.photo_middle != null){
			photopath = top_data.photo.photo_middle;
		}else if(main_data != null && main_data.photo.photo_middle  != null){
			photopath = main_data.photo.photo_middle;
		}else if(top_data != null && top_data.photos.size()> 0){
			photopath = top_data.photos.get(0).photo_middle;
		}else if(main_data != null && main_data.photos.size() > 0){
			photopath = main_data.photos.get(0).photo_middle;
		}
		// Shown until a title is found; main_data's title wins over top_data's.
		String title = "加载中...";
		if(main_data != null && main_data.title != null){
			title = main_data.title;
		}else if(top_data != null && top_data.title != null){
			title = top_data.title;
		}
		LinearLayout top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		// theme_style selects which top bar layout TopViewUtil sets up.
		if(MyApplication.getInstance().theme_style == 803){
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_10, title, true, true);
		}else if(MyApplication.getInstance().theme_style == 802){
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_11, title, true, true);
		}else{
			TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar, title, true, true);
		}
		// Wires only the first visible child and then breaks; every child must be a RelativeLayout
		// with an ImageView first, or the casts throw.
		for(int i=0;i<top_topbar_containerLinearLayout.getChildCount();i++){
			RelativeLayout  child = (RelativeLayout) top_topbar_containerLinearLayout.getChildAt(i);
			if(child.getVisibility() == View.GONE)continue;
			if(MyApplication.getInstance().theme_style == 803){
				child.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			ImageView grandson0 = (ImageView) child.getChildAt(0);
			View grandson1 = child.getChildAt(1);
			TopViewUtil.processingGrandson(child, grandson0, grandson1, "back_btn", "share_btn");
			// onClick reacts to these two only if their ids match one of its cases, such as
			// left_btn and right_btn.
			grandson0.setOnClickListener(this);
			grandson1.setOnClickListener(this);
			break;
		}
		LinearLayout share_home = (LinearLayout) findViewById(R.id.share_home);
		LinearLayout share_weixin = (LinearLayout) findViewById(R.id.share_weixin);
		LinearLayout share_weixin_cirl = (LinearLayout) findViewById(R.id.share_weixin_cirl);
		LinearLayout share_sina = (LinearLayout) findViewById(R.id.share_sina);
		LinearLayout share_tencent = (LinearLayout) findViewById(R.id.share_tencent);
		LinearLayout share_clloction = (LinearLayout) findViewById(R.id.share_clloction);
		// All six share buttons route to onClick, which switches on their ids.
		share_home.setOnClickListener(this);
		share_weixin.setOnClickListener(this);
		share_weixin_cirl.setOnClickListener(this);
		share_sina.setOnClickListener(this);
		share_tencent.setOnClickListener(this);
		share_clloction.setOnClickListener(this);
		
		layout_left = (LinearLayout) findViewById(R.id.layout_left);
		layout_right = (LinearLayout) findViewById(R.id.layout_right);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_right.getLayoutParams();
		// The panel takes 0.7777778 of the screen; a 1080-pixel screen gives 840.
		layoutParams.width = (int) (window_width*0.7777778f);
		layout_right.setLayoutParams(layoutParams);
		layout_right.setVisibility(View.VISIBLE);
		// Flings over the web view reach doFlingLeft, doFlingRight and doFlingOver.
		webView.setMyScrollWebViewFling(this);
		layout_right.setOnTouchListener(this);
		layout_left.setOnTouchListener(this);
		// The activity is the gesture listener; long press is disabled so a held finger still
		// yields scroll events.
		mGestureDetector = new GestureDetector(this);
		mGestureDetector.setIsLongpressEnabled(false);
		getMAX_WIDTH();
		
	}
	
	/**
	 * Adds a pre-draw listener that, on its first call, reads the panel's measured width into
	 * MAX_WIDTH, gives layout_left the full screen width and moves layout_right to left margin
	 * window_width, just off the right edge. For a 1080 screen: MAX_WIDTH 840, panel closed at
	 * 1080, open with layout_left at -840 and the panel at 240. Returning true lets drawing go on;
	 * later calls change nothing.
	 */
	void getMAX_WIDTH(){
		ViewTreeObserver viewTreeObserver = layout_left.getViewTreeObserver();
		viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
					if (!hasMeasured) {
						MAX_WIDTH = layout_right.getWidth();// 获取LinearLayout的宽度
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left.getLayoutParams();
						RelativeLayout.LayoutParams layoutParams_1 = (RelativeLayout.LayoutParams) layout_right.getLayoutParams();
						layoutParams.width = window_width;
						layout_left.setLayoutParams(layoutParams);
						layoutParams_1.leftMargin = window_width;
						layout_right.setLayoutParams(layoutParams_1);
						hasMeasured = true;// 将hasMeasured设置为true
					}
				return true;
			}
		});
	
	}
		
	/**
	 * Keeps links inside the WebView through the default handling, keeps JavaScript on at each
	 * page start and finish, and reinjects the image-click script after every finished page.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) { 
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			addImageClickListner();
			super.onPageFinished(view, url);
		}
		@Override
		public void onPageStarted(WebView view, String url,Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	/**
	 * The first back press while the panel is open (negative margin) animates it closed and skips
	 * super, so the activity stays; otherwise back behaves as usual.
	 */
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if( keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0 && layout_left != null) {  
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left.getLayoutParams();
			if(layoutParams.leftMargin < 0){
				new AsynMove().execute(SPEED); 
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Under theme_style 803 touches are ignored and false is returned. Otherwise an ACTION_UP
	 * after a partial drag snaps by position: on a 1080 screen a margin of -600 (past -540) opens
	 * fully, while -300 closes; the event then still goes to the gesture detector.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		view = v;
		boolean doScrolling = false;
		if(MyApplication.getInstance().theme_style != 803){
			if (MotionEvent.ACTION_UP == event.getAction() && isScrolling) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left.getLayoutParams();
				if (layoutParams.leftMargin < -window_width / 2) {
					new AsynMove().execute(-SPEED);
				} else {
					new AsynMove().execute(SPEED);
				}
			}
			doScrolling = mGestureDetector.onTouchEvent(event);
		}
		return doScrolling;
	}
	/**
	 * Starts each gesture with no accumulated scroll; returning true keeps the detector sending
	 * the following scroll events.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		mScrollX = 0;
		isScrolling = false;
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	/**
	 * A tap on the main content while the panel is open closes it.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (view != null && view == layout_left) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left.getLayoutParams();
			if (layoutParams.leftMargin < 0) {
				new AsynMove().execute(SPEED);
			}
		}
		return true;
	}

	/**
	 * GestureDetector gives distanceX as the previous x minus the current x, so a finger moving
	 * left gives a positive value and opens the panel.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		doScrolling(distanceX);
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		return false;
	}

	/**
	 * Steps the margins a fixed number of times, each by the given signed amount, enough to cover
	 * MAX_WIDTH from either end.
	 */
	class AsynMove extends AsyncTask<Integer, Integer, Void> {
		@Override
		protected Void doInBackground(Integer... params) {
			int times;
			// Rounds MAX_WIDTH / |speed| up: 840 / 30 gives 28 steps, while 850 / 30 gives 29;
			// with MAX_WIDTH still 0 no step runs.
			if (MAX_WIDTH % Math.abs(params[0]) == 0)
				times = MAX_WIDTH / Math.abs(params[0]);// 当越界时，将其拉回的次数
			else
				times = MAX_WIDTH / Math.abs(params[0]) + 1;

			for (int i = 0; i < times; i++) {
				// Each step is applied on the main thread in onProgressUpdate; the count ignores
				// the start position, so a snap from midway simply runs into the clamps.
				publishProgress(params[0]);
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
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left.getLayoutParams();
			RelativeLayout.LayoutParams layoutParams_1 = (RelativeLayout.LayoutParams) layout_right.getLayoutParams();
			

			// Positive steps clamp layout_left at 0 and layout_right at window_width; negative
			// steps clamp at -MAX_WIDTH and window_width - MAX_WIDTH. From open on a 1080 screen,
			// one +30 step moves -840 to -810 and 240 to 270.
			if (values[0] > 0) {
				layoutParams.leftMargin = Math.min(layoutParams.leftMargin + values[0], 0);
				layoutParams_1.leftMargin = Math.min(layoutParams_1.leftMargin + values[0], window_width);
			} else {
				layoutParams.leftMargin = Math.max(layoutParams.leftMargin + values[0], -MAX_WIDTH);
				layoutParams_1.leftMargin = Math.max(layoutParams_1.leftMargin + values[0], window_width - MAX_WIDTH);
			}
			layout_right.setLayoutParams(layoutParams_1);
			layout_left.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Horizontal flings on the web view move the layouts the same way a drag does.
	 */
	@Override
	public void doFlingLeft(float x) {
		doScrolling(x);
	}

	@Override
	public void doFlingRight(float x) {
		doScrolling(x);
	}

	/**
	 * Same snap rule as in onTouch; it has no theme check, but under 803 doScrolling never sets
	 * isScrolling, so no snap happens.
	 */
	@Override
	public void doFlingOver(MotionEvent event) {
		if (MotionEvent.ACTION_UP == event.getAction() && isScrolling) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left.getLayoutParams();
			if (layoutParams.leftMargin < -window_width / 2) {
				new AsynMove().execute(-SPEED);
			} else {
				new AsynMove().execute(SPEED);
			}
		}
	}

	/**
	 * Moves layout_left by the running total and keeps layout_right just past its right edge. From
	 * closed on a 1080 screen, a total of 20 gives -20 and 1060; reaching either end clamps there
	 * and clears isScrolling so ACTION_UP won't snap.
	 */
	void doScrolling(float distanceX) {
		if(MyApplication.getInstance().theme_style != 803){
			isScrolling = true;
			mScrollX += distanceX;
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left.getLayoutParams();
			RelativeLayout.LayoutParams layoutParams_1 = (RelativeLayout.LayoutParams) layout_right.getLayoutParams();
			// mScrollX is a running total, so two 10-pixel events shift the margin by 10 and then
			// 20, 30 in all.
			layoutParams.leftMargin -= mScrollX;
			layoutParams_1.leftMargin = window_width+layoutParams.leftMargin;
			if (layoutParams.leftMargin >= 0) {
				isScrolling = false;
				layoutParams.leftMargin = 0;
				layoutParams_1.leftMargin = window_width;
			} else if (layoutParams.leftMargin <= -MAX_WIDTH) {
				isScrolling = false;
				layoutParams.leftMargin = -MAX_WIDTH;
				layoutParams_1.leftMargin = window_width-MAX_WIDTH;
			}
			layout_left.setLayoutParams(layoutParams);
			layout_right.setLayoutParams(layoutParams_1);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_home:
			// Returns RESULT_OK to the caller before closing.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.share_weixin:
			/**
			 * 这里调用系统的微信客户端
			 */
			if(api.isWXAppInstalled()){
				// Hidden only by handler, which every path of the thread below reaches.
				WaitDialog.showDialog(this, "正在加载...", true);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Runs off the main thread because it does network I/O. A non-200 response
						// or an exception still posts the message, with a null bitmap, and only the
						// handler hides the wait dialog.
						Bitmap bmp = null;
						try {
							URL url = new URL(photopath);
							URLConnection conn = url.openConnection(); 
							HttpURLConnection httpConn=(HttpURLConnection)conn;
							// Only an HTTP 200 response is decoded; any other code leaves bmp
							// null.
							if(httpConn.getResponseCode()==HttpURLConnection.HTTP_OK){ 
								InputStream is = httpConn.getInputStream(); 
								bmp = BitmapFactory.decodeStream(is);
							}
							Message msg = handler.obtainMessage();
							msg.what = 2;
							msg.obj = bmp;
							msg.sendToTarget();
						} catch (Exception e) {
							e.printStackTrace();
							// the download failed: the share goes out without a picture, as on a non-200 response
							handler.obtainMessage(2, bmp).sendToTarget();
						} 
					}
				}).start();
			}else{
				Toast.makeText(this, "您尚未安装微信", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.share_weixin_cirl:
			if(api.isWXAppInstalled()){
				// Same flow as share_weixin, but posts code 3.
				WaitDialog.showDialog(this, "正在加载...", true);
				new Thread(new Runnable() {
					@Override
					public void run() {
						Bitmap bmp = null;
						try {
							URL url = new URL(photopath);
							URLConnection conn = url.openConnection(); 
							HttpURLConnection httpConn=(HttpURLConnection)conn;
							if(httpConn.getResponseCode()==HttpURLConnection.HTTP_OK){ 
								InputStream is = httpConn.getInputStream(); 
								bmp = BitmapFactory.decodeStream(is);
							}
							
							Message msg = handler.obtainMessage();
							msg.what = 3;
							msg.obj = bmp;
							msg.sendToTarget();
						} catch (Exception e) {
							e.printStackTrace();
							// the download failed: the share goes out without a picture, as on a non-200 response
							handler.obtainMessage(3, bmp).sendToTarget();
						}
					}
				}).start();
			}else{
				Toast.makeText(this, "您尚未安装微信", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.share_sina:
			// On successful SSO, AuthListener stores the token and starts the Weibo share.
			mSsoHandler = new SsoHandler(WebViewActivity.this, mWeiboAuth);
			mSsoHandler.authorize(new AuthListener());
			break;
		case R.id.share_tencent:
			// APP_KEY from the Tencent config must parse as a decimal long, or Long.valueOf
			// throws.
			long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
			String app_secket = Util.getConfig().getProperty("APP_KEY_SEC");
			auth(appid, app_secket);
			break;
		case R.id.share_clloction:
				collectionUtil();
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			// Under theme 803 the share button opens the popup grid; otherwise it toggles the
			// panel, opening when closed (margin at or above 0) and closing when open.
			if(MyApplication.getInstance().theme_style == 803){
				showPopupWindow();
				return;
			}
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_left.getLayoutParams();
			if(layoutParams.leftMargin >= 0){
				new AsynMove().execute(-SPEED);
			}else{
				new AsynMove().execute(SPEED);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Stores the current article once, keyed by share_link_wx; a matching row only raises a toast.
	 * top_data is preferred for both the key and the inserted row, main_data is the fallback, and
	 * with neither a failure toast shows.
	 */
	public void collectionUtil() {
		Uri uri = CollectionProvider.CONTENT_URI;
		ContentResolver mContentResolver = getContentResolver();
		String share_link_wx = "";
		if(main_data != null ){
			share_link_wx = main_data.share_link_wx ;
		}
		if(top_data != null){
			share_link_wx = top_data.share_link_wx;
		}
		// A null link becomes "", so articles without one share a single key.
		if(share_link_wx == null) share_link_wx = "";
		// The query must return a cursor; it is closed after either branch.
		Cursor cursor = mContentResolver.query(uri, Constants.PROJECTION_IN," share_link_wx = ? ",new String[]{share_link_wx}, null);
		if(cursor.getCount() > 0){
			Toast.makeText(this,R.string.have_here, Toast.LENGTH_SHORT).show();
		}else{
			ContentValues values = new ContentValues();
			if(top_data != null){
				String sub_title = "";
				// top_data's row takes main_data's sub_title only when its own is null; most link
				// and naming fields are stored empty.
				if(main_data != null && top_data.sub_title == null){
					sub_title = main_data.sub_title;
				}else{
					sub_title = top_data.sub_title;
				}
				values.put("uid", "");
				values.put("app_id", top_data.app_id);
				values.put("body", top_data.body);
				values.put("category_id", top_data.category_id);
				values.put("current_dir", "");
				values.put("detail_link", "");
				values.put("is_last", "");
				values.put("link", "");
				values.put("name", "");
				values.put("next_template", "");
				// top_data.photo must be non-null here.
				values.put("photo", top_data.photo.photo_middle);
				values.put("share_link", "");
				values.put("share_link_wx", top_data.share_link_wx);
				values.put("show_type", "");
				values.put("sub_title", sub_title);
				values.put("subname", "");
				values.put("template", "");
				values.put("time", top_data.time);
				values.put("title", top_data.title);
				values.put("type", top_data.type);
				values.put("type_desc", top_data.type_desc);
				// Save time, formatted by DateUtil.formatDate.
				values.put("date", DateUtil.formatDate(new Date()));
				mContentResolver.insert(uri, values);
				Toast.makeText(WebViewActivity.this, R.string.store_success, Toast.LENGTH_SHORT).show();
			}else if(main_data != null){
				String sub_title = "";
				if(top_data != null && main_data.sub_title == null){
					sub_title = top_data.sub_title;
				}else{
					sub_title = main_data.sub_title;
				}
				values.put("uid", main_data.uid);
				values.put("app_id", main_data.app_id);
				values.put("body", main_data.body);
				values.put("category_id", main_data.category_id);
				values.put("current_dir", main_data.current_dir);
				values.put("detail_link", main_data.detail_link);
				values.put("is_last", main_data.is_last);
				values.put("link", main_data.link);
				values.put("name", main_data.name);
				values.put("next_template", main_data.next_template);
				values.put("photo", main_data.photo.photo_middle);
				values.put("share_link", main_data.share_link);
						
				// Falls back to top_data's link when main_data has none.
				values.put("share_link_wx", (main_data.share_link_wx == null && top_data != null) ? (top_data.share_link_wx) : (main_data.share_link_wx));
				
				values.put("show_type", main_data.show_type);
				values.put("sub_title", sub_title);
				values.put("subname", main_data.subname);
				values.put("template", main_data.template);
				values.put("time", main_data.time);
				values.put("title", main_data.title);
				values.put("type", main_data.type);
				values.put("type_desc", main_data.type_desc);
				values.put("date", DateUtil.formatDate(new Date()));
				mContentResolver.insert(uri, values);
				Toast.makeText(WebViewActivity.this, R.string.store_success, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(WebViewActivity.this, R.string.store_faild, Toast.LENGTH_SHORT).show();
			}
		}
		cursor.close();
	}
	/**
	 * Shares only when the installed Weibo app reports a supported API of at least 10351; a lower
	 * level does nothing, and an unsupported app shows a hint.
	 */
	private void sendMessage(boolean hasText, boolean hasImage ) {
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
			if (supportApi >= 10351 ) {
				sendMultiMessage(hasText, hasImage);
			} 
		} else {
			Toast.makeText(this, R.string.weibosdk_demo_not_support_api_hint, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The text part is built on the calling thread. Only the image branch posts to handler, where
	 * the request is sent; the one call here passes true for both.
	 */
	private void sendMultiMessage(boolean hasText, boolean hasImage) {
		final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();  //初始化微博的分享消息
		if (hasText) {
			weiboMessage.textObject = getTextObj();
		}
		if (hasImage) {
			WaitDialog.showDialog(WebViewActivity.this, "正在加载...", true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						URL url = new URL(photopath);
						URLConnection conn = url.openConnection(); 
						HttpURLConnection httpConn=(HttpURLConnection)conn;
						if(httpConn.getResponseCode()==HttpURLConnection.HTTP_OK){ 
							InputStream is = httpConn.getInputStream(); 
							Bitmap bmp = BitmapFactory.decodeStream(is);
							// An ImageObject is attached whenever the response is 200, even if
							// decoding returned null; on other codes the message carries text
							// only.
							ImageObject 	 imageObject = new ImageObject();
							if(bmp != null){
								imageObject.setImageObject(bmp);
							}
							weiboMessage.imageObject = imageObject;
						}
						Message msg = handler.obtainMessage();
						msg.what = startShare;
						msg.obj = weiboMessage;
						msg.sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						// the download failed: the text goes out alone, as on a non-200 response
						handler.obtainMessage(startShare, weiboMessage).sendToTarget();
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
	 * With a top_data sub_title, the text is that subtitle plus share_link_wx minus its last three
	 * characters, so share_link_wx must be non-null; otherwise main_data's sub_title and
	 * share_link are used. The two parts are joined with no separator.
	 */
	private String getSharedText() {
		String sub_title = (top_data != null && top_data.sub_title != null) ?  (top_data.sub_title) : (main_data.sub_title);
		String share_link = (top_data != null && top_data.sub_title != null) ?  (top_data.share_link_wx.substring(0, top_data.share_link_wx.length()-3)) : (main_data.share_link);
		return sub_title+ share_link;
	}
	@Override
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_success, 
					Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled, 
					Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(this, 
					getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg, 
					Toast.LENGTH_LONG).show();
			break;
		}
	}
	/**
	 * Handles the Sina SSO result: a valid token is saved through AccessTokenKeeper before
	 * sharing, an invalid one shows a failure toast that includes any returned code.
	 */
	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(WebViewActivity.this, mAccessToken);
				Toast.makeText(WebViewActivity.this, 
						"授权成功", Toast.LENGTH_SHORT).show();
				// signed in: the article goes out with its text and picture
				sendMessage(true, true);
			} else {
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(WebViewActivity.this, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(WebViewActivity.this,
					"取消授权", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(WebViewActivity.this, 
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 注入js函数监听
	 */
	private void addImageClickListner() {
		// 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
		String  urls ="javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  { if(objs[i].parentNode.tagName.toLowerCase()!=\"a\" && objs[i].parentNode.tagName.toLowerCase()!=\"td\" && objs[i].parentNode.tagName.toLowerCase()!=\"div\"){ objs[i].onclick=function()    {   window.imagelistner.openImage(this.src);      }  }  } })()";
		// Only images whose parent is not a, td or div get the handler; it is reinjected after
		// every finished page, which resets the handlers on that page.
		webView.loadUrl(urls);
	}

	/**
	 * Called from page script through the imagelistner name; passes the tapped image's src to
	 * ShowWebImageActivity as the "image" extra.
	 */
	public class ImageClickInterface {
		private Context context;
		public ImageClickInterface(Context context) {
			this.context = context;
		}
		@JavascriptInterface
		public void openImage(String img) {
			Intent intent = new Intent();
			intent.putExtra("image", img);
			intent.setClass(context, ShowWebImageActivity.class);
			context.startActivity(intent);
		}
	}
	
	
	/**
	 * Registers the listener before AuthHelper.auth starts. Each outcome unregisters; a missing or
	 * mismatched Weibo app and a passed auth all open PublishActivity with main_data and top_data,
	 * and only a passed auth saves the token fields first.
	 */
	private void auth(long appid,String app_secket){
		final Context context = this.getApplicationContext();
		AuthHelper.register(this, appid, app_secket, new OnAuthListener() {
			@Override
			public void onWeiBoNotInstalled() {
				AuthHelper.unregister(WebViewActivity.this);
				Intent intent = new Intent(WebViewActivity.this,PublishActivity.class);
				Bundle b = new Bundle();
				b.putParcelable("main_data", main_data);
				b.putParcelable("top_data", top_data);
				intent.putExtras(b);
				startActivity(intent);
				WaitDialog.hideDialog(WebViewActivity.this);
			}
			@Override
			public void onWeiboVersionMisMatch() {
				AuthHelper.unregister(WebViewActivity.this);
				Intent intent = new Intent(WebViewActivity.this,PublishActivity.class);
				Bundle b = new Bundle();
				b.putParcelable("main_data", main_data);
				b.putParcelable("top_data", top_data);
				intent.putExtras(b);
				startActivity(intent);
				WaitDialog.hideDialog(WebViewActivity.this);
			}
			@Override
			public void onAuthFail(int result, String err) {
				Toast.makeText(WebViewActivity.this, "result : " + result, 1000).show();
				AuthHelper.unregister(WebViewActivity.this);
			}
			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
				Util.saveSharePersistent(context, "EXPIRES_IN", String.valueOf(token.expiresIn));
				Util.saveSharePersistent(context, "OPEN_ID", token.openID);
				Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
				Util.saveSharePersistent(context, "CLIENT_ID", Util.getConfig().getProperty("APP_KEY"));
				// Authorization time in seconds since the epoch.
				Util.saveSharePersistent(context, "AUTHORIZETIME",String.valueOf(System.currentTimeMillis() / 1000l));
				AuthHelper.unregister(WebViewActivity.this);
				Intent intent = new Intent(WebViewActivity.this,PublishActivity.class);
				Bundle b = new Bundle();
				b.putParcelable("main_data", main_data);
				b.putParcelable("top_data", top_data);
				intent.putExtras(b);
				startActivity(intent);
				WaitDialog.hideDialog(WebViewActivity.this);
			}
		});
		AuthHelper.auth(this, "");
	}
	
	
	/**
	 * Builds a full-screen popup over main_relativelayout holding a grid of share items;
	 * popupWindow is set to null first, so each call creates a new window. On a 1080 screen the
	 * container is 1050 square and the grid 1050 by 700.
	 */
	public void showPopupWindow() {
		LinearLayout ll_popup = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog,null);
		LinearLayout gridViewLinearLayout = (LinearLayout) ll_popup.findViewById(R.id.gridViewLinearLayout);
		View cancel = gridViewLinearLayout.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		LinearLayout.LayoutParams gridViewLinearLayoutParams = (android.widget.LinearLayout.LayoutParams) gridViewLinearLayout.getLayoutParams();
		gridViewLinearLayoutParams.height = gridViewLinearLayoutParams.width = MyApplication.getInstance().screenWidth - 30;
		GridView gridview = (GridView) ll_popup.findViewById(R.id.gridView);
		MySimpleAdapter mySimpleAdapter = new MySimpleAdapter();
		gridview.setAdapter(mySimpleAdapter);
		gridview.setSelector(R.color.transparent);
		LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) gridview.getLayoutParams();
		layoutParams.width = MyApplication.getInstance().screenWidth - 30;
		layoutParams.height = layoutParams.width*2/3;
		gridview.setLayoutParams(layoutParams);
		popupWindow = null;
		if (popupWindow == null) {
			popupWindow = new PopupWindow(ll_popup, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
		}
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation((View) findViewById(R.id.main_relativelayout), Gravity.CENTER, (MyApplication.getInstance().screenWidth - gridview.getWidth())/2, 0);
		//item（图标和文字）的点击事件
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Positions 0 to 4 map to WeChat, WeChat moments, Tencent, Sina and collection, so
				// they are tied to the order of entries in PreferenceUtils.getItemsList; the popup
				// is dismissed after any tap.
				switch (position) {
				case 0://微信
					/**
					 * 这里调用系统的微信客户端
					 */
					if(api.isWXAppInstalled()){
						
						WaitDialog.showDialog(WebViewActivity.this, "正在加载...", true);
						new Thread(new Runnable() {
							@Override
							public void run() {
								Bitmap bmp = null;
								try {
									URL url = new URL(photopath);
									URLConnection conn = url.openConnection(); 
									HttpURLConnection httpConn=(HttpURLConnection)conn;
									if(httpConn.getResponseCode()==HttpURLConnection.HTTP_OK){ 
										InputStream is = httpConn.getInputStream(); 
										bmp = BitmapFactory.decodeStream(is);
									}
									Message msg = handler.obtainMessage();
									msg.what = 2;
									msg.obj = bmp;
									msg.sendToTarget();
								} catch (Exception e) {
									e.printStackTrace();
									// the download failed: the share goes out without a picture, as on a non-200 response
									handler.obtainMessage(2, bmp).sendToTarget();
								} 
							}
						}).start();
					}else{
						Toast.makeText(WebViewActivity.this, "您尚未安装微信", Toast.LENGTH_LONG).show();
					}
					break;
				case 1://微信朋友圈
					if(api.isWXAppInstalled()){
						
						WaitDialog.showDialog(WebViewActivity.this, "正在加载...", true);
						new Thread(new Runnable() {
							@Override
							public void run() {
								Bitmap bmp = null;
								try {
									URL url = new URL(photopath);
									URLConnection conn = url.openConnection(); 
									HttpURLConnection httpConn=(HttpURLConnection)conn;
									if(httpConn.getResponseCode()==HttpURLConnection.HTTP_OK){ 
										InputStream is = httpConn.getInputStream(); 
										bmp = BitmapFactory.decodeStream(is);
									}
									Message msg = handler.obtainMessage();
									msg.what = 3;
									msg.obj = bmp;
									msg.sendToTarget();
								} catch (Exception e) {
									e.printStackTrace();
									// the download failed: the share goes out without a picture, as on a non-200 response
									handler.obtainMessage(3, bmp).sendToTarget();
								} 
							}
						}).start();
					}else{
						Toast.makeText(WebViewActivity.this, "您尚未安装微信", Toast.LENGTH_LONG).show();
					}
					break;
				case 2://腾讯
					long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
					String app_secket = Util.getConfig().getProperty("APP_KEY_SEC");
					auth(appid, app_secket);
					break;
				case 3://新浪微博
				mSsoHandler = new SsoHandler(WebViewActivity.this, mWeiboAuth);
				mSsoHandler.authorize(new AuthListener());
					break;
				case 4://收藏
					collectionUtil();
					break;
				}
				popupWindow.dismiss();
			}
		});
		
	}
	/**
	 * 适配器
	 */
	public class MySimpleAdapter extends BaseAdapter  {
		/**
		 * Each entry carries a drawable id as a numeric string under "resId" and a label under
		 * "resText".
		 */
		ArrayList<HashMap<String, String>> list = PreferenceUtils.getItemsList();
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; only a new row is inflated.
			if(convertView == null ){
				convertView = LayoutInflater.from(WebViewActivity.this).inflate(R.layout.layout_share_right_10, null);
			}
			HashMap<String, String> map = list.get(position);
			ImageView cImage = (ImageView) convertView.findViewById(R.id.image);
			TextView cTextView = (TextView) convertView.findViewById(R.id.textview);
			// A resId that is not a number throws NumberFormatException.
			cImage.setImageResource(Integer.parseInt(map.get("resId")));
			cTextView.setText(map.get("resText"));
			return convertView;
		}
	}
}
