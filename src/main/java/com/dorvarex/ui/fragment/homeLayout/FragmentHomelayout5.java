/*
 * Builds a home screen with a full-screen background picture and a vertical list of entry rows on
 * top. createlayout must run first, because it keeps the inflater, the layout and the display
 * density that the later steps use. initView loads info.theme_bg_photo into the background, scaled
 * and cropped to the screen width and the screen height less 120dp. It also starts a thread that
 * fetches the theme filler image. When that thread posts message 1, the handler inflates one row
 * per main_data entry, gives each row the filler as its picture and adds it to item_container; row
 * clicks report their index to the supplied listener.
 */
package com.dorvarex.ui.fragment.homeLayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.IndexInfo;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.util.ImageUtil;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.tencent.mm.sdk.platformtools.BackwardSupportUtil;

import java.util.List;

/**
 * 首页样式
 */
public class FragmentHomelayout5 implements IFragmentHomeLayout {
    private FrameLayout mBgContainer = null;
    private ImageView mIvBackground;
    private String mThemeFilePath;
    protected LayoutInflater inflater;
    /**
     * Full screen width in pixels despite its name; the crop uses it as the background width.
     */
    protected float itemwidth;
    /**
     * Full screen height in pixels; the background is cropped to this less 120dp.
     */
    private int itemheight;
    protected LinearLayout item_container;
    private View layout;
    IndexInfo info;
    private List<Main_data> list;
    private OnMyItemClickListener listener;
    /**
     * Filler picture fetched by the loader thread; every row shows this one bitmap.
     */
    private Bitmap bitmap;
    private float scale;
    private Context mContext;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Rows are appended without clearing the container, so each message adds a
                    // full set of rows.
                    item_container = (LinearLayout) layout.findViewById(R.id.item_container);
                    for (int i = 0; i < list.size(); i++) {
                        View view = inflater.inflate(R.layout.item_fragment_home5, null);
                        // The loop index becomes the row's click index.
                        setData(view, list, listener, i);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    FragmentHomelayout5(Context context){
        this.mContext = context;
    }

    @Override
    public View createlayout(LayoutInflater inflater) {
        layout = inflater.inflate(R.layout.fragment_home5, null);
        this.inflater = inflater;
        // The density is taken here, so the processor and the handler depend on createlayout
        // having run.
        scale = layout.getResources().getDisplayMetrics().density;
        return layout;
    }

    @Override
    public void initView(View view, IndexInfo infos, OnMyItemClickListener listener, Activity activity) {
        this.info = infos;
        list = info.main_data;
        this.listener = listener;
        // The application context must be a MyApplication for these casts.
        itemwidth = ((MyApplication) mContext.getApplicationContext()).getScreenWidth();
        itemheight = ((MyApplication) mContext.getApplicationContext()).getScreenHeight();
        mIvBackground = (ImageView) view.findViewById(R.id.bg);
        mBgContainer = (FrameLayout) view.findViewById(R.id.bg_container);

        BitmapProcessor processor = new BitmapProcessor() {

			/**
			 * 标准化了图像的比，并且截取。不然图像会被拉伸
			 */
            @Override
            public Bitmap process(Bitmap inBitmap) {
                //取得图片的高度和宽度
                float bitmapWidthFloat = inBitmap.getWidth();
                float bitmapHeightFloat = inBitmap.getHeight();

                //单位化图片
                Matrix matrix = new Matrix();
                float scaleWidth = itemwidth / bitmapWidthFloat;
                // The target height is the screen less 120dp; on a 1080x1920 screen at density 3
                // that is 1920 - 360 = 1560px.
                float scaleHeight = (itemheight - 120 * scale) / bitmapHeightFloat;

                // The larger factor covers both directions; a 1200x1600 picture gets 0.9 and
                // 0.975, uses 0.975 and becomes 1170x1560.
                if (scaleHeight >= scaleWidth) {
                    matrix.setScale(scaleHeight, scaleHeight); //通过这里设定缩放比例
                } else {
                    matrix.setScale(scaleWidth, scaleWidth); //通过这里设定缩放比例
                }

                Bitmap scaledBitmap = Bitmap.createBitmap(inBitmap, 0, 0, (int) bitmapWidthFloat, (int) bitmapHeightFloat, matrix, true);
                float bitmapHeight = scaledBitmap.getHeight();
                float bitmapWidth = scaledBitmap.getWidth();
                // These logs print the aspect ratio before and after scaling and whether the two
                // match.
                Log.i("FragmentHomelayout5", bitmapWidthFloat / bitmapHeightFloat + "");
                Log.i("FragmentHomelayout5", bitmapWidth / bitmapHeight + "");
                Log.i("FragmentHomelayout5", (bitmapWidthFloat / bitmapHeightFloat == bitmapWidth / bitmapHeight) + "");
                //截取图片
                // createBitmap gives back its source when the picture already fits the background
                if (inBitmap != scaledBitmap) {
                    inBitmap.recycle();
                }
                // Keeps the right-hand part at full target height; for the example the crop starts
                // at 1170 - 1080 = 90.
                Bitmap croppedBitmap = Bitmap.createBitmap(scaledBitmap, (int) (bitmapWidth - itemwidth), 0, (int) itemwidth, (int) (itemheight - 120 * scale));
                if (scaledBitmap != croppedBitmap) {
                    scaledBitmap.recycle();
                }
                return croppedBitmap;
            }
        };
        // The processor reshapes the loaded background before it is shown.
        ImageUtil.setItemImageView(mIvBackground, info.theme_bg_photo, 0, ImageScaleType.EXACTLY, processor);
        //加载条目背景图片
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The fetch runs off the handler's thread, and bitmap is written before the
                // message is sent, so the handler sees it.
                bitmap = BackwardSupportUtil.BitmapFactory.getBitmapFromURL(FragmentHomelayout5.this.info.theme_filler);
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.sendToTarget();
            }
        }).start();

        ScrollView scrollview = (ScrollView) view.findViewById(R.id.scrollview);
        // Returns the scroll view to the top.
        scrollview.smoothScrollTo(0, 0);
    }

    /**
     * Binds one row: index selects the entry and is also what the click reports.
     */
    private void setData(View view, final List<Main_data> list, final OnMyItemClickListener listener, final int index) {
        final ImageView bg = (ImageView) view.findViewById(R.id.item_bg);
        TextView name = (TextView) view.findViewById(R.id.item_name);
        TextView subname = (TextView) view.findViewById(R.id.item_subname);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMyItemClickListener(index);
            }
        });

        if (list != null) {
            Main_data maindata = list.get(index);

            // The same shared bitmap goes to every row; a null bitmap leaves the row's picture
            // empty.
            bg.setImageBitmap(bitmap);
            name.setText(maindata.name);
            subname.setText(maindata.subname);

            // Rows are added in list order, so their order on screen matches their click index.
            item_container.addView(view);
        }
    }

}
