/*
 * Feeds a list with one of two row styles, chosen once at construction from
 * ListCatalog1Activity.isCast. In the normal style each SparseArray entry becomes one row. That
 * row shows a right-cropped thumbnail, the title and the sub-title with [img=...] tags removed,
 * and it is reused through a ViewHolder. In the cast style the constructor groups entries into
 * rows of three, and getView inflates a three-slot row, fills one slot per item in the group and
 * sends each slot's tap to ClickEventUtil. Both styles give ImageUtil a BitmapProcessor that
 * scales the loaded picture to cover a target box, crops it, and then fix the row height.
 */
package com.dorvarex.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.ui.activity.ListCatalog1Activity;
import com.dorvarex.util.ClickEventUtil;
import com.dorvarex.util.ImageUtil;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.List;

public class Template_113_Adapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    int mResourceID;
    int itemheight;
    /**
     * Source items. getItem and getView look them up with position as the SparseArray key, so rows
     * line up with entries only when the keys run from 0 to size-1.
     */
    SparseArray<Main_data> main_datas;
    /**
     * Display density, used to turn the dp margins in both crop targets into pixels.
     */
    protected float scale;
    /**
     * Cast-mode rows of up to three items each; built only when isCast is true and left null
     * otherwise.
     */
    private ArrayList<List<Main_data>> mData;
    /**
     * Read from the activity's static flag once, so later changes to that flag do not switch this
     * adapter's mode.
     */
    private boolean isCast;

    public Template_113_Adapter(Context context, SparseArray<Main_data> main_datas, int mResourceID, int itemheight) {
        this.itemheight = itemheight;
        this.context = context;
        this.main_datas = main_datas;
        isCast = ListCatalog1Activity.isCast;
        if (!isCast) {
            this.mResourceID = mResourceID;
        } else {
            this.mResourceID = R.layout.item_channel_template_113_cast;
            int castRowCount = 3;
            int size;
            // Works out ceil(n / 3) rows, but never fewer than one. With no items the first branch
            // still yields one row, which the loop fills with an empty list, so getCount returns
            // 1.
            if (main_datas.size() / castRowCount == 0) {//模版内容少于castRowCount条,一行呈现
                size = 1;
            } else if (main_datas.size() % castRowCount == 0) {
                size = main_datas.size() / castRowCount;//模版内容若正好是castRowCount的整数倍
            } else {//一行castRowCount个显示,数据不够castRowCount,视为新的一行显示,例如:共5条数据,一个单元显示3条,共需两个单元显示
                size = main_datas.size() / castRowCount + 1;
            }
            mData = new ArrayList<>();
            // Slices the items by key into consecutive groups. For 7 items this gives keys 0-2,
            // 3-5 and 6, the last count being 7 - 2*3 = 1.
            for (int i = 0; i < size; i++) {
                int count;
                if (main_datas.size() - i * castRowCount >= castRowCount) {
                    count = castRowCount;
                } else {
                    count = main_datas.size() - i * castRowCount;
                }
                List<Main_data> new_main_datas = new ArrayList<>();
                for (int j = i * castRowCount; j < i * castRowCount + count; j++) {
                    new_main_datas.add(main_datas.get(j));
                }
                mData.add(new_main_datas);
            }

        }
        scale = context.getResources().getDisplayMetrics().density;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        // In cast mode the list sees one row per group of three, not one per item.
        return isCast ? mData.size() : main_datas.size();
    }

    public Object getItem(int position) {
        // Returns a List of items in cast mode and a single Main_data otherwise, so callers must
        // know the mode before casting.
        return isCast ? mData.get(position) : main_datas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (isCast) {
            // Cast rows are inflated anew on each call and convertView is not reused. Slots beyond
            // the group's size are never touched and keep the visibility the layout gives them.
            convertView = inflater.inflate(R.layout.item_channel_template_113_cast, null);
            // This local list shadows the main_datas field for the rest of the cast branch.
            final List<Main_data> main_datas = mData.get(position);
            // Each slot is a third of the screen minus 15 dp. On a 1080 x 1920 screen at density 3
            // that is 360 - 45 = 315 wide by 1920 / 3.5 = 548 pixels high.
            int needWidth = (int) (MyApplication.getInstance().screenWidth / 3 - 15 * scale);
            int needHeight = (int) (MyApplication.getInstance().screenHeight / 3.5f);
            for (int i = 0; i < main_datas.size(); i++) {
                Main_data main_data = main_datas.get(i);
                // Slot i is the i-th child of the row's LinearLayout, and its ImageView and
                // TextView are its first and second children, so the layout must keep that order.
                RelativeLayout child = (RelativeLayout) ((LinearLayout) convertView).getChildAt(i);
                child.setVisibility(View.VISIBLE);
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickEventUtil.processClickEvent(main_data, null, context);
                    }
                });
                ImageView imageView = (ImageView) child.getChildAt(0);
                TextView nameTextView = (TextView) child.getChildAt(1);
                String photo = "";
                // A missing photo or small photo leaves the URL empty rather than null.
                if (main_data.photo != null && main_data.photo.photo_small != null) {
                    photo = main_data.photo.photo_small;
                }
                String name = main_data.title;

                BitmapProcessor processor = new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        float width = bitmap.getWidth();
                        float height = bitmap.getHeight();
                        Matrix matrix = new Matrix();
                        float scaleWidth = needWidth / width;
                        float scaleHeight = needHeight / height;
                        // Takes the larger factor so the scaled picture covers the slot in both
                        // directions. A 600 x 400 picture gets max(0.525, 1.37) = 1.37 and becomes
                        // about 822 x 548.
                        if (scaleHeight >= scaleWidth) {
                            matrix.setScale(scaleHeight, scaleHeight);
                        } else {
                            matrix.setScale(scaleWidth, scaleWidth);
                        }
                        Bitmap tmp = Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
                        // The loader's bitmap is freed here; only the crop leaves this method.
                        // createBitmap gives back its source when it has nothing to change, and
                        // that one is kept.
                        if (tmp != bitmap) bitmap.recycle();
                        // Keeps the right-hand needWidth columns and the top needHeight rows; in
                        // the example above the crop starts at x = 822 - 315 = 507.
                        bitmap = Bitmap.createBitmap(tmp, tmp.getWidth() - needWidth, 0, needWidth, needHeight);
                        if (bitmap != tmp) tmp.recycle();
                        return bitmap;
                    }
                };
                ImageUtil.setItemImageView(imageView, photo, 0, ImageScaleType.EXACTLY, processor);
                nameTextView.setText(name);
            }

            // Inflating with a null parent gives the row no layout params, so they are created
            // here before the height is fixed to the slot height.
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
            }
            layoutParams.height = needHeight;
            convertView.setBackgroundColor(Color.parseColor("#EBE9E9"));
            convertView.setLayoutParams(layoutParams);
            return convertView;
        }

        // Normal mode reuses recycled rows and looks up the three child views only when a row is
        // first inflated.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_channel_template_113, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.name = (TextView) convertView.findViewById(R.id.titlename);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        convertView.setBackgroundResource(R.drawable.dongtai_beijing);
        Main_data main_data = main_datas.get(position);
        String content = main_data.sub_title;
        if (content != null) {
            // The lazy pattern removes each [img=...] tag on its own, so "a[img=x]b[img=y]c"
            // becomes "abc" and the text between the tags is kept.
            content = content.replaceAll("\\[img=.*?\\]", "");
        }
        String photo = "";
        if (main_data.photo != null && main_data.photo.photo_small != null) {
            photo = main_data.photo.photo_small;
        }
        String name = main_data.title;

        BitmapProcessor processor = new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bitmap) {
                float width = bitmap.getWidth();
                float height = bitmap.getHeight();
                // The thumbnail box is a fifth of the screen wide and the row height minus 8 dp
                // tall. With a 1080-pixel width, itemheight 300 and density 3 that is 216 x 276.
                int targetWidth = MyApplication.getInstance().screenWidth / 5;
                int targetHeight = (int) (itemheight - 8 * scale);
                Matrix matrix = new Matrix();
                float scaleWidth = targetWidth / width;
                float scaleHeight = (itemheight - 8 * scale) / height;
                // As in cast mode, the larger factor wins. A 400 x 400 picture gets max(0.54,
                // 0.69) = 0.69 and becomes 276 x 276, and the crop below keeps its right 216
                // columns from x = 60.
                if (scaleHeight >= scaleWidth) {
                    matrix.setScale(scaleHeight, scaleHeight);
                } else {
                    matrix.setScale(scaleWidth, scaleWidth);
                }
                Bitmap tmp = Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
                if (tmp != bitmap) bitmap.recycle();
                bitmap = Bitmap.createBitmap(tmp, tmp.getWidth() - targetWidth, 0, targetWidth, targetHeight);
                if (bitmap != tmp) tmp.recycle();
                return bitmap;
            }
        };
        ImageUtil.setItemImageView(holder.image, photo, 0, ImageScaleType.EXACTLY, processor);
        holder.content.setText(content);
        holder.name.setText(name);

        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        }
        // Every normal row is forced to the height passed to the constructor.
        layoutParams.height = itemheight;
        convertView.setLayoutParams(layoutParams);
        return convertView;
    }

    /**
     * Caches a normal row's views in its tag so that recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView image;
        TextView content;
        TextView name;
    }

}
