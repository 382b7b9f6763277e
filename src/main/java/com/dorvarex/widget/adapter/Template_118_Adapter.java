/*
 * Fills a list row for each entry of a SparseArray with a small photo, a cleaned subtitle and a
 * title, and gives every row the fixed height passed to the constructor. getView reuses rows
 * through a ViewHolder kept as the view tag. It then hands the photo URL to ImageUtil with a
 * BitmapProcessor that scales and crops each decoded bitmap to the thumbnail slot. The slot size
 * comes from the screen width held by MyApplication, the row height and the display density kept
 * in scale.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.util.ImageUtil;
import com.dorvarex.util.TextUtil;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * 模版118
 */
public class Template_118_Adapter extends BaseAdapter{
	
	Context context; 
	/**
	 * Entries are fetched with get(position), which looks up by key, while getCount returns
	 * size(), so the keys are expected to run from 0 to size minus one.
	 */
	SparseArray<Main_data> main_datas;
	int mResourceID;
	LayoutInflater inflater;
	int itemheight;
	protected float scale;

	public Template_118_Adapter(Context context, SparseArray<Main_data> main_datas,int mResourceID,int itemheight) {
		this.itemheight = itemheight;
		this.context = context;
		this.main_datas = main_datas;
		this.mResourceID = mResourceID;
		this.scale = context.getResources().getDisplayMetrics().density;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return main_datas.size();
	}

	@Override
	public Object getItem(int position) {
		return main_datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(mResourceID, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.name=(TextView) convertView.findViewById(R.id.titlename);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setBackgroundResource(R.drawable.dongtai_beijing);
		Main_data main_data = main_datas.get(position);
		String sub_title = main_data.sub_title;
		if (sub_title != null) {
			// Removes every [img=...] tag, each matched non-greedily up to its first closing
			// bracket, before TextUtil.StringFilter runs; a null subtitle skips both.
			sub_title = TextUtil.StringFilter(sub_title.replaceAll("\\[img=.*?\\]", ""));
		}
		// With no photo or no small version, the empty string is passed to ImageUtil.
		String photo_small = "";
		if (main_data.photo != null && main_data.photo.photo_small != null) {
			photo_small = main_data.photo.photo_small;
		}
		String title=main_data.title;
		BitmapProcessor processor = new BitmapProcessor() {
			@Override
			public Bitmap process(Bitmap bitmap) {
				float width = bitmap.getWidth();
				float height = bitmap.getHeight();
				Matrix matrix = new Matrix();

				// The box is 3/10 of the screen width by the row height less 7dp, and the larger
				// of the two factors makes the scaled bitmap cover it, so the top-left crop fits.
				// For example, a 1080-pixel screen, a 200-pixel row at density 2 and a 600x400
				// source give a 324x186 box and factors 0.54 and 0.465, so the source scales to
				// 324x216 and is cropped to 324x186.
				float x = MyApplication.getInstance().screenWidth * 3 / 10 ;
				float y = itemheight - 7 * scale ;
				float scaleWidth = x / width;
				float scaleHeight = y / height;
				if (scaleHeight >= scaleWidth) {
					matrix.setScale(scaleHeight, scaleHeight);
				} else {
					matrix.setScale(scaleWidth, scaleWidth);
				}
				// 按照矩阵裁剪图片
				Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, (int) width,
						(int) height, matrix, true);
				// 回收原图防止内存溢出
				// createBitmap gives back its source when it has nothing to change
				if (scaled != bitmap) bitmap.recycle();
				Bitmap cropped = Bitmap.createBitmap(scaled, 0, 0, (int) x, (int) y);
				if (cropped != scaled) scaled.recycle();
				return cropped;
			}
		};

		ImageUtil.setItemImageView(holder.image, photo_small, 0,
				ImageScaleType.EXACTLY, processor);
		holder.content.setText(sub_title);
		holder.name.setText(title);

		// A recycled row already carries params and a fresh one gets new MATCH_PARENT params;
		// either way the height is set to itemheight.
		AbsListView.LayoutParams localLayoutParams = (AbsListView.LayoutParams) convertView
				.getLayoutParams();
		if (localLayoutParams == null) {
			localLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.MATCH_PARENT);
		}

		localLayoutParams.height = itemheight;
		convertView.setLayoutParams(localLayoutParams);
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView content,name;
	}

}
