/*
 * Builds the chat screen's emoji panel once its layout is inflated: the emoji table from
 * FaceConversionUtil is cut into pages of twenty, each shown as a seven-column grid whose last
 * cell deletes, with one dot per page marking the current one. Tapping an emoji replaces the
 * selection of the msg_input field found anywhere in the same window; tapping the delete cell
 * removes one emoji code or one character before the cursor. Without such a field, taps do
 * nothing.
 */
package com.dorvarex.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrelix.russula.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页的表情选择面板（R.id.ll_facechoose）：表情分页显示，每页最后一格是删除键，
 * 点选的表情插入到同一界面的输入框R.id.msg_input。
 */
public class FaceChooseView extends LinearLayout {

	/** 每页的列数和行数，最后一格留给删除键 */
	private static final int COLUMNS = 7;
	private static final int ROWS = 3;
	/**
	 * 20 emojis per page: 7 × 3 = 21 cells, less one for the delete key.
	 */
	private static final int PAGE_SIZE = COLUMNS * ROWS - 1;

	private ViewPager mViewPager;
	private LinearLayout mDotsLayout;
	private final List<ImageView> mDots = new ArrayList<ImageView>();

	public FaceChooseView(Context context) {
		super(context);
	}

	public FaceChooseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Both views must be children of this panel's layout, since initPages uses them straight
		// away.
		mViewPager = (ViewPager) findViewById(R.id.vp_emoji);
		mDotsLayout = (LinearLayout) findViewById(R.id.ll_emoji_dots);
		initPages();
	}

	private void initPages() {
		List<FaceConversionUtil.ChatEmoji> emojis = FaceConversionUtil
				.getInstace().getEmojiList(getContext());
		final List<View> pages = new ArrayList<View>();
		// With 45 emojis this makes pages of 20, 20 and 5; with none, no page and no dot.
		for (int start = 0; start < emojis.size(); start += PAGE_SIZE) {
			int end = Math.min(start + PAGE_SIZE, emojis.size());
			pages.add(createPage(emojis.subList(start, end)));
		}

		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = pages.get(position);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}
		});

		mDotsLayout.removeAllViews();
		mDots.clear();
		// 3dp on each side of a dot, e.g. 6 px at density 2.
		int margin = (int) (3 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < pages.size(); i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = margin;
			lp.rightMargin = margin;
			lp.gravity = Gravity.CENTER_VERTICAL;
			mDotsLayout.addView(dot, lp);
			mDots.add(dot);
		}
		// Marks the first page, which the pager shows at start.
		selectDot(0);

		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	private void selectDot(int position) {
		for (int i = 0; i < mDots.size(); i++) {
			mDots.get(i).setImageResource(
					i == position ? R.drawable.emoji_dot_selected
							: R.drawable.emoji_dot_normal);
		}
	}

	private View createPage(final List<FaceConversionUtil.ChatEmoji> emojis) {
		GridView grid = new GridView(getContext());
		grid.setNumColumns(COLUMNS);
		grid.setGravity(Gravity.CENTER);
		grid.setSelector(android.R.color.transparent);
		grid.setAdapter(new FaceAdapter(emojis));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// On a short last page the cells between the emojis and the delete cell are blank
				// and ignored; e.g. with 5 emojis, positions 5 to 19 do nothing and 20 deletes.
				if (position < emojis.size()) {
					insertFace(emojis.get(position));
				} else if (position == PAGE_SIZE) {
					deleteBeforeCursor();
				}
			}
		});
		return grid;
	}

	private EditText findInput() {
		View input = getRootView().findViewById(R.id.msg_input);
		return (input instanceof EditText) ? (EditText) input : null;
	}

	private void insertFace(FaceConversionUtil.ChatEmoji emoji) {
		EditText input = findInput();
		if (input == null) {
			return;
		}
		Editable text = input.getText();
		// getSelectionStart/End return -1 when there is no selection; clamping to 0 and ordering
		// the pair lets a backwards selection be replaced too.
		int start = Math.max(input.getSelectionStart(), 0);
		int end = Math.max(input.getSelectionEnd(), 0);
		text.replace(Math.min(start, end), Math.max(start, end),
				FaceConversionUtil.getInstace().addFace(getContext(),
						emoji.resId, emoji.code));
	}

	/** 删除光标前的一个表情代码或一个字 */
	private void deleteBeforeCursor() {
		EditText input = findInput();
		if (input == null) {
			return;
		}
		Editable text = input.getText();
		int cursor = input.getSelectionStart();
		if (cursor <= 0) {
			return;
		}
		String before = text.subSequence(0, cursor).toString();
		int from = cursor - 1;
		// For "ab[xy]" with the cursor at the end, "[xy]" is checked as a whole; if it is a table
		// code all four characters go, otherwise only "]".
		if (before.endsWith("]")) {
			int open = before.lastIndexOf('[');
			if (open >= 0 && isFaceCode(before.substring(open))) {
				from = open;
			}
		} else if (from > 0 && Character.isLowSurrogate(before.charAt(from))
				&& Character.isHighSurrogate(before.charAt(from - 1))) {
			from--;
		}
		text.delete(from, cursor);
	}

	/**
	 * Scans a fresh copy of the table on each call; only exact matches count.
	 */
	private boolean isFaceCode(String code) {
		for (FaceConversionUtil.ChatEmoji emoji : FaceConversionUtil
				.getInstace().getEmojiList(getContext())) {
			if (emoji.code.equals(code)) {
				return true;
			}
		}
		return false;
	}

	/** 一页表情：不足一页时空格补齐，最后一格为删除键 */
	private class FaceAdapter extends BaseAdapter {
		private final List<FaceConversionUtil.ChatEmoji> mEmojis;

		FaceAdapter(List<FaceConversionUtil.ChatEmoji> emojis) {
			mEmojis = emojis;
		}

		@Override
		public int getCount() {
			// Every page has 21 cells, so the delete key stays in the bottom-right corner even on
			// a short page.
			return PAGE_SIZE + 1;
		}

		@Override
		public Object getItem(int position) {
			return position < mEmojis.size() ? mEmojis.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are reused, so each branch below sets both image and text to clear what a
			// recycled cell showed.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.emoji_item, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_emoji);
			TextView label = (TextView) convertView.findViewById(R.id.tv_emoji_text);
			if (position < mEmojis.size()) {
				String code = mEmojis.get(position).code;
				image.setImageResource(mEmojis.get(position).resId);
				// The brackets are stripped for the label, so a code "[xy]" shows as "xy".
				label.setText(code.replace("[", "").replace("]", ""));
			} else if (position == PAGE_SIZE) {
				image.setImageResource(R.drawable.emoji_delete);
				label.setText(R.string.emoji_delete);
			} else {
				image.setImageDrawable(null);
				label.setText("");
			}
			return convertView;
		}
	}
}
