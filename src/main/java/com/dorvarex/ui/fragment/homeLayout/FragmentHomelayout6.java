/*
 * Builds a home screen that shows the categories from index.main_data in a GridView and reports
 * taps to an OnMyItemClickListener by position. createlayout inflates fragment_home6, and initView
 * then finds the grid in that view and fills it through Template_124_Adapter, with row height
 * taken from the screen width. The inner GridViewAdapter is another way to bind the same Main_data
 * list. It fills item_fragment_home6 cells and loads each photo through a processor that scales
 * the bitmap and crops it to a square.
 */
package com.dorvarex.ui.fragment.homeLayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.IndexInfo;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.util.DensityUtil;
import com.dorvarex.util.ImageUtil;
import com.dorvarex.widget.adapter.Template_124_Adapter;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.List;

public class FragmentHomelayout6 implements IFragmentHomeLayout {
	/**
	 * Context given at construction; initView uses it for dp-to-pixel conversion and passes it to
	 * the grid adapter.
	 */
	private Context mContext;

	public FragmentHomelayout6(Context context) {
		mContext = context;
	}

	@Override
	public View createlayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_home6, null);
	}

	@Override
	public void initView(View v, IndexInfo index, final OnMyItemClickListener l, Activity activity) {
		// 1、分类
		List<Main_data> main_data = index.main_data;

		// 1、入口
		GridView grid = (GridView) v.findViewById(R.id.grid);
		// A transparent selector hides the default highlight that is drawn behind a pressed cell.
		grid.setSelector(R.color.transparent);
		// Example: screenWidth 1080 at density 3 gives 1080/2 - 180 = 360 pixels per item.
		int itemheight = MyApplication.getInstance().screenWidth / 2 - DensityUtil.dip2px(mContext, 60);
		Template_124_Adapter adapter = new Template_124_Adapter(mContext, main_data,
				R.layout.item_channel_template_124, itemheight);
		grid.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// The grid's adapter position is forwarded unchanged, so the listener must read it against
		// the same main_data list.
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
				l.onMyItemClickListener(position);
			}
		});
	}

	/**
	 * Adapter over a Main_data list that reuses recycled cell views through a ViewHolder kept in
	 * each view's tag.
	 */
	class GridViewAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private List<Main_data> list;

		public GridViewAdapter(List<Main_data> list) {
			inflater = LayoutInflater.from(MyApplication.getInstance());
			this.list = list;
		}

		@Override
		public int getCount() {
			// list must be non-null. An empty list shows no cells.
			return list.size();
		}

		@Override
		public Main_data getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every cell reports id 0, so ids cannot tell cells apart and callers rely on
			// position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			// findViewById runs only when a cell is first inflated. A recycled cell gets its
			// holder back from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_fragment_home6, null);
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
				viewHolder.text = (TextView) convertView.findViewById(R.id.text);
				viewHolder.down_image = (RelativeLayout) convertView.findViewById(R.id.down_image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Main_data m = getItem(position);

			// A new processor is built on each bind. It turns the loaded bitmap into the square
			// that gets displayed.
			BitmapProcessor postprocessor = new BitmapProcessor() {
				@Override
				public Bitmap process(Bitmap bitmap) {

					float bgWidth = bitmap.getWidth();
					float bgHeight = bitmap.getHeight();

					Matrix matrix = new Matrix();
					// Example: screenWidth 1080 gives 540 - (500 / 3.2) = 540 - 156.25, which
					// truncates to 383.
					int squareSide = (int) (MyApplication.getInstance().screenWidth / 2
							- (MyApplication.getInstance().screenWidth / 2 - 40) / 3.2f);
					// Example: a 400×600 bitmap gives scaleWidth 0.9575 and scaleHeight about
					// 0.638. The width factor wins, so the copy is about 383×574.
					float scaleWidth = squareSide / bgWidth;
					float scaleHeight = squareSide / bgHeight;

					// Taking the larger factor makes both scaled sides at least squareSide, so the square
					// crop below stays inside the bitmap.
					if (scaleHeight >= scaleWidth) {
						matrix.setScale(scaleHeight, scaleHeight);
					} else {
						matrix.setScale(scaleWidth, scaleWidth);
					}

					Bitmap tempbitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) bgWidth, (int) bgHeight, matrix, true);

					// The loader's bitmap is released once the scaled copy exists; only tempbitmap
					// is used after this. createBitmap gives back its source when the picture
					// already fits the square.
					if (bitmap != tempbitmap) {
						bitmap.recycle();
					}

					// The crop starts at the top-left corner, so a tall picture loses its bottom
					// and a wide one loses its right side.
					Bitmap result = Bitmap.createBitmap(tempbitmap, 0, 0, squareSide, squareSide);

					// The crop can return tempbitmap itself when tempbitmap is already squareSide
					// by squareSide. In that case it is the result and must not be recycled.
					if (tempbitmap != result) {
						tempbitmap.recycle();
					}

					return result;
				}
			};

			// m.photo must be non-null here, because photo_small is read from it with no check.
			ImageUtil.setItemImageView(viewHolder.image, m.photo.photo_small, R.drawable.empty_photo,
					ImageScaleType.EXACTLY, postprocessor);

			viewHolder.down_image.setBackgroundResource(R.drawable.gridview_biaoqian);
			// Java concatenation turns a null name or subname into the text "null", for example
			// "null-B".
			viewHolder.text.setText(m.name + "-" + m.subname);
			return convertView;
		}

		class ViewHolder {
			ImageView image;
			TextView text;
			RelativeLayout down_image;
		}

	}
}
