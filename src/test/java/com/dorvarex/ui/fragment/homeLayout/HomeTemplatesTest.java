package com.dorvarex.ui.fragment.homeLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dorvarex.Backend;
import com.dorvarex.ui.activity.ListCatalog1Activity;
import com.dorvarex.ui.activity.ListCatalogFlipActivity;
import com.dorvarex.ui.activity.MainTabActivity;
import com.dorvarex.ui.activity.WelcomeActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;

/**
 * Each home layout that template_type selects: built from the index info the start loaded, its
 * items shown, and a tap on one opening the screen its template names.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class HomeTemplatesTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "template_type {0}")
	public static Collection<Object[]> templates() {
		// type 2 takes layout 1's path (the factory's default); the others each have their own layout
		return Arrays.asList(new Object[][] {
				{1, "科室导航", ListCatalogFlipActivity.class},
				{3, "科室导航", ListCatalogFlipActivity.class},
				{4, "科室导航", ListCatalogFlipActivity.class},
				{5, "科室导航", ListCatalogFlipActivity.class},
				{6, "科室导航", ListCatalogFlipActivity.class},
				{7, "科室导航", ListCatalogFlipActivity.class},
				{8, "科室导航", ListCatalogFlipActivity.class},
				{9, "科室导航", ListCatalogFlipActivity.class},
				{10, "科室导航", ListCatalogFlipActivity.class},
				// template 11 pages the categories that have sub-categories, each a grid of them
				{11, "内科", ListCatalog1Activity.class}});
	}

	private final int templateType;
	private final String item;
	private final Class<?> opens;

	public HomeTemplatesTest(int templateType, String item, Class<?> opens) {
		this.templateType = templateType;
		this.item = item;
		this.opens = opens;
	}

	@Test
	public void showsItsItemsAndATapOpensTheItemsScreen() throws Exception {
		final MainTabActivity tabs = WelcomeActivityTest.startMainTab(templateType, 801);
		final View screen = tabs.getWindow().getDecorView();
		// some layouts fill in after a download or a request
		Backend.waitFor(() -> WelcomeActivityTest.find(screen, item) != null);
		assertTrue(WelcomeActivityTest.find(screen, item).isAttachedToWindow());
		WelcomeActivityTest.tap(WelcomeActivityTest.find(screen, item));
		Intent opened = shadowOf(tabs).getNextStartedActivity();
		assertEquals(opens.getName(), opened.getComponent().getClassName());
	}
}
