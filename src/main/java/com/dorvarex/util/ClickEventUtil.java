/*
 * Routes a tapped content item to the screen that matches its numeric template code. It also
 * routes gallery items either to the web view or to a full-size image viewer, depending on whether
 * they carry body text. Data reaches the target screens only through Intent extras under fixed
 * keys. processClickEvent and the image path of processListCatogyGalleryView cast the context to
 * Activity, so callers must pass an Activity there.
 */
package com.dorvarex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dorvarex.bean.data.Main_data;
import com.dorvarex.bean.data.Top_data;
import com.dorvarex.ui.activity.GridViewCatalogActivity;
import com.dorvarex.ui.activity.ListCatalog1Activity;
import com.dorvarex.ui.activity.ListCatalogFlipActivity;
import com.dorvarex.ui.activity.ShowWebImageActivity;
import com.dorvarex.ui.activity.WebViewActivity;
import com.dorvarex.ui.bitmapfun.ArticlePhotoViewActivity;

public class ClickEventUtil {

	/**
	 * 不同模板点击后的跳转处理
	 * 
	 * */
	public static void processClickEvent(Main_data main_data, Top_data top_data, Context mContext) {
		// A null template only shows a long toast; no screen is opened.
		if (main_data.template == null) {
			Toast.makeText(mContext, "模板编号为空", Toast.LENGTH_LONG).show();
		} else {
			// Integer.valueOf parses the template again for each comparison, and a non-numeric
			// string throws an uncaught NumberFormatException here. Example: "124" passes 101, 202
			// and 201/203, then matches the grid-catalog branch.
			if (101 == Integer.valueOf(main_data.template)) {// 跳转翻页目录
				ListCatalogFlipActivity.startListCatalogFlipActivity((Activity) mContext, main_data);
			} else if (202 == Integer.valueOf(main_data.template)) {// 跳转作品展示
				
				ArticlePhotoViewActivity.startPhotoViewActivity((Activity) mContext, main_data);
				
			} else if (201 == Integer.valueOf(main_data.template) || 202 == Integer.valueOf(main_data.template) || 203 == Integer.valueOf(main_data.template)) {// 跳转网页
				// The web view receives both the link string and the whole parcelable item, and it
				// is started for a result with request code 1.
				Intent intent = new Intent(mContext, WebViewActivity.class);
				Bundle extras = new Bundle();
				extras.putString("detail_link", main_data.detail_link);
				extras.putParcelable("main_dataTag", main_data);
				intent.putExtras(extras);
				((Activity) mContext).startActivityForResult(intent, 1);
			} else if (131 == Integer.valueOf(main_data.template) || 112 == Integer.valueOf(main_data.template) || 124 == Integer.valueOf(main_data.template) || 126 == Integer.valueOf(main_data.template)) {// 跳转图标目录
				GridViewCatalogActivity.startGridViewCatalogActivity((Activity) mContext, main_data, top_data);
			} else {// 跳转列表目录
				// Any other numeric code, such as 150, falls through to the list catalog.
				ListCatalog1Activity.startListCatalog1Activity((Activity) mContext, main_data, top_data);
			}
		}
	}
	
	
	
	/**
	 * 检查名人馆 传递不同的类型
	 * */
	public static void processGalleryView(Top_data top_data,Context mContext) {
		// An item with body text opens in the web view; one without body text shows only its large
		// photo.
		if (top_data.body != null) {
			Intent intent = new Intent(mContext,
					WebViewActivity.class);
			Bundle extras = new Bundle();
			extras.putParcelable("top_data", top_data);
			intent.putExtras(extras);
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent(mContext,
					ShowWebImageActivity.class);
			Bundle extras = new Bundle();
			String image = "";
			// A missing photo or photo_big leaves the image extra as an empty string rather than
			// null.
			if (top_data.photo != null && top_data.photo.photo_big != null) {
				image = top_data.photo.photo_big ;
			}
			extras.putString("image",image) ;
			intent.putExtras(extras);
			mContext.startActivity(intent) ;
		}
	}
	
	/**
	 * 下级分类-名人馆 传递不同的类型
	 * */
	public static void processListCatogyGalleryView(Top_data top_data,Context mContext) {
		// Same split as processGalleryView, except that the image viewer is started for a result
		// with request code 1, which needs an Activity context.
		if (top_data.body != null) {
			Intent intent = new Intent(mContext,
					WebViewActivity.class);
			Bundle extras = new Bundle();
			extras.putParcelable("top_data", top_data);
			intent.putExtras(extras);
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent(mContext,
					ShowWebImageActivity.class);
			Bundle extras = new Bundle();
			String image = "";
			if (top_data.photo != null && top_data.photo.photo_big != null) {
				image = top_data.photo.photo_big ;
			}
			extras.putString("image",image);
			intent.putExtras(extras);
			((Activity) mContext).startActivityForResult(intent, 1);
		}
	}
}
