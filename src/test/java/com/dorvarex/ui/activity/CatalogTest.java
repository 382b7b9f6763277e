package com.dorvarex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarex.Backend;
import com.dorvarex.bean.data.IndexInfo;
import com.dorvarex.bean.data.Main_data;
import com.lanrelix.russula.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Browsing a category from the home screen: the screens that ClickEventUtil opens by template. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

	@Test
	public void template101ShowsTheArticlesOfTheFirstThreeSubCategoriesAsTabs() throws Exception {
		ListCatalogFlipActivity flip = Content.open(Content.start(), "1", ListCatalogFlipActivity.class);
		final ViewPager pager = (ViewPager) flip.findViewById(R.id.pager);
		Backend.waitFor(() -> "内科".equals(pager.getAdapter().getPageTitle(0)));
		assertEquals("外科", pager.getAdapter().getPageTitle(1));
		assertEquals("儿科", pager.getAdapter().getPageTitle(2));
		ExpandableListView tab = (ExpandableListView) pager.getChildAt(0);
		assertEquals(3, tab.getExpandableListAdapter().getGroupCount());
		assertEquals("高血压患者的日常管理", tab.getExpandableListAdapter().getGroup(0));
		assertEquals("科室导航", ((TextView) flip.findViewById(R.id.title)).getText());
		flip.findViewById(R.id.left_btn).performClick();
		assertTrue(flip.isFinishing());
	}

	@Test
	public void template101WithFewerThanThreeSubCategoriesShowsATabForEach() throws Exception {
		Main_data entry = Content.category(Content.start(), "1");
		String link = entry.link;
		// 专科门诊 has two sub-categories, its 中医科 one
		for (final String[] tabs : new String[][] { { "17", "口腔科", "中医科" }, { "172", "针灸推拿" } }) {
			entry.link = link.replace("/1.json", "/" + tabs[0] + ".json");
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListCatalogFlipActivity.class)
					.putExtra("org_main_dataTag", entry);
			ListCatalogFlipActivity flip = Robolectric.buildActivity(ListCatalogFlipActivity.class, intent).setup().get();
			final ViewPager pager = (ViewPager) flip.findViewById(R.id.pager);
			Backend.waitFor(() -> tabs[1].equals(pager.getAdapter().getPageTitle(0)));
			assertEquals(tabs.length - 1, pager.getAdapter().getCount());
			assertEquals(tabs[tabs.length - 1], pager.getAdapter().getPageTitle(tabs.length - 2));
		}
	}

	@Test
	@Config(qualifiers = "w200dp-h450dp-mdpi") // where the category's 200x150 picture just fills the header
	public void template101ShowsAPictureThatAlreadyFitsItsHeader() throws Exception {
		ListCatalogFlipActivity flip = Content.open(Content.start(), "1", ListCatalogFlipActivity.class);
		final ImageView photo = (ImageView) flip.findViewById(R.id.photo);
		Backend.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
		assertFalse(((BitmapDrawable) photo.getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void theGridLoadsTwentyAPageAtTheEndAndStopsAfterAShortPage() throws Exception {
		GridViewCatalogActivity grid = Content.open(Content.start(), "2", GridViewCatalogActivity.class);
		final GridView view = (GridView) grid.findViewById(R.id.grid);
		// template 112: two entries a row; the category has 26
		Backend.waitFor(() -> view.getAdapter().getCount() == 10);
		view.setSelection(9);
		Backend.waitFor(() -> view.getAdapter().getCount() == 13);
		assertEquals(1, ShadowToast.shownToastCount());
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
		grid.org_main_data.link = link.replace(".json", "/gone.json"); // the backend fails this one request
		view.setSelection(9);
		Backend.waitFor(() -> "数据读取失败...".equals(ShadowToast.getTextOfLatestToast()));
		grid.org_main_data.link = link;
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
		Backend.waitFor(() -> rows.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, list.findViewById(R.id.photoRelativeLayout).getVisibility());
		assertEquals(3, ((Gallery) list.findViewById(R.id.gallery)).getAdapter().getCount());
		shadowOf(rows).performItemClick(0);
		Intent article = shadowOf(list).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
		assertTrue(article.getStringExtra("detail_link").endsWith(".html"));
	}

	@Test
	public void aBannerTemplateWithNothingRecommendedShowsNoBanner() throws Exception {
		// 针灸推拿 (a 116 list like 就医指南) has no articles yet
		Main_data entry = Content.category(Content.start(), "6");
		entry.link = entry.link.replace("/6.json", "/173.json");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListCatalog2Activity.class)
				.putExtra("org_main_dataTag", entry);
		ListCatalog2Activity list = Robolectric.buildActivity(ListCatalog2Activity.class, intent).setup().get();
		Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals(View.GONE, list.findViewById(R.id.photoRelativeLayout).getVisibility());
	}

	@Test
	public void theSubCategoryGridLeadsToA113ListWhoseCastButtonShowsThreeARow() throws Exception {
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
		assertEquals("就医指南", ((TextView) base.findViewById(R.id.title)).getText());

		intent = new Intent(intent).setClass(base, Template11LeftSecondLevelActivity.class)
				.putExtra("org_main_dataTag", Content.category(index, "1"));
		Template11LeftSecondLevelActivity second = Robolectric.buildActivity(Template11LeftSecondLevelActivity.class, intent).setup().get();
		final GridView cells = (GridView) second.findViewById(R.id.gridView);
		Backend.waitFor(() -> cells.getAdapter().getCount() == 3);
	}
}
