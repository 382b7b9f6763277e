/*
 * Shows the article list for the channel passed in by intent and, for some templates, a banner
 * gallery above it that advances every three seconds. onCreate measures the screen and wires the
 * list adapter and its click handler, then getData shows a wait dialog and runs
 * TaskGetListOfArticle on the channel link. The callback refills top_datas and, when recommended
 * items exist, builds the gallery, its adapter and listeners, and a background thread. That thread
 * posts selection messages to mhandler, which moves the gallery on the main thread. isalive is
 * shared by that thread and onDestroy, which clears it to stop the loop.
 */
package com.dorvarex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.ListArticle;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.bean.data.Top_data;
import com.dorvarex.task.TaskGetListOfArticle;
import com.dorvarex.ui.view.WaitDialog;
import com.dorvarex.util.ClickEventUtil;
import com.dorvarex.util.ImageUtil;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.List;

public class ListCatalog2Activity extends ListCatalogActivity{

	/*广告条*/
	protected Gallery gallery;
	/**
	 * Banner items, set only when the response has at least one recommended item and the template
	 * matches; ImageAdapter and both gallery listeners read it.
	 */
	protected List<Top_data> recommend;
	/**
	 * Number of banner pages, copied from the gallery adapter before the auto-advance thread
	 * starts, so the modulo in that thread divides by at least one.
	 */
	private int count_drawble = 0;
	/**
	 * Next position the auto-advance thread posts; it counts up without bound and is wrapped by
	 * count_drawble before each post.
	 */
	private int cur_index = 0;
	/**
	 * Keeps the auto-advance loop running until onDestroy clears it.
	 */
	private boolean isalive = true ;
	private static int MSG_UPDATE = 1;
	/**
	 * Built on the main thread when the activity is constructed, so handleMessage runs there and
	 * may move the gallery, which the background thread does not touch directly; arg1 carries the
	 * target position.
	 */
	private Handler mhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==ListCatalog2Activity.MSG_UPDATE)
				gallery.setSelection(msg.arg1);
		}
	};
	/**
	 * One wait dialog helper held in a static field; the field name matches the class name, and in
	 * the calls below the field is what Java resolves.
	 */
	static WaitDialog WaitDialog = new WaitDialog();
	/**
	 * Replaced in place on each load, so MyAdapter keeps seeing the same list object.
	 */
	private List<Top_data> top_datas;
	private ListView listView;
	private MyAdapter mAdapter;
	/**
	 * Screen size in pixels, measured in onCreate and used by ImageAdapter to size banner pictures
	 * to full width and one third of the height.
	 */
	private int width;
	private int height;
	
	/**
	 * Launches this screen, passing the channel and the entry item as extras under the inherited
	 * tag keys.
	 */
	public static void startListCatalog2Activity(Activity org_activity, Main_data org_main_data,Top_data org_top_data)
	{
		Intent intent = new Intent();
		intent.setClass(org_activity, ListCatalog2Activity.class);
		intent.putExtra(org_main_dataTag, org_main_data);
		intent.putExtra(org_top_dataTag, org_top_data);
		org_activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = (ListView) findViewById(R.id.list);
		// Screen metrics are read once here, before any banner bitmap is processed.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		
		// The adapter is bound to an empty list first; the load callback fills it later and calls
		// notifyDataSetChanged.
		top_datas = new ArrayList<Top_data>();
		mAdapter = new MyAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,long arg3) {
				
		         if ( (top_datas == null) ) {
		              return ;
		         }
			     // Opens the tapped article in WebViewActivity, passing it as a Parcelable under
			     // "top_data" with request code 1.
			     if(index <= top_datas.size())
		         {
		              Intent intent = new Intent(ListCatalog2Activity.this, WebViewActivity.class);
		              Bundle  bundle = new Bundle(); 
		              bundle.putParcelable("top_data", top_datas.get(index));
		              intent.putExtras(bundle);
		              ListCatalog2Activity.this.startActivityForResult(intent, 1);
		         }
			}
		});
		// Loading starts last, after the adapter and click handler exist, because the callback
		// updates them.
		getData( org_main_data );
	}
	
	/**
	 * The wait dialog is shown before the task starts and hidden first thing in the callback,
	 * whatever the result; a null result only shows a failure toast and leaves the list as it was.
	 */
	private void getData( Main_data org_main_data){
		 WaitDialog.showDialog(this, "正在加载...", true);
		 new TaskGetListOfArticle(new TaskGetListOfArticle.OnGetListArticleListener() 
		 {
			@Override
			public void onGetListArticleListener(ListArticle info) {
				WaitDialog.hideDialog(ListCatalog2Activity.this);
				if (info==null)
				{
					Toast.makeText(ListCatalog2Activity.this, "数据读取失败...", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Old rows are cleared first so a reload replaces rather than appends; a null
					// article_list leaves the list empty.
					top_datas.clear();
					if(info.article_list!=null)
					{
						for(Top_data data : info.article_list)
						{
							top_datas.add(data);
						}
					}
					/*广告条*/
					if(info.recommend!=null&&info.recommend.size()>0&&(org_main_data.template.equals("111")||org_main_data.template.equals("116")||org_main_data.template.equals("117")))
			        {
				        recommend = info.recommend;
				        gallery = (Gallery) findViewById(R.id.gallery);
						ImageAdapter imageAdapter = new ImageAdapter();
				        gallery.setAdapter(imageAdapter);
				        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() 
				        {
							public void onItemClick(AdapterView<?> arg0, //The AdapterView where the click happened 
			                        View arg1, //The view within the AdapterView that was clicked 
			                        int arg2,  //The position of the view in the adapter 
			                        long arg3  //The row id of the item that was clicked 
			                        ){
								   // The tapped banner item is handed to ClickEventUtil together
								   // with this activity.
								   ClickEventUtil.processListCatogyGalleryView(recommend.get(arg2),ListCatalog2Activity.this);
			                }
			            });
				        // Must be set before the thread below starts, since the thread takes the
				        // index modulo this count.
				        count_drawble = imageAdapter.getCount();
				        gallery.setOnItemSelectedListener(
				                new AdapterView.OnItemSelectedListener() {

				                    // Each newly selected page fades in and its title replaces the
				                    // caption, kept to one line.
				                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) 
				                    {
				                    	ImageView img = (ImageView)v;
				                    	Animation animation = AnimationUtils.loadAnimation(ListCatalog2Activity.this, R.anim.fade_in);
				                    	img.startAnimation(animation);   
				                        TextView titlename = (TextView) findViewById(R.id.titlename);
				                        titlename.setText(recommend.get(position).title);
				                        titlename.setSingleLine(true);
				                    }

				                    public void onNothingSelected(AdapterView<?> parent)
				                    {
				                    }
				             });
				        // 每3秒自动切换到下一张
				        new Thread(new Runnable() 					  
	  			     		{
	  						@Override
	  						public void run() {
	  						// Example with three items: positions 0, 1, 2, 0, 1 and so on are
	  						// posted, one every 3000 ms; the first post comes at once, so page 0
	  						// is selected immediately.
	  						while(isalive)
	  						{
	  							cur_index = cur_index%count_drawble;
	  							// The message is only queued here; mhandler applies the selection
	  							// on the main thread.
	  							Message msg = mhandler.obtainMessage(MSG_UPDATE,cur_index, 0); 
	  							mhandler.sendMessage(msg); 
	  							try
		  						{
									Thread.sleep( 3000 );
								} catch (InterruptedException e)
								{
									// An interrupt only prints a trace; the loop goes on and
									// checks isalive again.
									e.printStackTrace();
								}
	  							cur_index++ ;
	  						  }
		  					  }
	  					     }
	  				    ).start(); 
				        
				        
	  				// Shows the first title at once, before any selection event; recommend holds at
	  				// least one item here.
	  				TextView titlename = (TextView) findViewById(R.id.titlename);
	                titlename.setText(recommend.get(0).title);
	                // The container holding the gallery and caption becomes visible only in this
	                // branch.
	                RelativeLayout photoRelativeLayout = (RelativeLayout) findViewById(R.id.photoRelativeLayout);
	                photoRelativeLayout.setVisibility(View.VISIBLE);
	                }
					// Runs for every non-null response, with or without a banner.
					mAdapter.notifyDataSetChanged();
				}
			}
		}).execute(new String[] { org_main_data.link });
	 }
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// The banner thread sees the cleared flag once its current sleep ends, so it stops within
		// about three seconds.
		isalive = false ;
	}
	
	//重新动态计算listview的高度
	public void setListViewHeightBasedOnChildren(ListView listView) {
	  // 获取ListView对应的Adapter
	  ListAdapter listAdapter = listView.getAdapter();
	  // Without an adapter there is nothing to measure and the layout is left unchanged.
	  if (listAdapter == null)
	   return;
	 
	  int totalHeight = 0;
	  for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
	   // Each row is built fresh without a recycled view and measured with an unspecified spec, so
	   // the sum is the rows' natural heights.
	   View listItem = listAdapter.getView(i, null, listView);
	   listItem.measure(0, 0); // 计算子项View 的宽高 
	   totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
	  }
	  
	  ViewGroup.LayoutParams params = listView.getLayoutParams();  
	  // Dividers sit between rows, so there are count minus one of them; for example 4 rows of 100
	  // px with 2 px dividers give 406 px. The cast below needs the list's layout params to be
	  // MarginLayoutParams.
	  params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
	  ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
	  // listView.getDividerHeight()获取子项间分隔符占用的高度  
	  // params.height最后得到整个ListView完整显示需要的高度  
	  listView.setLayoutParams(params);
	 }
	
	/**
	 * Adapter over top_datas; the view holder stored in each row's tag lets recycled rows skip
	 * their findViewById lookups.
	 */
	class MyAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(ListCatalog2Activity.this);
				
		public int getCount() {
			return top_datas.size();
		}

		public Object getItem(int position) {
			return top_datas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_channel_template_116, null);
				viewHolder = new ViewHolder();
				viewHolder.head = (ImageView) convertView.findViewById(R.id.head);
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Top_data top_data = top_datas.get(position);
			String name = top_data.title;
			String content = top_data.body;
			// Inline markers of the form [img=...] are removed; the lazy .*? stops at the first
			// closing bracket, so "a[img=1]b[img=2]c" becomes "abc".
			if(content!=null)
				content = content.replaceAll("\\[img=.*?\\]", "");
			// An empty URL is passed when the item has no small photo, with R.drawable.empty_photo
			// given as the placeholder.
			String imageUrl = "";
			if(top_data.photo!=null&&top_data.photo.photo_small!=null)
				imageUrl =top_data.photo.photo_small;
			convertView.setBackgroundResource(R.drawable.item_list_row_bg);
			// Scales by the larger ratio so the picture covers a box one third of the screen wide
			// and one seventh tall, then crops that box from the top-left. Example: a 1080x1920
			// screen gives a 360x274 box; a 720x720 picture gets ratios 0.5 and about 0.38, is
			// scaled by 0.5 to 360x360 and cropped to 360x274.
			BitmapProcessor processor = new BitmapProcessor() {
				@Override
				public Bitmap process(Bitmap bitmap) {
					float bitmapWidth = bitmap.getWidth();
	    			float bitmapHeight = bitmap.getHeight();
	    			Matrix matrix = new Matrix();
	    			float scaleWidth = MyApplication.getInstance().screenWidth/(3)/bitmapWidth;
	    			float scaleHeight = MyApplication.getInstance().screenHeight/(7)/bitmapHeight;
	    			if(scaleHeight>=scaleWidth)
	    	    		matrix.setScale(scaleHeight, scaleHeight);
	    			else
	    			    matrix.setScale(scaleWidth, scaleWidth);
	    			Bitmap temp = Bitmap.createBitmap(bitmap,0,0,(int)bitmapWidth,(int)bitmapHeight,matrix,true);
	    			// The source is recycled once the scaled copy exists. Only newBitmap leaves
	    			// this method. createBitmap gives back its source when nothing changes.
	    			if (temp != bitmap) {
	    				bitmap.recycle();
	    			}
	    			Bitmap newBitmap = Bitmap.createBitmap(temp,0,0,MyApplication.getInstance().screenWidth/(3),MyApplication.getInstance().screenHeight/(7));
	    			if (newBitmap != temp) {
	    				temp.recycle();
	    			}
					return newBitmap;
				}
			};
			ImageUtil.setItemImageView(viewHolder.head, imageUrl,R.drawable.empty_photo,ImageScaleType.EXACTLY,processor);
			
			viewHolder.title.setText(name);
			viewHolder.text.setText(content);
			return convertView;
		}
		class ViewHolder {
			ImageView head;
			TextView title;
			TextView text;
		}
	}

	/*广告条*/
	public class ImageAdapter extends BaseAdapter {

        public ImageAdapter(){
        }

        /**
         * Size follows recommend, which is assigned before this adapter is created.
         */
        public int getCount() {
            return recommend.size();
        }

        public Object getItem(int position) {
            return recommend.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A new ImageView is made on every call; convertView is not reused.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

           ImageView imageView ;
           imageView = new ImageView(ListCatalog2Activity.this);
           // Pictures bigger than the box in both directions are cropped from the top-left without
           // scaling; others are scaled by the larger ratio to cover a full-width box one third of
           // the screen tall, then cropped. Example: on a 1080x1920 screen the box is 1080x640; a
           // 540x400 picture gets ratios 2.0 and 1.6, is scaled by 2.0 to 1080x800 and cropped to
           // 1080x640.
           BitmapProcessor processor = new BitmapProcessor() {
  			@Override
  			public Bitmap process(Bitmap bitmap) {
  				float bitmapWidth = bitmap.getWidth();
  				float bitmapHeight = bitmap.getHeight();
  				if(bitmapWidth>width&&bitmapHeight>height/3)
  				{
  					return Bitmap.createBitmap(bitmap,0,0,width,height/3);
  				}
  				else
  				{
  					Matrix matrix = new Matrix();
  					float scaleWidth = width/bitmapWidth;
  					float scaleHeight = height/3/bitmapHeight;
  					if(scaleHeight>=scaleWidth)
  						matrix.setScale(scaleHeight, scaleHeight);
  					else
  						matrix.setScale(scaleWidth, scaleWidth);
  					Bitmap temp = Bitmap.createBitmap(bitmap,0,0,(int)bitmapWidth,(int)bitmapHeight,matrix,true);
  					// createBitmap gives back its source when the picture already fits the box
  					if (temp != bitmap) {
  						bitmap.recycle();
  					}
  					return Bitmap.createBitmap(temp,0,0,width,height/3);
  				}
  			}
           };
           // Each recommended item's photo must be non-null here, unlike in MyAdapter; 0 is passed
           // as the placeholder resource.
           ImageUtil.setItemImageView(imageView, recommend.get(position).photo.photo_small,0,ImageScaleType.EXACTLY,processor);
           // FIT_XY stretches the processed bitmap to fill each gallery cell.
           imageView.setScaleType(ImageView.ScaleType.FIT_XY);
           imageView.setBackgroundResource(0);//取消边框
           return imageView;

        }
    }
	
}
