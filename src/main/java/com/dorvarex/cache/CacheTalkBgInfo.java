/*
 * Saves the chat background info under "talk_bg_info"; saving null removes the entry.
 */
package com.dorvarex.cache;

import com.dorvarex.bean.data.TalkBgInfo;

public class CacheTalkBgInfo extends BaseCache {

	public CacheTalkBgInfo() {
		super("talk_bg_info");
	}

	public void setTalkBgInfo(TalkBgInfo value) {
		saveBean(value);
	}
}
