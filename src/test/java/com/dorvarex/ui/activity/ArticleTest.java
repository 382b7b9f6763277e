/*
 * Opens articles from the index returned by Content.start and checks what WebViewActivity loads
 * into its WebView for each kind of entry. It covers an entry carrying its own detail link, one
 * that has only a category link and must be fetched first, and a top_data entry loaded by its cut
 * Weixin share link, both directly and again from the favourites list. It also checks the picture
 * bridge the page exposes and that ArticleDetailActivity fills its title, text and image. Each
 * asynchronous load is awaited with Backend.waitFor.
 */
package com.dorvarex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarex.Backend;
import com.dorvarex.bean.data.IndexInfo;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.bean.data.Top_data;
import com.dorvarex.ui.view.ZoomableImageView;
import com.lanrelix.russula.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reading an article: the web page, its pictures, and the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	@Test
	public void anArticleOfAListShowsItsPageAndATappedPictureOpensZoomable() throws Exception {
		WebViewActivity page = Content.firstArticle(Content.start(), "6");
		Main_data article = page.getIntent().getParcelableExtra("main_dataTag");
		assertTrue(article.link, article.link.endsWith("?page=1&count=1")); // its own page of the list, the first
		WebView web = (WebView) page.findViewById(R.id.webview);
		// An entry that already has detail_link loads it into the WebView directly.
		assertEquals(article.detail_link, shadowOf(web).getLastLoadedUrl());
		assertEquals(article.title, ((TextView) page.findViewById(R.id.title)).getText());

		// what the script injected into the page calls for a tapped picture
		Object pictures = shadowOf(web).getJavascriptInterface("imagelistner");
		// The bridge's class is not visible here, so openImage is called by reflection with the
		// big photo's URL, as the page script would.
		pictures.getClass().getMethod("openImage", String.class).invoke(pictures, article.photo.photo_big);
		// Content.next returns the activity that the page started, here the picture viewer.
		ShowWebImageActivity picture = Content.next(page, ShowWebImageActivity.class);
		final ZoomableImageView view = (ZoomableImageView) picture.findViewById(R.id.show_webimage_imageview);
		// The picture arrives asynchronously; a BitmapDrawable shows it was decoded and set.
		Backend.waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void anEntryWithoutItsDetailFetchesTheArticleFirst() throws Exception {
		// 诊所简介 (template 201) names only its category's link
		WebViewActivity page = Content.open(Content.start(), "14", WebViewActivity.class);
		final WebView web = (WebView) page.findViewById(R.id.webview);
		// The URL appears only after the article has been fetched, so the test waits instead of
		// reading it at once.
		Backend.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The loaded address contains /article/, so it is the fetched article's page and not the
		// category link.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("/article/"));
		assertEquals("诊所简介", ((TextView) page.findViewById(R.id.title)).getText());
	}

	@Test
	public void anArticleGivenAsTopDataOrKeptFromOneIsShownByItsWeixinLink() throws Exception {
		IndexInfo index = Content.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListCatalog2Activity.class)
				.putExtra("org_main_dataTag", Content.category(index, "8"));
		ListCatalog2Activity list = Robolectric.buildActivity(ListCatalog2Activity.class, intent).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.list);
		// The list fills asynchronously; a click before it has rows would open nothing.
		Backend.waitFor(() -> rows.getAdapter().getCount() > 0);
		shadowOf(rows).performItemClick(0);
		WebViewActivity page = Content.next(list, WebViewActivity.class);
		Top_data article = page.getIntent().getParcelableExtra("top_data");
		String wx = article.share_link_wx;
		// share_link_wx loses its last three characters, and what remains must end in .html.
		assertTrue(wx, wx.substring(0, wx.length() - 3).endsWith(".html")); // the cut leaves the page
		// The page loads the cut link with ?come_from=detail appended, so a link of the form
		// page.html plus three characters loads as page.html?come_from=detail.
		assertEquals(wx.substring(0, wx.length() - 3) + "?come_from=detail", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		// kept as a favourite, it has no link of its own and opens by the same page
		page.findViewById(R.id.share_clloction).performClick();
		// The favourites screen is built after the tap on share_clloction, so its first row is the
		// article just kept.
		MyFavoriteActivity favourites = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
		shadowOf((ListView) favourites.findViewById(R.id.list)).performItemClick(0);
		page = Content.next(favourites, WebViewActivity.class);
		// Reopened from the favourites, the article loads the same address as before.
		assertEquals(wx.substring(0, wx.length() - 3) + "?come_from=detail", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void theDetailScreenShowsTheArticleOfItsLink() throws Exception {
		IndexInfo index = Content.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class)
				.putExtra("main_dataTag", Content.category(index, "7"));
		final ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
		Backend.waitFor(() -> ((TextView) detail.findViewById(R.id.title)).length() > 0);
		// The sub_title repeats the title's text once the article has loaded.
		assertEquals(((TextView) detail.findViewById(R.id.title)).getText(), ((TextView) detail.findViewById(R.id.sub_title)).getText());
		assertTrue(((TextView) detail.findViewById(R.id.content)).length() > 0);
		final ImageView picture = (ImageView) detail.findViewById(R.id.image);
		// The image loads separately from the text, so it needs its own wait.
		Backend.waitFor(() -> picture.getDrawable() != null);
	}
}
