package com.dorvarex.cache;

import com.dorvarex.bean.data.ExpertInfo;

public class CacheExpertInfo extends BaseCache {

	public CacheExpertInfo() {
		super("expert_info");
	}

	public ExpertInfo getExpertInfo() {
		ExpertInfo value = loadBean(ExpertInfo.class);
		return value;
	}

	public void setExpertInfo(ExpertInfo value) {
		saveBean(value);
	}
}
