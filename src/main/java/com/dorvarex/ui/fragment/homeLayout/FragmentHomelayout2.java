/*
 * Builds a home screen with a photo banner across the upper half and a three-column grid of
 * entries below it. createlayout inflates the view and must run before initView, because the grid
 * setup later reads the stored layout. initView sizes the banner and fills the Gallery from
 * top_data. When there is more than one picture, it starts a thread that posts an index to
 * mhandler every ten seconds so the Gallery turns through its pictures. A second thread decodes
 * the cell background and fetches the theme filler image, then posts message 1; mhandler then
 * sizes, centres and fills the grid on the handler's thread.
 */
package com.dorvarex.ui.fragment.homeLayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.IndexInfo;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.bean.data.Top_data;
import com.dorvarex.ui.view.MyGridView;
import com.dorvarex.util.ClickEventUtil;
import com.dorvarex.util.ImageUtil;
import com.dorvarex.util.SystemInfo;
import com.dorvarex.widget.CircleFlowIndicator;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.tencent.mm.sdk.platformtools.BackwardSupportUtil;

import java.util.List;

public class FragmentHomelayout2 implements IFragmentHomeLayout {
    /**
     * Banner index written only by the rotation thread; it grows by one each pass and is reduced
     * modulo the picture count before it is posted.
     */
    protected int cur_index2;    //当前图像的索引
    /**
     * Message code that moves the Gallery to the position carried in arg1; message code 1 instead
     * builds the grid.
     */
    protected static final int MSG_UPDATE2 = 0x00;
    /**
     * Display density, set in initView; every dp size in this class is multiplied by it.
     */
    protected float scale;
    /**
     * Cell background decoded from resources by the loader thread; its aspect ratio sets each grid
     * cell's height, so the grid cannot be built before it exists.
     */
    protected Bitmap bg;
    /**
     * Theme filler fetched from info.theme_filler by the same thread; when it is null the cells
     * fall back to the resource background.
     */
    protected Bitmap bitmap;
    private float width;
    private float height;
    private View layout;
    private IndexInfo info;
    private Gallery topgallery;
    private List<Main_data> list;
    private List<Top_data> recommend;
    private OnMyItemClickListener listener;
    private Context mContext;
    /**
     * The context must be a FragmentActivity, since the rotation thread and the status-bar lookup
     * cast it.
     */
    FragmentHomelayout2(Context context){
        this.mContext = context;
    }
    /**
     * 处理，来自子线程传过来的图像
     */
    private Handler mhandler = new Handler() {
        // Runs on the looper of the thread that built this object, so both cases can change views
        // that the worker threads do not touch.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE2:
                    // Moving the selection also moves the indicator, which is registered as the
                    // Gallery's item-selected listener.
                    topgallery.setSelection(msg.arg1);
                    break;
                case 1:

                    MyGridView grid = (MyGridView) layout.findViewById(R.id.grid);
                    int screenWidth = MyApplication.getInstance().screenWidth;
                    int screenHeight = MyApplication.getInstance().screenHeight;
                    // The cell width GridViewAdapter gives: three columns across the screen less
                    // 80dp. For example, 1080px at density 3 gives (1080 - 240) / 3 = 280px.
                    int itemWidth = (int) ((screenWidth - scale * 20 * 2 * 2) / 3);
                    // Cells keep the background picture's aspect ratio; for example, a 280px cell
                    // with a 300x200 background is 280 * 200 / 300 = 186px tall.
                    int itemHeight = (int) ((float) itemWidth * bg.getHeight() / bg.getWidth());
                    int statusbarHeight=SystemInfo.getStatusHeight((Activity) mContext);
                    int listsize = list.size();
                    int rowCount =0;
                    // Rows are the item count divided by three, rounded up: 7 items give 7/3 + 1 =
                    // 3 rows, while 6 items give 2.
                    if(listsize%3 == 0){
                        rowCount =listsize/3;
                    }else
                    {
                        rowCount =listsize/3 + 1;
                    }
                    // Height of all rows plus 20dp between neighbouring rows; with 150px cells, 3
                    // rows and density 3 this is 450 + 120 = 570px.
                    int totalHeight = (int) (itemHeight * rowCount + 20 * scale * (rowCount - 1));
                    // The space available is half the screen less 70dp and the status bar. At
                    // 1920px, density 3 and a 72px bar that is 960 - 210 - 72 = 678px, so a 570px
                    // grid gets (678 - 570) / 2 = 54px above and below. A grid that does not fit
                    // keeps its layout margins.
                    if (screenHeight / 2 - 70 * scale-statusbarHeight>totalHeight) {
                        // 将网格在剩余空间中垂直居中
                        int margin = (int) ((screenHeight / 2 - 70 * scale-totalHeight-statusbarHeight) / 2);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) grid.getLayoutParams();
                        params.bottomMargin = margin;
                        params.topMargin = margin;
                    }
                    // The adapter is created only here, after bg has been decoded, because its
                    // getView reads bg's size.
                    GridViewAdapter adapter = new GridViewAdapter(list);
                    grid.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Forwards the position, which is the index into main_data, to the
                            // caller's listener.
                            listener.onMyItemClickListener(position);
                        }
                    });
                    break;
            }
        }
    };
    /**
     * The rotation thread loops while this is true and its screen is not destroyed.
     */
    private boolean isalive = true;
    @Override
    public View createlayout(LayoutInflater inflater) {
        // Screen size is read from the application object when the layout is inflated.
        width = MyApplication.getInstance().screenWidth;
        height = MyApplication.getInstance().screenHeight;
		/* 寻找View容器 */
        layout = inflater.inflate(R.layout.fragment_home2, null);
        return layout;
    }

    /*
     * 获取数据添加
     */
    @Override
    public void initView(View view, IndexInfo info, OnMyItemClickListener listener, Activity activy) {
        this.listener = listener;
        this.info = info;
        scale = view.getResources().getDisplayMetrics().density;
        list = info.main_data;
        ScrollView scrollview = (ScrollView) view.findViewById(R.id.scrollview);
        // Returns the scroll view to the top each time data is bound.
        scrollview.smoothScrollTo(0, 0);
        RelativeLayout photoRelativeLayout = (RelativeLayout) view.findViewById(R.id.photoRelativeLayout);
        // 获取photoRelativeLayout布局设置高度
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) photoRelativeLayout.getLayoutParams();
        // Banner height is half the screen less 50dp, the same height the banner processor crops
        // its pictures to.
        params2.height = (int) (MyApplication.getInstance().screenHeight / 2F - 50 * scale);
        photoRelativeLayout.setLayoutParams(params2);
        /** 顶部的动画 **/
        if (info.top_data != null && info.top_data.size() > 0) {
            // Without top_data the banner stays empty and no rotation thread starts.
            recommend = info.top_data;
            topgallery = (Gallery) view.findViewById(R.id.topgallery);
            CircleFlowIndicator indic = (CircleFlowIndicator) view.findViewById(R.id.topviewflowindic);
            // The indicator is tied to the Gallery and also receives its selection events, so its
            // dots track the current picture.
            indic.setViewFlow(topgallery);
            topgallery.setOnItemSelectedListener(indic);
            TopImageAdapter imageAdapter = new TopImageAdapter();
            topgallery.setAdapter(imageAdapter);
		/*设置点击事件*/
            topgallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // The clicked position indexes recommend directly, as the adapter maps
                    // positions to entries one to one.
                    ClickEventUtil.processGalleryView(recommend.get(arg2),mContext);
                }
            });
            // The picture count is captured once, and the rotation thread wraps the index with it.
            final int count_drawble = imageAdapter.getCount();
            // A single picture needs no rotation.
            if (recommend.size() > 1) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Besides isalive, the loop stops once the activity's fragment manager
                        // reports it is destroyed; this is checked before each step.
                        while (isalive && !((FragmentActivity) mContext).getSupportFragmentManager().isDestroyed()) {
                            // The index is wrapped before sending: with 3 pictures the posted
                            // indexes run 0, 1, 2, 0, and the first is posted without delay.
                            cur_index2 = cur_index2 % count_drawble;
                            // The handler carries the index to its own thread, where the Gallery
                            // is changed.
                            Message msg = mhandler.obtainMessage(MSG_UPDATE2, cur_index2, 0);
                            mhandler.sendMessage(msg);
                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException e) {
                                // an interrupt ends the rotation
                                break;
                            }
                            cur_index2++;
                        }
                    }
                }).start();
            }
        }
        //装载下边栏背景
        new Thread(new Runnable() {

            @Override
            public void run() {
                bg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.main_item_grid2_bg);
                bitmap = BackwardSupportUtil.BitmapFactory.getBitmapFromURL(FragmentHomelayout2.this.info.theme_filler);
                // Both fields are written before the message is sent, so the handler reads them
                // once they are set; the decode and the fetch stay off the handler's thread.
                Message msg = mhandler.obtainMessage();
                msg.what = 1;
                msg.sendToTarget();
            }
        }).start();

    }

    /**
     * Binds main_data entries to grid cells, reusing cell views through a ViewHolder kept as the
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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_fragment_home2, null);
                viewHolder = new ViewHolder();
                viewHolder.layout = convertView;
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.subname = (TextView) convertView.findViewById(R.id.subname);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Main_data data = getItem(position);
            viewHolder.name.setText(data.name);
            viewHolder.subname.setText(data.subname);
            // With a fetched filler, that bitmap becomes every cell's background; the cell size is
            // the same in both branches, taken from the screen width and bg's aspect ratio.
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                viewHolder.layout.setBackgroundDrawable(drawable);


                int itemWidth = (int) ((MyApplication.getInstance().screenWidth - scale * 20 * 2 * 2) / 3);
                int itemHeight = (int) ((float) itemWidth * bg.getHeight() / bg.getWidth());

                // the grid's own params are kept: new ones would lose its marks and leave the first cell unattached
                AbsListView.LayoutParams pp = viewHolder.layout.getLayoutParams() != null ? (AbsListView.LayoutParams) viewHolder.layout.getLayoutParams() : new AbsListView.LayoutParams(itemWidth, itemHeight);
                pp.width = itemWidth;
                pp.height = itemHeight;
                viewHolder.layout.setLayoutParams(pp);
            } else {

                int itemWidth = (int) ((MyApplication.getInstance().screenWidth - scale * 20 * 2 * 2) / 3);
                int itemHeight = (int) ((float) itemWidth * bg.getHeight() / bg.getWidth());

                // the grid's own params are kept: new ones would lose its marks and leave the first cell unattached
                AbsListView.LayoutParams pp = viewHolder.layout.getLayoutParams() != null ? (AbsListView.LayoutParams) viewHolder.layout.getLayoutParams() : new AbsListView.LayoutParams(itemWidth, itemHeight);
                pp.width = itemWidth;
                pp.height = itemHeight;
                viewHolder.layout.setLayoutParams(pp);
                // Without a filler, the cell shows the same background resource whose size set its
                // dimensions.
                viewHolder.layout.setBackgroundResource(R.drawable.main_item_grid2_bg);
            }

            return convertView;
        }

        class ViewHolder {
            View layout;
            TextView name, subname;
        }
    }

    /**
     * Supplies one ImageView per banner picture from recommend; a new view is made on every call
     * and convertView is not reused.
     */
    public class TopImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return recommend.size();
        }

        @Override
        public Object getItem(int position) {
            return recommend.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(mContext);
            // Scales the picture by the larger of the two factors needed to reach the banner's
            // width and height, so it covers both, then cuts a banner-sized piece aligned to the
            // right edge and the top.
            BitmapProcessor processor = new BitmapProcessor() {
				/**
				 * 缩放图片以覆盖顶部区域，并按区域大小截取
				 */
                @Override
                public Bitmap process(Bitmap inBitmap) {
                    int modelWidth = MyApplication.getInstance().screenWidth;
                    float modelHeightFloat = MyApplication.getInstance().screenHeight / 2 - scale * 50;

                    float bitmapWidthFloat = inBitmap.getWidth();
                    float bitmapHeightFloat = inBitmap.getHeight();
                    //定义预转换成的图片的宽度和高度
                    int newWidth = modelWidth;
                    int newHeight = (int) modelHeightFloat;
                    //单位化图片
                    Matrix matrix = new Matrix();
                    float scaleWidth = ((float) modelWidth) / bitmapWidthFloat;
                    float scaleHeight = modelHeightFloat / bitmapHeightFloat;

                    // For a 1000x500 picture on a 1080px screen with an 810px banner, the factors
                    // are 1.08 and 1.62, so 1.62 is used and the result is 1620x810.
                    if (scaleHeight >= scaleWidth) {

                        matrix.setScale(scaleHeight, scaleHeight);
                    } else {
                        matrix.setScale(scaleWidth, scaleWidth);
                    }
                    Bitmap scaledBitmap = Bitmap.createBitmap(inBitmap, 0, 0, (int) bitmapWidthFloat, (int) bitmapHeightFloat, matrix, true);

                    float bitmapWidth = scaledBitmap.getWidth();
                    //截取图片
                    // createBitmap gives back its source when the picture already fits the banner
                    if (inBitmap != scaledBitmap) {
                        inBitmap.recycle();
                    }
                    // The crop starts at the scaled width less the banner width, 1620 - 1080 =
                    // 540, keeping the right-hand 1080px.
                    Bitmap croppedBitmap = Bitmap.createBitmap(scaledBitmap, (int) (bitmapWidth - newWidth), 0, newWidth, newHeight);
                    if (scaledBitmap != croppedBitmap) {
                        scaledBitmap.recycle();
                    }
                    return croppedBitmap;
                }
            };
            // Uses photo.photo_middle when set, otherwise the middle size of the first entry in
            // photos; the processor reshapes the loaded picture before it is shown.
            ImageUtil.setItemImageView(imageView, recommend.get(position).photo.photo_middle == null ? recommend.get(position).photos.get(0).photo_middle : recommend.get(position).photo.photo_middle, 0, ImageScaleType.EXACTLY, processor);
            // FIT_XY stretches the already cropped bitmap to the view's bounds.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setPadding(0, 0, 0, 0);
            return imageView;
        }

    }
}
