/*
 * Shows index.main_data as a ListView of rows with rounded photos, behind a background image taken
 * from index.theme_bg_photo. Item taps are passed to the OnMyItemClickListener by position.
 * initView stores the display density in the field scale before it starts the background load. The
 * crop processor reads that field to work out the target height. The background is scaled to cover
 * the screen width and the screen height minus 120dp, then cropped from its right edge.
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

public class FragmentHomelayout7 implements IFragmentHomeLayout {
	private Context mContext;

	/**
	 * The constructor is package-private, so only classes in this package can create this layout.
	 */
	FragmentHomelayout7(Context context) {
		mContext = context;
	}

	@Override
	public View createlayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_home7, null);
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
				// The position is forwarded unchanged and indexes main_data, which is the
				// adapter's list.
				l.onMyItemClickListener(position);
			}
		});

		// This must be set before setItemImageView below, because the processor reads scale when
		// it computes targetHeight.
		scale = mContext.getResources().getDisplayMetrics().density;

		mIvBackground = (ImageView) view.findViewById(R.id.bg);
		mBgContainer = (FrameLayout) view.findViewById(R.id.bg_container);

		/*
		 * 2、背景图片的裁剪
		 */
		BitmapProcessor postprocessor = new BitmapProcessor() {
			@Override
			public Bitmap process(Bitmap bitmap) {
				float bgWidth = bitmap.getWidth();
				float bgHeight = bitmap.getHeight();

				// 达到图片裁剪宽度
				int targetWidth = MyApplication.getInstance().screenWidth;
				// 达到图片裁剪高度
				int targetHeight = (int) (MyApplication.getInstance().screenHeight - 70 * scale - 50 * scale);

				Matrix matrix = new Matrix();
				float scaleWidth = targetWidth / bgWidth;
				float scaleHeight = targetHeight / bgHeight;

				// The larger factor makes the scaled copy at least targetWidth by targetHeight.
				// Example: a 720×1280 bitmap gives 1.5 against about 1.22, so it is scaled to
				// 1080×1920.
				if (scaleHeight >= scaleWidth) {
					matrix.setScale(scaleHeight, scaleHeight);
				} else {
					matrix.setScale(scaleWidth, scaleWidth);
				}

				Bitmap tempbitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) bgWidth, (int) bgHeight, matrix, true);

				float temph = tempbitmap.getHeight();
				float tempw = tempbitmap.getWidth();

				// The source is released after scaling; only tempbitmap is read from here on.
				// createBitmap gives back its source when the picture already fits the background
				if (bitmap != tempbitmap) {
					bitmap.recycle();
				}

				// An x offset of tempw - targetWidth keeps the right-hand part. Example: a
				// 1000×1000 source scaled by 1.56 becomes 1560 wide, so the crop starts at x = 480
				// and drops the left side.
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

		// The adapters pass a drawable id here, but this call passes 0 in that place.
		ImageUtil.setItemImageView(mIvBackground, index.theme_bg_photo, 0, ImageScaleType.EXACTLY, postprocessor);

	}

	/**
	 * Binds each Main_data to an item_fragment_home7 row and reuses recycled rows through a
	 * ViewHolder kept in the tag.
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
				convertView = inflater.inflate(R.layout.item_fragment_home7, null);
				viewHolder = new ViewHolder();
				viewHolder.bg = (ImageView) convertView.findViewById(R.id.item_bg);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.item_image);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.subname = (TextView) convertView.findViewById(R.id.subname);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Main_data m = getItem(position);
			ImageUtil.setImage(viewHolder.bg, R.drawable.main_item_list7_bg, 0.7f);
			
			// A null photo or photo_middle leaves the URL empty instead of throwing, and
			// main_item_list7_image is passed as the fallback drawable.
			String imageurl = "";
			if(m.photo!=null&&m.photo.photo_middle!=null){
				imageurl = m.photo.photo_middle;
			}
			ImageUtil.setItemRoundScaleImageView(viewHolder.image, imageurl, R.drawable.main_item_list7_image,ImageScaleType.NONE,100);
			
			viewHolder.name.setText(m.name);
			// A null subname shows as empty text, because TextView.setText accepts null.
			viewHolder.subname.setText(m.subname);
			return convertView;
		}

		class ViewHolder {
			ImageView	bg;
			ImageView	image;
			TextView	name;
			TextView	subname;
		}
	}

	private ImageView		mIvBackground;
	private FrameLayout		mBgContainer	= null;
	private String			mThemeFilePath;
	/**
	 * Display density, set in initView and read by the background processor.
	 */
	private float			scale;

}
