package com.dorvarex.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.dorvarex.bean.data.Main_data;
import com.dorvarex.cache.CacheIndexInfo;
import com.dorvarex.ui.activity.GridViewCatalogActivity;
import com.dorvarex.ui.activity.ListCatalog1Activity;
import com.dorvarex.ui.activity.ListCatalogFlipActivity;
import com.dorvarex.ui.activity.MainTabActivity;
import com.dorvarex.ui.activity.WebViewActivity;
import com.dorvarex.ui.activity.WelcomeActivityTest;
import com.dorvarex.ui.bitmapfun.ArticlePhotoViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tap on a home item opens the screen its template number names. */
@RunWith(RobolectricTestRunner.class)
public class ClickEventUtilTest {

	private static Class<?> screenOf(String template) {
		switch (Integer.parseInt(template)) {
		case 101:
			return ListCatalogFlipActivity.class;
		case 202:
			return ArticlePhotoViewActivity.class;
		case 201:
		case 203:
			return WebViewActivity.class;
		case 112:
		case 124:
		case 126:
		case 131:
			return GridViewCatalogActivity.class;
		default:
			return ListCatalog1Activity.class;
		}
	}

	@Test
	public void eachHomeItemOpensTheScreenOfItsTemplate() throws Exception {
		MainTabActivity tabs = WelcomeActivityTest.startMainTab(1, 801);
		View screen = tabs.getWindow().getDecorView();
		for (Main_data item : new CacheIndexInfo().getIndexInfo().main_data) {
			WelcomeActivityTest.tap(WelcomeActivityTest.find(screen, item.name));
			assertEquals(item.name + " (" + item.template + ")", screenOf(item.template).getName(),
					shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
