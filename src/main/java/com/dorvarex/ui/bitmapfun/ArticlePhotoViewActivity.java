/*
 * Shows the photos of one article full screen in a swipeable pager, with the article body as a
 * caption. The caller's Main_data arrives as a parcelable extra; onCreate shows a wait dialog and
 * requests the article list from its link. Only when the callback gets a non-empty list does the
 * activity keep the first entry, copy its photo URLs into the shared Images arrays and build the
 * pager. initPhotoUrls must run before initView, because the page count is read from the image
 * worker's adapter, which reads those arrays. Each page change hides the top bar and blanks the
 * caption until the caption is tapped again.
 */
package com.dorvarex.ui.bitmapfun;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.bean.data.ListArticle;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.bean.data.Top_data;
import com.dorvarex.provider.Images;
import com.dorvarex.task.TaskGetListOfArticle;
import com.dorvarex.ui.view.WaitDialog;
import com.dorvarex.util.bitmapfun.ImageCache;
import com.dorvarex.util.bitmapfun.ImageFetcher;
import com.dorvarex.util.bitmapfun.ImageResizer;
import com.dorvarex.util.bitmapfun.ImageWorker;
import com.dorvarex.util.bitmapfun.Utils;
import com.lanrelix.russula.R;

public class ArticlePhotoViewActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Request code for startActivityForResult in startPhotoViewActivity.
     */
    public static final int startShare = 1;
    /**
     * Intent key for the index of the first page to show; startPhotoViewActivity always puts 0.
     */
    public static final String EXTRA_IMAGE = "extra_image";
    private static final String main_dataTag = "main_dataTag";
    private static final String IMAGE_CACHE_DIR = "images";
    private ImagePagerAdapter mAdapter;
    private ImageResizer mImageWorker;
    private ViewPager mPager;
    private TextView textView;
    private TextView back;
    private TextView title;
    private RelativeLayout topRelativeLayout;
    private Main_data main_data;
    private Top_data top_data;
    /**
     * Static, so every instance of this activity shares one dialog object.
     */
    static WaitDialog WaitDialog = new WaitDialog();
    
    public static void startPhotoViewActivity(Activity activity, Main_data org_main_data) {
        Intent intent = new Intent();
        intent.setClass(activity, ArticlePhotoViewActivity.class);
        intent.putExtra(main_dataTag, org_main_data);
        intent.putExtra(EXTRA_IMAGE, 0);
        activity.startActivityForResult(intent, startShare);
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        
        main_data = getIntent().getParcelableExtra(main_dataTag);
        getData(main_data);
        top_data = null;
        
        textView = (TextView) findViewById(R.id.show_webimage_imagepath_textview_bottom);
        topRelativeLayout = (RelativeLayout) findViewById(R.id.topRelativeLayout);
        title = (TextView) findViewById(R.id.title);
        title.setText(main_data.name);
        back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    /**
     * Needs top_data and the Images URL arrays set first, since it reads top_data.body and sizes
     * the pager from them; it is called only from the load callback.
     */
    private void initView() {
        // The longer screen side is the max size for loading images, as this activity runs full screen
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        // The longer side bounds decoded image size, e.g. a 1080x1920 display gives 1920 whatever
        // the orientation.
        int longAxis = (height > width ? height : width);
        
        textView.setText(top_data.body);
        // Tapping the caption restores the body and top bar, undoing what onPageSelected clears.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView.setText(top_data.body);
                topRelativeLayout.setVisibility(View.VISIBLE);
            }
        });
        
        mImageWorker = new ImageFetcher(this, longAxis);
        mImageWorker.setAdapter(Images.imageWorkerUrlsAdapter);
        
        mImageWorker.setImageCache(ImageCache.findOrCreateCache(this, IMAGE_CACHE_DIR));
        mImageWorker.setImageFadeIn(false);
        
        // The page count is fixed here; later changes to the Images arrays do not resize this
        // adapter because mSize is final.
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mImageWorker.getAdapter().getSize());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int arg0) {
                topRelativeLayout.setVisibility(View.GONE);
                textView.setText("");
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
                
            }
            
        });
        mPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Set up ActionBar
        if (Utils.hasActionBar()) {
            final ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                
                // Hide and show the ActionBar as the visibility changes
                mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                actionBar.hide();
                mPager.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int vis) {
                        if ((vis & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
                            actionBar.hide();
                        } else {
                            actionBar.show();
                        }
                    }
                });
            }
            // Reached only when Utils.hasActionBar() is true; otherwise the pager stays on its
            // first page.
            final int extraCurrentItem = getIntent().getIntExtra(EXTRA_IMAGE, -1);
            if (extraCurrentItem != -1) {
                mPager.setCurrentItem(extraCurrentItem);
            }
        }
    }
    
    /**
     * On a null result the dialog is hidden, a toast is shown and the pager is never built; on an
     * empty list the dialog just closes and nothing else happens.
     */
    private void getData(Main_data org_main_data)
    {
        WaitDialog.showDialog(ArticlePhotoViewActivity.this, "图片加载中...", true);
        TaskGetListOfArticle task = new TaskGetListOfArticle(new TaskGetListOfArticle.OnGetListArticleListener()
        {

            @Override
            public void onGetListArticleListener(ListArticle info)
            {
                WaitDialog.hideDialog(ArticlePhotoViewActivity.this);
                if (info == null)
                {
                    Toast.makeText(ArticlePhotoViewActivity.this, "读取数据失败...", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (info.article_list != null && info.article_list.size() > 0)
                {
                    top_data = info.article_list.get(0);
                    initPhotoUrls();
                    initView();
                }
            }

        });
        // The article link is the task's only parameter.
        String[] strings = new String[] { org_main_data.link };
        task.execute(strings);
    }
    
    /**
     * Uses photo_middle for both full and thumbnail URLs, so an article with 5 photos yields 5
     * pages showing the same images in either list.
     */
    private void initPhotoUrls() {
        int nSize = top_data.photos.size();
        String[] urls = new String[nSize];
        for (int i = 0; i < nSize; ++i) {
            urls[i] = top_data.photos.get(i).photo_middle;
        }
        Images.setImageUrls(urls);
        Images.setImageThumbUrls(urls);
    }
    
    /**
     * Returns null until initView has run.
     */
    public ImageWorker getImageWorker() {
        return mImageWorker;
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Toggles between low profile and visible; the visibility listener set in initView then
        // hides or shows the ActionBar.
        final int vis = mPager.getSystemUiVisibility();
        if ((vis & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
            mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }
    
    /**
     * The main adapter that backs the ViewPager. A subclass of
     * FragmentStatePagerAdapter, so pages are created and destroyed on the fly.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Page count captured at construction.
         */
        private final int mSize;
        
        public ImagePagerAdapter(FragmentManager fm, int size) {
            super(fm);
            mSize = size;
        }
        
        @Override
        public int getCount() {
            
            return mSize;
        }
        
        @Override
        public Fragment getItem(int position) {
            // Only the index is passed to the page fragment.
            return ArticlePhotoViewFragment.newInstance(position);
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Cancels the page's pending image work before the state adapter drops it; the cast
            // holds because getItem creates only ArticlePhotoViewFragment pages.
            final ArticlePhotoViewFragment fragment = (ArticlePhotoViewFragment) object;
            fragment.cancelWork();
            super.destroyItem(container, position, object);
        }
    }
}
