package com.dorvarex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.ListCategory;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.bean.data.Top_data;
import com.dorvarex.task.TaskGetListOfCategory;
import com.dorvarex.ui.view.WaitDialog;
import com.dorvarex.util.ClickEventUtil;
import com.dorvarex.util.ImageUtil;
import com.dorvarex.widget.adapter.Template_113_Adapter;
import com.dorvarex.widget.adapter.Template_114_Adapter;
import com.dorvarex.widget.adapter.Template_115_Adapter;
import com.dorvarex.widget.adapter.Template_116_Adapter;
import com.dorvarex.widget.adapter.Template_117_Adapter;
import com.dorvarex.widget.adapter.Template_118_Adapter;
import com.dorvarex.widget.adapter.Template_127_Adapter;
import com.dorvarex.widget.adapter.Template_129_Adapter;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 列表目录: the catalog most templates open in (ClickEventUtil's default). It loads the category
 * twenty entries a page (more when the list is scrolled to its end) and shows them with the
 * adapter and item layout of the category's template (113-118, 127, 129; any other like 116).
 * Tapping an entry goes on through ClickEventUtil. For 111/116/117 the category's recommended
 * articles turn in a banner above the list. The title bar's right button switches template 113
 * between one entry a row and three pictures a row (isCast), and takes template 115 home.
 */
public class ListCatalog1Activity extends ListCatalogActivity {

	/** Template 113 shows three pictures a row; read by Template_113_Adapter when it is made. */
	public static boolean isCast = false;

	private static final int BANNER_INTERVAL = 3000;
	static WaitDialog WaitDialog = new WaitDialog();
	private ListView listView;
	private View rightButton;
	/** The entries by position 0..n-1, as the adapters read them. */
	private SparseArray<Main_data> main_datas = new SparseArray<Main_data>();
	private BaseAdapter mAdapter;
	private int page = 1;
	private int count = 20;
	/** A full page came last, so another may follow. */
	private boolean hasMore = false;
	private boolean loading = false;
	private List<Top_data> recommend;
	private final Handler bannerHandler = new Handler();
	private final Runnable bannerTurn = new Runnable() {
		@Override
		public void run() {
			if (recommend != null && recommend.size() > 0) {
				gallery0.setSelection((gallery0.getSelectedItemPosition() + 1) % recommend.size());
				bannerHandler.postDelayed(this, BANNER_INTERVAL);
			}
		}
	};

	/**
	 * Passes both objects as extras under "org_main_dataTag" and "org_top_dataTag"; started for a
	 * result, so the home button of a list below closes this one too.
	 */
	public static void startListCatalog1Activity(Activity org_activity, Main_data org_main_data, Top_data org_top_data) {
		Intent intent = new Intent();
		intent.setClass(org_activity, ListCatalog1Activity.class);
		intent.putExtra(org_main_dataTag, org_main_data);
		intent.putExtra(org_top_dataTag, org_top_data);
		org_activity.startActivityForResult(intent, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rightButton = findRightButton();
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// rows of the three-picture view take their taps per picture
				if (isCastView()) {
					return;
				}
				Main_data main_data = main_datas.get(position);
				if (main_data != null) {
					ClickEventUtil.processClickEvent(main_data, org_top_data, ListCatalog1Activity.this);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& hasMore && !loading) {
					page++;
					getData();
				}
			}
		});
		setListAdapter();
		getData();
	}

	/** The right button of the title bar ListCatalogActivity set up: its first shown bar's. */
	private View findRightButton() {
		LinearLayout container = (LinearLayout) findViewById(R.id.top_topbar_containerlinearlayout);
		for (int i = 0; i < container.getChildCount(); i++) {
			RelativeLayout bar = (RelativeLayout) container.getChildAt(i);
			if (bar.getVisibility() != View.GONE) {
				return bar.getChildAt(1);
			}
		}
		return null;
	}

	private boolean isCastView() {
		return isCast && "113".equals(org_main_data.template);
	}

	private void getData() {
		loading = true;
		WaitDialog.showDialog(this, "正在加载...", true);
		new TaskGetListOfCategory(new TaskGetListOfCategory.OnGetListOfCategoryListener() {
			@Override
			public void onGetListOfCategoryListener(ListCategory info) {
				WaitDialog.hideDialog(ListCatalog1Activity.this);
				loading = false;
				if (info == null) {
					// the page is asked again on the next scroll to the end
					if (page > 1) {
						page--;
					}
					Toast.makeText(ListCatalog1Activity.this, "数据读取失败...", Toast.LENGTH_SHORT).show();
					return;
				}
				if (page == 1) {
					main_datas.clear();
					showBanner(info.recommend);
				}
				// sub-categories where the category has some, else its articles
				List<Main_data> items = info.category_list;
				if (items == null || items.size() == 0) {
					items = info.article_list;
				}
				int newCount = 0;
				if (items != null) {
					for (Main_data item : items) {
						main_datas.put(main_datas.size(), item);
					}
					newCount = items.size();
				}
				hasMore = newCount >= count;
				if (isCastView()) {
					// the three-picture rows are grouped when the adapter is made
					setListAdapter();
				} else {
					mAdapter.notifyDataSetChanged();
				}
			}
		}).execute(new String[] { org_main_data.link, page + "", count + "" });
	}

	/** Makes the template's adapter over the entries and puts it on the list. */
	private void setListAdapter() {
		String template = org_main_data.template;
		int layout = getTemplateLayout(template);
		int screenHeight = MyApplication.getInstance().screenHeight;
		if (screenHeight <= 0) {
			screenHeight = getResources().getDisplayMetrics().heightPixels;
		}
		if ("113".equals(template)) {
			mAdapter = new Template_113_Adapter(this, main_datas, layout, screenHeight / 7);
		} else if ("114".equals(template)) {
			mAdapter = new Template_114_Adapter(this, main_datas, layout, screenHeight / 7);
		} else if ("115".equals(template)) {
			mAdapter = new Template_115_Adapter(this, main_datas, layout, screenHeight / 7);
		} else if ("117".equals(template)) {
			mAdapter = new Template_117_Adapter(this, main_datas, layout, screenHeight / 4);
		} else if ("118".equals(template)) {
			mAdapter = new Template_118_Adapter(this, main_datas, layout, screenHeight / 6);
		} else if ("127".equals(template)) {
			mAdapter = new Template_127_Adapter(this, main_datas, layout, screenHeight / 3);
		} else if ("129".equals(template)) {
			mAdapter = new Template_129_Adapter(this, main_datas, layout, (int) (screenHeight / 3.5f));
		} else {
			mAdapter = new Template_116_Adapter(this, main_datas, R.layout.item_channel_template_116,
					screenHeight / 7);
		}
		listView.setAdapter(mAdapter);
	}

	/** The recommended articles of templates 111/116/117 in the banner, turning every 3 s. */
	private void showBanner(List<Top_data> recommendList) {
		String template = org_main_data.template;
		if (recommendList == null || recommendList.size() == 0
				|| !("111".equals(template) || "116".equals(template) || "117".equals(template))) {
			return;
		}
		recommend = recommendList;
		gallery0 = (Gallery) findViewById(R.id.gallery);
		gallery0.setAdapter(new BannerAdapter());
		gallery0.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClickEventUtil.processListCatogyGalleryView(recommend.get(position), ListCatalog1Activity.this);
			}
		});
		gallery0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (view != null) {
					Animation animation = AnimationUtils.loadAnimation(ListCatalog1Activity.this, R.anim.fade_in);
					view.startAnimation(animation);
				}
				((TextView) findViewById(R.id.titlename)).setText(recommend.get(position).title);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		((TextView) findViewById(R.id.titlename)).setText(recommend.get(0).title);
		findViewById(R.id.photoRelativeLayout).setVisibility(View.VISIBLE);
		bannerHandler.removeCallbacks(bannerTurn);
		bannerHandler.postDelayed(bannerTurn, BANNER_INTERVAL);
	}

	@Override
	public void onClick(View v) {
		if (v != null && v == rightButton) {
			if ("113".equals(org_main_data.template)) {
				isCast = !isCast;
				setListAdapter();
			} else if ("115".equals(org_main_data.template)) {
				// back to the home screen: the lists that started this one close on RESULT_OK
				setResult(RESULT_OK);
				finish();
			}
			return;
		}
		super.onClick(v);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		bannerHandler.removeCallbacks(bannerTurn);
	}

	/** One picture per recommended article, filling the banner. */
	private class BannerAdapter extends BaseAdapter {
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
			ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView
					: new ImageView(ListCatalog1Activity.this);
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
					Gallery.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Top_data top_data = recommend.get(position);
			String url = "";
			if (top_data.photo != null && top_data.photo.photo_small != null) {
				url = top_data.photo.photo_small;
			}
			ImageUtil.setItemImageView(imageView, url, R.drawable.empty_photo, ImageScaleType.EXACTLY);
			return imageView;
		}
	}
}
