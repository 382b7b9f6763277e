package com.dorvarex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvarex.Backend;
import com.dorvarex.bean.data.IndexInfo;
import com.dorvarex.cache.CacheIndexInfo;
import com.dorvarex.ui.fragment.FragmentHome;
import com.lanrelix.russula.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.function.Consumer;

/** The start: WelcomeActivity through its tasks to MainTabActivity, and its two other ways out. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	/**
	 * Runs WelcomeActivity against the stand-in, gives the cached index info the home look asked for
	 * (as if the backend had named it) and opens the main tab screen it starts.
	 */
	public static MainTabActivity startMainTab(final int templateType, final int themeStyle) throws Exception {
		return startMainTab(info -> {
			info.template_type = templateType;
			info.theme_style = themeStyle;
		});
	}

	/** As above, with the cached index info changed by the given code. */
	public static MainTabActivity startMainTab(Consumer<IndexInfo> change) throws Exception {
		Backend.start();
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Backend.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		IndexInfo info = new CacheIndexInfo().getIndexInfo();
		change.accept(info);
		new CacheIndexInfo().setIndexInfo(info);
		return Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
	}

	/** The shown text view with this text, or null. */
	public static TextView find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Taps what a user taps to reach the text: the nearest view around it that takes a click, a
	 * picture button under it, or the list cell it is in.
	 */
	public static void tap(View view) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
			if (v.getParent() instanceof AdapterView && ((AdapterView<?>) v.getParent()).getOnItemClickListener() != null) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				if (((ViewGroup) v).getChildAt(i).hasOnClickListeners()) {
					((ViewGroup) v).getChildAt(i).performClick();
					return;
				}
			}
		}
		throw new AssertionError("nothing takes a tap at " + view);
	}

	@Test
	public void startsTheMainTabScreenWithTheHomeTab() throws Exception {
		MainTabActivity tabs = startMainTab(1, 801);
		assertEquals(0, tabs.mTabHost.getCurrentTab());
		assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("0") instanceof FragmentHome);
		assertTrue(find(tabs.getWindow().getDecorView(), "科室导航") != null);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi") // where the start picture fits the screen as it is
	public void withNoNetworkGoesStraightToTheMainScreen() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ImageView splash = (ImageView) welcome.findViewById(R.id.mainwelcome);
		assertFalse(((BitmapDrawable) splash.getDrawable()).getBitmap().isRecycled());
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("网络无连接..", ShadowToast.getTextOfLatestToast());

		// nothing loaded: the home tab says so
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		assertTrue(find(tabs.getWindow().getDecorView(), tabs.getString(R.string.home_default_text)) != null);
	}

	@Test
	public void aBackendThatGivesNoTokenShowsTheErrorAndCloses() throws Exception {
		Backend.start();
		String kept = System.getProperty("backend.url");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("backend.url", "http://127.0.0.1:" + closed.getLocalPort());
		}
		try {
			final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			Backend.waitFor(welcome::isFinishing);
			assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(welcome).getNextStartedActivity());
		} finally {
			System.setProperty("backend.url", kept);
		}
	}
}
