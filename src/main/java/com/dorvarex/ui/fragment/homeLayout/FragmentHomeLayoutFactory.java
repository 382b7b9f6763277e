/*
 * Builds the home screen from one of several layout classes chosen by the application's
 * template_type, then fills its header image and hands the rest of the setup to that layout.
 * createView must run first, because it stores the chosen layout and the inflated root in fields
 * that initView and setBackground read. initView sets up the header inside the stored root view
 * but passes the caller's view to the layout. setBackground loads the same theme logo without the
 * cropping step.
 */
package com.dorvarex.ui.fragment.homeLayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.IndexInfo;
import com.dorvarex.ui.activity.HeadActivity;
import com.dorvarex.util.ImageUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.viewpagerindicator.R;

public class FragmentHomeLayoutFactory {

	/**
	 * Set by createView. initView and setBackground call it, so they throw NullPointerException if
	 * called before createView.
	 */
	private IFragmentHomeLayout layout;
	private View rootView;
	private Context mContext;

	public FragmentHomeLayoutFactory(Context mContext) {
		this.mContext = mContext;
	}

	public View createView(IndexInfo indexinfo, LayoutInflater mInflater) {

		// Any template_type not listed, including 2, falls back to the first layout. From case 3
		// on, the case number and the class suffix differ, so 3 maps to FragmentHomelayout2.
		switch (MyApplication.getInstance().template_type) {
		case 1:
			layout = new FragmentHomelayout1(mContext);
			break;
		case 3:
			layout = new FragmentHomelayout2(mContext);
			break;
		case 4:
			layout = new FragmentHomelayout3(mContext);
			break;
		case 5:
			layout = new FragmentHomelayout4();
			break;
		case 6:
			layout = new FragmentHomelayout5(mContext);
			break;
		case 7:
			layout = new FragmentHomelayout6(mContext);
			break;
		case 8:
			layout = new FragmentHomelayout7(mContext);
			break;
		case 9:
			layout = new FragmentHomelayout8(mContext);
			break;
		case 10:
			layout = new FragmentHomelayout10(mContext);
			break;
		case 11:
			layout = new FragmentHomelayout11(mContext);
			break;

		default:
			layout = new FragmentHomelayout1(mContext);
			break;
		}

		rootView = layout.createlayout(mInflater);
		return rootView;
	}

	// 显示头像
	public void initView(IndexInfo indexinfo, View view, OnMyItemClickListener listener, Activity mActivity) {

		// Template 11 gets no header setup here; only the layout's own initView runs.
		if (MyApplication.getInstance().template_type != 11) {
			ImageView headView10 = null;
			View head;
			ImageView headView;
			// Template 10 hides the standard top bar and shows the top_10 bar, so the logo goes
			// into the headimage inside top_10.
			if (MyApplication.getInstance().template_type == 10) {
				head = rootView.findViewById(R.id.top);
				headView = (ImageView) head.findViewById(com.lanrelix.russula.R.id.headimage);
				head.setVisibility(View.GONE);
				View head10 = rootView.findViewById(com.lanrelix.russula.R.id.top_10);
				headView10 = (ImageView) head10.findViewById(com.lanrelix.russula.R.id.headimage);
				head10.setVisibility(View.VISIBLE);
			} else {
				head = rootView.findViewById(R.id.top);
				headView = (ImageView) head.findViewById(com.lanrelix.russula.R.id.headimage);
				head.setVisibility(View.VISIBLE);
			}
			ImageView displayview;
			// head is GONE only on the template 10 path, so this picks headView10 there and the
			// standard headView otherwise.
			if (head.getVisibility() != View.GONE) {
				displayview = headView;
			} else {
				displayview = headView10;
			}

			displayview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The factory's context must be an Activity, or this cast fails when the
					// header is tapped.
					HeadActivity.startHeadActivity((Activity) mContext);
				}
			});
			float scale = rootView.getResources().getDisplayMetrics().density;
			// The height comes from the standard header image even for template 10. Before layout
			// it measures 0, so 70 dp is used instead, e.g. 210 px at density 3.
			final int headViewHeight = headView.getMeasuredHeight() == 0 ? (int) (scale * 70) : headView.getMeasuredHeight();
			BitmapProcessor processor = new BitmapProcessor() {

				@Override
				public Bitmap process(Bitmap bitmap) {
					float bgWidth = bitmap.getWidth();
					float bgHeight = bitmap.getHeight();
					int needWidth = MyApplication.getInstance().screenWidth;
					int needHeight = headViewHeight;
					// 待缩放的矩阵大小
					Matrix matrix = new Matrix();
					float scaleX = needWidth / bgWidth;
					float scaleY = needHeight / bgHeight;
					// Taking the larger ratio makes the scaled picture cover both the screen width
					// and the header height, so the crop below stays inside it. Example: 540x300
					// into 1080x210 gives ratios 2 and 0.7, so scale 2 yields a 1080x600 picture.
					if (scaleY >= scaleX) {
						matrix.setScale(scaleY, scaleY);
					} else {
						matrix.setScale(scaleX, scaleX);
					}
					Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) bgWidth, (int) bgHeight, matrix, true);
					// The source bitmap is not read again after the scaled copy exists.
					// createBitmap gives back its source when the picture already fits the header
					if (bitmap != tempBitmap) {
						bitmap.recycle();
					}

					// 裁剪
					int temTop = (tempBitmap.getHeight() - needHeight) / 2;
					Bitmap newBitmap = Bitmap.createBitmap(tempBitmap, 0, temTop, needWidth, needHeight);

					// A crop that spans the whole bitmap returns the same object, which is
					// returned here and so must not be recycled.
					if (tempBitmap != newBitmap) {
						tempBitmap.recycle();
					}

					return newBitmap;
				}
			};
			// Loads theme_logo into the header chosen above, passing it through the scale-and-crop
			// processor.
			ImageUtil.setItemImageView(displayview, indexinfo.theme_logo, 0, ImageScaleType.EXACTLY, processor);

		}

		this.layout.initView(view, indexinfo, listener, mActivity);
	}

	public void setBackground(IndexInfo indexinfo, View view, OnMyItemClickListener mListener, Activity mActivity) {

		ImageView headView = (ImageView) view.findViewById(com.lanrelix.russula.R.id.headimage);
		// Loads the logo straight into the given view's headimage with a default drawable and no
		// crop processor, then runs the same layout setup as initView.
		ImageUtil.setItemImageView(headView, indexinfo.theme_logo, com.lanrelix.russula.R.drawable.default_hometop_bg, ImageScaleType.IN_SAMPLE_INT);
		
		this.layout.initView(view, indexinfo, mListener, mActivity);
	}

}
