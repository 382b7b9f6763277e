/*
 * Builds a home screen as a grid of main_data entries, each cell showing a name, a subname and a
 * picture. initView reads the screen size from the application, binds the grid through
 * GridViewAdapter and forwards cell clicks by position to the supplied listener. Each cell's
 * picture is loaded through ImageUtil with a processor. The processor scales the picture to cover
 * a box of 48% of the screen width by 15% of the screen height and keeps the vertically centred
 * band.
 */
package com.dorvarex.ui.fragment.homeLayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.IndexInfo;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.util.ImageUtil;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.List;

public class FragmentHomelayout3 implements IFragmentHomeLayout {
    private GridView grid;
    /**
     * Holds the full screen width, not a cell width; the processor takes 48% of it.
     */
    private int itemwidth;
    /**
     * Holds the full screen height; the processor takes 15% of it.
     */
    private int itemheight;
    private Context mContext;
    @Override
    public View createlayout(LayoutInflater inflater) {
        // Inflates the layout only; initView later finds the grid inside the view passed to it.
        return inflater.inflate(R.layout.fragment_home3, null);
    }
    FragmentHomelayout3(Context context){
        this.mContext = context;
    }
    @Override
    public void initView(View view, IndexInfo info, final OnMyItemClickListener listener,Activity activity) {
        List<Main_data> list = info.main_data;
        // The application context must be a MyApplication for these casts.
        itemwidth = ((MyApplication) mContext.getApplicationContext()).getScreenWidth();
        itemheight = ((MyApplication) mContext.getApplicationContext()).getScreenHeight();
        grid = (GridView) view.findViewById(R.id.grid);
        GridViewAdapter adapter = new GridViewAdapter(list);
        grid.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly to the index in main_data.
                listener.onMyItemClickListener(position);
            }
        });
    }

    /**
     * Binds main_data entries to cells, reusing cell views through a ViewHolder stored as the
     * view's tag.
     */
    class GridViewAdapter extends BaseAdapter {
        private List<Main_data> list;
        private LayoutInflater inflater = LayoutInflater.from(MyApplication.getInstance());

        public GridViewAdapter(List<Main_data> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Main_data getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_fragment_home3, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.subname = (TextView) convertView.findViewById(R.id.subname);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Main_data data = getItem(position);
            BitmapProcessor processor = new BitmapProcessor() {
                /**
                 * 标准化了图像的比，并且截取。不然图像会被拉伸
                 */
                @Override
                public Bitmap process(Bitmap inBitmap) {
                    float bitmapWidthFloat = inBitmap.getWidth();
                    float bitmapHeightFloat = inBitmap.getHeight();

                    // On a 1080x1920 screen the target box is 518x288 pixels.
                    int modelWidth = (int) (itemwidth * 0.48f);
                    int modelHeight = (int) (itemheight * 0.15f);
                    // 计算预转换映象的标准与高度
                    int newWidth = modelWidth;
                    int newHeight = modelHeight;

                    // 正常化的映象
                    Matrix matrix = new Matrix();
                    float scaleWidth = ((float) modelWidth) / bitmapWidthFloat;
                    float scaleHeight = modelHeight / bitmapHeightFloat;

                    // The larger factor makes the scaled picture cover the box in both directions;
                    // a 400x400 picture gets factors 1.295 and 0.72, uses 1.295 and becomes
                    // 518x518.
                    if (scaleHeight >= scaleWidth) {

                        matrix.setScale(scaleHeight, scaleHeight);
                    } else {
                        matrix.setScale(scaleWidth, scaleWidth);
                    }
                    Bitmap tempbitmap = Bitmap.createBitmap(inBitmap, 0, 0, (int) bitmapWidthFloat, (int) bitmapHeightFloat, matrix, true);

                    // 裁切映象
                    bitmapHeightFloat = tempbitmap.getHeight();

                    // The source is released only after the scaled copy exists; createBitmap gives
                    // back its source when the picture already fits the cell.
                    if (inBitmap != tempbitmap) {
                        inBitmap.recycle();
                    }
                    // The crop keeps the full box width from the left edge and centres vertically;
                    // for the 518px-tall picture, (518 - 288) / 2 = 115 pixels are dropped from
                    // the top.
                    Bitmap bitmap = Bitmap.createBitmap(tempbitmap, 0, (int) ((bitmapHeightFloat - newHeight) / 2F), newWidth, newHeight);
                    if (tempbitmap != bitmap) {
                        tempbitmap.recycle();
                    }
                    return bitmap;
                }
            };
            //获取大图
            String imageurl = "";
            // imageurl stays empty unless the entry has a photo with its big size set.
            if (data.photo != null) {
                if (data.photo.photo_big != null) {
                    imageurl = data.photo.photo_big;
                }
            }

            ImageUtil.setItemImageView(viewHolder.image, imageurl, 0, ImageScaleType.EXACTLY, processor);
            viewHolder.name.setText(data.name);
            viewHolder.subname.setText(data.subname);
            return convertView;
        }

        class ViewHolder {
            TextView name, subname;
            ImageView image;
        }
    }

}
