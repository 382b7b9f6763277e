/*
 * Binds each SparseArray entry, looked up with position as its key, to a recycled row showing a
 * banner image from the middle-size photo and the entry's name. Before loading, the banner
 * ImageView is sized to the full screen width and 65% of a quarter of the screen height. The
 * BitmapProcessor passed to ImageUtil produces a bitmap of that same size. Each row's height is
 * then fixed to the constructor's item height.
 */
package com.dorvarex.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.util.ImageUtil;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class Template_117_Adapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	int mResourceID;
	int itemheight;
	SparseArray<Main_data> main_datas;

	public Template_117_Adapter(Context context,SparseArray<Main_data> main_datas,int mResourceID,int itemheight){
		this.itemheight = itemheight;
		this.context = context;
		this.main_datas = main_datas;
		this.mResourceID = mResourceID;
		inflater = LayoutInflater.from(context);
	}
	public int getCount() {
		return main_datas.size();
	}

	public Object getItem(int position) {
		return main_datas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(mResourceID, null);
			holder = new ViewHolder();
			holder.bg = (ImageView) convertView.findViewById(R.id.bg);
			holder.textview = (TextView) convertView.findViewById(R.id.textview);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		Main_data main_data = main_datas.get(position);
		String name = main_data.name;
		// The URL stays empty, not null, when there is no photo or no middle-size photo.
		String bg = "";
		if ((main_data.photo != null) && (main_data.photo.photo_middle != null)) {
			bg = main_data.photo.photo_middle;
		}
		// Declared final so the processor below can read it. On a 1920-pixel-high screen
		// bitmapHeight is 1920 / 4 * 0.65 = 312.
		final int screenwidth = MyApplication.getInstance().screenWidth;
		int screenheight = MyApplication.getInstance().screenHeight;
		final float bitmapHeight = screenheight / 4f * 0.65f;
		BitmapProcessor processor = new BitmapProcessor() {
			@Override
			public Bitmap process(Bitmap bitmap) {
				float width = bitmap.getWidth();
				float height = bitmap.getHeight();
				// A picture larger than the banner in both directions is cropped from its top-left
				// without scaling, so a 1200 x 800 picture keeps only its top-left 1080 x 312. A
				// picture exactly as wide or as high as the banner falls to the scaling branch.
				if (width > screenwidth && height > bitmapHeight) {
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, screenwidth, (int)bitmapHeight);
				} else {
					Matrix matrix = new Matrix();
					float scaleWidth = screenwidth / width;
					float scaleHeight = bitmapHeight / height;
					// Otherwise the larger factor scales it to cover the banner. A 720 x 400
					// picture gets max(1.5, 0.78) = 1.5 and becomes 1080 x 600, and the crop keeps
					// its top 312 rows.
					if (scaleHeight >= scaleWidth) {
						matrix.setScale(scaleHeight, scaleHeight);
					} else {
						matrix.setScale(scaleWidth, scaleWidth);
					}
					Bitmap tmp = Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
					// createBitmap gives back its source when it has nothing to change
					if (tmp != bitmap) bitmap.recycle();
					bitmap = Bitmap.createBitmap(tmp, 0, 0, screenwidth, (int)bitmapHeight);
				}
				return bitmap;
			}
		};
		// The cast requires the bg view's parent in the row layout to be a FrameLayout. The view
		// is sized to match the processed bitmap.
		FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) holder.bg.getLayoutParams();
		layoutParams1.height = (int) bitmapHeight;
		layoutParams1.width = screenwidth;
		holder.bg.setLayoutParams(layoutParams1);
		ImageUtil.setItemImageView(holder.bg, bg, 0, ImageScaleType.EXACTLY, processor);
		holder.textview.setText(name);
		// A null parent at inflation leaves the row without layout params, so new ones are made
		// before the height is applied.
		AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		}
		layoutParams.height = itemheight;
		convertView.setLayoutParams(layoutParams);
		return convertView;
	}
	/**
	 * Holds the banner image and name views between getView calls through the view tag.
	 */
	class ViewHolder {
		ImageView bg;
		TextView textview;
	}

}
