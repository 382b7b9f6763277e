/*
 * Lists saved favorites read from CollectionProvider and opens WebViewActivity for a tapped row.
 * Each row is one cursor record turned into a map from column name to string. initView builds the
 * top bar, loads every row into mFavoriteList and attaches MyAdapter, so it must run before
 * refreshList. The right top-bar button flips editable, which MyAdapter reads to show or hide each
 * row's delete button. A delete removes the provider row by its _id, then the matching list entry,
 * so mFavoriteList, which the click handler and adapter share, stays in step with the provider.
 */
package com.dorvarex.ui.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.bean.data.MyPhoto;
import com.dorvarex.db.CollectionProvider;
import com.dorvarex.util.ImageUtil;
import com.dorvarex.util.TextUtil;
import com.dorvarex.util.TopViewUtil;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.HashMap;

public class MyFavoriteActivity extends BaseActivity implements View.OnClickListener{
	private ArrayList<HashMap<String, String>> mFavoriteList;
	private MyAdapter mAdapter;
	/**
	 * True while delete buttons are shown; toggled by the right top-bar button.
	 */
	private boolean editable = false;
	/**
	 * Bundle key under which the tapped favorite is passed to WebViewActivity.
	 */
	private static final String main_dataTag = "main_dataTag";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_rec);
		initView();
		refreshList();
	}
	
	private void initView() {
		LinearLayout top_topbar_containerLinearLayout = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar_10, R.string.myfavorite_title, true, true);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar_11, R.string.myfavorite_title, true, true);
		} else {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar, R.string.myfavorite_title, true, true);
		}

		for (int i = 0; i < top_topbar_containerLinearLayout.getChildCount(); i++) {
			RelativeLayout r = (RelativeLayout) top_topbar_containerLinearLayout
					.getChildAt(i);
			if (r.getVisibility() == View.GONE) {
				continue;
			} else {
				ImageView img_left = (ImageView) r.getChildAt(0);
				View button_right = r.getChildAt(1);
				TopViewUtil
						.processingGrandson(r, img_left, button_right,"back_btn","edit_btn");
				img_left.setOnClickListener(this);
				button_right.setOnClickListener(this);
				break;
			}
		}

		ListView listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
					long arg3) {
				// Rebuilds a Main_data from the stored columns; a column the provider lacks leaves
				// that field null. Only the single stored photo is restored, as photo_middle, and
				// photos is left empty.
				final HashMap<String, String> map = mFavoriteList.get(position);
				Main_data main_data = new Main_data();
				main_data.uid = map.get("uid");
				main_data.template = map.get("template");
				main_data.detail_link = map.get("detail_link");
				main_data.share_link = map.get("share_link");
				main_data.share_link_wx = map.get("share_link_wx");
				main_data.body = map.get("body");
				main_data.link = map.get("link");
				main_data.name = map.get("name");
				main_data.title = map.get("title");
				main_data.sub_title = map.get("sub_title");
				main_data.subname = map.get("subname");
				main_data.category_id = map.get("category_id");
				main_data.type = map.get("type");
				main_data.type_desc = map.get("type_desc");
				main_data.time = map.get("time");
				main_data.next_template = map.get("next_template");
				main_data.is_last = map.get("is_last");
				main_data.current_dir = map.get("current_dir");
				main_data.app_id = map.get("app_id");
				main_data.show_type = map.get("show_type");
				MyPhoto myPhoto = new MyPhoto();
				myPhoto.photo_middle = map.get("photo");
				main_data.photo = myPhoto;
				main_data.photos = new ArrayList<MyPhoto>();
				Intent intent = new Intent(
						MyFavoriteActivity.this,WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable(main_dataTag, main_data);
				intent.putExtras(bundle );
				startActivityForResult(intent,1);
			}
		});
		
		mFavoriteList = new ArrayList<HashMap<String, String>>();
		ContentResolver resolver = getContentResolver();
		// A null projection returns every column, so each map holds all stored fields, including
		// _id, which the delete handler needs.
		Cursor cursor = resolver.query(CollectionProvider.CONTENT_URI, null, null, null, null);
		String[] columnNames = cursor.getColumnNames();
		int columnCount = columnNames.length;
		HashMap<String, String> map;
		while(cursor.moveToNext()) {
			map = new HashMap<String, String>();
			for(int i=0; i<columnCount; i++) {
				String columnName = columnNames[i];
				// Every value is read as a string, matching the map's value type.
				int columnIndex = cursor.getColumnIndex(columnName);
				String value = cursor.getString(columnIndex);
				map.put(columnName, value);
			}
			mFavoriteList.add(map);
		}
		cursor.close();
		mAdapter = new MyAdapter();
		listView.setAdapter(mAdapter);
	}


	/**
	 * Only redraws from mFavoriteList; it does not query the provider again.
	 */
	private void refreshList() {
        mAdapter.notifyDataSetChanged();
	}

	private void closeSelf() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			closeSelf();
			break;

		case R.id.right_btn:
			// Toggle edit mode, then redraw so that getView shows or hides the delete button of
			// every visible row.
			if(editable) {
				editable = false;
			} else {
				editable = true;
			}
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	/**
	 * Binds the mFavoriteList rows to item_activity_categorylist1 views; an item's id is just its
	 * position.
	 */
	class MyAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(MyFavoriteActivity.this);
		@Override
		public int getCount() {
			return mFavoriteList.size();
		}

		@Override
		public Object getItem(int position) {
			return mFavoriteList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final HashMap<String, String> map = mFavoriteList.get(position);
			// Views are recycled, so every child below is set again on each call, including the
			// delete button's visibility and listener.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.item_activity_categorylist1, null);
			}
			ImageView head = (ImageView) convertView.findViewById(R.id.head);
			// Scales the loaded image to cover a cell a quarter of the screen width wide and a
			// seventh of the screen height high, using integer division, then crops the top-left
			// corner to that size. Example: a 400x300 image on a 1080x1920 screen gives a 270x274
			// cell, scaleW 0.675 and scaleH about 0.913. The larger factor is used, giving about
			// 365x274, which is cropped to 270x274.
			BitmapProcessor bmpProcessor = new BitmapProcessor() {
				@Override
				public Bitmap process(Bitmap bmp) {
					float imageWidth = bmp.getWidth();
					float imageHeight = bmp.getHeight();
					Matrix matrix = new Matrix();
					float scaleW = (float) (MyApplication.getInstance().screenWidth / 4)
							/ imageWidth;
					float scaleH = (float) (MyApplication.getInstance().screenHeight / 7)
							/ imageHeight;

					// Taking the larger factor makes the scaled image cover the cell in both
					// directions before the crop below.
					if (scaleH >= scaleW) {
						matrix.setScale(scaleH, scaleH);
					} else {
						matrix.setScale(scaleW, scaleW);
					}
					Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0,
							(int) imageWidth, (int) imageHeight, matrix, true);
					// createBitmap gives back its source when nothing changes
					if (resizeBmp != bmp) {
						bmp.recycle();
					}
					bmp = null;
					Bitmap resultBitmap = Bitmap.createBitmap(resizeBmp, 0, 0,
							MyApplication.getInstance().screenWidth / 4,
							MyApplication.getInstance().screenHeight / 7);
					// The intermediate bitmap is recycled only when the crop made a new one,
					// because the returned bitmap must stay usable.
					if (resultBitmap != resizeBmp) {
						resizeBmp.recycle();
					}
					resizeBmp = null;
					return resultBitmap;
				}
			};
			ImageUtil.setItemImageView(head, map.get("photo"), 0, ImageScaleType.EXACTLY, bmpProcessor);
			Button delete = (Button) convertView.findViewById(R.id.delete_btn);
			if(editable) {
				delete.setVisibility(View.VISIBLE);
			}else {
				delete.setVisibility(View.GONE);
			}
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ContentResolver resolver = getContentResolver();
					// Deletes by appending the row's _id to the content URI. The row is dropped
					// from the list only when the count is positive, so the list and the provider
					// stay matched.
					int result = resolver.delete(Uri.parse(CollectionProvider.CONTENT_URI + "/" + map.get("_id")), null, null);
					if(result > 0) {
						mFavoriteList.remove(position);
						mAdapter.notifyDataSetChanged();
						Toast.makeText(MyFavoriteActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MyFavoriteActivity.this, R.string.delete_failed, Toast.LENGTH_SHORT).show();
					}
				}
			});

			TextView name = (TextView) convertView.findViewById(R.id.name);
			// The name and subtitle views both show sub_title. For the subtitle, [img=...] tags
			// are stripped first and the text then goes through TextUtil.StringFilter.
			name.setText(map.get("sub_title"));
			
			String subtitle = String.valueOf(map.get("sub_title")).replaceAll("\\[img=.*?\\]","");
			
			TextView sub_title = (TextView) convertView.findViewById(R.id.sub_title);
			sub_title.setText(TextUtil.StringFilter(subtitle));
			
			AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
			
			if (params == null) {
				params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.FILL_PARENT,
						AbsListView.LayoutParams.FILL_PARENT);
			}
			// Fixes each row's height to screenHeight / 6.2, which is 309 px on a 1920-pixel-high
			// screen. A new params object is made only when the view has none yet.
			params.height = (int) (MyApplication.getInstance().screenHeight / 6.2F);
			convertView.setLayoutParams(params);
			
			return convertView;
		}	
	}
}
