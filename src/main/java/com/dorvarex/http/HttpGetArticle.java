package com.dorvarex.http;

import com.dorvarex.http.base.MyHttpBack;
import com.dorvarex.http.base.MyHttpParam;
import com.dorvarex.util.Constants;

/**
 * The clinic's content: the home screen's index, the clinic's own info, categories and articles
 * (at the links that the index and the categories give), and search.
 */
public class HttpGetArticle {

	/** url: a link that the backend gave (Main_data.link) */
	public static MyHttpBack getGetArticleAndCategory(String url) {
		return HttpGetMyAccessToken.client().httpGet(url, HttpGetMyAccessToken.withAccessToken());
	}

	/** One page (the first is 1) of count items at the link. */
	public static MyHttpBack getGetGeneralArticleAndCategory(String url, String page, String count) {
		return HttpGetMyAccessToken.client().httpGet(url, HttpGetMyAccessToken.withAccessToken(
				new MyHttpParam("page", page), new MyHttpParam("count", count)));
	}

	/** IndexInfo in "result" */
	public static MyHttpBack getIndexInfo() {
		return getGetArticleAndCategory(Constants.getBackendUrl() + "/app/index.json");
	}

	/** CustomerInfo in "result" */
	public static MyHttpBack getCustomerInfo() {
		return getGetArticleAndCategory(Constants.getBackendUrl() + "/app/customer.json");
	}

	/** The expert team's entry, a Main_data in "result" */
	public static MyHttpBack getFocusInfo() {
		return getGetArticleAndCategory(Constants.getBackendUrl() + "/app/focus.json");
	}

	/** A list of {name} in "result" */
	public static MyHttpBack getHotSearchWords() {
		return getGetArticleAndCategory(Constants.getBackendUrl() + "/search/hot_words.json");
	}

	/** The articles that match the keyword, a list of HotInfo in "result". */
	public static MyHttpBack getHotSearchInfo(String keyword, String page, String count, String type) {
		return HttpGetMyAccessToken.client().httpGet(Constants.getBackendUrl() + "/search/search.json",
				HttpGetMyAccessToken.withAccessToken(new MyHttpParam("keyword", keyword),
						new MyHttpParam("page", page), new MyHttpParam("count", count),
						new MyHttpParam("type", type)));
	}
}
