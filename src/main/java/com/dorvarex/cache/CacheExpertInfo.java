/*
 * Keeps the expert info under "expert_info"; the getter returns null when nothing is kept, and
 * setting null clears it.
 */
package com.dorvarex.cache;

import com.dorvarex.bean.data.ExpertInfo;

public class CacheExpertInfo extends BaseCache {

	public CacheExpertInfo() {
		super("expert_info");
	}

	public ExpertInfo getExpertInfo() {
		return loadBean(ExpertInfo.class);
	}

	public void setExpertInfo(ExpertInfo value) {
		saveBean(value);
	}
}
