/*
 * Builds the home screen from cached IndexInfo through FragmentHomeLayoutFactory and sends item
 * taps, by index, to ClickEventUtil. The built view is cached in rootView and reused after being
 * detached from its old parent. When the cached info has no main_data, a default layout is
 * returned without being cached, so the next onCreateView reads the cache again.
 */
package com.dorvarex.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dorvarex.bean.data.IndexInfo;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.bean.data.Top_data;
import com.dorvarex.cache.CacheIndexInfo;
import com.dorvarex.ui.fragment.homeLayout.FragmentHomeLayoutFactory;
import com.dorvarex.ui.fragment.homeLayout.OnMyItemClickListener;
import com.dorvarex.util.ClickEventUtil;
import com.lanrelix.russula.R;

public class FragmentHome extends Fragment {
	private View rootView = null;
	/**
	 * Static copy of the info loaded on the first build; onclick reads its own fresh copy from the
	 * cache instead of this field.
	 */
	public static IndexInfo indexInfo = null;
	private Context context;
	public static final String THEME_HOME_BACKGROUND_FILE_NAME = "theme_home_background";

	/**
	 * 当Fragment中的视图被呈现第一次时调用
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view;
		context = getActivity();
		if ( null == rootView ) {
			CacheIndexInfo cacheIndexInfo = new CacheIndexInfo();
			indexInfo = cacheIndexInfo.getIndexInfo();
			if (indexInfo.main_data != null ) {
				FragmentHomeLayoutFactory factory = new FragmentHomeLayoutFactory(getActivity());
				View view1 = factory.createView(indexInfo, inflater);
				factory.initView(indexInfo, view1, listener, getActivity());
				rootView = view1;
				view = rootView;
			} else {  // 无数据，直接返回默认视图
				 view = inflater.inflate(R.layout.fragment_home_default, null);
			}
		} else {
			// The cached view must leave its old container first, since a view can have only one
			// parent.
			ViewGroup parent =(ViewGroup) rootView.getParent();
            if( null != parent )
            {
                parent.removeView(rootView);
            }
            view = rootView;
		}
	    return view;
	}

	/**
	 * Handed to the factory; the itemId it reports is used as an index into main_data.
	 */
	private OnMyItemClickListener listener = new OnMyItemClickListener() {
		@Override
		public void onMyItemClickListener(int itemId) {
			onclick(getActivity(), itemId);
		}
	};

	private void onclick(Activity activity, int itemId) {
		CacheIndexInfo cacheIndexInfo = new CacheIndexInfo();
		IndexInfo indexInfo = cacheIndexInfo.getIndexInfo();
		Main_data element = indexInfo.main_data.get(itemId);
		Top_data top_data = null;
		// When top_data is empty, null is passed on as the top data.
		if(indexInfo.top_data.size()!=0){
			top_data = indexInfo.top_data.get(0);
		}
		// An element with no template gets a long toast instead of being processed.
		if (element.template == null) {
			Toast.makeText(context, "模板编号为空", Toast.LENGTH_LONG).show();
		} else {
			ClickEventUtil.processClickEvent(element, top_data, getActivity());
		}
	}

}
