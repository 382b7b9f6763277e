package com.dorvarex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.widget.ListView;

import com.dorvarex.Backend;
import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.IndexInfo;
import com.dorvarex.bean.data.Main_data;
import com.dorvarex.cache.CacheIndexInfo;
import com.dorvarex.task.TaskGetIndexInfo;
import com.dorvarex.util.ClickEventUtil;
import com.lanrelix.russula.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Test help for the content screens: the stand-in with the screen size and the home index kept, as
 * the start leaves them, and the screens opened the way the home screen opens them.
 */
public final class Content {

	private Content() {
	}

	/** Starts the stand-in, keeps the screen size and the home index as the start does. */
	public static IndexInfo start() throws Exception {
		Backend.start();
		DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		MyApplication.getInstance().screenWidth = dm.widthPixels;
		MyApplication.getInstance().screenHeight = dm.heightPixels;
		final AtomicBoolean done = new AtomicBoolean();
		new TaskGetIndexInfo(new TaskGetIndexInfo.OnTaskGetIndexInfoListener() {
			@Override
			public void onTaskGetIndexInfoListener(IndexInfo info) {
				done.set(true);
			}
		}).execute();
		Backend.waitFor(done::get);
		return new CacheIndexInfo().getIndexInfo();
	}

	/** The home entry of the category with the id. */
	public static Main_data category(IndexInfo index, String id) {
		for (Main_data m : index.main_data) {
			if (id.equals(m.category_id)) {
				return m;
			}
		}
		throw new AssertionError("no home entry " + id);
	}

	/** Taps the home entry of the category and builds the screen that the tap starts. */
	public static <T extends Activity> T open(IndexInfo index, String id, Class<T> screen) {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		ClickEventUtil.processClickEvent(category(index, id), null, home);
		return next(home, screen);
	}

	/** Builds the screen that the activity started last, which must be of the class. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The article page of the first entry of the category's list (a 201 article). */
	public static WebViewActivity firstArticle(IndexInfo index, String id) throws Exception {
		ListCatalog1Activity list = open(index, id, ListCatalog1Activity.class);
		final ListView rows = (ListView) list.findViewById(R.id.list);
		Backend.waitFor(() -> rows.getAdapter().getCount() > 0);
		shadowOf(rows).performItemClick(0);
		return next(list, WebViewActivity.class);
	}
}
