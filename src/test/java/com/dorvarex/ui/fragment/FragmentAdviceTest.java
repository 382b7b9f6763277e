/*
 * Hosts FragmentAdvice in a plain FragmentActivity and checks the intent each consult entry
 * starts, then the static helpers startBookingActivity and goLocation. Each getNextStartedActivity
 * removes the intent it returns, so every check must follow its own tap in order. The map checks
 * switch Robolectric's activity resolution on and off and add a market handler or the map package
 * to show each branch goLocation takes.
 */
package com.dorvarex.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;

import com.dorvarex.Backend;
import com.dorvarex.cache.CacheCustomerInfo;
import com.dorvarex.ui.activity.BookingEditActivity;
import com.dorvarex.ui.activity.BookingTest;
import com.dorvarex.ui.activity.LeaveMessagesActivity;
import com.lanrelix.russula.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The consult page and the helpers the chat and grid screens call: message, call, booking, map. */
@RunWith(RobolectricTestRunner.class)
public class FragmentAdviceTest {

	@Test
	public void theConsultPageLeadsToMessageCallBookingAndMap() throws Exception {
		// A guest token comes first; the customer info holding kf_telephone then loads
		// asynchronously, and the phone entry needs it.
		BookingTest.guestToken();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentAdvice()).commitNow();
		Backend.waitFor(() -> new CacheCustomerInfo().getCustomerInfo().kf_telephone != null);
		ShadowActivity shadow = shadowOf(host);

		host.findViewById(R.id.layout_advice).performClick();
		assertEquals(LeaveMessagesActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		host.findViewById(R.id.layout_phone).performClick();
		Intent dial = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number is the kf_telephone of the served customer info.
		assertEquals("tel:020-00000000", dial.getDataString());
		FragmentAdvice.startBookingActivity(host);
		// peekNextStartedActivityForResult leaves the intent queued, so the get below reads the
		// same one; its request code is 1.
		assertEquals(1, shadow.peekNextStartedActivityForResult().requestCode);
		assertEquals(BookingEditActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		// no map app: the geo: link; where nothing opens it, the store page
		host.findViewById(R.id.layout_location).performClick();
		// With no map app the link is geo: with the coordinates and a query of the name, a newline
		// and the address.
		assertEquals("geo:23.129112,113.264385?q=示例诊所\n示例市示例区健康路1号（示例地址）",
				shadow.getNextStartedActivity().getData().toString());
		// With activity checking on, starting an intent that nothing resolves throws, so
		// goLocation falls back to the market link; the added component with a market filter lets
		// that link resolve.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ComponentName store = new ComponentName("store", "store.Details");
		IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
		market.addCategory(Intent.CATEGORY_DEFAULT);
		market.addDataScheme("market");
		shadowOf(host.getPackageManager()).addActivityIfNotPresent(store);
		shadowOf(host.getPackageManager()).addIntentFilterForActivity(store, market);
		FragmentAdvice.goLocation(host);
		assertEquals("market://details?id=com.baidu.BaiduMap", shadow.getNextStartedActivity().getDataString());
		// the map app installed: its own intent
		PackageInfo map = new PackageInfo();
		map.packageName = "com.baidu.BaiduMap";
		shadowOf(host.getPackageManager()).installPackage(map);
		// Checking is turned off again; with the map package installed, goLocation's intent names
		// that package.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		FragmentAdvice.goLocation(host);
		assertEquals("com.baidu.BaiduMap", shadow.getNextStartedActivity().getPackage());
	}
}
