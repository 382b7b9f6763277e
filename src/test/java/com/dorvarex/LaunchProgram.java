package com.dorvarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorvarex.application.MyApplication;
import com.dorvarex.ui.activity.MainTabActivity;
import com.lanrelix.russula.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The program's start, run by tools/start.sh (not one of the tests: its name does not end in Test).
 * Launches the manifest's launcher activity against the backend stand-in that backend.url names,
 * brings up each screen the last one starts until the main tab screen is there, lets the home
 * screen load, and prints what that screen shows: its texts and controls in reading order, a line
 * per row. Prints to the file that start.out names, else to the standard output.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchProgram {

	@Test
	public void run() throws Exception {
		String file = System.getProperty("start.out");
		PrintStream out = file == null ? System.out : new PrintStream(new FileOutputStream(file), true, "UTF-8");
		try {
			run(out);
		} finally {
			out.flush();
		}
	}

	private void run(PrintStream out) throws Exception {
		Backend.start();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		Intent intent = new Intent(launcher).setClassName(pkg, found.get(0).activityInfo.name);

		Activity activity = null;
		long end = System.currentTimeMillis() + 60000;
		while (!(activity instanceof MainTabActivity)) {
			if (intent != null) {
				out.println("screen: " + intent.getComponent().getClassName());
				activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
						intent).setup().get();
			} else if (activity.isFinishing() || System.currentTimeMillis() > end) {
				out.println("the start ended at " + activity.getClass().getSimpleName()
						+ (ShadowToast.getTextOfLatestToast() != null ? ", showing \"" + ShadowToast.getTextOfLatestToast() + "\"" : ""));
				return;
			}
			idle(100);
			intent = shadowOf(activity).getNextStartedActivity();
		}
		// the home screen's own loading (pictures, banners, grids) settles
		idle(3000);

		MyApplication app = MyApplication.getInstance();
		out.println("home template_type " + app.template_type + ", theme_style " + app.theme_style + "; screen "
				+ app.screenWidth + "x" + app.screenHeight + " px");
		out.println("----");
		out.print(screen(activity));
		out.println("----");
		out.println("[...] is a control: a button or a tapped area with the words it shows, [(...)] one with no word,"
				+ " [tab: picture] a tab (* the current one)");
	}

	private static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** The texts and controls that the activity shows, a line per row of the screen. */
	static String screen(Activity activity) {
		View root = activity.getWindow().getDecorView();
		List<Item> items = new ArrayList<Item>();
		Set<View> named = new HashSet<View>();
		collect(root, root.getWidth(), items, named);
		for (int i = items.size() - 1; i >= 0; i--) {
			if (named.contains(items.get(i).view)) {
				items.remove(i);
			}
		}
		Collections.sort(items);

		StringBuilder out = new StringBuilder();
		StringBuilder line = new StringBuilder();
		int top = Integer.MIN_VALUE;
		int row = (int) (8 * activity.getResources().getDisplayMetrics().density);
		for (Item item : items) {
			if (line.length() > 0 && item.top - top > row) {
				out.append(line).append('\n');
				line.setLength(0);
			}
			if (line.length() == 0) {
				top = item.top;
			} else {
				line.append("   ");
			}
			line.append(item.text);
		}
		return out.append(line).append('\n').toString();
	}

	/** A text or a control at its place on the screen. */
	private static class Item implements Comparable<Item> {
		final View view;
		final String text;
		int top, left;

		Item(View view, String text) {
			Rect box = new Rect();
			view.getGlobalVisibleRect(box);
			this.view = view;
			this.text = text;
			top = box.top;
			left = box.left;
		}

		@Override
		public int compareTo(Item other) {
			return top != other.top ? Integer.compare(top, other.top) : Integer.compare(left, other.left);
		}
	}

	/**
	 * Shown views only: not hidden, and not outside the screen's width (the other pages of a pager,
	 * a menu slid away). Words that name a picture-button under them go into named.
	 */
	private static void collect(View view, int screenWidth, List<Item> items, Set<View> named) {
		Rect box = new Rect();
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(box) || box.right <= 0 || box.left >= screenWidth) {
			return;
		}
		String control = control(view, named);
		if (control != null) {
			Item item = new Item(view, control);
			if (view.getParent() instanceof TabHost) {
				// under Robolectric the tabs lie in the tab host, not in its tab bar: the bar is the last row
				item.top = Integer.MAX_VALUE;
				item.left = ((ViewGroup) view.getParent()).indexOfChild(view);
			}
			items.add(item);
		} else if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (text.length() > 0) {
				items.add(new Item(view, text));
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), screenWidth, items, named);
			}
		}
	}

	/** How a control shows, in brackets with the words it holds; null for a view that is none. */
	private static String control(View view, Set<View> named) {
		if (view instanceof EditText) {
			EditText edit = (EditText) view;
			return "[field: " + (edit.getText().length() > 0 ? edit.getText() : edit.getHint()) + "]";
		}
		if (view instanceof CompoundButton) {
			CompoundButton box = (CompoundButton) view;
			return "[" + (box.isChecked() ? "x" : " ") + "] " + box.getText();
		}
		if (view.getParent() instanceof TabHost && view.getId() == R.id.tab_item_relativeLayout) {
			TabHost host = (TabHost) view.getParent();
			// the host's first child is its content, then come the tabs
			boolean current = host.indexOfChild(view) - 1 == host.getCurrentTab();
			return "[tab" + (current ? "*" : "") + ": " + pictureName(view.getBackground()) + "]";
		}
		boolean item = view.getParent() instanceof AdapterView && ((AdapterView<?>) view.getParent()).getOnItemClickListener() != null;
		if (!item && !view.hasOnClickListeners()) {
			return null;
		}
		List<View> words = new ArrayList<View>();
		words(view, words);
		if (words.isEmpty() && view.getParent() instanceof ViewGroup) {
			// a picture-button: the words laid over it, from its siblings, name it
			ViewGroup parent = (ViewGroup) view.getParent();
			Rect box = new Rect();
			view.getHitRect(box);
			for (int i = parent.indexOfChild(view) + 1; i < parent.getChildCount(); i++) {
				View over = parent.getChildAt(i);
				Rect at = new Rect();
				over.getHitRect(at);
				if (!over.hasOnClickListeners() && box.contains(at)) {
					words(over, words);
				}
			}
			named.addAll(words);
		}
		if (words.isEmpty() && view instanceof ViewGroup && holdsControls((ViewGroup) view)) {
			// a row of picture-buttons: each one shows on its own
			return null;
		}
		if (words.isEmpty()) {
			CharSequence description = view.getContentDescription();
			return "[(" + (description != null ? description : view instanceof ImageView ? "picture"
					: view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "area") + ")]";
		}
		StringBuilder label = new StringBuilder();
		for (View word : words) {
			label.append(label.length() > 0 ? " / " : "").append(((TextView) word).getText().toString().trim());
		}
		return "[" + label + "]";
	}

	private static boolean holdsControls(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.hasOnClickListeners() || child instanceof ViewGroup && holdsControls((ViewGroup) child)) {
				return true;
			}
		}
		return false;
	}

	private static String pictureName(Drawable drawable) {
		int id = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
		return id == 0 ? "?" : RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
	}

	/** The text views with words in the view and under it. */
	private static void words(View view, List<View> words) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
			words.add(view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				words(group.getChildAt(i), words);
			}
		}
	}
}
