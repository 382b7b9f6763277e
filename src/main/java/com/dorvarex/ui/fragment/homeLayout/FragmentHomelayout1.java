/*
 * Inflates a home screen that lists main_data entries as rows of two text cells over a full-width
 * background picture. createlayout keeps the inflater, the screen width and the density. initView
 * then groups the entries into rows, inserts each row through insertText, and sizes the background
 * to match the row count. The background is scaled to cover that area and cropped before display.
 */
package com.dorvarex.ui.fragment.homeLayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.IndexInfo;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.util.ImageUtil;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.List;

public class FragmentHomelayout1 implements IFragmentHomeLayout {

	/**
	 * Kept from createlayout so insertText can inflate rows, so createlayout must run before
	 * initView.
	 */
	private LayoutInflater inflater;
	/**
	 * Row count of the item grid. It also sets the background height, and it keeps its last value
	 * when main_data is null (0 on a first call).
	 */
	private int size;
	private View layout;
	// 圖片的寬度
	private int itemwidth;
	private int itemheight;

	private LinearLayout mBgContainer = null;
	private Context mContext;
	private ImageView mIvBackground;
	private String mThemeFilePath;

	FragmentHomelayout1(Context mContext) {

		this.mContext = mContext;

	}

	@Override
	public View createlayout(LayoutInflater mInflater) {
		itemwidth = ((MyApplication) mContext.getApplicationContext()).getScreenWidth();
		itemheight = ((MyApplication) mContext.getApplicationContext()).getScreenHeight();

		layout = mInflater.inflate(R.layout.fragment_home1, null);
		// Density converts the 122 dp row height into pixels in initView.
		scale = layout.getResources().getDisplayMetrics().density;
		inflater = mInflater;
		return layout;
	}

	private float scale;

	@Override
	public void initView(View view, IndexInfo indexinfo, final OnMyItemClickListener listener, final Activity mActivity) {

		List<Main_data> list = indexinfo.main_data;
		mIvBackground = (ImageView) view.findViewById(R.id.bg);
		mBgContainer = (LinearLayout) view.findViewById(R.id.bg_container);
		List<ArrayList<Main_data>> arrs = new ArrayList<ArrayList<Main_data>>();
		int count;
		if (list != null) {
			int listsize = list.size();
			count = 2;
			// Two items per row, rounded up, then raised to at least four rows: 3 items give 2
			// rows, padded to 4.
			size = listsize % count == 0 ? listsize / count : listsize / count + 1;
			// 最小为4排
			size = size < 4 ? 4 : size;
			for (int i = 0; i < size; i++) {
				int tem;
				// Rows past the data get tem of zero or below, so the inner loop adds nothing and
				// the row stays empty. With 3 items the rows are [0,1], [2], [], [].
				if (listsize - count * i >= count) {
					tem = count;
				} else {
					tem = listsize - count * i;
				}
				ArrayList<Main_data> arr = new ArrayList<Main_data>();
				for (int j = count * i; j < count * i + tem; j++) {
					arr.add(list.get(j));
				}
				arrs.add(arr);
			}
			// 避免图片空出
			if (arrs.size() == 0 || arrs.size() >= 4) {
				for (int i = 0; i < arrs.size(); i++) {
					insertText(view, arrs.get(i), i, listener);
				}
			} else {
				for (int i = 0; i < 4; i++) {
					if (i < arrs.size()) {
						insertText(view, arrs.get(i), i, listener);
					} else {
						insertText(view, null, i, listener);
					}
				}
			}
		}

		// One 122 dp band per row: 4 rows at density 2 give 976 px.
		final int needHeight = (int) (size * 122 * scale);
		BitmapProcessor processor = new BitmapProcessor() {

			@Override
			public Bitmap process(Bitmap bitmap) {

				float bgWidth = bitmap.getWidth();
				float bgHeight = bitmap.getHeight();

				// 待缩放的矩阵大小
				Matrix matrix = new Matrix();
				float scaleX = itemwidth / bgWidth;
				float scaleY = needHeight / bgHeight;
				// The larger ratio makes the scaled picture cover itemwidth by needHeight.
				// Example: 1000x500 into 1080x976 gives ratios 1.08 and 1.952, so the result is
				// 1952x976.
				if (scaleY >= scaleX) {
					matrix.setScale(scaleY, scaleY);
				} else {
					matrix.setScale(scaleX, scaleX);
				}
				Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) bgWidth, (int) bgHeight, matrix, true);
				float bgHeiht = tempBitmap.getHeight();
				float bgWidht = tempBitmap.getWidth();
				// createBitmap gives back its source when the picture already fits the background
				if (bitmap != tempBitmap) {
					bitmap.recycle();
				}

				// 裁剪
				int temleft = (int) (bgWidht - itemwidth);
				Bitmap newBitmap = Bitmap.createBitmap(tempBitmap, temleft, 0, itemwidth, needHeight);

				// The crop returns the same object when it spans the whole bitmap; since that
				// object is returned, it is only recycled otherwise.
				if (tempBitmap != newBitmap) {
					tempBitmap.recycle();
				}

				return newBitmap;
			}
		};

		// The bg view's parent must be a FrameLayout for this cast. The view is sized to match the
		// processor's output exactly.
		FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) mIvBackground.getLayoutParams();
		imageParams.height = needHeight;
		imageParams.width = itemwidth;
		mIvBackground.setLayoutParams(imageParams);
		ImageUtil.setItemImageView(mIvBackground, indexinfo.theme_bg_photo, 0, ImageScaleType.EXACTLY, processor);

	}

	/**
	 * 
	 * @param view
	 * @param list
	 *            圖片list
	 * @param index
	 *            排几
	 * @param listener
	 */
	private void insertText(View view, ArrayList<Main_data> list, int index, final OnMyItemClickListener listener) {
		int count = 2;
		LinearLayout layoutparents;
		// Even and odd rows use different item layouts, alternating down the list.
		if (index % 2 == 0) {
			layoutparents = (LinearLayout) inflater.inflate(R.layout.fragment_home1_item1, null);
		} else {
			layoutparents = (LinearLayout) inflater.inflate(R.layout.fragment_home1_item2, null);
		}
		LinearLayout layout1 = (LinearLayout) layoutparents.findViewById(R.id.layout1);
		LinearLayout layout2 = (LinearLayout) layoutparents.findViewById(R.id.layout2);
		List<View> views = new ArrayList<View>();
		views.add(layout1);
		views.add(layout2);
		final LinearLayout layout = mBgContainer;
		// Each row is appended to the container found in initView, so rows appear in call order.
		layout.addView(layoutparents);
		// Null or empty rows leave both cells blank and without a click listener. A row longer
		// than two would run past the views list, but initView never builds one.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				View viewlayout = views.get(i);
				TextView name = (TextView) viewlayout.findViewById(R.id.name);
				TextView subname = (TextView) viewlayout.findViewById(R.id.subname);
				Main_data main_data = list.get(i);
				name.setText(main_data.name);
				subname.setText(main_data.subname);
				// Flat position in main_data: the second cell of row 3 gives 3*2+1 = 7.
				final int location = index * count + i;
				viewlayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						listener.onMyItemClickListener(location);
					}
				});
			}
		}
	}
}
