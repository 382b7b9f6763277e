/*
 * Shows the stored chat history for the current user flag as a list of text, picture, voice and
 * location rows. The menu key opens a bottom popup whose button deletes that history. onCreate
 * builds the view and reads the login extras, then queries ChatProvider off the main thread and
 * starts an avatar download. The query callback installs ChatMsgViewAdapter, and the download
 * callback rebinds its rows with the avatar. Voice rows share draw, mViewChatContainerLast and
 * mMediaPlayer: startAnimation moves the animated speaker icon between rows, playMusic plays a
 * clip only while an animation runs, and completion or failure calls stopAnimation on the last
 * container. onResume repaints the window background from a stored image file.
 */
package com.dorvarex.ui.activity;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.ChatMsgEntity;
import com.dorvarex.bean.data.CustomerInfo;
import com.dorvarex.bean.data.UserInfo;
import com.dorvarex.cache.BaseCache;
import com.dorvarex.cache.CacheCustomerInfo;
import com.dorvarex.cache.CacheUid;
import com.dorvarex.cache.CacheUserInfo;
import com.dorvarex.db.ChatProvider;
import com.dorvarex.emoji.FaceConversionUtil;
import com.dorvarex.photoview.SimpleSampleActivity;
import com.dorvarex.service.IConnectionStatusCallback;
import com.dorvarex.task.TaskDownloadPhoto;
import com.dorvarex.task.TaskGetCustomerInfo;
import com.dorvarex.ui.fragment.FragmentAdvice;
import com.dorvarex.ui.fragment.FragmentOnline;
import com.dorvarex.ui.view.MsgListView;
import com.dorvarex.util.IOSEmojiUtil;
import com.dorvarex.util.ImageUtil;
import com.dorvarex.util.SystemInfo;
import com.dorvarex.util.TimeUtil;
import com.dorvarex.util.TopViewUtil;
import com.dorvarex.util.bitmapfun.Utils;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A history viewer that needs no live connection: connectionStatusChanged and onLoadMore do
 * nothing, and onTouch returns false so the list still handles its own touches.
 */
public class OnlineTalkHistoryActivity extends Activity implements View.OnTouchListener, View.OnClickListener,
		MsgListView.IXListViewListener, IConnectionStatusCallback
{
	public static final int REQUEST_CODE_CHOOSE_FROM_ALBUM  = 1;
    public static final int REQUEST_CODE_TAKE_CAPTURE		= 2;
	public static final int REQUEST_CODE_ADVICE_HISTORY     = 3;
	public static final int REQUEST_CODE_TALK_HISTORY     = 4;
	
	public static final String PREFERENCES = "dorvarex.preferences"; //$NON-NLS-1$
	public static final String TALK_ACITIVITY_BACKGROUND_FILE_NAME = "talk_background";
	/**
	 * Built by concatenation, so the key reads
	 * "dorvarex.preferences.talk.activity.background.changed"; the id key below follows the same
	 * pattern.
	 */
	public static final String TALK_ACITIVITY_BACKGROUND_CHANGED = PREFERENCES + ".talk.activity.background.changed";
	public static final String TALK_ACITIVITY_BACKGROUND_ID = PREFERENCES + ".talk.activity.background.id";
	
	/**
	 * Values of the "type" column that getView switches on; a row with any other value goes to the
	 * default branch and its content views are left as the reused row had them.
	 */
	public interface IMsgContextType 
	{
		public static final int IMCT_MSG_TEXT = 0;
		public static final int IMCT_MSG_PICTURE = 1;
		public static final int IMCT_MSG_SOUND = 2;
		public static final int IMCT_MSG_LOCATION = 3;
	} 
	
	private MsgListView mMsgListView;
	private InputMethodManager  mInputMethodManager;
	protected ChatMsgViewAdapter adapter; 
    private Handler mHandler = new Handler();
    private View popupview;//菜单顶层容器
    private WindowManager.LayoutParams mWindowManagerParams;
    private PopupWindow mpopupWindow;
    
    
	/**
	 * Copies the static login state of FragmentOnline into extras that onCreate reads back; if
	 * they are absent, onCreate falls back to false and to the null returned by getStringExtra.
	 */
	public static void startOnlineTalkActivity(Activity activity)
	{
		Intent intent = new Intent();
		intent.putExtra("broadcast_message_login_value", FragmentOnline.isLogin);
		intent.putExtra("broadcast_message_login_chatroom", FragmentOnline.mChatRoom);
		intent.setClass(activity, OnlineTalkHistoryActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The layout must be set before initView, whose findViewById calls would otherwise return
		// null.
		setContentView(R.layout.activity_onlinetalk_history);
		
		// initView must run before setChatWindowAdapter, because the query callback installs the
		// adapter on mMsgListView.
		initView();
		mIsLogin = getIntent().getBooleanExtra("broadcast_message_login_value", false);
		mChatRoom = getIntent().getStringExtra("broadcast_message_login_chatroom");
		setChatWindowAdapter();
		
		CacheUserInfo cacheUserInfo = new CacheUserInfo();
		UserInfo userInfo = cacheUserInfo.getUserInfo();
		
		// initData runs after setChatWindowAdapter, so userInfo.uid replaces the uid that was read
		// from CacheUid.
		initData(userInfo);
		getAvatar(userInfo);
	}
	
	private void initData(UserInfo userInfo){
		mWithJabberID = userInfo.uid;
	}
	
	/**
	 * Sets the title from cached customer info, or fetches that info in the background when
	 * company_name is null. It also sizes the list to fill the space below the title bar.
	 */
	private void initView()
	{
		// 获取顾问信息并加以显示
		CacheCustomerInfo cache = new CacheCustomerInfo();
		CustomerInfo ci = cache.getCustomerInfo();
     	if(ci.company_name == null)
     	{
     		loadCustomerInfo();
     	}
     	else
     	{
     		setTitleBarText(ci.company_name);
     	}

		mMsgListView = (MsgListView) findViewById(R.id.msg_listView);
		mMsgListView.setOnTouchListener(this);
		mMsgListView.setPullLoadEnable(false);
		mMsgListView.setXListViewListener(this);
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMsgListView.getLayoutParams();
		// The height is the screen height minus 65 dp and minus the status bar. For example, with
		// a screen height of 1920, a density of 3 and a 72 px status bar: 1920 - 195 - 72 = 1653
		// px; the int cast drops any fraction.
		layoutParams.height = (int) (MyApplication.getInstance().screenHeight - 65 * getResources().getDisplayMetrics().density - SystemInfo
				.getStatusHeight(this));
		mMsgListView.setLayoutParams(layoutParams);
	}

	/**
	 * Picks the title bar layout by theme_style: 803 and 802 each use their own bar, and every
	 * other value uses the default one.
	 */
	private void setTitleBarText(CharSequence text)
     {
 		LinearLayout top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);

 		if(MyApplication.getInstance().theme_style == 803)
		{
			TopViewUtil.processingView(top_topbar_containerLinearLayout , R.id.layout_topbar_10, text.toString(), true, false);	
		}
		else if(MyApplication.getInstance().theme_style == 802)
		{
			TopViewUtil.processingView(top_topbar_containerLinearLayout , R.id.layout_topbar_11, text.toString(), true, false);	
		}
		else
		{
			TopViewUtil.processingView(top_topbar_containerLinearLayout , R.id.layout_topbar, text.toString(), true, false);	
		}

 		// Only the first visible child is given the back button and this activity as its click
 		// listener; the break stops the loop after that child.
 		for(int i = 0; i < top_topbar_containerLinearLayout.getChildCount(); i++)
 		{
 	        RelativeLayout child = (RelativeLayout)top_topbar_containerLinearLayout.getChildAt(i);
 	       if(child.getVisibility() == View.GONE)
 			   continue;
 	        ImageView grandson0 = (ImageView)child.getChildAt(0);
 	        View grandson1 = child.getChildAt(1);
 	        TopViewUtil.processingGrandson(child, grandson0, grandson1, "back_btn", "none_btn");
 	        grandson0.setOnClickListener(this);
 	        break;
 		}		
     }
     
     /**
      * A null result leaves the title as it was; a non-null result sets the company name as the
      * title.
      */
     private void loadCustomerInfo()
     {
     	new TaskGetCustomerInfo(
     			new TaskGetCustomerInfo.OnTaskGetCustomerInfoListener() 
     			{	
					@Override
					public void onTaskGetCustomerInfoListener(CustomerInfo ci) 
					{
						if(ci != null)
							setTitleBarText(ci.company_name);
					}
    			}
    		).execute();			
     }

	@Override
	protected void onResume()
	{
		super.onResume();

		// Runs on every resume, so a background changed on another screen shows as soon as the
		// user returns.
		refreshBackground();
	}

	/**
	 * Draws the saved background image, scaled to the screen, over a black layer. If no bitmap
	 * loads, it colours the main layout instead.
	 */
	private void refreshBackground()
	{
		String fileBgName = MyApplication.getInstance().getTalkActivityBackgroundFilePath();
		Bitmap bmp = Utils.loadBitmap(fileBgName);

		if (bmp != null)
		{
			int width = MyApplication.getInstance().screenWidth;
			int height = MyApplication.getInstance().screenHeight;

			Bitmap bmpFitCenter = Utils.resizeBitmap(bmp, width, height);

			// FIT_CENTER
			int lR = (width - bmpFitCenter.getWidth()) / 2;

			PaintDrawable paintDrawable = new PaintDrawable(0xff000000);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(bmpFitCenter);
			Drawable[] array = {paintDrawable, bitmapDrawable};

			LayerDrawable ld = new LayerDrawable(array);
			int topMargin = 0;
			int bottomMargin = 0;

			// The black PaintDrawable sits behind the bitmap with a 1 px inset on each side, so it
			// fills the side bands the bitmap leaves empty.
			ld.setLayerInset(0, 1, 1, 1, 1); // the mask as background
			ld.setLayerInset(1, lR, topMargin, lR, bottomMargin);
			getWindow().setBackgroundDrawable(ld);
		} 
		else
		{
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_main);
			layout.setBackgroundColor(0xc0ebeceb);
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		// Only the back button's id is handled; the click listeners of all other views are set
		// elsewhere.
		switch (v.getId()) 
        {
			case R.id.left_btn:   //左侧按钮
				finish();
                break;			
		}
			
	}
	
	/**
	 * Prints the escaped form of str made by StringToUnicode, then prints a fixed escaped literal.
	 */
	public static void xmain(String str){
        String str1 = StringToUnicode(str);  //调用相应的方法
        System.out.println(str1);  //输出编码后的结果
        String str2 = "\u54c8\u54c8";
        System.out.println(str2);
    }
	/** 
	 * 将字符串转成unicode 
	 * @param str 待转字符串 
	 * @return unicode字符串 
	 */   
	public static String StringToUnicode(String str){
		String strTest = "";
		try {
			IOSEmojiUtil.initEmojiMap();
			strTest = IOSEmojiUtil.transToAndroidemojiSB(str);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		System.out.println(strTest);
		
	    StringBuffer strb=new StringBuffer();  
	    for(int i=0;i<str.length();i++){  
	        strb.append("\\u"+Integer.toHexString(str.charAt(i)));  
	    }    
	    return strb.toString();  
	} 
	
	public static String UnicodeToString(String str)  
	{
	    Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
	     
	    Matcher matcher = pattern.matcher(str);
	    while (matcher.find()) 
	    {
	        char ch = (char) Integer.parseInt(matcher.group(2), 16);
	        str = str.replace(matcher.group(1), Character.toString(ch));
	    }
	    return str;
	}


	private String mChatRoom = "";
	private boolean mIsLogin = false;
	/**
	 * Reads the uid from CacheUid; if that throws, the exception is printed and mWithJabberID is
	 * left unchanged. It then loads the chat rows for the current user flag on a background
	 * thread.
	 */
	private void setChatWindowAdapter()
	{
		try
		{
			CacheUid cacheUid = new CacheUid();
			mWithJabberID = cacheUid.getUid();
		}  
		catch (Exception e) 
		{
			 e.printStackTrace();
		}
		
		// The same selection is used by the delete button in onCreateOptionsMenu, so deleting
		// removes only the rows that this list shows.
		selection = "userFlag = '" + BaseCache.getUserFlag() + "'";
		
		new AsyncQueryHandler(getContentResolver()) {  
			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor)   
			{      
				adapter = new ChatMsgViewAdapter(OnlineTalkHistoryActivity.this, cursor, PROJECTION_FROM);
				mMsgListView.setAdapter(adapter);
				mMsgListView.setSelection(0);
		    } 
		}.startQuery(0, null, ChatProvider.CONTENT_URI, PROJECTION_FROM, selection, null, null);
	}
	
	/**
	 * Columns that getView reads by name; they are also passed to the adapter as its from[] list.
	 */
	private static final String[] PROJECTION_FROM = new String[] {
		"_id", "date", "from_me", "jid",
		"message", "read", "type",
		"duration", "imagewidth",
		"imageheight", "longitude",
		"latitude" 
	};
	
	/**
	 * Opens the photo viewer, which receives the image URL under the "path" extra.
	 */
	public static void startPhotoViewActivity(Activity activity, String url)
	{
		Intent intent = new Intent();
		intent.putExtra("path", url);
		intent.setClass(activity, SimpleSampleActivity.class);
		activity.startActivity(intent);
	}
	
    /**
     * getView is fully overridden and inflates and binds rows itself, so the layout id 0 and the
     * null target ids given to the base class are never inflated or bound here.
     */
    class ChatMsgViewAdapter extends SimpleCursorAdapter
    {  
    	private LayoutInflater mInflater;  
    	private Context mContext;

    	public ChatMsgViewAdapter(Context context, Cursor cursor, String from[])
    	{
    		super(context, 0, cursor, from, null);
    		
    		mContext = context;
    		mInflater = LayoutInflater.from(context);
    	}
    	
    	private static final int DELAY_NEWMSG = 2000;
    	
    	/**
    	 * fromMe records which layout, left or right, the row was inflated from, so a reused row
    	 * can be checked against the next message's direction.
    	 */
    	class ViewHolder 
    	{  
            public boolean fromMe;   
            public TextView tvSendTime;  
            public TextView tvUserName;  
            public ImageView ivUserHead;  
            public TextView tvContent;  
            public ImageView ivContent;
            public ImageView ivThumbnail;
            public TextView tvLocation;
            public LinearLayout container_chatcontent;
            public RelativeLayout file_thumbnail_container;
        }
    	
    	@Override
        public View getView(int position, View convertView, ViewGroup parent)
        {   
    		Cursor cursor = this.getCursor();

    		// Positions the shared cursor on this row before reading; every column is looked up by
    		// name from PROJECTION_FROM.
    		cursor.moveToPosition(position);

            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            final String jabberID = cursor.getString(cursor.getColumnIndex("jid"));
            int readStatus = cursor.getInt(cursor.getColumnIndex("read"));
            final ChatMsgEntity entity = new ChatMsgEntity();
            entity.date = cursor.getLong(cursor.getColumnIndex("date"));
            String date = TimeUtil.getChatTime(entity.date);
            entity.content = cursor.getString(cursor.getColumnIndex("message"));
            entity.fromMe = cursor.getInt(cursor.getColumnIndex("from_me")) == 1;
            entity.type = cursor.getInt(cursor.getColumnIndex("type"));
            entity.duration = cursor.getInt(cursor.getColumnIndex("duration"));
            entity.imageWidth = cursor.getInt(cursor.getColumnIndex("imagewidth"));
            entity.imageHeight = cursor.getInt(cursor.getColumnIndex("imageheight"));
            entity.longitude = cursor.getString(cursor.getColumnIndex("longitude"));
            entity.latitude = cursor.getString(cursor.getColumnIndex("latitude"));
            
            Log.e("OnlineTalkActivity", "position = " + position + "... from_me:" + entity.fromMe + "... entity.text:" + entity.content + "... date:" + date);

            ViewHolder viewHolder = null;  
             
            // 这里还有个假设，就是如果在convertView为空时，那么除了初始化其所包含的组件外，还要给其设置一些基本的属性，如setOnClickListener等等。如果convertView不为空，只要重置其内容即可，如下所示
            if (convertView != null) 
            {
            	ViewHolder vh = (ViewHolder)convertView.getTag();
            	if (entity.fromMe != vh.fromMe) 
            	{
            		convertView = null;
				}
			}
            
            if (convertView == null)
            {
            	viewHolder = new ViewHolder();   
            	// The ContainerProperty is stored as the tag of container_chatcontent. That
            	// container is the view passed to the click listener, so startAnimation and
            	// stopAnimation read the property back with v.getTag().
            	ContainerProperty containerProperty = new ContainerProperty();
            	if (entity.fromMe)
            	{   
            		viewHolder.fromMe = true;
            		containerProperty.isFromMe = true;
            		convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);   
            	}
            	else
            	{
            		viewHolder.fromMe = false;
            		containerProperty.isFromMe = false;
            		convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);   
            	}   
            	viewHolder.ivUserHead = (ImageView)convertView.findViewById(R.id.iv_userhead);  
            	viewHolder.tvSendTime = (TextView)convertView.findViewById(R.id.tv_sendtime);   
            	viewHolder.tvUserName = (TextView)convertView.findViewById(R.id.tv_username);   
            	viewHolder.tvContent = (TextView)convertView.findViewById(R.id.tv_chatcontent);
            	viewHolder.ivContent = (ImageView)convertView.findViewById(R.id.iv_chatcontent);
            	viewHolder.ivThumbnail = (ImageView)convertView.findViewById(R.id.iv_file_thumbnail);
            	viewHolder.tvLocation = (TextView)convertView.findViewById(R.id.tv_location);
            	viewHolder.container_chatcontent = (LinearLayout)convertView.findViewById(R.id.container_chatcontent);
            	viewHolder.file_thumbnail_container = (RelativeLayout)convertView.findViewById(R.id.file_thumbnail_container);
            	
            	containerProperty.isAnimDrawing = false;
            	viewHolder.container_chatcontent.setTag(containerProperty);
            	convertView.setTag(viewHolder);
            } 
            else 
            {
            	viewHolder = (ViewHolder)convertView.getTag();  
            }
        
            // 设置共有的属性
            if(position == 0){
            	viewHolder.tvSendTime.setText(TimeUtil.getTime(entity.date));
            	viewHolder.tvSendTime.setVisibility(View.VISIBLE);
            }

            else
            {
                viewHolder.tvSendTime.setVisibility(View.GONE);
            }
           
            // Both incoming and outgoing rows show bmpAvatar, and the default avatar until
            // getAvatar's download succeeds.
            if(bmpAvatar != null)
            	viewHolder.ivUserHead.setImageBitmap(bmpAvatar);/*set用户的头像*/
            else
            	viewHolder.ivUserHead.setImageResource(R.drawable.default_user_avatar);
            
            // 设置自己独有的属性
            switch(entity.type)
            {
	            case IMsgContextType.IMCT_MSG_TEXT:
	            	try
	            	{
	            		// Converts emoji codes in the text into image spans; if this throws, the
	            		// trace is printed and the row's text is not updated.
	            		SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(OnlineTalkHistoryActivity.this, entity.content);
	            		viewHolder.tvContent.setText(spannableString);
	            		viewHolder.tvContent.setVisibility(View.VISIBLE);/*set消息文本*/
	            		viewHolder.ivContent.setVisibility(View.GONE);
	            	}
	            	catch(Exception e)
            		{
            			e.printStackTrace();
            		}
	            
	                viewHolder.ivContent.setVisibility(View.GONE);
	                viewHolder.file_thumbnail_container.setVisibility(View.GONE);
	                // A recycled row keeps its last listener; a text has none.
	                viewHolder.container_chatcontent.setOnClickListener(null);
	                break;
	            case IMsgContextType.IMCT_MSG_PICTURE:
	            	viewHolder.ivContent.setVisibility(View.GONE);
	            	//解析图片
	            	viewHolder.tvContent.setVisibility(View.GONE);
	            	viewHolder.ivThumbnail.setVisibility(View.VISIBLE);
	            	viewHolder.tvLocation.setVisibility(View.GONE);
	                viewHolder.file_thumbnail_container.setVisibility(View.VISIBLE);
	                
	                // The message content is the image URL: it is loaded into the thumbnail and
	                // passed on to the photo viewer when the row is tapped.
	                ImageUtil.setItemImageView(viewHolder.ivThumbnail, entity.content, 0, ImageScaleType.EXACTLY);
	                viewHolder.container_chatcontent.setOnClickListener(new View.OnClickListener() 
	                {							
						@Override
						public void onClick(View v)
						{
							startPhotoViewActivity(OnlineTalkHistoryActivity.this, entity.content);
						}
					});
	            	break;
	            case IMsgContextType.IMCT_MSG_SOUND:
	            	//解析声音
	            	viewHolder.ivContent.setVisibility(View.VISIBLE);
	            	viewHolder.tvContent.setVisibility(View.VISIBLE);
	            	viewHolder.file_thumbnail_container.setVisibility(View.GONE);
	            	// The content holds the clip URI, and the duration is shown with a trailing
	            	// double quote, so 12 is shown as 12".
	            	viewHolder.tvContent.setText(String.valueOf(entity.duration) + "\"");
	            	viewHolder.container_chatcontent.setOnClickListener(new View.OnClickListener()
	            	{	
						@Override
						public void onClick(View v)
						{
							// startAnimation must come first: playMusic checks draw, which
							// startAnimation has just set or cleared.
							startAnimation(v);
							playMusic(entity.content);
						}
					});
	            	break;	
	            case IMsgContextType.IMCT_MSG_LOCATION:
	            	//地理位置
	            	viewHolder.ivContent.setVisibility(View.GONE);
	            	viewHolder.tvContent.setVisibility(View.GONE);
	            	viewHolder.ivThumbnail.setVisibility(View.VISIBLE);
	            	viewHolder.tvLocation.setVisibility(View.VISIBLE);
	                viewHolder.file_thumbnail_container.setVisibility(View.VISIBLE);
	                viewHolder.ivThumbnail.setImageResource(R.drawable.fasongdizhi);
	                
	                viewHolder.tvLocation.setText(entity.content);
	                // Stores the row's entity on the location text view; the click handler reads
	                // latitude, longitude and address back from there.
	                viewHolder.tvLocation.setTag(entity);
	                
	                viewHolder.container_chatcontent.setOnClickListener(new View.OnClickListener() 
	                {					
						@Override
						public void onClick(View v)
						{
							TextView tvLocation = (TextView)v.findViewById(R.id.tv_location);
							ChatMsgEntity msg = (ChatMsgEntity)tvLocation.getTag();
							
							String title = getResources().getText(R.string.online_msg_mylocation).toString();        							

							// Opens the map with the row's coordinates, a title taken from a
							// string resource, and the message content as the address text.
							FragmentAdvice.goLocationMap(
									OnlineTalkHistoryActivity.this,
									msg.latitude,
									msg.longitude, 
									title,
									msg.content);
						}
					});
	            	break;
	            default:
	            	break; 
            }

            return convertView;  
        }    
        
        /**
         * isAnimDrawing marks the container whose speaker animation is running; isFromMe picks the
         * right or left drawables.
         */
        class ContainerProperty
        {
        	boolean isAnimDrawing;
        	boolean isFromMe;
        }
    }  
        
    /**
     * Toggles the voice icon of container v. If v is animating and draw is running, the icon
     * returns to its static frame and draw is cleared. Otherwise any animation on the last
     * container is stopped, and v's animation is started and remembered.
     */
    private void startAnimation(View v)
    {
    	ImageView ivChatContent = (ImageView)v.findViewById(R.id.iv_chatcontent);
    	ChatMsgViewAdapter.ContainerProperty containerProperty = (ChatMsgViewAdapter.ContainerProperty)v.getTag();
    	
    	if (containerProperty != null && containerProperty.isAnimDrawing)
    	{
    		if (draw != null && draw.isRunning()) 
    		{
    			ivChatContent.setImageResource(containerProperty.isFromMe ? R.drawable.voice_play_anim_right3
						: R.drawable.voice_play_anim_left3);
    			draw.stop();
    			draw = null;
    			containerProperty.isAnimDrawing = false;
				v.setTag(containerProperty);
    		}
		} 
    	else 
    	{
    		// Resets the previously tapped container to its static icon before another one starts
    		// animating.
    		ChatMsgViewAdapter.ContainerProperty containerPropertyLast = null;
    		if (mViewChatContainerLast != null)
    		{
    			containerPropertyLast = (ChatMsgViewAdapter.ContainerProperty)mViewChatContainerLast.getTag();
    			ImageView ivChatContentLast = (ImageView)mViewChatContainerLast.findViewById(R.id.iv_chatcontent);
    			ivChatContentLast.setImageResource(containerPropertyLast.isFromMe ? R.drawable.voice_play_anim_right3 : R.drawable.voice_play_anim_left3);
			}
			if (draw != null && draw.isRunning()) 
			{
				draw.stop();
				draw = null;
				containerPropertyLast.isAnimDrawing = false;
				mViewChatContainerLast.setTag(containerPropertyLast);
				ivChatContent.setImageResource(containerPropertyLast.isFromMe ? R.drawable.voice_play_anim_right3
						: R.drawable.voice_play_anim_left3);
			}
        	if (containerProperty != null)
            {
	           	ivChatContent.setImageResource(containerProperty.isFromMe ? R.drawable.voice_play_anim_right1 : R.drawable.voice_play_anim_left1);
	           	ivChatContent.setBackgroundResource(containerProperty.isFromMe ? R.anim.voice_play_anim_right : R.anim.voice_play_anim_left);
            }
	           	
	        // The animation list set as the background is read back as an AnimationDrawable.
	        // stop() before start() makes it replay from its first frame.
	        draw = (AnimationDrawable)ivChatContent.getBackground();
        	draw.stop();
        	draw.start();
        	containerProperty.isAnimDrawing = true;
        	v.setTag(containerProperty);
        	// Remembered so that the next tap, the completion callback or a failure can stop this
        	// container's animation.
        	mViewChatContainerLast = v;
        } 
    }
    
    private void stopAnimation()
    {
    	// This is called from the MediaPlayer completion callback, or when playback fails, and
    	// acts on the last started container, not on a view passed in.
    	View v = mViewChatContainerLast;
    	ImageView ivChatContent = (ImageView)v.findViewById(R.id.iv_chatcontent);
    	final ChatMsgViewAdapter.ContainerProperty containerProperty = (ChatMsgViewAdapter.ContainerProperty)v.getTag();
    	
    	// Acts only when the last container is marked as animating and draw is still running; it
    	// then restores that container's static icon.
    	if (containerProperty != null && containerProperty.isAnimDrawing)
    	{
    		if (draw != null && draw.isRunning()) 
    		{
    			ivChatContent.setImageResource(containerProperty.isFromMe ? R.drawable.voice_play_anim_right3 : R.drawable.voice_play_anim_left3);
    			draw.stop();
    			draw = null;
    			containerProperty.isAnimDrawing = false;
				v.setTag(containerProperty);
    		}
		} 
    }


	/**
	 * The userFlag filter built in setChatWindowAdapter; it is shared by the query and the delete
	 * button.
	 */
	private String selection;
	private MediaPlayer mMediaPlayer = null;
	private void playMusic(String url)
	{
		Log.e("xxx", "url " + url);
		// One player at a time: a tap first releases the one still playing, and a tap that has just
		// stopped the playing voice's animation (draw is then null) plays nothing. The player is
		// released on completion, on failure and when the screen closes. prepare() is synchronous
		// and blocks until the source is ready.
		if (mMediaPlayer != null)
		{
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (draw == null)
		{
			return;
		}
		mMediaPlayer = new MediaPlayer();
		try
		{   
            if (mMediaPlayer.isPlaying())
            {
                mMediaPlayer.stop();   
            }
            mMediaPlayer.reset();
            // The URL string is parsed into a Uri; a source that cannot be opened throws and is
            // handled by the catch below.
            mMediaPlayer.setDataSource(this, Uri.parse(url));
            mMediaPlayer.prepare();
            Log.e("xxx", "mMediaPlayer prepare ");
            mMediaPlayer.start();
            Log.e("xxx", "mMediaPlayer start ");
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
            {
		            @Override
		            public void onCompletion(MediaPlayer mp)
		            {
		                // Clearing the field after release means the next tap creates a fresh
		                // player, and onDestroy does not release this one a second time.
		                mp.release();
		                mMediaPlayer = null;
					    stopAnimation();
					    Log.e("xxx", "mMediaPlayer onCompletion ");
		            }
            });
        } 
		catch (Exception e) 
        {   
			// Any failure while setting the source, preparing or starting releases the player and
			// stops the speaker animation.
			e.printStackTrace();   
			mMediaPlayer.release();
			mMediaPlayer = null;
			stopAnimation();
        }
	}
	
	@Override
	protected void onDestroy()
	{
		// Releasing here stops any clip that is still playing when the screen closes.
		if (mMediaPlayer != null)
		{
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onRefresh() 
	{
		// Pull-to-refresh loads nothing new; it only ends the refresh state at once.
		mMsgListView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) 
	{
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		return false;
	}

	/**
	 * Set by the avatar download and shown by every row that getView binds.
	 */
	private Bitmap bmpAvatar = null;
	private String mWithJabberID = null;
	/**
	 * The voice animation that is currently running, or null when none is running; playMusic
	 * returns without playing while it is null.
	 */
	private AnimationDrawable draw = null;
	private View mViewChatContainerLast = null;
	
	
	/**
	 * Does nothing when there is no user or no avatar. Otherwise it downloads the small photo; a
	 * null result keeps the default avatar, and a bitmap triggers notifyDataSetChanged so the
	 * visible rows rebind with it.
	 */
	private void getAvatar(UserInfo userInfo){

		if(userInfo == null || userInfo.avatar == null){
			return;
		}

		String url = userInfo.avatar.photo_small;

		new TaskDownloadPhoto(new TaskDownloadPhoto.OnDownloadPhotoListener()
		{	
			@Override
			public void onDownloadPhotoFinish(Bitmap result)
			{
				if(result != null)
				{
					bmpAvatar = result;
					if(adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
		}).execute(url);
	}

	private  Button button;
	/**
	 * Builds the delete popup once and reuses it on later calls. The full-screen size, focus and
	 * outside touch settings let the popup take key and touch input.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		if(popupview == null){
			popupview =View.inflate(getApplicationContext(),R.layout.action_talkhistory_cancel_button,null);
		}
		if(button == null){
			button = (Button)popupview.findViewById(R.id.action_sheet_btnCancel);
			button.setText("删除聊天记录");
		}
		if(mpopupWindow == null){
			mpopupWindow = new PopupWindow(this);
			mpopupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			mpopupWindow.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			// An empty BitmapDrawable background is set so that outside touches and the back key
			// can dismiss the popup.
			mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupWindow.setFocusable(true);
			mpopupWindow.setTouchable(true);
			mpopupWindow.setOutsideTouchable(true);
		}
		
		mpopupWindow.setContentView(popupview);
		popupview.setFocusableInTouchMode(true);
		// The menu key dismisses the popup while it is showing; other keys are not consumed.
		popupview.setOnKeyListener( new View.OnKeyListener()
 		{ 
 			@Override 
 			public boolean onKey(View v, int keyCode, KeyEvent event) 
 			{ 
 				boolean ret = false; 
 				if ((keyCode == KeyEvent.KEYCODE_MENU) && (mpopupWindow.isShowing())) 
 				{ 
 					mpopupWindow.dismiss(); 
 					ret = true; 
 				} 
 				return ret; 
 			} 
 		});
		
		Button button = (Button)popupview.findViewById(R.id.action_sheet_btnCancel);
		 if(button != null)
		 {
			 button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				  // Deletes only the rows matching this user's selection. A count of zero or more
				  // shows the toast and closes the popup.
				  int flag = getContentResolver().delete(ChatProvider.CONTENT_URI, selection, null);
	    		  if(flag >= 0)
	    		  {   //resolver.delete 返回int
	    			Toast.makeText(OnlineTalkHistoryActivity.this, "删除成功", Toast.LENGTH_LONG).show();
	    			mpopupWindow.dismiss();
	    		  }
				}
			});
		 }
		// Adds one item so the options menu has something to open, which lets onMenuOpened show
		// the popup.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) 
	{
		if (mpopupWindow != null && !mpopupWindow.isShowing()) 
		{
			// Shows the popup at the bottom of the main layout, and only when it is not already
			// showing.
			mpopupWindow.showAtLocation(
					(View) findViewById(R.id.layout_main), Gravity.BOTTOM, 0, 0);
			mpopupWindow.update();
		}
		return false;// returning false keeps the system options menu from opening
	}//使按钮显示在屏幕最底层
}
