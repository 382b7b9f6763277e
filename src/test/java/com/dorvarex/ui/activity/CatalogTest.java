/*
 * Opens home-screen categories by id, either through Content.open or by building an activity with
 * an org_main_dataTag extra, and checks the screen each template leads to. It covers
 * ListCatalogFlipActivity's tabs, GridViewCatalogActivity's paging and retry after a failed page,
 * the list screens with and without their banner, the sub-category grid, and the grids that
 * CreateContentView builds. Some tests edit an entry's link or template first to reach other data,
 * point a link at a closed port to force a failure, or fix the screen with @Config so picture
 * sizes come out exact. Loads are asynchronous, so each check waits through Backend.waitFor.
 */
package com.dorvarex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarex.Backend;
import com.dorvarex.bean.data.IndexInfo;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.util.ThreadPoolUtil;
import com.dorvarex.widget.CreateContentView;
import com.dorvarex.widget.adapter.Template_129_Adapter;
import com.lanrelix.russula.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** Browsing a category from the home screen: the screens that ClickEventUtil opens by template. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

	@Test
	public void template101ShowsTheArticlesOfTheFirstThreeSubCategoriesAsTabs() throws Exception {
		ListCatalogFlipActivity flip = Content.open(Content.start(), "1", ListCatalogFlipActivity.class);
		final ViewPager pager = (ViewPager) flip.findViewById(R.id.pager);
		// The tab titles come from the loaded sub-categories, so the wait is on the first of them.
		Backend.waitFor(() -> "内科".equals(pager.getAdapter().getPageTitle(0)));
		assertEquals("外科", pager.getAdapter().getPageTitle(1));
		assertEquals("儿科", pager.getAdapter().getPageTitle(2));
		// Each page is an ExpandableListView whose groups are articles; the first tab has three.
		ExpandableListView tab = (ExpandableListView) pager.getChildAt(0);
		assertEquals(3, tab.getExpandableListAdapter().getGroupCount());
		assertEquals("高血压患者的日常管理", tab.getExpandableListAdapter().getGroup(0));
		assertEquals("科室导航", ((TextView) flip.findViewById(R.id.title)).getText());
		flip.findViewById(R.id.left_btn).performClick();
		// left_btn finishes the screen.
		assertTrue(flip.isFinishing());
	}

	@Test
	public void template101WithFewerThanThreeSubCategoriesShowsATabForEach() throws Exception {
		Main_data entry = Content.category(Content.start(), "1");
		String link = entry.link;
		// 专科门诊 has two sub-categories, its 中医科 one
		for (final String[] tabs : new String[][] { { "17", "口腔科", "中医科" }, { "172", "针灸推拿" } }) {
			// Only the category id in the link changes, for example /1.json becomes /17.json, so
			// the same entry opens other data.
			entry.link = link.replace("/1.json", "/" + tabs[0] + ".json");
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListCatalogFlipActivity.class)
					.putExtra("org_main_dataTag", entry);
			ListCatalogFlipActivity flip = Robolectric.buildActivity(ListCatalogFlipActivity.class, intent).setup().get();
			final ViewPager pager = (ViewPager) flip.findViewById(R.id.pager);
			Backend.waitFor(() -> tabs[1].equals(pager.getAdapter().getPageTitle(0)));
			// Each row lists the id and then one name per tab, so the tab count is the row's
			// length minus one: two tabs for 17, one for 172.
			assertEquals(tabs.length - 1, pager.getAdapter().getCount());
			// The last tab carries the last name of the row, for example 中医科 at index 1 for 17.
			assertEquals(tabs[tabs.length - 1], pager.getAdapter().getPageTitle(tabs.length - 2));
		}
	}

	@Test
	@Config(qualifiers = "w200dp-h450dp-mdpi") // where the category's 200x150 picture just fills the header
	public void template101ShowsAPictureThatAlreadyFitsItsHeader() throws Exception {
		ListCatalogFlipActivity flip = Content.open(Content.start(), "1", ListCatalogFlipActivity.class);
		final ImageView photo = (ImageView) flip.findViewById(R.id.photo);
		Backend.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
		// The shown bitmap must still be usable: a picture whose size already matched its header
		// must not end up recycled.
		assertFalse(((BitmapDrawable) photo.getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void theGridLoadsTwentyAPageAtTheEndAndStopsAfterAShortPage() throws Exception {
		GridViewCatalogActivity grid = Content.open(Content.start(), "2", GridViewCatalogActivity.class);
		final GridView view = (GridView) grid.findViewById(R.id.grid);
		// template 112: two entries a row; the category has 26
		Backend.waitFor(() -> view.getAdapter().getCount() == 10);
		// Selecting the last row counts as reaching the end and asks for the next page.
		view.setSelection(9);
		// The next page brings the last 6 entries, 26 in all or 13 rows, and a single toast so far
		// announces the short page.
		Backend.waitFor(() -> view.getAdapter().getCount() == 13);
		assertEquals(1, ShadowToast.shownToastCount());
		// Reaching the end after a short page asks for nothing more: no second toast and still 13
		// rows.
		view.setSelection(12);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(13, view.getAdapter().getCount());
	}

	@Test
	public void aGridPageThatFailedToLoadIsAskedForAgainAtTheNextScroll() throws Exception {
		GridViewCatalogActivity grid = Content.open(Content.start(), "2", GridViewCatalogActivity.class);
		final GridView view = (GridView) grid.findViewById(R.id.grid);
		Backend.waitFor(() -> view.getAdapter().getCount() == 10);
		String link = grid.org_main_data.link;
		// The changed link makes the next page request fail.
		grid.org_main_data.link = link.replace(".json", "/gone.json"); // the backend fails this one request
		view.setSelection(9);
		// The failure toast shows that the page was not added.
		Backend.waitFor(() -> "数据读取失败...".equals(ShadowToast.getTextOfLatestToast()));
		grid.org_main_data.link = link;
		// Scrolling away and back to the end asks again, and the restored link then loads the
		// missing page.
		view.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		view.setSelection(9);
		Backend.waitFor(() -> view.getAdapter().getCount() == 13);
	}

	@Test
	public void everyCellOfTheTemplate124AndExpertGridsIsShown() throws Exception {
		IndexInfo index = Content.start();
		for (String id : new String[] { "3", "5" }) {
			GridViewCatalogActivity grid = Content.open(index, id, GridViewCatalogActivity.class);
			final GridView view = (GridView) grid.findViewById(R.id.grid);
			// Both grids show five cells, and every one must be attached to the window, not merely
			// created.
			Backend.waitFor(() -> view.getChildCount() == 5);
			for (int i = 0; i < view.getChildCount(); i++) {
				assertTrue(id + " cell " + i, view.getChildAt(i).isAttachedToWindow());
			}
		}
	}

	@Test
	public void otherTemplatesListTheirArticlesUnderTheRecommendedBanner() throws Exception {
		ListCatalog1Activity list = Content.open(Content.start(), "6", ListCatalog1Activity.class);
		final ListView rows = (ListView) list.findViewById(R.id.list);
		// Three articles fill the list and the banner gallery holds three recommended items.
		Backend.waitFor(() -> rows.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, list.findViewById(R.id.photoRelativeLayout).getVisibility());
		assertEquals(3, ((Gallery) list.findViewById(R.id.gallery)).getAdapter().getCount());
		shadowOf(rows).performItemClick(0);
		Intent article = shadowOf(list).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
		// The started intent carries a detail_link ending in .html.
		assertTrue(article.getStringExtra("detail_link").endsWith(".html"));
	}

	@Test
	public void aBannerTemplateWithNothingRecommendedShowsNoBanner() throws Exception {
		// 针灸推拿 (a 116 list like 就医指南) has no articles yet
		Main_data entry = Content.category(Content.start(), "6");
		// Only the id changes, /6.json to /173.json, reaching a category with no articles.
		entry.link = entry.link.replace("/6.json", "/173.json");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListCatalog2Activity.class)
				.putExtra("org_main_dataTag", entry);
		ListCatalog2Activity list = Robolectric.buildActivity(ListCatalog2Activity.class, intent).setup().get();
		// Loading is over once the latest dialog has closed.
		Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals(View.GONE, list.findViewById(R.id.photoRelativeLayout).getVisibility());
	}

	@Test
	public void theSubCategoryGridLeadsToA113ListWhoseCastButtonShowsThreeARow() throws Exception {
		// isCast is static, so it is reset here to keep an earlier test's tap from leaving the
		// list in the other layout.
		ListCatalog1Activity.isCast = false;
		IndexInfo index = Content.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GridCatalogActivity.class)
				.putExtra("org_main_dataTag", Content.category(index, "1"));
		GridCatalogActivity grid = Robolectric.buildActivity(GridCatalogActivity.class, intent).setup().get();
		final GridView cells = (GridView) grid.findViewById(R.id.grid);
		Backend.waitFor(() -> cells.getAdapter().getCount() == 3);
		shadowOf(cells).performItemClick(0);
		ListCatalog1Activity list = Content.next(grid, ListCatalog1Activity.class);
		final ListView rows = (ListView) list.findViewById(R.id.list);
		Backend.waitFor(() -> rows.getAdapter().getCount() == 3);
		list.findViewById(R.id.right_btn).performClick();
		// The cast button packs the three articles into one row of three, and a second tap
		// restores three rows.
		assertEquals(1, rows.getAdapter().getCount());
		list.findViewById(R.id.right_btn).performClick();
		assertEquals(3, rows.getAdapter().getCount());
	}

	@Test
	public void theBaseListAndTheTemplate11SecondLevelOpenWithTheExtrasTheyRead() throws Exception {
		IndexInfo index = Content.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListCatalogActivity.class)
				.putExtra("org_main_dataTag", Content.category(index, "6"));
		ListCatalogActivity base = Robolectric.buildActivity(ListCatalogActivity.class, intent).setup().get();
		// The base list takes its title from the category in the extra.
		assertEquals("就医指南", ((TextView) base.findViewById(R.id.title)).getText());

		// The intent is copied with its extras, pointed at the second-level screen and given
		// category 1 instead.
		intent = new Intent(intent).setClass(base, Template11LeftSecondLevelActivity.class)
				.putExtra("org_main_dataTag", Content.category(index, "1"));
		Template11LeftSecondLevelActivity second = Robolectric.buildActivity(Template11LeftSecondLevelActivity.class, intent).setup().get();
		final GridView cells = (GridView) second.findViewById(R.id.gridView);
		Backend.waitFor(() -> cells.getAdapter().getCount() == 3);
	}

	@Test
	public void theTemplate11GridAsksAgainForAPageThatFailedAndANewGridStartsAtPageOne() throws Exception {
		Main_data tips = Content.category(Content.start(), "2"); // 26 tips, 20 a page
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CreateContentView maker = new CreateContentView(host);
		// The grid asks for its first page on creation, before it is attached to any window.
		View view = maker.createContentGridView(tips, LayoutInflater.from(host), 0);
		final GridView first = (GridView) view.findViewById(R.id.gridView);
		Backend.waitFor(() -> first.getAdapter().getCount() == 20);
		// the next page fails once, on a network error, and is asked again on the next scroll to the end
		String link = tips.link;
		try (ServerSocket closed = new ServerSocket(0)) {
			// A closed port gives a link on which the request fails with a network error.
			tips.link = "http://127.0.0.1:" + closed.getLocalPort() + "/category/2.json";
		}
		// Attaching the view lets the grid lay out, so setSelection can reach its end.
		host.setContentView(view);
		first.setSelection(19);
		Backend.waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("数据读取失败...", ShadowToast.getTextOfLatestToast());
		tips.link = link;
		// Selecting the end inside the wait keeps asking until the retried page arrives: 20 plus 6
		// makes 26.
		Backend.waitFor(() -> {
			first.setSelection(19);
			return first.getAdapter().getCount() == 26;
		});

		// a second grid of the same maker starts at the first page
		final GridView second = (GridView) maker.createContentGridView(tips, LayoutInflater.from(host), 0)
				.findViewById(R.id.gridView);
		Backend.waitFor(() -> second.getAdapter().getCount() > 0);
		// The new grid's first page is again 20 entries starting with the same title, so it began
		// at page one and not where the first grid stopped.
		assertEquals(20, second.getAdapter().getCount());
		assertEquals(((Main_data) first.getAdapter().getItem(0)).title, ((Main_data) second.getAdapter().getItem(0)).title);
	}

	@Test
	@Config(qualifiers = "w300dp-h525dp-xhdpi") // 600x1050 px: template 116's box, a third of the width by a seventh of the height, is 200x150
	public void picturesThatAlreadyFitTheirBoxAreShown() throws Exception {
		IndexInfo index = Content.start();
		// the experts' square photos as template 11's icons
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Category 5's square expert photos are shown as the icons of a template 11 grid.
		host.setContentView(new CreateContentView(host).createContentGridView(Content.category(index, "5"), LayoutInflater.from(host), 0));
		final GridView icons = (GridView) host.findViewById(R.id.gridView);
		Backend.waitFor(() -> icons.getChildCount() > 0);
		assertShown((ImageView) icons.getChildAt(0).findViewById(R.id.image));

		// and in a template 115 list
		Main_data experts = Content.category(index, "5");
		// Overriding the template makes the list screen show the experts with template 115's rows.
		experts.template = "115";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListCatalog1Activity.class).putExtra("org_main_dataTag", experts);
		ListCatalog1Activity list = Robolectric.buildActivity(ListCatalog1Activity.class, intent).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.list);
		Backend.waitFor(() -> rows.getChildCount() > 0);
		assertShown((ImageView) rows.getChildAt(0).findViewById(R.id.image));

		// pictures of 200x150 in template 116's list
		list = Content.open(index, "6", ListCatalog1Activity.class);
		final ListView guide = (ListView) list.findViewById(R.id.list);
		Backend.waitFor(() -> guide.getChildCount() > 0);
		// The 200x150 picture of template 116 exactly fills its 200x150 box on this screen.
		assertShown((ImageView) guide.getChildAt(0).findViewById(R.id.head));
	}

	/**
	 * Waits for a decoded bitmap and requires it to be unrecycled.
	 */
	private static void assertShown(final ImageView picture) throws Exception {
		Backend.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
		assertFalse(((BitmapDrawable) picture.getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnEntry() throws Exception {
		IndexInfo index = Content.start();
		// template 112 rows of the five experts: two, two, then one
		Main_data experts = Content.category(index, "5");
		experts.template = "112";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GridViewCatalogActivity.class).putExtra("org_main_dataTag", experts);
		GridViewCatalogActivity grid = Robolectric.buildActivity(GridViewCatalogActivity.class, intent).setup().get();
		final GridView cells = (GridView) grid.findViewById(R.id.grid);
		Backend.waitFor(() -> cells.getAdapter().getCount() == 3);
		// Scrolls by half the grid's height, at most ten times, until row 2 is visible.
		for (int step = 0; step < 10 && cells.getLastVisiblePosition() < 2; step++) {
			cells.scrollListBy(cells.getHeight() / 2);
		}
		// A child's index is its position minus the first visible position.
		View last = cells.getChildAt(2 - cells.getFirstVisiblePosition());
		// The last row has one entry, so its third slot must be hidden rather than show a recycled
		// entry.
		assertEquals(View.GONE, ((LinearLayout) last.findViewById(R.id.LinearLayout0)).getChildAt(2).getVisibility());

		// template 129 rows of the tips: the picture on the left in even rows, on the right in odd ones
		Main_data tips = Content.category(index, "2");
		tips.template = "129";
		intent = new Intent(RuntimeEnvironment.getApplication(), ListCatalog1Activity.class).putExtra("org_main_dataTag", tips);
		ListCatalog1Activity list = Robolectric.buildActivity(ListCatalog1Activity.class, intent).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.list);
		Backend.waitFor(() -> rows.getChildCount() > 0);
		for (int step = 0; step < 6; step++) {
			// Each step scrolls half a row and checks every visible row: even positions start with
			// frameLayout, odd ones do not.
			rows.scrollListBy(rows.getChildAt(0).getHeight() / 2);
			for (int i = 0; i < rows.getChildCount(); i++) {
				int position = rows.getFirstVisiblePosition() + i;
				View row = ((ViewGroup) rows.getChildAt(i)).getChildAt(0);
				assertEquals("row " + position, position % 2 == 0, row.getId() == R.id.frameLayout);
			}
		}

		// a row handed on before its picture came keeps none for an entry that has none
		SparseArray<Main_data> entries = new SparseArray<Main_data>();
		// Only entry 0 has content; entries 1 and 2 are empty.
		entries.put(0, Content.category(index, "10"));
		entries.put(1, new Main_data());
		entries.put(2, new Main_data());
		Template_129_Adapter adapter = new Template_129_Adapter(list, entries, 0, 200);
		// Row 0's view is passed back as the convertView for position 2, whose entry has no
		// picture.
		View row = adapter.getView(2, adapter.getView(0, null, rows), rows);
		// Waiting on an empty task submitted to the same executor and then idling the main looper
		// gives row 0's picture load time to finish and post its result.
		ThreadPoolUtil.executorService.submit(() -> { }).get();
		shadowOf(Looper.getMainLooper()).idle();
		// The late picture for row 0 must not appear in the row now showing entry 2.
		assertNull(((ImageView) row.findViewById(R.id.imageView1)).getDrawable());
	}
}
