/*
 * Holds the current full-size and thumbnail image URL arrays in static fields, filled in through
 * the setters. Two ImageWorker adapters read those fields on every call, so a later setter call
 * changes what they return. The fields start as null, so the setters must run before either
 * adapter is used. The two _Bak arrays hold the same fixed list of nine URLs.
 */
package com.dorvarex.provider;

import com.dorvarex.util.bitmapfun.ImageWorker;

public class Images {
	/**
	 * Null until setImageUrls runs; the urls adapter indexes and measures it directly.
	 */
	public static String[] imageUrls = null;
	public static String[] imageThumbUrls = null;
	
	
	public static void setImageUrls(String []urls) {
		imageUrls = urls;
	}
	
	public static void setImageThumbUrls(String [] thumbUrls) {
		imageThumbUrls = thumbUrls;
	}
	
	public static String[] getImageUrls() {
		return imageUrls;
	}
	
	/**
	 * Nine entries, and imageThumbUrls_Bak holds the same nine URLs.
	 */
	public static final String[] imageUrls_Bak = {
	"http://www.images.example/img/apps/chat_bg/1.jpg",
	"http://www.images.example/img/apps/chat_bg/2.jpg",
	"http://www.images.example/img/apps/chat_bg/3.jpg",
	"http://www.images.example/img/apps/chat_bg/4.jpg",
	"http://www.images.example/img/apps/chat_bg/5.jpg",
	"http://www.images.example/img/apps/chat_bg/6.jpg",
	"http://www.images.example/img/apps/chat_bg/7.jpg",
	"http://www.images.example/img/apps/chat_bg/8.jpg",
	"http://www.images.example/img/apps/chat_bg/9.jpg",
	};

	public static final String[] imageThumbUrls_Bak = {
		"http://www.images.example/img/apps/chat_bg/1.jpg",
		"http://www.images.example/img/apps/chat_bg/2.jpg",
		"http://www.images.example/img/apps/chat_bg/3.jpg",
		"http://www.images.example/img/apps/chat_bg/4.jpg",
		"http://www.images.example/img/apps/chat_bg/5.jpg",
		"http://www.images.example/img/apps/chat_bg/6.jpg",
		"http://www.images.example/img/apps/chat_bg/7.jpg",
		"http://www.images.example/img/apps/chat_bg/8.jpg",
		"http://www.images.example/img/apps/chat_bg/9.jpg",
		};

	public static final ImageWorker.ImageWorkerAdapter imageWorkerUrlsAdapter = new ImageWorker.ImageWorkerAdapter() {
		@Override
		public Object getItem(int num) {
			// The index goes straight into the array, so a valid num runs from 0 to getSize()
			// minus one.
			return imageUrls[num];
		}

		@Override
		public int getSize() {
			return imageUrls.length;
		}
	};
	
	public static final ImageWorker.ImageWorkerAdapter imageThumbWorkerUrlsAdapter = new ImageWorker.ImageWorkerAdapter() {
		@Override
		public Object getItem(int num) {
			return imageThumbUrls[num];
		}

		@Override
		public int getSize() {
			return imageThumbUrls.length;
		}
	};
	

}
