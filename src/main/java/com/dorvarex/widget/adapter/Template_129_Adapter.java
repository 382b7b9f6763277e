/*
 * Shows entries of a SparseArray in rows whose layout and frame alternate with position parity,
 * each with a name, a subname and a reflected photo. getView fills a fresh ViewHolder from the
 * row, tags the image view with the entry, and queues a task on ThreadPoolUtil's executor. That
 * task downloads the middle-size photo, scales and crops it to a fraction of the screen, and posts
 * the result through handler. On the handler's thread, Reflect3DImage draws the bitmap only if the
 * image view still carries the same entry object.
 */
package com.dorvarex.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.util.Reflect3DImage;
import com.dorvarex.util.ThreadPoolUtil;
import com.lanrelix.russula.R;
import com.tencent.mm.sdk.platformtools.BackwardSupportUtil;

/**
 * 倒影效果  模版129 
 */
public class Template_129_Adapter extends BaseAdapter {

	Context context;
	SparseArray<Main_data> main_datas;
	LayoutInflater inflater;
	private float scale;
	/**
	 * Screen width from MyApplication, used for the text widths; the download task declares its
	 * own local width for the bitmap.
	 */
	private int width;
	int mResourceID;
	int itemheight;
	public Template_129_Adapter(Context  context , SparseArray<Main_data> mains_datas ,int mResourceID,int itemheight) {
		this.itemheight = itemheight;
		this.context = context;
		this.main_datas = mains_datas;
		this.mResourceID = mResourceID;
		width = MyApplication.getInstance().screenWidth;
		scale = context.getResources().getDisplayMetrics().density;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return main_datas.size();
	}

	@Override
	public Object getItem(int i) {
		return main_datas.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	// even and odd rows have their own layouts, so a recycled row goes back to a row of its parity
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position % 2;
	}

	/**
	 * Created along with the adapter, so it posts to the looper of the constructing thread. Only
	 * post is used, and any message would fall through to the default handling.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				default:
					super.handleMessage(msg);
					return;
			}
		}
	};
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A new holder is built on every call and the views are looked up again each time; the
		// view tag is not used.
		final ViewHolder viewHolder = new ViewHolder();
		if (view == null) {
			// A new row is inflated only when none is passed in. getItemViewType ensures a
			// passed-in row has the same parity, so it already has the right layout and frame.
			if (position % 2 == 0) {
				view = inflater.inflate(R.layout.item_channel_template_129_1, null);	
				FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);
				frameLayout.setBackgroundResource(R.drawable.liebiaokuang);
				view.setBackgroundResource(R.color.white);
			} else {
				view = inflater.inflate(R.layout.item_channel_template_129_2, null);
				FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);
				frameLayout.setBackgroundResource(R.drawable.liebiaokuang_you);
				view.setBackgroundResource(R.color.white);
			}
		}
		// 倒影图片 根据屏幕比例进行调整
		RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) relativeLayout.getLayoutParams();
		// Pulls the reflection block up by 3dp and in by 1dp from the right edge of its frame.
		params.topMargin = (int) -(3 * scale);
		params.rightMargin = (int) (1 * scale);
		relativeLayout.setLayoutParams(params);
		
		
		
		viewHolder.textView1 = (TextView ) view.findViewById(R.id.textView1);
		// Each text view is half the screen less 2dp wide.
		viewHolder.textView1.setWidth( (int) (width/2 - 2*scale) );
		viewHolder.textView2 = (TextView) view.findViewById(R.id.textView2);
		viewHolder.textView2.setWidth( (int) (width/2 - 2*scale) );
		// 倒影图片
		viewHolder.imageView = (ImageView) view.findViewById(R.id.imageView1);
		final Main_data main_data = main_datas.get(position);
		// the row's picture is the entry it shows now: a download for an earlier entry is dropped
		viewHolder.imageView.setTag(main_data);
		String name = main_data.name;
		String subname = main_data.subname;
		viewHolder.textView1.setText(name);
		viewHolder.textView2.setText(subname);
		
		ThreadPoolUtil.executorService.execute(new Runnable() {
			@Override
			public void run() {
				String photo_middle = "";
				if (main_data.photo != null && main_data.photo.photo_middle != null) {
					photo_middle = main_data.photo.photo_middle;
				}
				
				// Runs on the executor thread; when no bitmap comes back, the task ends and the
				// image view is left as it is.
				Bitmap bitmapFromURL = BackwardSupportUtil.BitmapFactory.getBitmapFromURL(photo_middle);
				if (bitmapFromURL == null) {
					return;
				}
				// 根据屏幕进行缩放
				float targetHeight = MyApplication.getInstance().screenHeight / 6.2f;
				float targetWidth = MyApplication.getInstance().screenWidth / 2.6f;

				int width = bitmapFromURL.getWidth();
				int height = bitmapFromURL.getHeight();
				Matrix matrix = new Matrix();
				float scalewidth = targetWidth / width;
				float scaleheight = targetHeight / height;
				if (scaleheight >= scalewidth) {
					matrix.setScale(scaleheight, scaleheight);
				} else {
					matrix.setScale(scalewidth, scalewidth);
				}
				// 按照矩阵裁剪图片
				Bitmap scaled = Bitmap.createBitmap(bitmapFromURL, 0, 0, width,
						height, matrix, true);
				/* 回收原图防止内存溢出 */
				// createBitmap gives back its source when it has nothing to change
				if (scaled != bitmapFromURL) bitmapFromURL.recycle();
				final Bitmap bitmap = Bitmap.createBitmap(scaled, 0, 0, (int) targetWidth, (int) targetHeight);
				if (bitmap != scaled) scaled.recycle();		
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (viewHolder.imageView.getTag() != main_data) {
							return;
						}
						Reflect3DImage reflect3DImage = new Reflect3DImage();
						reflect3DImage.refreshImage(bitmap, viewHolder.imageView, -0.22f);
					}
				});
				
			}
		});
	
		// New params are made on every call, so the row height is set to itemheight whatever
		// params the row had before.
		AbsListView.LayoutParams localLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
		localLayoutParams.height = itemheight;
		view.setLayoutParams(localLayoutParams);
		return view;
	}

	
	class ViewHolder {
		TextView textView1;
		TextView textView2;
		ImageView imageView;
	}
	
}
