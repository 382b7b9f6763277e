/*
 * Shows a grid of child entries for one Main_data passed in by startGridCatalogActivity. onCreate
 * reads that entry, initView sets the back button, title and grid adapter, then initData fetches
 * the children with TaskGetListOfCategory. Its callback refills the shared main_datas list, which
 * backs both MyAdapter and the item click handler. A tap hands the chosen entry to ClickEventUtil
 * to decide what opens next.
 */
package com.dorvarex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.bean.data.ListCategory;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.task.TaskGetListOfCategory;
import com.dorvarex.ui.view.WaitDialog;
import com.dorvarex.util.ClickEventUtil;
import com.dorvarex.util.ImageUtil;
import com.lanrelix.russula.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表 Activity
 *
 */
public class GridCatalogActivity extends BaseActivity implements View.OnClickListener{

	
	// 传递过来的数据
	private Main_data org_main_data;
	private static final String org_main_dataTag = "org_main_dataTag";
	private List<Main_data> main_datas = new ArrayList<Main_data>();
	/**
	 * Static, so every instance of this activity shares one dialog object; show and hide are each
	 * given the current activity.
	 */
	static WaitDialog WaitDialog = new WaitDialog();
	private MyAdapter mAdapter;
	
	/**
	 * Static Contractor
	 * @return void
	 */
	public static void startGridCatalogActivity(Activity activity,Main_data org_main_data) {
		Intent intent = new Intent();
		intent.setClass(activity, GridCatalogActivity.class);
		// The extra must hold a Main_data, since onCreate reads it back under the same key and
		// initView and initData dereference it.
		intent.putExtra(org_main_dataTag, org_main_data);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cataloggrid);
		// Read before initView and initData because the title uses its name and the fetch uses its
		// link.
		org_main_data = getIntent().getParcelableExtra(org_main_dataTag);
		initView();
		initData();
	}
	
	/**
	 * 初始化 Widget
	 * @return void
	 */
	private void initView() {
		// 设置左上角的返回按钮
		ImageView left_btn = (ImageView)findViewById(R.id.left_btn);
		left_btn.setImageResource(R.drawable.icon_back);
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(this);
		// 设置title
		TextView title = (TextView)findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText(org_main_data.name);
		
		GridView grid = (GridView) findViewById(R.id.grid);
		mAdapter = new MyAdapter();
		grid.setAdapter(mAdapter);
	    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	        	// The position indexes main_datas directly, the same list whose size getCount
	        	// reports, so clicks and rows stay aligned.
	        	Main_data info = main_datas.get(position);
	        	ClickEventUtil.processClickEvent(info, null, GridCatalogActivity.this);
	        }
	    });
		
	}
	
	/**
	 * 初始化数据
	 * @return void
	 */
	private void initData(){
		
		// Shown before the task starts; the callback hides it first on both the failure and
		// success paths.
		WaitDialog.showDialog(this,"正在加载...",true);
		
		// 获取列表
		TaskGetListOfCategory task = new TaskGetListOfCategory(new TaskGetListOfCategory.OnGetListOfCategoryListener() {

			@Override
			public void onGetListOfCategoryListener(ListCategory info) {

				WaitDialog.hideDialog(GridCatalogActivity.this); // 隐藏等待框frame
				
				// 获取数据为空
				if (info == null) {
					Toast.makeText(GridCatalogActivity.this, "数据读取失败...", Toast.LENGTH_SHORT).show();
				
				// 获取数据正常
				} else {
					// Cleared before refilling so a second load replaces rather than appends; if
					// both lists are null the grid ends up empty.
					main_datas.clear();
					// category_list wins when present; article_list is used only when
					// category_list is null.
					if(info.category_list!=null){
						for(Main_data item:info.category_list){
							main_datas.add(item);
						}
					}else if(info.article_list!=null){
						for(Main_data item:info.article_list){
							main_datas.add(item);
						}
					}
					// Needed after the refill so the GridView asks getCount again and redraws.
					mAdapter.notifyDataSetChanged();
				}
			}

		});

		// The entry's link plus the strings "1" and "20" are passed to the task unchanged.
		task.execute(org_main_data.link, "1", "20");
		
	}

	
	/**
	 * 单击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	class MyAdapter extends BaseAdapter {
		
        LayoutInflater inflater;

        public MyAdapter() {
        	inflater = LayoutInflater.from(GridCatalogActivity.this);
        }

        public int getCount() {
            return main_datas.size();
        }

        public Object getItem(int position) {
            return main_datas.get(position);
        }

        public long getItemId(int position) {
            // Rows have no own ids, so the position serves as the id.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	//buffer holder for the child views
            ViewHolder holder;
            //if there's no view to reuse, inflate a brand new view for row
            if (convertView == null) {
                // Rows are inflated only when no recycled view is offered; the holder then caches
                // the two child lookups in the view's tag.
                convertView = inflater.inflate(R.layout.item_activity_categorygrid, null);
                holder = new ViewHolder();
                holder.bg = (ImageView) convertView.findViewById(R.id.bg);
                holder.textview = (TextView) convertView.findViewById(R.id.textview);
                convertView.setTag(holder);
            //otherwise reuse the stored holder
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Main_data local_main_data = main_datas.get(position);

            // Every call rebinds image and text, since a recycled row still shows the previous
            // item's content.
            ImageUtil.setItemImageView(holder.bg,  local_main_data.photo.photo_small,
					R.drawable.default_grid_bg, ImageScaleType.EXACTLY_STRETCHED);
            
            holder.textview.setText(local_main_data.name);
            
            return convertView;
        }
        
        class ViewHolder {
        	ImageView bg;
        	TextView textview;
        }

    }
	
}
