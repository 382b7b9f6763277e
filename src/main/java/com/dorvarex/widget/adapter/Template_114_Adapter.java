/*
 * Binds each SparseArray entry, looked up with position as its key, to a recycled row showing a
 * thumbnail, the title and the sub-title with [img=...] tags removed. The row layout comes from
 * the constructor's resource ID, and the ViewHolder kept in each row's tag saves repeated view
 * lookups. The thumbnail passes through a BitmapProcessor that scales the loaded picture to cover
 * a box 40% of the screen wide and a seventh of its height, then keeps the top-left part of that
 * size.
 */
package com.dorvarex.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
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
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class Template_114_Adapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    int mResourceID;
    int itemheight;
    SparseArray<Main_data> main_datas;

    public Template_114_Adapter(Context context, SparseArray<Main_data> main_datas,int mResourceID,int itemheight){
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
        // Views are looked up only for a newly inflated row; a recycled row brings its ViewHolder
        // in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(mResourceID, null);
            holder = new ViewHolder();
            holder.head =  (ImageView) convertView.findViewById(R.id.head);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        Main_data main_data = main_datas.get(position);
        String name = main_data.title;
        String content = main_data.sub_title;
        if (content != null) {
            // Removes inline [img=...] tags one at a time with a lazy match, so
            // "x[img=a]y[img=b]z" becomes "xyz".
            content = content.replaceAll("\\[img=.*?\\]", "");
        }
        String photo = "";
        // Without a small photo the URL passed on is empty, not null.
        if ((main_data.photo != null) && (main_data.photo.photo_small != null)) {
            photo = main_data.photo.photo_small;
        }
        convertView.setBackgroundResource(R.drawable.item_list_row_bg);
        BitmapProcessor processor = new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bitmap) {
                float width = bitmap.getWidth();
                float height = bitmap.getHeight();
                Matrix matrix = new Matrix();
                float scaleWidth = MyApplication.getInstance().screenWidth * 0.4f / width;
                float scaleHeight =  MyApplication.getInstance().screenHeight / 7 / height;
                // Picks the larger factor so both sides of the box are covered. On a 1080 x 1920
                // screen the box is 432 x 274, since the height uses int division. An 800 x 600
                // picture gets max(0.54, 0.457) = 0.54, giving about 432 x 324.
                if (scaleHeight >= scaleWidth){
                    matrix.setScale(scaleHeight,scaleHeight);
                }else {
                    matrix.setScale(scaleWidth,scaleWidth);
                }
                Bitmap tmp = Bitmap.createBitmap(bitmap,0,0,(int)width,(int) height,matrix,true);
                // createBitmap gives back its source when it has nothing to change
                if (tmp != bitmap) bitmap.recycle();
                // Cuts the box from the top-left corner, so the example above drops its bottom 50
                // or so rows.
                bitmap = Bitmap.createBitmap(tmp, 0, 0, (int)(MyApplication.getInstance().screenWidth * 0.4f), MyApplication.getInstance().screenHeight / 7);
                if (bitmap != tmp) tmp.recycle();
                return bitmap;
            }
        };
        ImageUtil.setItemImageView(holder.head,photo,0, ImageScaleType.EXACTLY,processor);        holder.title.setText(name);
        holder.text.setText(content);
        return convertView;
    }
    /**
     * Holds the row's views between getView calls through the view tag.
     */
    class ViewHolder {
        ImageView head;
        TextView title;
        TextView text;
    }

}
