/*
 * Checks favourites end to end against CollectionProvider. The first test saves the first article
 * of category "6" from WebViewActivity twice, with only one row stored. MyFavoriteActivity then
 * lists it, reopens its link and deletes it in edit mode. The second test builds
 * ArticleDetailActivity for an article of category "7" and checks that a save is refused until a
 * user login is cached, then allowed once. The row count from the provider is the proof in both
 * tests.
 */
package com.dorvarex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarex.Backend;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.bean.login.LoginInfoNormal;
import com.dorvarex.bean.login.UserLoginInfo;
import com.dorvarex.cache.CacheUserLoginInfo;
import com.dorvarex.db.CollectionProvider;
import com.lanrelix.russula.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Favourites: saved from the article screens, listed and deleted in MyFavoriteActivity. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {

	/**
	 * Queries every row with no projection or filter and closes the cursor before returning its
	 * count.
	 */
	private static int saved() {
		Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(CollectionProvider.CONTENT_URI, null, null, null, null);
		int n = rows.getCount();
		rows.close();
		return n;
	}

	@Test
	public void anArticleIsSavedOnceThenListedReopenedAndDeleted() throws Exception {
		WebViewActivity page = Content.firstArticle(Content.start(), "6");
		Main_data article = page.getIntent().getParcelableExtra("main_dataTag");
		page.findViewById(R.id.share_clloction).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The second tap on the same article must show the already-saved toast, and the count
		// below stays 1.
		page.findViewById(R.id.share_clloction).performClick();
		assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());
		assertEquals(1, saved());

		MyFavoriteActivity favourites = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
		final ListView rows = (ListView) favourites.findViewById(R.id.list);
		// Waits for the list to lay out exactly one row, so child 0 below is the saved article.
		Backend.waitFor(() -> rows.getChildCount() == 1);
		assertEquals(article.sub_title, ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText());
		shadowOf(rows).performItemClick(0);
		Intent again = shadowOf(favourites).getNextStartedActivity();
		// Reopening passes the entry under the same "main_dataTag" extra the article page was
		// started with; the link must match.
		assertEquals(article.detail_link, ((Main_data) again.getParcelableExtra("main_dataTag")).detail_link);

		View delete = rows.getChildAt(0).findViewById(R.id.delete_btn);
		// The delete button stays hidden until right_btn switches the list into edit mode.
		assertEquals(View.GONE, delete.getVisibility());
		favourites.findViewById(R.id.right_btn).performClick();
		Backend.waitFor(() -> rows.getChildAt(0).findViewById(R.id.delete_btn).getVisibility() == View.VISIBLE);
		rows.getChildAt(0).findViewById(R.id.delete_btn).performClick();
		// One tap removes the row from both the adapter and the provider.
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(0, saved());
	}

	@Test
	public void theDetailScreenSavesOnlyForASignedInUserAndOncePerPicture() throws Exception {
		Main_data article = Content.firstArticle(Content.start(), "7").getIntent().getParcelableExtra("main_dataTag");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("main_dataTag", article);
		final ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
		// A non-empty title shows the detail has loaded before the save button is used.
		Backend.waitFor(() -> ((TextView) detail.findViewById(R.id.title)).length() > 0);
		detail.findViewById(R.id.share_clloction).performClick();
		// With no user login cached, the tap is refused and nothing is stored.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(0, saved());

		// A login holding only a username is enough for the detail screen to allow saving.
		UserLoginInfo login = new UserLoginInfo();
		login.normalInfo = new LoginInfoNormal();
		login.normalInfo.username = "reader";
		new CacheUserLoginInfo().setUserLoginInfo(login);
		detail.findViewById(R.id.share_clloction).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.share_clloction).performClick();
		assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());
		assertEquals(1, saved());
	}
}
