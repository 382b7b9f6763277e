/*
 * Binds each SparseArray entry, looked up with position as its key, to a recycled row inflated
 * from the template-116 layout. The row shows a thumbnail, the title and the sub-title with
 * [img=...] tags stripped. A ViewHolder in each row's tag keeps the three views found at first
 * inflation. The BitmapProcessor passed to ImageUtil scales the loaded picture to cover a box a
 * third of the screen wide and a seventh of its height, then keeps the top-left part of that size.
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

public class Template_116_Adapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    int mResourceID;
    int itemheight;
    SparseArray<Main_data> main_datas;

    public Template_116_Adapter(Context context, SparseArray<Main_data> main_datas,int mResourceID,int itemheight){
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
        // Only a new row is inflated and searched for its views; a recycled row yields its
        // ViewHolder from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_channel_template_116, null);
            holder = new ViewHolder();
            holder.head =  (ImageView) convertView.findViewById(R.id.head);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        }else {//setTag 和 getTag 对应
            holder = (ViewHolder) convertView.getTag();
        }
        Main_data main_data = main_datas.get(position);
        String name = main_data.title;
        String content = main_data.sub_title;
        if (content != null) {
            // Lazy matching removes every [img=...] tag on its own, so "p[img=1]q[img=2]r" becomes
            // "pqr".
            content = content.replaceAll("\\[img=.*?\\]", "");
        }
        String photo = "";
        // The URL stays empty, not null, when there is no photo or no small photo.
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
                float scaleWidth = MyApplication.getInstance().screenWidth / 3 / width;
                float scaleHeight = MyApplication.getInstance().screenHeight / 7 / height;
                // Scales by the larger factor so both sides of the box are covered. On a 1080 x
                // 1920 screen the box is 360 x 274 after int division. A 500 x 500 picture gets
                // max(0.72, 0.548) = 0.72 and becomes 360 x 360.
                if (scaleHeight >= scaleWidth){
                    matrix.setScale(scaleHeight,scaleHeight);
                }else {
                    matrix.setScale(scaleWidth,scaleWidth);
                }
                Bitmap tmp = Bitmap.createBitmap(bitmap,0,0,(int)width,(int) height,matrix,true);
                // createBitmap gives back its source when it has nothing to change
                if (tmp != bitmap) bitmap.recycle();
                // Keeps the top-left box, so the example above loses its bottom 86 rows.
                bitmap = Bitmap.createBitmap(tmp, 0, 0, MyApplication.getInstance().screenWidth /3 , MyApplication.getInstance().screenHeight / 7);
                if (bitmap != tmp) tmp.recycle();
                return bitmap;
            }
        };
        ImageUtil.setItemImageView(holder.head,photo,0,ImageScaleType.EXACTLY,processor);
        holder.title.setText(name);
        holder.text.setText(content);
        return convertView;
    }
    /**
     * Holds the row's three views between getView calls through the view tag.
     */
    class ViewHolder {
        ImageView head;
        TextView title;
        TextView text;
    }

}
