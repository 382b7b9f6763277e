/*
 * Checks the photo-set screen and the picture pager, waiting through Backend.waitFor for pictures
 * the test backend serves. Content.open reaches ArticlePhotoViewActivity from category 16, which
 * fills Images with its article's URLs, while ImageDetailActivity reads URLs put into
 * Images.setImageUrls and its start index from extra_image.
 */
package com.dorvarex.ui.bitmapfun;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarex.Backend;
import com.dorvarex.provider.Images;
import com.dorvarex.ui.activity.Content;
import com.lanrelix.russula.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The photo sets (template 202) and the picture pager. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSetTest {

	/** Waits until the pager's page shows a picture that the stand-in served. */
	private static void waitForPicture(final ViewPager pager) throws Exception {
		// Only the pager's first child is checked; a drawable that is not a BitmapDrawable keeps
		// the wait going until a served picture is decoded.
		Backend.waitFor(() -> pager.getChildCount() > 0
				&& ((ImageView) pager.getChildAt(0).findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void aPhotoSetPagesThroughThePicturesOfItsFirstArticle() throws Exception {
		final ArticlePhotoViewActivity set = Content.open(Content.start(), "16", ArticlePhotoViewActivity.class);
		final ViewPager pager = (ViewPager) set.findViewById(R.id.pager);
		Backend.waitFor(() -> pager.getAdapter() != null);
		// The first article of category 16 has four pictures, so the adapter has four pages.
		assertEquals(4, pager.getAdapter().getCount());
		waitForPicture(pager);
		TextView caption = (TextView) set.findViewById(R.id.show_webimage_imagepath_textview_bottom);
		assertEquals("诊所候诊区宽敞明亮，诊室分区清晰。（示例图片）", caption.getText());
		assertEquals("诊所环境", ((TextView) set.findViewById(R.id.title)).getText());

		// Moving to page 1 hides the top bar; tapping the caption shows it again.
		pager.setCurrentItem(1);
		assertEquals(View.GONE, set.findViewById(R.id.topRelativeLayout).getVisibility());
		caption.performClick();
		assertEquals(View.VISIBLE, set.findViewById(R.id.topRelativeLayout).getVisibility());
		// After the screen loads, Images holds the same four URLs the adapter pages through.
		assertEquals(4, Images.getImageUrls().length);
	}

	@Test
	public void thePicturePagerStartsAtTheAskedPicture() throws Exception {
		// Backend.start returns the base URL, and the pictures are served under its /files/ path.
		String files = Backend.start() + "/files/";
		Images.setImageUrls(new String[] { files + "pic_red.png", files + "pic_green.png", files + "pic_blue.png" });
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class).putExtra("extra_image", 2);
		ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		// extra_image is zero-based: index 2 is the third of three URLs, so the title reads 3/3,
		// index plus one over the count.
		assertEquals(2, pager.getCurrentItem());
		assertEquals("3/3", ((TextView) detail.findViewById(R.id.title)).getText());
		waitForPicture(pager);
	}
}
