package com.dorvarex.util;

import com.lanrelix.russula.R;

import java.util.ArrayList;
import java.util.HashMap;

/** The entries of the share grid: Weixin friends, moments, Tencent Weibo, Sina Weibo, favourite. */
public class PreferenceUtils {
	private static final int[] ICONS = { R.drawable.share_weixin, R.drawable.share_moments,
			R.drawable.share_tencent_weibo, R.drawable.share_sina_weibo, R.drawable.share_favorite };
	private static final String[] TEXTS = { "微信好友", "朋友圈", "腾讯微博", "新浪微博", "收藏" };

	/** Each map holds "resId", the icon's drawable id as text, and "resText", its label. */
	public static ArrayList<HashMap<String, String>> getItemsList() {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < ICONS.length; i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("resId", String.valueOf(ICONS[i]));
			item.put("resText", TEXTS[i]);
			list.add(item);
		}
		return list;
	}
}
