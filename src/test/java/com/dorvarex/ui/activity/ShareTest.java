/*
 * Checks that each share entry passes an article's title, link and picture to the sharing
 * libraries, by reading what ShadowLog holds under the tags WXAPI, WeiboShareSDK, TAPI and
 * Tencent. shared polls that log until a tag has n entries and returns the nth, counting from one
 * within the test. sharesFrom runs the same taps on any screen carrying the share ids, and the
 * tests feed it the article page and the detail screen built from an article that Content opens.
 * The later tests swap the entry's link so that the picture or the whole article fails to load,
 * and check what is then sent or withheld.
 */
package com.dorvarex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvarex.Backend;
import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.bean.data.Top_data;
import com.dorvarex.bean.login.LoginInfoNormal;
import com.dorvarex.bean.login.UserLoginInfo;
import com.dorvarex.cache.CacheUserLoginInfo;
import com.dorvarex.share.tencent.PublishActivity;
import com.lanrelix.russula.R;
import com.lib.qq.manager.QQManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Sharing an article: each platform's stand-in gets its title, link and picture. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/** What the stand-in logged under its tag once it has n entries. */
	private static String shared(final String tag, final int n) throws Exception {
		// The poll covers shares that log from another thread; reading the list at once could find
		// fewer than n entries and throw.
		Backend.waitFor(() -> ShadowLog.getLogsForTag(tag).size() >= n);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// n counts from one: shared(tag, 2) waits for two entries and returns logs.get(1), the
		// second.
		return logs.get(n - 1).msg;
	}

	/** Taps a share entry of the screen and checks each platform's stand-in gets the article. */
	private static void sharesFrom(Activity screen, String title, String link, String page) throws Exception {
		screen.findViewById(R.id.share_weixin).performClick();
		String weixin = shared("WXAPI", 1);
		// The logged text doubles as the assertion message so a failure shows what was sent; a
		// message ending in picture=none would mean no picture was attached.
		assertTrue(weixin, weixin.startsWith("share to Weixin chat") && weixin.contains("title=" + title)
				&& weixin.contains("link=" + link) && !weixin.endsWith("picture=none"));
		screen.findViewById(R.id.share_weixin_cirl).performClick();
		// Chat and moments both log under WXAPI, so the moments share is the second entry of that
		// tag.
		assertTrue(shared("WXAPI", 2).startsWith("share to Weixin moments"));

		screen.findViewById(R.id.share_sina).performClick();
		String sina = shared("WeiboShareSDK", 1);
		// The text must be the title followed directly by the page link, with nothing between
		// them.
		assertTrue(sina, sina.contains("text=" + title + page) && !sina.endsWith("picture=none"));

		screen.findViewById(R.id.share_tencent).performClick();
		// This entry goes through PublishActivity; send is tapped only once its picture is shown,
		// so the logged message can carry that picture.
		PublishActivity publish = Content.next(screen, PublishActivity.class);
		Backend.waitFor(() -> publish.findViewById(R.id.publish_picture).isShown());
		publish.findViewById(R.id.publish_send).performClick();
		String tencent = shared("TAPI", 1);
		assertTrue(tencent, tencent.contains(page) && !tencent.endsWith("picture=none"));
	}

	@Test
	public void theArticlePageSharesToEachPlatform() throws Exception {
		// share_link_wx is the link expected in the chat message, while share_link is the one
		// expected after the title in the other platforms' text.
		WebViewActivity page = Content.firstArticle(Content.start(), "6");
		Main_data article = page.getIntent().getParcelableExtra("main_dataTag");
		sharesFrom(page, article.sub_title, article.share_link_wx, article.share_link);
	}

	@Test
	public void theDetailScreenSharesToEachPlatform() throws Exception {
		Main_data article = Content.firstArticle(Content.start(), "7").getIntent().getParcelableExtra("main_dataTag");
		// The detail screen is built straight from the article extra instead of being reached by
		// taps.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("main_dataTag", article);
		final ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
		// The title fills once the detail load completes; sharing earlier could send empty fields.
		Backend.waitFor(() -> ((TextView) detail.findViewById(R.id.title)).length() > 0);
		sharesFrom(detail, article.sub_title, article.share_link_wx, article.share_link);
	}

	@Test
	public void anArticleWithoutAPictureIsSharedWithoutOne() throws Exception {
		// 口腔科's one article has no picture, so its download fails
		Main_data entry = Content.category(Content.start(), "7");
		// Only the link is swapped; the rest of the category 7 entry stays, so the screen loads
		// the other JSON file with the same entry.
		entry.link = entry.link.replace("/7.json", "/171.json");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("main_dataTag", entry);
		final ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
		Backend.waitFor(() -> ((TextView) detail.findViewById(R.id.title)).length() > 0);
		detail.findViewById(R.id.share_sina).performClick();
		String sina = shared("WeiboShareSDK", 1);
		// The text is taken from the loaded article, and the trailing picture=none shows the
		// failed download left the share without a picture.
		assertTrue(sina, sina.contains("text=每天上午接诊") && sina.endsWith("picture=none"));
		// Waiting for the dialog to close keeps the next screen's share from overlapping this one.
		Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		// the article page's share panel of theme 803
		MyApplication.getInstance().theme_style = 803;
		// The copied intent keeps the same entry extra; only the target class changes.
		intent = new Intent(intent).setClass(detail, WebViewActivity.class);
		final WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		// A last loaded URL shows the page has loaded its article before the panel is opened.
		Backend.waitFor(() -> shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl() != null);
		page.findViewById(R.id.layout_topbar_10).findViewById(R.id.right_btn).performClick();
		GridView panel = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.gridView);
		// Item 0 of the panel is expected to be the chat share, as the next check reads the first
		// WXAPI entry.
		shadowOf(panel).performItemClick(0);
		String weixin = shared("WXAPI", 1);
		assertTrue(weixin, weixin.startsWith("share to Weixin chat") && weixin.endsWith("picture=none"));
		Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theDetailScreenWhoseArticleFailedToLoadNeitherStoresNorSharesIt() throws Exception {
		Main_data entry = Content.category(Content.start(), "7");
		entry.link = entry.link.replace("/7.json", "/gone.json"); // a category the backend does not know
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("main_dataTag", entry);
		ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
		// The failure toast marks the end of the load attempt, so the taps below act on a screen
		// with no article.
		Backend.waitFor(() -> "数据读取失败...".equals(ShadowToast.getTextOfLatestToast()));

		// A stored username gets the collect tap past any login step, so the failure toast comes
		// from the missing article.
		UserLoginInfo login = new UserLoginInfo();
		login.normalInfo = new LoginInfoNormal();
		login.normalInfo.username = "reader";
		new CacheUserLoginInfo().setUserLoginInfo(login);
		detail.findViewById(R.id.share_clloction).performClick();
		assertEquals("收藏失败", ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.share_weixin).performClick();
		// The wait lets the chat tap's dialog close before the next tap.
		Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		detail.findViewById(R.id.share_sina).performClick();
		// Both tags empty means neither library was handed anything, and the screen stays open.
		assertTrue(ShadowLog.getLogsForTag("WXAPI").isEmpty() && ShadowLog.getLogsForTag("WeiboShareSDK").isEmpty());
		assertFalse(detail.isFinishing());
	}

	@Test
	public void aQzoneShareWhosePictureIsRefusedIsNotSent() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// with no QQ sign-in kept, the service answers the picture's upload with ret -1
		QQManager.sendMessage(screen, "qq_app", "一篇文章", new byte[] { 1, 2, 3 });
		Backend.waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		// No Tencent log line may name share/add_share, so the share step never ran after the
		// refused upload.
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Tencent")) {
			assertFalse(log.msg, log.msg.contains("share/add_share"));
		}
	}
}
