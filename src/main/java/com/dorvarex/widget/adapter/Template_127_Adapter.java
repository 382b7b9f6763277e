/*
 * Shows each entry of a SparseArray as a card with a wide photo, a title, a shortened subtitle and
 * a time. getView reuses rows through a ViewHolder tag. Binding position 0 measures one CJK
 * character in the subtitle view's paint into charWidth, and later calls use that width to cut the
 * subtitle to about two and a half lines. The middle-size photo URL goes to ImageUtil with a
 * BitmapProcessor that fills and crops to the screen width less 20dp by a quarter of the screen
 * height. getStringLength is a static helper that counts characters above 255 as one and the rest
 * as half.
 */
package com.dorvarex.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Template_127_Adapter extends BaseAdapter{
	
	Context context;
	/**
	 * Looked up with get(position), so the keys should run from 0 to size minus one to match
	 * getCount.
	 */
	SparseArray<Main_data> main_datas;
	int mResourceID;
	LayoutInflater inflater ;
	protected int screenWidth;
	protected int screenHeight;
	private float scale;

	public Template_127_Adapter(Context context,SparseArray<Main_data> main_datas,int mResourceID,int itemheight) {
		this.itemheight = itemheight;
		this.context = context;
		this.scale = context.getResources().getDisplayMetrics().density;
		this.main_datas = main_datas;
		this.mResourceID = mResourceID;
		screenWidth = MyApplication.getInstance().screenWidth;
		screenHeight = MyApplication.getInstance().screenHeight;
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
	int itemheight;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView==null) {
			convertView = inflater.inflate(mResourceID, null);
			holder = new ViewHolder();
			holder.imageView1 =(ImageView) convertView.findViewById(R.id.imageView1);
			holder.textView1 = (TextView) convertView.findViewById(R.id.textView1);
			holder.textView2 =(TextView) convertView.findViewById(R.id.textView2);
			holder.textView5 = (TextView) convertView.findViewById(R.id.textView5);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Main_data main_data = main_datas.get(position);
		String photo = "";
		String title = main_data.title;
		String content = main_data.sub_title;
		String time = main_data.time;
		holder.textView1.setText(title);
		// charWidth is set only here, so rows bound before position 0 see 0. The float division
		// then gives Infinity, the cast gives Integer.MAX_VALUE, and no subtitle is cut.
		if (position==0) {
			// 测量单个汉字的宽度
			Rect rect = new Rect();
			String substring = "我";
			TextView textView = (TextView) convertView.findViewById(R.id.textView2);
			
			TextPaint paint = textView.getPaint();
			paint.getTextBounds(substring, 0, substring.length(), rect );
			
			charWidth=rect.width();
		}
		if (content != null && !content.equals("")) {	
			content = TextUtil.StringFilter(content.replaceAll("\\[img=.*?\\]",""));
			// The number of characters that fit across the screen less 35dp, times 2.5. A
			// 1080-pixel screen at density 3 leaves 975 pixels, and a 42-pixel character gives 975
			// / 42 * 2.5, about 58, so longer text keeps 58 characters plus "...".
			int maxLength = (int)((screenWidth - 15*scale - 20*scale)/charWidth *2.5f);
			if (maxLength < content.length()) {
				content = content.substring(0,maxLength) + "...";
			}
		}
		holder.textView2.setText(content);
		holder.textView5.setText(time);
		
		BitmapProcessor processor = new BitmapProcessor() {
			@Override
			public Bitmap process(Bitmap bitmap) {
				float width = bitmap.getWidth();
				float height = bitmap.getHeight();
				Matrix matrix = new Matrix();

				// The larger factor makes the scaled bitmap cover the target box, and the crop
				// keeps the top-left part of that size.
				float x = screenWidth - 20*scale ;
				float y = screenHeight/4f ;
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
				Bitmap cropped = Bitmap.createBitmap(scaled, 0, 0, (int)(screenWidth - 20*scale) , screenHeight/4 );
				if (cropped != scaled) scaled.recycle();
				return cropped;
			}
		};
		// With no photo or no middle version, the empty string goes to ImageUtil.
		if (main_data.photo != null && main_data.photo.photo_middle != null) {
			photo = main_data.photo.photo_middle;
		}
		ImageUtil.setItemImageView(holder.imageView1, photo, 0,
				ImageScaleType.EXACTLY, processor);
		return convertView;
	}
	int charWidth;
	/**
	 * Each character above code 255 counts 1 and any other counts 0.5, so "ab我" gives 2.0 and an
	 * empty string gives 0.0. The sum is always a multiple of 0.5, so formatting it to one decimal
	 * and parsing it back leaves it unchanged.
	 */
	public static double getStringLength(String msgContent) {

		NumberFormat df = new DecimalFormat("#0.0");
		double length = 0;
		for (int j = 0; j < msgContent.length(); j++) {

			int charAt = (int)msgContent.charAt(j);
			
			if (charAt > 255) {
				length += 1;
			} else {
				length += 0.5;
			}
		}
		return Double.valueOf(df.format(length));
	}
	
	class ViewHolder{
		ImageView imageView1;
		TextView textView1;
		TextView textView2;
		TextView textView5;
	}

}
