package com.dorvarex.cache;

import com.dorvarex.bean.data.IndexInfo;
import com.dorvarex.bean.data.Top_data;

import java.util.ArrayList;

public class CacheIndexInfo extends BaseCache {

	public CacheIndexInfo() {
		super("index_info");
	}

	/**
	 * Never null; top_data is never null either (its callers read its size). A null main_data
	 * tells the home screen that no index info was loaded.
	 */
	public IndexInfo getIndexInfo() {
		IndexInfo value = loadBean(IndexInfo.class);
		if (value == null) {
			value = new IndexInfo();
		}
		if (value.top_data == null) {
			value.top_data = new ArrayList<Top_data>();
		}
		return value;
	}

	public void setIndexInfo(IndexInfo value) {
		saveBean(value);
	}
}
