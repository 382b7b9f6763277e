/*
 * Drives the search screens under Robolectric against the Backend helper. Content.start prepares
 * the served data before each screen is built, Backend.waitFor polls until the asynchronous loads
 * fill the hot-word container or the result list, and Content.next turns the intent a screen
 * started into the next built activity. A search hands ListCatalog3Activity the word under
 * org_search_wordTag, and a result row opens WebViewActivity with the article under main_dataTag.
 */
package com.dorvarex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvarex.Backend;
import com.dorvarex.bean.data.Main_data;
import com.lanrelix.russula.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search: the hot words of the search tab and of SearchActivity, and their results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void aHotWordOfTheSearchTabListsTheArticlesThatOpen() throws Exception {
		Content.start();
		final MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Page index 2 is the search tab; its views exist only after that page is built, so the
		// wait below checks for null before casting.
		main.setCurrentPage(2);
		// Waiting for exactly 8 children rather than any means the container has finished filling,
		// so the child read next is the one the served data puts there.
		Backend.waitFor(() -> main.findViewById(R.id.hot_words_container) != null
				&& ((RelativeLayout) main.findViewById(R.id.hot_words_container)).getChildCount() == 8);
		// The test relies on the child at index 1 holding this word; a change in the served hot
		// words or their layout order moves it.
		TextView word = (TextView) ((RelativeLayout) main.findViewById(R.id.hot_words_container)).getChildAt(1);
		assertEquals("高血压", word.getText());
		word.performClick();

		ListCatalog3Activity results = Content.next(main, ListCatalog3Activity.class);
		assertEquals("高血压", results.getIntent().getStringExtra("org_search_wordTag"));
		final ListView rows = (ListView) results.findViewById(R.id.list);
		// Three rows is what the served search for this word returns; clicking before the adapter
		// fills would hit no row.
		Backend.waitFor(() -> rows.getAdapter().getCount() == 3);
		shadowOf(rows).performItemClick(0);
		WebViewActivity page = Content.next(results, WebViewActivity.class);
		Main_data article = page.getIntent().getParcelableExtra("main_dataTag");
		assertTrue(article.detail_link.contains("/article/"));
	}

	@Test
	public void typedTextIsSearchedAndAnEmptyTextCannotBe() throws Exception {
		Content.start();
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		Backend.waitFor(() -> ((RelativeLayout) search.findViewById(R.id.hot_words_container)).getChildCount() == 8);
		EditText text = (EditText) search.findViewById(R.id.searchedittext);
		View button = search.findViewById(R.id.search_btn);
		text.setText("感冒");
		// Typing alone makes the clear icon visible, before any search runs.
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_cancle).getVisibility());
		button.performClick();
		// getNextStartedActivity removes the intent it returns, so a later read sees only
		// activities started after this one.
		Intent results = shadowOf(search).getNextStartedActivity();
		assertEquals(ListCatalog3Activity.class.getName(), results.getComponent().getClassName());
		assertEquals("感冒", results.getStringExtra("org_search_wordTag"));

		// Emptying the box both disables the search button and hides the clear icon again;
		// left_btn then finishes the screen.
		text.setText("");
		assertFalse(button.isClickable());
		assertEquals(View.GONE, search.findViewById(R.id.search_cancle).getVisibility());
		search.findViewById(R.id.left_btn).performClick();
		assertTrue(search.isFinishing());
	}

	@Test
	public void theClearIconEmptiesTheSearchBox() throws Exception {
		Content.start();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText text = (EditText) search.findViewById(R.id.searchedittext);
		text.setText("感冒");
		search.findViewById(R.id.search_cancle).performClick();
		assertEquals("", text.getText().toString());
		assertEquals(View.GONE, search.findViewById(R.id.search_cancle).getVisibility());

		// the search tab's own box
		final MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.setCurrentPage(2);
		// The tab page is built after setCurrentPage, so the box is waited for before it is read.
		Backend.waitFor(() -> main.findViewById(R.id.searchedittext) != null);
		text = (EditText) main.findViewById(R.id.searchedittext);
		text.setText("感冒");
		main.findViewById(R.id.search_cancle).performClick();
		assertEquals("", text.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.search_cancle).getVisibility());
	}
}
