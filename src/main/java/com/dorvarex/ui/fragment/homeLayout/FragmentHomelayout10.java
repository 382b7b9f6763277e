/*
 * Splits the index's main_data entries into pages of six and shows each page as one ListView row,
 * with even and odd rows using two different row layouts. createlayout inflates the root view,
 * reads the screen size and density, and loads an IndexInfo from CacheIndexInfo into a field.
 * initView then pages the entries it is given and attaches MyAdapter. MyAdapter.getView fills up
 * to six slots per row, loads square-cropped icons for the first four slots, forwards taps to
 * ClickEventUtil, and sizes each row from how many entries it holds. createlayout must run before
 * any tap, because the tap listeners read top_data from that cached field, not from the IndexInfo
 * passed to initView.
 */
package com.dorvarex.ui.fragment.homeLayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.IndexInfo;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.bean.data.Top_data;
import com.dorvarex.cache.CacheIndexInfo;
import com.dorvarex.util.ClickEventUtil;
import com.dorvarex.util.ImageUtil;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Home layout variant whose state is filled in two steps: createlayout sets the screen metrics,
 * root view and cached IndexInfo, and initView later sets the entries, the pages and the adapter.
 */
public class FragmentHomelayout10 implements IFragmentHomeLayout {
    private MyAdapter myAdapter;
    private List<Main_data> main_datas;
    /**
     * Pages of at most six entries each, built by initView and read by MyAdapter by row position.
     */
    private ArrayList<List<Main_data>> mData;
    private int screenwidth,screenheight;
    private View layout;
    /**
     * Display density in pixels per dp, set in createlayout and used to turn row heights from dp
     * into pixels.
     */
    private float scale;
    private Activity activity;
    /**
     * Set only from CacheIndexInfo in createlayout, and read by every slot's click listener for
     * its top_data.
     */
    private IndexInfo indexInfo;
    private Context mContext;

    /**
     * The context is used by MyAdapter to inflate rows and is passed on to ClickEventUtil on each
     * tap, so it must not be null.
     */
    FragmentHomelayout10(Context context){
        this.mContext=context;
    }

    @Override
    public View createlayout(LayoutInflater inflater) {
        // Screen width in pixels, later divided by 8 to size each icon.
        this.screenwidth= MyApplication.getInstance().screenWidth;
        this.screenheight=MyApplication.getInstance().screenHeight;
        layout=inflater.inflate(R.layout.fragment_home10,null);
        scale=layout.getResources().getDisplayMetrics().density;
        // Hides the view with id top and shows top_10 in its place, so this variant shows its own
        // header area.
        layout.findViewById(com.viewpagerindicator.R.id.top).setVisibility(View.GONE);
        layout.findViewById(R.id.top_10).setVisibility(View.VISIBLE);
        // The click listeners read from this cached copy, not from the IndexInfo argument of
        // initView.
        indexInfo=new CacheIndexInfo().getIndexInfo();
        return layout;
    }

    /**
     * Keeps the activity and the entry list of the passed IndexInfo, splits the entries into pages
     * of six in mData, and only then attaches a new adapter to the list view, so the adapter
     * always finds mData ready.
     */
    @Override
    public void initView(View layout, IndexInfo indexInfo, OnMyItemClickListener listener, Activity activity) {
        this.activity=activity;
        this.main_datas = indexInfo.main_data;

        // The page count is the size divided by 6, rounded up, with a minimum of one page. For 14
        // entries, 14/6 is 2 with remainder 2, so there are 3 pages. Any size under 6 gives 1
        // page, and that includes an empty list.
        int page_count=0;
        if(main_datas.size()/6==0){
            page_count=1;
        }else if(main_datas.size()%6==0){
            page_count=main_datas.size()/6;
        }else {
            page_count=main_datas.size()/6+1;
        }
        mData=new ArrayList<List<Main_data>>();

        // Each page copies a slice of up to six entries, and the last page takes the remainder, so
        // 14 entries give slices of 6, 6 and 2. An empty list yields one empty page, which getView
        // draws with a height of 0.
        for(int i=0;i<page_count;i++){
            int size=0;
            if(main_datas.size()-i*6>=6){
                size=6;
            }else {
                size=main_datas.size()-i*6;
            }
            List<Main_data> new_main_datas=new ArrayList<Main_data>();
            for(int j=i*6;j<i*6+size;j++){
                new_main_datas.add(main_datas.get(j));
            }
            mData.add(new_main_datas);
        }


        final ListView listView=(ListView)layout.findViewById(R.id.list);
        myAdapter=new MyAdapter();
        listView.setAdapter(myAdapter);


    }
    /**
     * Adapter with one row per page of mData, not one row per entry.
     */
    class MyAdapter extends BaseAdapter {
        LayoutInflater inflater;


        public MyAdapter(){
            // Taken from mContext, so the outer constructor must have received a context before
            // initView creates this adapter.
            inflater=LayoutInflater.from(mContext);

        }

        /**
         * Returns a processor that turns a loaded bitmap into a square of side width-20 pixels.
         * The width must exceed 20, or createBitmap gets a size that isn't positive and throws.
         */
        public BitmapProcessor getProcessor(final int width){
            BitmapProcessor processor=new BitmapProcessor(){

                @Override
                public Bitmap process(Bitmap bm) {
                    float width_bg=(float)bm.getWidth();
                    float height_bg=(float)bm.getHeight();
                    int new_width=width-20;
                    int new_height=width-20;
                    // 计算缩放比例
                    Matrix matrix = new Matrix();
                    float scaleWidth_w_h=(float)new_width/width_bg;
                    float scaleHeight_w_h=(float)new_height/height_bg;
                    // Uses the larger of the two ratios so that the scaled bitmap covers the
                    // square on both sides. For example, with width 135 the square is 115, and a
                    // 200x100 bitmap gives ratios of 0.575 and 1.15. It is scaled by 1.15 to
                    // 230x115, and the crop below keeps its left 115 columns.
                    if(scaleHeight_w_h>=scaleWidth_w_h){
                        matrix.setScale(scaleHeight_w_h, scaleHeight_w_h);
                    }else {
                        matrix.setScale(scaleWidth_w_h, scaleWidth_w_h);
                    }
                    Bitmap resizeBmp = Bitmap.createBitmap(bm, 0, 0, (int)width_bg, (int)height_bg, matrix, true);
                    // The crop starts at the top-left corner, so any overflow on the right or
                    // bottom is cut away rather than centred.
                    Bitmap newbm = Bitmap.createBitmap(resizeBmp, 0, 0 ,new_width,new_height);
                    // Only the scaled copy is released here. The bm passed in is left to the image
                    // loader. createBitmap gives back its source when the icon already fits.
                    if (resizeBmp != newbm) {
                        resizeBmp.recycle();
                    }
                    return  newbm;
                }
            };


            return processor;
        }

        @Override
        public int getCount() {
            // Each page is one row, so 14 entries make 3 rows.
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the whole page list of up to six entries, not a single entry.
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a row for one page: picks the layout by parity, fills one slot per entry, and
         * sets the row height from the entry count and parity.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //根据不同的条目加载不同的布局
            View view=null;
            // convertView is never reused, so every call inflates a fresh row, and slot visibility
            // always starts from the layout's own defaults.
            if(position%2==0){//偶数行,第一种布局
                view=inflater.inflate(R.layout.fragment_home10_item1,null);
            }else {//奇数行，第二种布局
                view=inflater.inflate(R.layout.fragment_home10_item2,null);
            }

            // A new holder is filled for each inflated row and stored as the view's tag. The four
            // tubiao views receive icons, and the six image views receive the taps.
            ViewHolder viewHolder=new ViewHolder();
            viewHolder.above1=(TextView)view.findViewById(R.id.above1);
            viewHolder.bellow1=(TextView)view.findViewById(R.id.bellow1);
            viewHolder.above2=(TextView)view.findViewById(R.id.above2);
            viewHolder.bellow2=(TextView)view.findViewById(R.id.bellow2);
            viewHolder.above3=(TextView)view.findViewById(R.id.above3);
            viewHolder.bellow3=(TextView)view.findViewById(R.id.bellow3);
            viewHolder.above4=(TextView)view.findViewById(R.id.above4);
            viewHolder.bellow4=(TextView)view.findViewById(R.id.bellow4);
            viewHolder.above5=(TextView)view.findViewById(R.id.above5);
            viewHolder.bellow5=(TextView)view.findViewById(R.id.bellow5);
            viewHolder.above6=(TextView)view.findViewById(R.id.above6);
            viewHolder.bellow6=(TextView)view.findViewById(R.id.bellow6);

            viewHolder.image1=(ImageView)view.findViewById(R.id.image1);
            viewHolder.image2=(ImageView)view.findViewById(R.id.image2);
            viewHolder.image3=(ImageView)view.findViewById(R.id.image3);
            viewHolder.image4=(ImageView)view.findViewById(R.id.image4);
            viewHolder.image5=(ImageView)view.findViewById(R.id.image5);
            viewHolder.image6=(ImageView)view.findViewById(R.id.image6);
            viewHolder.tubiao1=(ImageView)view.findViewById(R.id.tubiao1);
            viewHolder.tubiao2=(ImageView)view.findViewById(R.id.tubiao2);
            viewHolder.tubiao3=(ImageView)view.findViewById(R.id.tubiao3);
            viewHolder.tubiao4=(ImageView)view.findViewById(R.id.tubiao4);

            viewHolder.relativeLayout1=(RelativeLayout)view.findViewById(R.id.relativelayout1);
            viewHolder.relativeLayout2=(RelativeLayout)view.findViewById(R.id.relativelayout2);
            viewHolder.relativeLayout3=(RelativeLayout)view.findViewById(R.id.relativelayout3);
            viewHolder.relativeLayout4=(RelativeLayout)view.findViewById(R.id.relativelayout4);
            viewHolder.relativeLayout5=(RelativeLayout)view.findViewById(R.id.relativelayout5);
            viewHolder.relativeLayout6=(RelativeLayout)view.findViewById(R.id.relativelayout6);

            view.setTag(viewHolder);

            // The slot number equals the entry's index in its page. Slots past the page's size are
            // left untouched, so they keep whatever visibility and text the row layout gives them.
            final List<Main_data> new_main_datas=mData.get(position);
            for(int i=0;i<new_main_datas.size();i++){
                final Main_data main_data=new_main_datas.get(i);
                switch (i){
                    case 0:
                        viewHolder.relativeLayout1.setVisibility(View.VISIBLE);
                        if(main_data.photo!=null){
                            // The icon side is an eighth of the screen width. With a 1080-pixel
                            // screen that is 135, so the processor crops each icon to a 115-pixel
                            // square. If an entry has no photo, no image is requested and the slot
                            // shows no icon.
                            BitmapProcessor processor=getProcessor((int)(screenwidth/8.0f));
                            ImageUtil.setItemImageView(viewHolder.tubiao1, main_data.photo.photo_small, 0, ImageScaleType.EXACTLY, processor);
                        }
                        viewHolder.above1.setText(main_data.name);
                        viewHolder.bellow1.setText(main_data.subname);
                        // The listener keeps this slot's entry. On a tap it passes the first
                        // top_data item, or null if that list is empty, together with the entry to
                        // ClickEventUtil.
                        viewHolder.image1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Top_data top_data=null;
                                if(indexInfo.top_data.size()!=0){
                                    top_data=indexInfo.top_data.get(0);
                                }
                                ClickEventUtil.processClickEvent(main_data, top_data,mContext);
                            }
                        });
                        break;
                    case 1:
                        viewHolder.relativeLayout2.setVisibility(View.VISIBLE);
                        if(main_data.photo!=null){
                            BitmapProcessor processor=getProcessor((int)(screenwidth/8.0f));
                            // Same icon sizing as the first slot, but drawn into the second slot's
                            // tubiao view.
                            ImageUtil.setItemImageView(viewHolder.tubiao2, main_data.photo.photo_small, 0, ImageScaleType.EXACTLY, processor);
                        }

                        viewHolder.above2.setText(main_data.name);
                        viewHolder.bellow2.setText(main_data.subname);
                        viewHolder.image2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Top_data top_data=null;
                                if(indexInfo.top_data.size()!=0){
                                    top_data=indexInfo.top_data.get(0);
                                }
                                ClickEventUtil.processClickEvent(main_data, top_data,mContext);
                            }
                        });

                        break;
                    case 2:
                        viewHolder.relativeLayout3.setVisibility(View.VISIBLE);
                        if(main_data.photo!=null){
                            BitmapProcessor processor=getProcessor((int)(screenwidth/8.0f));
                            // Third slot icon, with the same screen-width/8 processor.
                            ImageUtil.setItemImageView(viewHolder.tubiao3, main_data.photo.photo_small, 0, ImageScaleType.EXACTLY, processor);
                        }
                        viewHolder.above3.setText(main_data.name);
                        viewHolder.bellow3.setText(main_data.subname);
                        viewHolder.image3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Top_data top_data=null;
                                if(indexInfo.top_data.size()!=0){
                                    top_data=indexInfo.top_data.get(0);
                                }
                                ClickEventUtil.processClickEvent(main_data, top_data,mContext);
                            }
                        });
                        break;
                    case 3:
                        viewHolder.relativeLayout4.setVisibility(View.VISIBLE);
                        if(main_data.photo!=null){
                            BitmapProcessor processor=getProcessor((int)(screenwidth/8.0f));
                            // Fourth slot icon, the last slot that has an icon view.
                            ImageUtil.setItemImageView(viewHolder.tubiao4, main_data.photo.photo_small, 0, ImageScaleType.EXACTLY, processor);
                        }
                        viewHolder.above4.setText(main_data.name);
                        viewHolder.bellow4.setText(main_data.subname);
                        viewHolder.image4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Top_data top_data=null;
                                if(indexInfo.top_data.size()!=0){
                                    top_data=indexInfo.top_data.get(0);
                                }
                                ClickEventUtil.processClickEvent(main_data, top_data,mContext);
                            }
                        });
                        break;
                    // Slots five and six have no tubiao view, so only their text and tap handling
                    // are set, and no icon is loaded even when a photo exists.
                    case 4:
                        viewHolder.relativeLayout5.setVisibility(View.VISIBLE);
                        viewHolder.above5.setText(main_data.name);
                        viewHolder.bellow5.setText(main_data.subname);
                        viewHolder.image5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Top_data top_data=null;
                                if(indexInfo.top_data.size()!=0){
                                    top_data=indexInfo.top_data.get(0);
                                }
                                ClickEventUtil.processClickEvent(main_data, top_data,mContext);
                            }
                        });
                        break;
                    case 5:
                        viewHolder.relativeLayout6.setVisibility(View.VISIBLE);
                        viewHolder.above6.setText(main_data.name);
                        viewHolder.bellow6.setText(main_data.subname);

                        // Same tap logic as the other slots, only held in a local variable before
                        // it is attached to image6.
                        View.OnClickListener clickListener=new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Top_data top_data=null;
                                if(indexInfo.top_data.size()!=0){
                                    top_data=indexInfo.top_data.get(0);
                                }
                                ClickEventUtil.processClickEvent(main_data, top_data,mContext);
                            }
                        };

                        viewHolder.image6.setOnClickListener(clickListener);
                        break;
                }

            }

            //对条目进行高度的重新设置
            int item_count=0;
            // item_count is the number of 80 dp units of row height. In even rows, 3 to 6 entries
            // give 4 units and 1 or 2 entries give 2. In odd rows, the unit count equals the entry
            // count, capped at 4. An empty page matches no branch and stays at 0.
            if(position%2==0){
                if(new_main_datas.size()==6){
                    item_count=4;
                }else if(new_main_datas.size()==5){
                    item_count=4;
                }else if(new_main_datas.size()==4){
                    item_count=4;
                }else if(new_main_datas.size()==3){
                    item_count=4;
                }else if(new_main_datas.size()==2){
                    item_count=2;
                }else if (new_main_datas.size()==1){
                    item_count=2;
                }
            }else{
                if(new_main_datas.size()==1){
                    item_count=1;
                }else if(new_main_datas.size()==2){
                    item_count=2;
                }else if(new_main_datas.size()==3){
                    item_count=3;
                }else if(new_main_datas.size()==4){
                    item_count=4;
                }else if(new_main_datas.size()==5){
                    item_count=4;
                }else if(new_main_datas.size()==6){
                    item_count=4;
                }
            }
            // Both dimensions start as FILL_PARENT, and the height is then replaced with a fixed
            // pixel value.
            AbsListView.LayoutParams layoutParams=new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.FILL_PARENT);
            // The units are converted from dp to pixels. At a density of 2.0, an even row with 5
            // entries gets 80*2*4 = 640 pixels, and an odd row with 3 entries gets 480.
            layoutParams.height=(int)(80*scale*item_count);
            view.setLayoutParams(layoutParams);
            return view;
        }

        //ListView条目中的控件
        class ViewHolder{
            /**
             * Holds the views of all six slots. The tubiao views show the processed icons, the
             * image views take the taps, and the relative layouts are the slot containers made
             * visible when filled.
             */
            ImageView tubiao1,tubiao2,tubiao3,tubiao4,image1,image2,image3,image4,image5,image6;
            TextView above1,bellow1,above2,bellow2,above3,bellow3,above4,bellow4,above5,bellow5,above6,bellow6;
            RelativeLayout relativeLayout1,relativeLayout2,relativeLayout3,relativeLayout4,relativeLayout5,relativeLayout6;
        }
    }
}
