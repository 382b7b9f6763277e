package com.dorvarex.ui.fragment.homeLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvarex.Backend;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.bean.data.Top_data;
import com.dorvarex.ui.activity.ListCatalog1Activity;
import com.dorvarex.ui.activity.ListCatalogFlipActivity;
import com.dorvarex.ui.activity.MainTabActivity;
import com.dorvarex.ui.activity.WelcomeActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;

import javax.imageio.ImageIO;

/**
 * Each home layout that template_type selects: built from the index info the start loaded, its
 * items shown, and a tap on one opening the screen its template names.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class HomeTemplatesTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "template_type {0}")
	public static Collection<Object[]> templates() {
		// type 2 takes layout 1's path (the factory's default); the others each have their own layout
		// the last four: a picture of the layout's own (the background, the banners or the entries'
		// pictures) and the size the layout cuts it to, in px on a 480x705 px screen of density 1.5
		return Arrays.asList(new Object[][] {
				{1, "科室导航", ListCatalogFlipActivity.class, 480, 1281, 480, 1281}, // 7 rows of 122dp
				{3, "科室导航", ListCatalogFlipActivity.class, 480, 277, 480, 277}, // half the height less 50dp
				// 48% of the width by 15% of the height: the picture has the shape, at a fifth of the size
				{4, "科室导航", ListCatalogFlipActivity.class, 46, 21, 230, 105},
				{5, "科室导航", ListCatalogFlipActivity.class, 90, 90, 90, 90}, // 60dp
				{6, "科室导航", ListCatalogFlipActivity.class, 480, 525, 480, 525}, // the height less 120dp
				{7, "科室导航", ListCatalogFlipActivity.class, 480, 105, 480, 105}, // none of its own: the header's
				{8, "科室导航", ListCatalogFlipActivity.class, 480, 525, 480, 525}, // the height less 120dp
				{9, "科室导航", ListCatalogFlipActivity.class, 480, 727, 480, 727}, // 485dp
				{10, "科室导航", ListCatalogFlipActivity.class, 40, 40, 40, 40}, // an eighth of the width less 20
				// template 11 pages the categories that have sub-categories, each a grid of them
				{11, "内科", ListCatalog1Activity.class, 480, 141, 480, 141}}); // a fifth of the height
	}

	private final int templateType;
	private final String item;
	private final Class<?> opens;
	private final int[] picture;
	private final int[] cut;

	public HomeTemplatesTest(int templateType, String item, Class<?> opens, int pictureWidth, int pictureHeight,
			int cutWidth, int cutHeight) {
		this.templateType = templateType;
		this.item = item;
		this.opens = opens;
		this.picture = new int[] { pictureWidth, pictureHeight };
		this.cut = new int[] { cutWidth, cutHeight };
	}

	/** A PNG file of the size, as a file: address. */
	private static String picture(int width, int height) throws Exception {
		File file = File.createTempFile("picture", ".png");
		file.deleteOnExit();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return "file://" + file.getAbsolutePath();
	}

	/** Whether the view or a view in it shows a picture of the size; the recycled ones only, if asked. */
	private static boolean shows(View view, int[] size, boolean recycled) {
		if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
			if (bitmap.getWidth() == size[0] && bitmap.getHeight() == size[1] && (!recycled || bitmap.isRecycled())) {
				return true;
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), size, recycled)) {
				return true;
			}
		}
		return false;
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

	@Test
	@Config(qualifiers = "hdpi")
	public void picturesThatAlreadyHaveTheSizeOrShapeOfTheirPlaceAreShown() throws Exception {
		final int[] head = { 480, 105 }; // the header: the width, 70dp high
		final String header = picture(head[0], head[1]);
		final String own = picture(picture[0], picture[1]);
		MainTabActivity tabs = WelcomeActivityTest.startMainTab(info -> {
			info.template_type = templateType;
			info.theme_logo = header;
			info.theme_bg_photo = own;
			for (Top_data banner : info.top_data) {
				banner.photo.photo_middle = own;
			}
			for (Main_data entry : info.main_data) {
				entry.photo.photo_small = entry.photo.photo_middle = entry.photo.photo_big = own;
			}
		});
		final View screen = tabs.getWindow().getDecorView();
		Backend.waitFor(() -> shows(screen, cut, false) && (templateType == 11 || shows(screen, head, false))); // 11 has no header
		assertFalse(shows(screen, cut, true));
		assertFalse(shows(screen, head, true));
	}
}
