/*
 * Fills a list with one row per IndexInfo.main_data entry. createlayout must run before the
 * adapter draws any row, since it stores the inflater and screen density that getView uses.
 * initView binds the adapter and passes row taps, by position, to the caller's listener. Each
 * row's small photo goes through ImageUtil with a processor built per row, which scales the photo
 * to cover a 60dp box and cuts out the centre square.
 */
package com.dorvarex.ui.fragment.homeLayout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarex.bean.data.IndexInfo;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.util.ImageUtil;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.List;

/**
 * Home layout of one row per main_data entry: the entry's small picture, cut square, beside its
 * name and subname. Needs no context of its own: the inflater given to createlayout supplies it.
 */
public class FragmentHomelayout4 implements IFragmentHomeLayout {
	/**
	 * Kept from createlayout so that getView can inflate rows.
	 */
	private LayoutInflater inflater;
	/**
	 * Pixels per dp on this screen, used to size the picture box.
	 */
	private float scale;

	FragmentHomelayout4() {
	}

	@Override
	public View createlayout(LayoutInflater inflater) {
		this.inflater = inflater;
		View layout = inflater.inflate(R.layout.fragment_home4, null);
		scale = layout.getResources().getDisplayMetrics().density;
		return layout;
	}

	@Override
	public void initView(View view, IndexInfo index, final OnMyItemClickListener l, Activity activity) {
		List<Main_data> main_data = index.main_data;
		ListView listview = (ListView) view.findViewById(R.id.list);
		ListViewAdapter adapter = new ListViewAdapter(main_data);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
				// The position indexes index.main_data directly.
				l.onMyItemClickListener(position);
			}
		});
	}

	/**
	 * Works over the list as given, so rows follow that list's order and length.
	 */
	class ListViewAdapter extends BaseAdapter {
		private List<Main_data> list;

		public ListViewAdapter(List<Main_data> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Main_data getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// A recycled row keeps its holder in the tag, so its views are found only once.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_fragment_home4, null);
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView) convertView.findViewById(R.id.item_image);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.subname = (TextView) convertView.findViewById(R.id.subname);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Main_data m = getItem(position);

			// The picture box of the row is 60dp square.
			final int side = (int) (60 * scale);
			// Made per row because it captures side; because a processor is passed, ImageUtil
			// turns off memory caching for this load.
			BitmapProcessor processor = new BitmapProcessor() {
				@Override
				public Bitmap process(Bitmap bitmap) {
					float bgWidth = bitmap.getWidth();
					float bgHeight = bitmap.getHeight();

					// Cover scaling by the larger factor, then the centre square is kept.
					Matrix matrix = new Matrix();
					float scaleWidth = side / bgWidth;
					float scaleHeight = side / bgHeight;
					// The larger factor wins so both sides reach the box. For a 200x100 picture
					// with side 120, scaleWidth is 0.6 and scaleHeight is 1.2, so 1.2 gives
					// 240x120.
					if (scaleHeight >= scaleWidth) {
						matrix.setScale(scaleHeight, scaleHeight);
					} else {
						matrix.setScale(scaleWidth, scaleWidth);
					}
					// Scales the whole picture with filtering into a new bitmap.
					Bitmap tempbitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) bgWidth, (int) bgHeight, matrix, true);
					// createBitmap gives back its source when the picture already fits the box
					if (bitmap != tempbitmap) {
						bitmap.recycle();
					}

					// Offsets of the centre square: 240x120 gives left (240-120)/2 = 60 and top 0.
					// Math.max keeps an offset from going negative when rounding leaves a side
					// short of the box.
					int left = Math.max(0, (tempbitmap.getWidth() - side) / 2);
					int top = Math.max(0, (tempbitmap.getHeight() - side) / 2);
					// Math.min keeps the crop inside the bitmap when a scaled side rounds down,
					// for example to 119 against a side of 120.
					Bitmap result = Bitmap.createBitmap(tempbitmap, left, top, Math.min(side, tempbitmap.getWidth()),
							Math.min(side, tempbitmap.getHeight()));
					// The crop can be the very same bitmap when it covers all of it, so the source
					// is recycled only when a new one was made.
					if (result != tempbitmap) {
						tempbitmap.recycle();
					}
					return result;
				}
			};

			// An entry without a small photo gets an empty address and so the default picture.
			String imageurl = "";
			if (m.photo != null && m.photo.photo_small != null) {
				imageurl = m.photo.photo_small;
			}
			// Loads at exact scale into the row, showing empty_photo while loading, for an empty
			// address and on failure.
			ImageUtil.setItemImageView(viewHolder.image, imageurl, R.drawable.empty_photo, ImageScaleType.EXACTLY, processor);

			viewHolder.name.setText(m.name);
			viewHolder.subname.setText(m.subname);
			return convertView;
		}

		class ViewHolder {
			ImageView image;
			TextView name;
			TextView subname;
		}
	}
}
