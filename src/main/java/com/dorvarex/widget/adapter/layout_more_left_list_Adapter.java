/*
 * Fills one list row per Main_data from the layout resource given to the constructor, caching the
 * row's image, name and arrow views in a ViewHolder kept in the view's tag, so lookups by id run
 * only when a row is first inflated. On every bind the row gets the entry's small photo through
 * ImageUtil, with empty_photo as the placeholder, its name, and the arrow's visibility. A null
 * list yields zero rows.
 */
package com.dorvarex.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarex.bean.data.Main_data;
import com.dorvarex.util.ImageUtil;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * Rows of the left slide-out menu of home template 11, one per home entry (the row position is
 * the entry's index): the entry's small picture and name, and an arrow when the entry opens a
 * second level (is_last neither "true" nor "1").
 */
public class layout_more_left_list_Adapter extends BaseAdapter {
	private List<Main_data> main_datas;
	private int mResourceID;
	private LayoutInflater inflater;

	public layout_more_left_list_Adapter(Context context, List<Main_data> main_datas, int resource) {
		super();
		this.main_datas = main_datas;
		this.mResourceID = resource;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return main_datas == null ? 0 : main_datas.size();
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			// Inflated without a parent, so the layout root's own layout params are not applied.
			view = inflater.inflate(mResourceID, null);
			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.arrow = (TextView) view.findViewById(R.id.arrow);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Main_data main_data = main_datas.get(position);
		// Starts as an empty URL, so ImageUtil always gets a non-null string, even when photo or
		// photo_small is null.
		String pic_url = "";
		if (main_data.photo != null && main_data.photo.photo_small != null) {
			pic_url = main_data.photo.photo_small;
		}
		ImageUtil.setItemImageView(holder.image, pic_url, R.drawable.empty_photo, ImageScaleType.EXACTLY);
		holder.name.setText(main_data.name);
		// Only the exact strings "true" or "1" count; null, "false", "0" or any other value shows
		// the arrow.
		boolean isLast = "true".equals(main_data.is_last) || "1".equals(main_data.is_last);
		// INVISIBLE rather than GONE keeps the arrow's space in the layout.
		holder.arrow.setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);
		return view;
	}

	/**
	 * Holds the three views found once per inflated row.
	 */
	class ViewHolder {
		ImageView image;
		TextView name;
		TextView arrow;
	}
}
