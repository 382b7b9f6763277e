/*
 * Tests parts of MainTabActivity, each built through WelcomeActivityTest.startMainTab with a
 * template and theme number. They cover template 11's top bar, expert team and slide-out menu, the
 * search tab on reconnecting, and theme 802's dial tab. They also cover the header card, the
 * floating chat service, and the home slide-show threads. slideShows finds those threads by their
 * stack frames, so the last test can check that destroying a screen ends the threads it started.
 */
package com.dorvarex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorvarex.Backend;
import com.dorvarex.floatwindow.FloatWindowService;
import com.lanrelix.russula.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The main tab screen's own parts: template 11's expert team and left menu, the theme 802 call tab, the header, the chat
 * icon, the search tab on reconnecting, the home slide shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	@Test
	public void template11sExpertTeamAndItsMenuFromTheTopBarLeadToTheirScreens() throws Exception {
		final MainTabActivity tabs = WelcomeActivityTest.startMainTab(11, 802);
		View bar = tabs.findViewById(R.id.layout_topbar_11);
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.top_topbar_containerlinearlayout).getVisibility());
		assertNotNull(WelcomeActivityTest.find(bar, "示例诊所"));

		// the focus category (the expert team) under the pages, with its way to the whole team
		Backend.waitFor(() -> tabs.findViewById(R.id.zhuanjiaphotoRelativeLayout).getVisibility() == View.VISIBLE);
		// The search starts from the bar's root view, since the "更多 ›" link lies outside the top
		// bar.
		WelcomeActivityTest.find(bar.getRootView(), "更多 ›").performClick();
		assertEquals(GridViewCatalogActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

		final LinearLayout.LayoutParams menu = (LinearLayout.LayoutParams) tabs.findViewById(R.id.layout_left).getLayoutParams();
		bar.findViewById(R.id.left_btn).performClick();
		// The left menu is open when its left margin reaches 0.
		Backend.waitFor(() -> menu.leftMargin == 0);

		// 科室导航 has sub-categories: its own screen shows them
		WelcomeActivityTest.tap(WelcomeActivityTest.find(tabs.findViewById(R.id.list), "科室导航"));
		// The tapped entry has sub-categories, so it starts Template11LeftSecondLevelActivity,
		// built here from that intent.
		Intent next = shadowOf(tabs).getNextStartedActivity();
		final Template11LeftSecondLevelActivity second = Robolectric.buildActivity(Template11LeftSecondLevelActivity.class, next).setup().get();
		Backend.waitFor(() -> WelcomeActivityTest.find(second.findViewById(R.id.grid), "内科") != null);

		// dragged to the left, the open menu follows the finger: 30, 10 and 10 px
		View left = tabs.findViewById(R.id.layout_left);
		// The touch starts at x 200, and each move adds its step: 200 to 170 is 30, then 10 and
		// 10. The margin goes from 0 to -50.
		long now = SystemClock.uptimeMillis();
		tabs.onTouch(left, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 10, 0));
		for (int x : new int[] {170, 160, 150}) {
			tabs.onTouch(left, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 10, 0));
		}
		assertEquals(-50, menu.leftMargin);
	}

	@Test
	public void theSearchTabLoadsItsHotWordsWhenTheNetworkComesBack() throws Exception {
		final MainTabActivity tabs = WelcomeActivityTest.startMainTab(1, 801);
		ConnectivityManager connectivity = (ConnectivityManager) tabs.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, moving to page 2 and idling the looper shows the no-network
		// toast.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		tabs.setCurrentPage(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络无连接..", ShadowToast.getTextOfLatestToast());

		Backend.start(); // the Wi-Fi is back
		// The connectivity broadcast makes the search tab load its hot words, eight of them from
		// the backend.
		tabs.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Backend.waitFor(() -> ((RelativeLayout) tabs.findViewById(R.id.hot_words_container)).getChildCount() == 8);
	}

	@Test
	public void theme802sSecondTabCallsTheClinicAndStaysHome() throws Exception {
		MainTabActivity tabs = WelcomeActivityTest.startMainTab(1, 802);
		// Tab 1 starts a dial intent and the host switches back to tab 0.
		tabs.mTabHost.setCurrentTab(1);
		assertEquals(Intent.ACTION_DIAL, shadowOf(tabs).getNextStartedActivity().getAction());
		assertEquals(0, tabs.mTabHost.getCurrentTab());
	}

	@Test
	public void theHeaderOpensTheClinicCard() throws Exception {
		MainTabActivity tabs = WelcomeActivityTest.startMainTab(3, 803);
		tabs.findViewById(R.id.headimage).performClick();
		HeadActivity card = Robolectric.buildActivity(HeadActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
		// The card's phone line is found by its exact text and starts a dial intent.
		WelcomeActivityTest.find(card.getWindow().getDecorView(), "咨询电话：020-00000000（点击拨打）").performClick();
		assertEquals(Intent.ACTION_DIAL, shadowOf(card).getNextStartedActivity().getAction());
	}

	/** The slide shows of the home layouts running now: their threads, asleep between two pictures. */
	private static Set<Thread> slideShows() {
		// A Set keeps each thread once even if several frames match.
		Set<Thread> shows = new HashSet<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = thread.getValue();
			// Starts at 1 so stack[i - 1], the call that frame made, always exists. A match is a
			// home-layout frame directly calling a Thread method, such as a sleep between
			// pictures.
			for (int i = 1; i < stack.length; i++) {
				if (stack[i].getClassName().startsWith("com.dorvarex.ui.fragment.homeLayout.FragmentHomelayout")
						&& stack[i - 1].getClassName().equals(Thread.class.getName())) {
					shows.add(thread.getKey());
				}
			}
		}
		return shows;
	}

	@Test
	public void closingTheScreenEndsTheHomeSlideShows() throws Exception {
		// template 3 turns its banners, template 11 its banners and its expert team
		int[][] templates = { { 3, 1 }, { 11, 2 } };
		for (final int[] template : templates) {
			MainTabActivity first = WelcomeActivityTest.startMainTab(template[0], 801);
			// The first screen's threads must be running, and for template 11 the expert team
			// shown, before taking the baseline.
			Backend.waitFor(() -> slideShows().size() > 0
					&& (template[0] != 11 || first.findViewById(R.id.zhuanjiaphotoRelativeLayout).getVisibility() == View.VISIBLE));
			final Set<Thread> before = slideShows();
			// A second screen from the same intent. Its threads are those found now minus the
			// baseline, and the wait needs exactly the expected count.
			ActivityController<MainTabActivity> screen = Robolectric.buildActivity(MainTabActivity.class, first.getIntent()).setup();
			final Set<Thread> shows = new HashSet<Thread>();
			Backend.waitFor(() -> {
				shows.addAll(slideShows());
				shows.removeAll(before);
				return shows.size() == template[1];
			});
			screen.pause().stop().destroy();
			// Only the second screen is destroyed, and every one of its own threads must end.
			Backend.waitFor(() -> shows.stream().noneMatch(Thread::isAlive));
		}
	}

	@Test
	public void aChatIconStartsTheFloatingChatButton() throws Exception {
		WelcomeActivityTest.startMainTab(1, 801); // the stand-in's index names a chat icon
		// Idling the main looper lets the chat icon start FloatWindowService before the
		// started-service queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FloatWindowService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
