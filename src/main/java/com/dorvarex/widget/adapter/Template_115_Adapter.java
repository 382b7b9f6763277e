/*
 * Binds each SparseArray entry, looked up with position as its key, to a recycled row. The row
 * shows a square thumbnail, the sub-title without [img=...] tags and the entry's time string. The
 * row layout is the resource ID given to the constructor, and every row is forced to the
 * constructor's item height. The BitmapProcessor handed to ImageUtil scales the picture to cover a
 * square itemheight - 20 pixels on a side and keeps its top-left square.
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

import com.dorvarex.bean.data.Main_data;
import com.dorvarex.util.ImageUtil;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class Template_115_Adapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    int mResourceID;
    /**
     * Row height in pixels. It also sets the thumbnail size, so it must be above 20 for the crop
     * to have a positive size.
     */
    int itemheight;
    SparseArray<Main_data> main_datas;

    public Template_115_Adapter(Context context, SparseArray<Main_data> main_datas,int mResourceID,int itemheight){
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
        // New rows are inflated from the constructor's layout and get a ViewHolder; recycled rows
        // reuse the one kept in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(mResourceID, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        convertView.setBackgroundResource(R.drawable.dongtai_beijing);
        Main_data main_data = main_datas.get(position);
        String content = main_data.sub_title;
        if (content != null) {
            // The lazy match strips each [img=...] tag separately, keeping any text between two
            // tags.
            content = content.replaceAll("\\[img=.*?\\]", "");
        }
        String photo = "";
        // The URL stays empty, not null, when there is no photo or no small photo.
        if ((main_data.photo != null) && (main_data.photo.photo_small != null)) {
            photo = main_data.photo.photo_small;
        }
        String time = main_data.time;
        BitmapProcessor processor = new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bitmap) {
                float width = bitmap.getWidth();
                float height = bitmap.getHeight();
                // Both sides use the same value, so the thumbnail is square: with itemheight 200
                // it is 180 x 180.
                int targetWidth = itemheight - 20;
                int targetHeight = itemheight - 20;
                Matrix matrix = new Matrix();
                float scaleWidth = targetWidth / width;
                float scaleHeight = targetHeight / height;
                // The larger factor wins so that the square is fully covered. A 300 x 200 picture
                // gets max(0.6, 0.9) = 0.9 and becomes 270 x 180.
                if (scaleHeight >= scaleWidth){
                    matrix.setScale(scaleHeight,scaleHeight);
                }else {
                    matrix.setScale(scaleWidth,scaleWidth);
                }
                Bitmap tmp = Bitmap.createBitmap(bitmap,0,0,(int)width,(int) height,matrix,true);
                // Takes the square from the top-left, so the example keeps the left 180 of its 270
                // columns.
                bitmap = Bitmap.createBitmap(tmp, 0, 0, targetWidth , targetHeight);
                // createBitmap gives back its source when it has nothing to change
                if (bitmap != tmp) tmp.recycle();
                return bitmap;
            }
        };
        ImageUtil.setItemImageView(holder.image,photo,0,ImageScaleType.EXACTLY,processor);
        holder.content.setText(content);
        holder.time.setText(time);
        // Rows inflated with a null parent have no layout params, so a new set is made before the
        // height is applied.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        }
        layoutParams.height = itemheight;
        convertView.setLayoutParams(layoutParams);
        return convertView;
    }
    /**
     * Holds the row's three views between getView calls through the view tag.
     */
    class ViewHolder {
        ImageView image;
        TextView content;
        TextView time;
    }

}
