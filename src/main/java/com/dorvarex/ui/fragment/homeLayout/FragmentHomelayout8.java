/*
 * Shows index.main_data as a ListView whose rows are tinted from a fixed palette of five colours.
 * Item taps are passed to the OnMyItemClickListener by position. The list sits over a background
 * picture cropped to the screen width and 485dp tall. createlayout keeps the inflated root and its
 * density in fields. The crop processor later uses the root to find headimage and uses the density
 * for its sizes. So createlayout must run before the background load that initView starts. The
 * processor keeps the right-hand part of the scaled picture.
 */
package com.dorvarex.ui.fragment.homeLayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.IndexInfo;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.util.ImageUtil;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.List;

public class FragmentHomelayout8 implements IFragmentHomeLayout {
	private Context mContext;

	/**
	 * The constructor is package-private, so only this package can create this layout.
	 */
	FragmentHomelayout8(Context context) {
		mContext = context;
	}

	/**
	 * Root view from createlayout. The processor searches it for headimage, so it must be set
	 * before the background loads.
	 */
	private View layout;

	@Override
	public View createlayout(LayoutInflater inflater) {
		layout = inflater.inflate(R.layout.fragment_home8, null);

		// Every dp value below uses this density.
		scale = layout.getResources().getDisplayMetrics().density;

		return layout;
	}

	@Override
	public void initView(View view, IndexInfo index, final OnMyItemClickListener l, Activity activity) {
		// 1、分类
		List<Main_data> main_data = index.main_data;
		ListView listview = (ListView) view.findViewById(R.id.list);
		ListViewAdapter adapter = new ListViewAdapter(main_data);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
				l.onMyItemClickListener(position);
			}
		});

		// mContext's application context must be a MyApplication, or these casts throw
		// ClassCastException.
		itemwidth = ((MyApplication) mContext.getApplicationContext()).getScreenWidth();
		itemheight = ((MyApplication) mContext.getApplicationContext()).getScreenHeight();

		mIvBackground = (ImageView) view.findViewById(R.id.bg);
		mBgContainer = (FrameLayout) view.findViewById(R.id.bg_container);

		/*
		 * 2、背景图片的裁剪
		 */
		BitmapProcessor postprocessor = new BitmapProcessor() {
			@Override
			public Bitmap process(Bitmap bitmap) {
				ImageView headimage = (ImageView) layout.findViewById(R.id.headimage);
				// Falls back to 70dp, which is 210 pixels at density 3, when headimage has not
				// been measured yet.
				float head_height = headimage.getMeasuredHeight() == 0 ? 70 * scale : headimage.getMeasuredHeight();
				// Logs the measured height, the laid-out height and the density under the tag
				// ImageViewheadimage.
				Log.i("ImageViewheadimage", headimage.getMeasuredHeight() + "  " + headimage.getHeight());
				Log.i("ImageViewheadimage", headimage.getResources().getDisplayMetrics().density + "");

				float bgWidth = bitmap.getWidth();
				float bgHeight = bitmap.getHeight();

				// 达到图片裁剪宽度
				int targetWidth = itemwidth;
				// 达到图片裁剪高度
				int targetHeight = (int) (485 * scale);

				Matrix matrix = new Matrix();
				float scaleWidth = targetWidth / bgWidth;
				float scaleHeight = targetHeight / bgHeight;

				// Example: a 1080×1080 bitmap with a 1080×1455 target gives scaleWidth 1.0 and
				// scaleHeight about 1.35. The larger factor makes it about 1455 square, so the
				// crop starts at x = 375.
				if (scaleHeight >= scaleWidth) {
					matrix.setScale(scaleHeight, scaleHeight);
				} else {
					matrix.setScale(scaleWidth, scaleWidth);
				}

				Bitmap tempbitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) bgWidth, (int) bgHeight, matrix, true);

				float temph = tempbitmap.getHeight();
				float tempw = tempbitmap.getWidth();

				// createBitmap gives back its source when the picture already fits the background
				if (bitmap != tempbitmap) {
					bitmap.recycle();
				}

				Bitmap result = Bitmap.createBitmap(tempbitmap, (int) (tempw - targetWidth), 0, targetWidth,
						targetHeight);

				// Recycle only when the crop produced a new bitmap. If tempbitmap is returned
				// itself, it is the result.
				if (tempbitmap != result) {
					tempbitmap.recycle();
				}

				return result;
			}
		};

		ImageUtil.setItemImageView(mIvBackground, index.theme_bg_photo, 0, ImageScaleType.EXACTLY, postprocessor);
	}

	/**
	 * Binds each Main_data to an item_fragment_home8 row with a coloured background, and reuses
	 * recycled rows through a ViewHolder kept in the tag.
	 */
	class ListViewAdapter extends BaseAdapter {
		private LayoutInflater		inflater;

		private List<Main_data>		list;

		public ListViewAdapter(List<Main_data> list) {
			inflater = LayoutInflater.from(MyApplication.getInstance());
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
			// Every row reports id 0, so rows are told apart only by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_fragment_home8, null);
				viewHolder = new ViewHolder();
				viewHolder.item_bg = (ImageView) convertView.findViewById(R.id.item_bg);

				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.subname = (TextView) convertView.findViewById(R.id.subname);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Main_data m = getItem(position);
			// 使用颜色展示
			int color = colors[position % 5];
			viewHolder.item_bg.setBackgroundColor(color);

			viewHolder.name.setText(m.name);
			viewHolder.subname.setText(m.subname);
			return convertView;
		}

		class ViewHolder {
			ImageView	item_bg;
			TextView	name;
			TextView	subname;
		}
	}

	private ImageView		mIvBackground;
	private FrameLayout		mBgContainer	= null;
	private String			mThemeFilePath;
	private int				itemheight;
	private int				itemwidth;
	/**
	 * Display density set in createlayout and used for every dp-based size in the processor.
	 */
	protected float			scale;

	/**
	 * Five colours, each with alpha 191 out of 255, which is about 75% opaque.
	 */
	private final int []	colors			= { Color.argb(191, 73, 167, 228), Color.argb(191, 78, 99, 142),
			Color.argb(191, 155, 117, 98), Color.argb(191, 163, 215, 104), Color.argb(191, 218, 46, 68) };

}
