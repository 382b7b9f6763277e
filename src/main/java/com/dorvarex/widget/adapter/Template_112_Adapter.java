/*
 * Binds a list of rows, each a list of Main_data, to one inflated layout per row. Entry 1 of a row
 * fills the third child of LinearLayout0, and every other entry fills the child at its own index,
 * so the second child is never filled here. Each filled cell is sized from itemheight and shows
 * the entry's name and a rounded square photo loaded through ImageUtil. A click on a cell passes
 * its entry to ClickEventUtil. The framelayout1, framelayout and middle views are hidden on the
 * first or last row.
 */
package com.dorvarex.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.util.ClickEventUtil;
import com.dorvarex.util.ImageUtil;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.List;

public class Template_112_Adapter extends BaseAdapter {
	Context context;
	private List<List<Main_data>> mData;
	int mResourceID;
	LayoutInflater inflater;
	private float scale;
	private int width;
	int itemheight;

	public Template_112_Adapter(Context context, List<List<Main_data>> data,
			int resource, int itemheight) {
		super();

		this.itemheight = itemheight;
		this.context = context;
		this.mData = data;
		this.mResourceID = resource;
		// scale is the display density and width is the screen width in pixels.
		scale = context.getResources().getDisplayMetrics().density;
		width = MyApplication.getInstance().screenWidth;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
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
		// No holder is used; every view is looked up again on each call.
		if (view == null) {
			view = inflater.inflate(mResourceID, null);
		}

		// Image boxes and crops are measured from itemheight, not from the screen width.
		final int needWidth = itemheight;

		List<Main_data> ms = mData.get(position);

		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.LinearLayout0);

		View framelayout1 = view.findViewById(R.id.framelayout1);
		// Only the first row hides framelayout1, and only the last row hides framelayout and
		// middle, so a single-row list hides all three. Each view is set both ways because rows
		// are recycled.
		if (position == 0) {
			framelayout1.setVisibility(View.GONE);
		} else {
			framelayout1.setVisibility(View.VISIBLE);
		}
		View framelayout = view.findViewById(R.id.framelayout);
		View middle = view.findViewById(R.id.middle);
		if (position == mData.size() - 1) {
			framelayout.setVisibility(View.GONE);
			middle.setVisibility(View.GONE);
		} else {
			framelayout.setVisibility(View.VISIBLE);
			middle.setVisibility(View.VISIBLE);
		}

		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) framelayout1
				.getLayoutParams();
		// Example with itemheight 300: framelayout1 and middle become 150 px tall and framelayout
		// 660 px wide.
		lp1.height = (int) (itemheight * 0.5f);
		framelayout1.setLayoutParams(lp1);

		LinearLayout.LayoutParams lpmiddle = (LinearLayout.LayoutParams) middle
				.getLayoutParams();
		lpmiddle.height = (int) (itemheight * 0.5f);
		middle.setLayoutParams(lpmiddle);

		RelativeLayout.LayoutParams lp0 = (RelativeLayout.LayoutParams) framelayout
				.getLayoutParams();
		lp0.width = (int) (itemheight * 2.2f);
		framelayout.setLayoutParams(lp0);

		for (int i = 0; i < ms.size(); i++) {
			final Main_data main_data = ms.get(i);

			// Entry 1 goes to child 2 of LinearLayout0, skipping child 1; otherwise the sizing,
			// click and image steps match the else branch.
			if (i == 1) {
				RelativeLayout itemLayout = (RelativeLayout) linearLayout.getChildAt(i+1);

				/* 设置下itemLayout的高度和宽度 */
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemLayout
						.getLayoutParams();
				// Each cell is 1.3 × itemheight tall and a full screen width wide, which is 390 px
				// tall for itemheight 300.
				lp.height = (int) (itemheight * 1.3f);
				lp.width = MyApplication.getInstance().screenWidth;
				itemLayout.setLayoutParams(lp);

				// Made visible again because a one-entry row hides child 2.
				itemLayout.setVisibility(View.VISIBLE);

				/* 设置一下下面layout图片的宽度和高度 */
				ImageView image = (ImageView) itemLayout.getChildAt(0);

				RelativeLayout.LayoutParams lp_image = (RelativeLayout.LayoutParams) image
						.getLayoutParams();

				// The image view is a square of 1.2 × itemheight, 360 px in the example.
				lp_image.width = (int) (needWidth * 1.2f);
				lp_image.height = (int) (needWidth * 1.2f);
				image.setLayoutParams(lp_image);

				// main_data is final for each loop pass, so each listener keeps its own entry.
				itemLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ClickEventUtil.processClickEvent(
								main_data, null, context);
					}
				});

				TextView content = (TextView) itemLayout
						.findViewById(R.id.textview);

				FrameLayout frameLayout = (FrameLayout) itemLayout
						.getChildAt(1);
				frameLayout.setPadding((int) (18 * scale), 0,
						(int) (12 * scale), 0);

				RelativeLayout.LayoutParams laytoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
				// With width 1080, density 3 and itemheight 300, rightMargin is 15 + (540 − 360) /
				// 2 = 105 px and bottomMargin is 15 + (390 − 360) / 2 = 30 px.
				laytoutParams.rightMargin = (int) (5*scale + (width / 2 - needWidth*1.2f) / 2);
				laytoutParams.bottomMargin =(int)(5*scale +( itemheight * 1.3 - needWidth*1.2f) / 2);

				
				frameLayout.setLayoutParams(laytoutParams);

				String content_name = main_data.name;
				// Stays empty when the entry has no photo or no middle-size URL.
				String pic_url = "";
				if (main_data.photo != null) {
					if (main_data.photo.photo_middle != null) {
						pic_url = main_data.photo.photo_middle;
					}
				}

				BitmapProcessor process = new BitmapProcessor() {

					@Override
					public Bitmap process(Bitmap bitmap) {

						float bg_w = bitmap.getWidth();
						float bg_h = bitmap.getHeight();

						Matrix matrix = new Matrix();

						float scaleX = needWidth / bg_w;
						float scaleY = needWidth / bg_h;

						// The larger factor makes the bitmap cover a needWidth square: a 600×400
						// bitmap with needWidth 300 gives 0.5 and 0.75, so it scales by 0.75 to
						// 450×300.
						if (scaleY >= scaleX) {
							matrix.setScale(scaleY, scaleY);
						} else {
							matrix.setScale(scaleX, scaleX);
						}

						Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0,
								(int) bg_w, (int) bg_h, matrix, true);
						
						// Input and intermediate bitmaps are recycled here, so the loader's bitmap
						// must not be used afterwards; createBitmap gives back its source when it
						// has nothing to change, and that one is kept.
						if (scaled != bitmap) bitmap.recycle();

						// Crops the top-left needWidth square, 300×300 here, which is smaller than
						// the 360 px image view.
						Bitmap cropped = Bitmap.createBitmap(scaled, 0, 0,
								needWidth, needWidth);
						
						if (cropped != scaled) scaled.recycle();

						// Corners are rounded by ImageUtil.toRoundCorner as the last step, after
						// both recycles.
						cropped = ImageUtil.toRoundCorner(cropped, 10);

						return cropped;
					}
				};

				ImageUtil.setItemImageView(image, pic_url, 0, ImageScaleType.EXACTLY,
						process);

				content.setText(content_name);

			} else {
				// Entry 0, and any entry past 1, uses the child at its own index.
				RelativeLayout itemLayout = (RelativeLayout) linearLayout.getChildAt(i);
				/* 设置下itemLayout的高度和宽度 */
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemLayout
						.getLayoutParams();
				lp.height = (int) (itemheight * 1.3f);
				lp.width = MyApplication.getInstance().screenWidth;
				itemLayout.setLayoutParams(lp);

				itemLayout.setVisibility(View.VISIBLE);

				/* 设置一下下面layout图片的宽度和高度 */
				ImageView image = (ImageView) itemLayout.getChildAt(0);
				RelativeLayout.LayoutParams lp_image = (RelativeLayout.LayoutParams) image
						.getLayoutParams();
				lp_image.width = (int) (needWidth * 1.2f);
				lp_image.height = (int) (needWidth * 1.2f);
				image.setLayoutParams(lp_image);
				itemLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ClickEventUtil.processClickEvent(
								main_data, null, context);
					}
				});

				TextView content = (TextView) itemLayout
						.findViewById(R.id.textview);

				FrameLayout frameLayout = (FrameLayout) itemLayout
						.getChildAt(1);
				frameLayout.setPadding((int) (18 * scale), 0,
						(int) (12 * scale), 0);
				 RelativeLayout.LayoutParams laytoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
					laytoutParams.rightMargin = (int) (5*scale + (width / 2 - needWidth*1.2f) / 2);
					laytoutParams.bottomMargin =(int)(5*scale +( itemheight * 1.3 - needWidth*1.2f) / 2);

					
					frameLayout.setLayoutParams(laytoutParams);

				String content_name = main_data.name;
				String pic_url = "";
				if (main_data.photo != null) {
					if (main_data.photo.photo_middle != null) {
						pic_url = main_data.photo.photo_middle;
					}
				}

				BitmapProcessor process = new BitmapProcessor() {

					@Override
					public Bitmap process(Bitmap bitmap) {

						float bg_w = bitmap.getWidth();
						float bg_h = bitmap.getHeight();

						Matrix matrix = new Matrix();

						float scaleX = needWidth / bg_w;
						float scaleY = needWidth / bg_h;

						if (scaleY >= scaleX) {
							matrix.setScale(scaleY, scaleY);
						} else {
							matrix.setScale(scaleX, scaleX);
						}

						Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0,
								(int) bg_w, (int) bg_h, matrix, true);

						if (scaled != bitmap) bitmap.recycle();

						Bitmap cropped = Bitmap.createBitmap(scaled, 0, 0,
								needWidth, needWidth);

						if (cropped != scaled) scaled.recycle();

						cropped = ImageUtil.toRoundCorner(cropped, 10);

						return cropped;
					}
				};

				ImageUtil.setItemImageView(image, pic_url, 0, ImageScaleType.EXACTLY,
						process);

				content.setText(content_name);

			}
		}
		// a row of one entry hides the second cell, which a recycled row may still show
		if (ms.size() < 2) {
			// Child 2 is the cell that entry 1 fills; an empty row hides it as well but leaves
			// child 0 as it was.
			linearLayout.getChildAt(2).setVisibility(View.GONE);
		}

		return view;
	}

	class ViewHolder {
		ImageView image;
		TextView content;
	}
}
