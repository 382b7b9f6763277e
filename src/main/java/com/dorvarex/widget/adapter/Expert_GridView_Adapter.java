/*
 * Binds a list of Main_data to grid cells of one layout, each holding an image that fills half the
 * screen width less 20 dp by the given item height. getView reuses a recycled cell through its
 * ViewHolder tag and sizes the image view. It then hands the photo URL to ImageUtil with a
 * BitmapProcessor that scales the downloaded bitmap to cover that box and crops it.
 */
package com.dorvarex.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.util.ImageUtil;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.List;

public class Expert_GridView_Adapter extends BaseAdapter {
	Context context;
	List<Main_data> main_datas;
	int mResourceID;
	LayoutInflater inflater;
	protected int screenwidth;
	private float scale;
	int itemheight;

	public Expert_GridView_Adapter(Context context, List<Main_data> main_datas,
			int resource, int itemheight) {
		super();

		this.itemheight = itemheight;
		this.context = context;
		this.main_datas = main_datas;
		this.mResourceID = resource;
		screenwidth = MyApplication.getInstance().screenWidth;
		// scale is the display density, used to turn dp values into pixels below.
		scale = context.getResources().getDisplayMetrics().density;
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
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only when a cell is inflated; a recycled cell takes them from its
		// tag.
		if (view == null) {
			view = inflater.inflate(mResourceID, null);

			holder = new ViewHolder();

			holder.image = (ImageView) view.findViewById(R.id.bg);
			holder.content = (TextView) view.findViewById(R.id.textview);
			holder.subcontent = (TextView) view.findViewById(R.id.subtextview);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		RelativeLayout child_content = (RelativeLayout) view
				.findViewById(R.id.relativeLayout);

		// Example with screenwidth 1080 and density 3: left padding is (540 − 90) / 2.5 = 180 px
		// and right padding is 15 px, with 0 at the top and bottom.
		child_content.setPadding(
				(int) ((((screenwidth / 2 - 30 * scale)) / 2.5)), 0,
				(int) ((5 * scale)), 0);

		Main_data main_data = main_datas.get(position);

		// Stays an empty string when the item has no photo or no middle-size URL.
		String pic_url = "";
		if (main_data.photo != null) {
			if (main_data.photo.photo_middle != null) {
				pic_url = main_data.photo.photo_middle;
			}
		}

		// With the same numbers, width is 540 − 60 = 480 px; screenwidth / 2 is integer division.
		final int width = (int) ((screenwidth / 2 - 20 * scale));
		final int height = itemheight;
		BitmapProcessor process = new BitmapProcessor() {

			@Override
			public Bitmap process(Bitmap bitmap) {

				float bg_w = bitmap.getWidth();
				float bg_h = bitmap.getHeight();

				Matrix matrix = new Matrix();

				float scaleX = width / bg_w;
				float scaleY = height / bg_h;

				// Taking the larger factor makes the scaled bitmap cover both sides: a 600×300
				// bitmap fitted to 480×360 gives 0.8 and 1.2, so it scales by 1.2 to 720×360.
				if (scaleY >= scaleX) {
					matrix.setScale(scaleY, scaleY);
				} else {
					matrix.setScale(scaleX, scaleX);
				}

				Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, (int) bg_w,
						(int) bg_h, matrix, true);

				// The processor recycles its input and the intermediate bitmap, so neither may be
				// used after it returns; createBitmap gives back its source when it has nothing to
				// change, and that one is kept.
				if (scaled != bitmap) bitmap.recycle();

				// Keeps the top-left region of width by height, here 480×360 out of 720×360.
				Bitmap cropped = Bitmap.createBitmap(scaled, 0, 0, width,
						height);

				if (cropped != scaled) scaled.recycle();

				return cropped;
			}
		};

		// The image view gets the same size that the processor crops to.
		RelativeLayout.LayoutParams lp_photo = (RelativeLayout.LayoutParams) holder.image
				.getLayoutParams();
		lp_photo.height = height;
		lp_photo.width = width;
		holder.image.setLayoutParams(lp_photo);

		ImageUtil
				.setItemImageView(holder.image, pic_url, 0, ImageScaleType.EXACTLY, process);

		return view;
	}

	class ViewHolder {
		ImageView image;
		TextView subcontent;
		TextView content;
	}

}
