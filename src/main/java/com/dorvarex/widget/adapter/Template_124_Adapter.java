/*
 * Fills a two-column grid cell for each entry of a list with a rounded square photo and a filtered
 * name. getView reuses cells through a ViewHolder tag and works out the square image size from the
 * row height and the display density. It passes ImageUtil a BitmapProcessor that scales, crops and
 * rounds the decoded bitmap to that size. The image view, the label frame and the cell itself are
 * then sized from the screen width captured once in SCREEN_WIDTH, so the cell height follows the
 * screen width rather than itemheight.
 */
package com.dorvarex.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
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
import com.dorvarex.util.ImageUtil;
import com.dorvarex.util.TextUtil;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.List;

/**
 * 模版124的适配器
 */
public class Template_124_Adapter extends BaseAdapter{

	Context context;
	/**
	 * Read once, when the class is loaded, so MyApplication must already hold the screen width by
	 * then.
	 */
	private static final int SCREEN_WIDTH = MyApplication.getInstance().screenWidth;
	List<Main_data> main_datas;
	int mResourceID;
	LayoutInflater inflater;
	int itemheight;
	private float scale;

	public Template_124_Adapter(Context context, List<Main_data> mains_datas,int mResourceID,int itemheight) {
		this.itemheight = itemheight;
		this.context = context;
		this.main_datas = mains_datas;
		this.mResourceID = mResourceID;
		this.scale =context.getResources().getDisplayMetrics().density;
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
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView =  inflater.inflate(mResourceID, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.bg);
			holder.content = (TextView) convertView.findViewById(R.id.textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Main_data main_data = main_datas.get(position);
		String content = TextUtil.StringFilter(main_data.name);	
		String photo_small = "";
		if (main_data.photo != null
				&& main_data.photo.photo_small!= null) {
			photo_small = main_data.photo.photo_small;
		}

		 // Only densities 1.5 and 2 change the size. At 1.5 it grows by (int)7.5 = 7 pixels and at
		 // 2 it shrinks by (int)(4/2) = 2, so a 200-pixel row gives 207 or 198, and any other
		 // density keeps 200. The value depends only on itemheight and scale, so each call stores
		 // the same number in the shared field the processor reads.
		 imageSize = itemheight;
		 if (scale == 1.5f) {
			imageSize += (int) (5*scale);
		} else if (scale == 2) {
			imageSize -= (int) (4/scale);
		}
		BitmapProcessor processor = new BitmapProcessor() {
			@Override
			public Bitmap process(Bitmap bitmap) {
				float width = bitmap.getWidth();
				float height = bitmap.getHeight();
				Matrix matrix = new Matrix();

				// Both target sides are imageSize, so the larger factor makes the shorter source
				// side equal imageSize and the crop keeps the top-left square. For example,
				// 400x300 into 207 scales by 0.69 to 276x207 and is cropped to 207x207.
				float x = imageSize;
				float y = imageSize;
				float scalewidth = x / width;
				float scaleheight = y / height;
				if (scaleheight >= scalewidth) {
					matrix.setScale(scaleheight, scaleheight);
				} else {
					matrix.setScale(scalewidth, scalewidth);
				}
				Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, (int) width,
						(int) height, matrix, true);
				// createBitmap gives back its source when it has nothing to change
				if (scaled != bitmap) bitmap.recycle();
				
				Bitmap cropped = Bitmap.createBitmap(scaled, 0, 0, (int) x, (int) y);
				if (cropped != scaled) scaled.recycle();
				
				// The cropped square goes to ImageUtil.toRoundCorner with 10, and that result is
				// what the loader receives.
				cropped = ImageUtil.toRoundCorner(cropped, 10);
				return cropped;
			}
		};

		ImageUtil.setItemImageView(holder.image, photo_small, 0,
				ImageScaleType.EXACTLY, processor);
		
		
		// 设置层的宽高 
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
		layoutParams1.width = imageSize;
		// The image view is made 4dp taller than the bitmap's side.
		layoutParams1.height = (int) (imageSize +4*scale);
		holder.image.setLayoutParams(layoutParams1);
		
		
		
		holder.content.setText(content);

		 
		// 标签内容距离左右为 10dp
		FrameLayout biaoqianFrameLayout = (FrameLayout) convertView.findViewById(R.id.biaoqianFrameLayout);
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) biaoqianFrameLayout.getLayoutParams();
		// Half the screen less 20dp; for example, 1080 pixels at density 3 gives 540 - 60 = 480.
		params2.width = (int) (SCREEN_WIDTH/2 - 20*scale);
		
		biaoqianFrameLayout.setLayoutParams(params2);
		
		// the grid's own params are kept: new ones would lose its marks and leave the first cell unattached
		AbsListView.LayoutParams localLayoutParams = convertView.getLayoutParams() != null ? (AbsListView.LayoutParams) convertView.getLayoutParams() : new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
		// Each cell is half the screen wide and 20dp shorter than it is wide, for example 540x480
		// on a 1080-pixel screen at density 3.
		localLayoutParams.width = SCREEN_WIDTH / 2;
		localLayoutParams.height = (int) (localLayoutParams.width-20*scale);
		
	
		convertView.setLayoutParams(localLayoutParams);
	
		return convertView;
	}

	private int imageSize ;
	class ViewHolder {
		ImageView image;
		TextView content;
	}
	
}
