/*
 * Shows search results: it reads the search word from the intent, fetches matching items with
 * TaskGetHotSearchInfo and lists them, then sets the list's height so every row fits. onCreate
 * wires the adapter and row click handler, shows the wait dialog and starts the task.
 * mGetHotSearchInfoListener hides the dialog, refills hotInfo_datas, notifies the adapter and
 * resizes the list. Tapping a row copies its fields into a new Main_data and opens WebViewActivity
 * with it.
 */
package com.dorvarex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.HotInfo;
import com.dorvarex.bean.data.HotSearchInfo;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.bean.data.Top_data;
import com.dorvarex.task.TaskGetHotSearchInfo;
import com.dorvarex.ui.view.WaitDialog;
import com.dorvarex.util.ImageUtil;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.List;

public class ListCatalog3Activity extends ListSearchCatalogActivity {

    /***搜索栏目***/
    static WaitDialog WaitDialog = new WaitDialog();
	/**
	 * Rows shown in the list, cleared and refilled in place by the task listener so MyAdapter
	 * keeps the same list object.
	 */
	private List<HotInfo> hotInfo_datas;
	private ListView listView;
	private MyAdapter mAdapter;
	
	/**
	 * Passes the search word and the entry item as extras; onCreate reads the word back under the
	 * same key.
	 */
	public static void startListCatalog3Activity(Activity org_activity, String org_search_word,Top_data org_top_data)
	{
		Intent intent = new Intent();
		intent.setClass(org_activity, ListCatalog3Activity.class);
		intent.putExtra(org_top_dataTag, org_top_data);
		intent.putExtra(org_search_wordTag, org_search_word);
		org_activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = (ListView) findViewById(R.id.list);
		// The word must be read before the task is started at the end of this method, which sends
		// it as the first argument.
		mWord = getIntent().getStringExtra(org_search_wordTag);
		hotInfo_datas = new ArrayList<HotInfo>();
		mAdapter = new MyAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,long arg3) {
				
		         if ( (hotInfo_datas == null) ) {
		              return ;
		         }
		         
		         // The tapped row becomes a Main_data carrying title, time, body, subtitle, share
		         // links, photo and detail link, which WebViewActivity receives under
		         // "main_dataTag" with request code 1.
		         HotInfo info = hotInfo_datas.get(index);
		         Main_data org_main_data = new Main_data();
		         
		         org_main_data.title = info.title;
		         org_main_data.time = info.time;
		         org_main_data.body = info.body;
		         org_main_data.sub_title = info.sub_title;
		         org_main_data.share_link_wx = info.share_link_wx;
		         org_main_data.share_link = info.share_link;
		         
				 org_main_data.photo = info.photo;
				 if(info.photo!=null)
					 org_main_data.photo.photo_middle = info.photo.photo_middle;
				 org_main_data.detail_link = info.detail_link;
			     
				 Intent intent = new Intent(ListCatalog3Activity.this, WebViewActivity.class);
	             Bundle  bundle = new Bundle(); 
	             bundle.putParcelable("main_dataTag", org_main_data);
	             intent.putExtras(bundle);
	             ListCatalog3Activity.this.startActivityForResult(intent, 1);
			}
		});
		 // The dialog is shown before the task starts; the listener hides it when the response
		 // arrives.
		 WaitDialog.showDialog(this, "正在加载...", true);
		 new TaskGetHotSearchInfo(mGetHotSearchInfoListener).execute(new String[] { mWord,"0","1000","1"});
	}
	
	 /**
	  * Held in an instance field, so it already exists when onCreate hands it to the task.
	  */
	 private TaskGetHotSearchInfo.OnTaskGetHotSearchInfoListener mGetHotSearchInfoListener = 
	   		 new TaskGetHotSearchInfo.OnTaskGetHotSearchInfoListener() 
	    {
		 	@Override
		 	public void onTaskGetHotSearchInfoListener(HotSearchInfo info) {
		 		WaitDialog.hideDialog(ListCatalog3Activity.this);
		 		// On a null response or null list the dialog still closes, but the list keeps its
		 		// previous rows and no message is shown.
		 		if ((info == null) || (info.hotinfo==null)) {
		 			return;
		 		}		
				// Clearing before adding makes each response replace the rows instead of
				// appending.
				hotInfo_datas.clear();
				for(HotInfo data : info.hotinfo)
				{
					hotInfo_datas.add(data);
				}
				mAdapter.notifyDataSetChanged();
				// The height is recalculated after notifyDataSetChanged so the measurement counts
				// the new rows.
				setListViewHeightBasedOnChildren(listView);
		 	}
		};
	
	//重新动态计算listview的高度
		public void setListViewHeightBasedOnChildren(ListView listView) {
		  // 获取ListView对应的Adapter
		  ListAdapter listAdapter = listView.getAdapter();
		  if (listAdapter == null)
		   return;
		 
		  int totalHeight = 0;
		  for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
		   // Every row is inflated and measured without size limits, so a long result list costs
		   // one layout pass per row here.
		   View listItem = listAdapter.getView(i, null, listView);
		   listItem.measure(0, 0); // 计算子项View 的宽高 
		   totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		  }
		  
		  ViewGroup.LayoutParams params = listView.getLayoutParams();  
		  // With n rows there are n minus one dividers; for example 3 rows of 120 px and 1 px
		  // dividers give 362 px. The cast below needs MarginLayoutParams from the list's parent.
		  params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
		  ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
		  // listView.getDividerHeight()获取子项间分隔符占用的高度  
		  // params.height最后得到整个ListView完整显示需要的高度  
		  listView.setLayoutParams(params);
		 }
		
		/**
		 * Same row layout as the article list, but the second line shows sub_title instead of the
		 * body.
		 */
		class MyAdapter extends BaseAdapter {
			LayoutInflater inflater = LayoutInflater.from(ListCatalog3Activity.this);
					
			public int getCount() {
				return hotInfo_datas.size();
			}

			public Object getItem(int position) {
				return hotInfo_datas.get(position);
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
				HotInfo info = hotInfo_datas.get(position);
				String name = info.title;
				String content = info.sub_title;
				// [img=...] markers are stripped lazily, each match ending at its first closing
				// bracket.
				if(content!=null)
					content = content.replaceAll("\\[img=.*?\\]", "");
				// Rows without a small photo get an empty URL, with R.drawable.empty_photo given
				// as the placeholder.
				String imageUrl = "";
				if(info.photo!=null&&info.photo.photo_small!=null)
					imageUrl =info.photo.photo_small;
                convertView.setBackgroundResource(R.drawable.item_list_row_bg);
				// Scales by the larger factor to cover a screenWidth/3 x screenHeight/7 box, then
				// crops it top-left. Both intermediate bitmaps are recycled, unless createBitmap gave
				// one back as the result.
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
		    			if (temp != bitmap) {
		    				bitmap.recycle();
		    			}
		    			// Example: on a 720x1280 screen the box is 240x182; a 480x300 picture gets
		    			// ratios 0.5 and about 0.61, is scaled by 0.61 to about 291x182 and
		    			// cropped to 240x182.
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
}
