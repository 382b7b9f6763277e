/*
 * Makes a pull-to-refresh list. A header of zero height sits above the rows; while the list is at
 * its top, each downward finger move grows the header by the move divided by OFFSET_RATIO.
 * onTouchEvent drives the header height and, through setState, its hint text. On release, a header
 * taller than mHeaderHeight starts a refresh and stays at that height until the caller's
 * stopRefresh closes it. The header's layout height is itself the pull distance.
 */
package com.dorvarex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrelix.russula.R;

/**
 * 消息列表：可下拉刷新的ListView。列表顶端下拉超过表头高度后松手即刷新（IXListViewListener.onRefresh），
 * 刷新结束由调用方stopRefresh()收起表头。
 */
public class MsgListView extends ListView {

	/**
	 * Only onRefresh is ever called from this class.
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/** 手指移动距离与表头拉开高度之比 */
	private static final float OFFSET_RATIO = 1.8f;
	/** 表头内容的高度(dp)，拉开超过它松手即刷新 */
	private static final int HEADER_HEIGHT_DP = 56;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	private IXListViewListener mListViewListener;

	private LinearLayout mHeaderView;
	private TextView mHeaderHint;
	/**
	 * In pixels; for example, 56dp at density 2 gives 112.
	 */
	private int mHeaderHeight;
	/**
	 * True from the release that starts a refresh until stopRefresh, so a second pull in that time
	 * starts no new refresh.
	 */
	private boolean mPullRefreshing = false;

	/**
	 * -1 means no finger position is known for the current gesture.
	 */
	private float mLastY = -1;

	public MsgListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public MsgListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Adding 0.5 before the cast rounds to the nearest pixel.
		mHeaderHeight = (int) (HEADER_HEIGHT_DP
				* context.getResources().getDisplayMetrics().density + 0.5f);

		// 表头：外层高度即拉开的高度，内容贴底
		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.BOTTOM);
		mHeaderHint = new TextView(context);
		mHeaderHint.setGravity(Gravity.CENTER);
		mHeaderHint.setTextColor(0xFF616161);
		mHeaderView.addView(mHeaderHint, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));
		mHeaderView.setLayoutParams(new ListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Added without data and not selectable, so a tap on the header is not an item click.
		addHeaderView(mHeaderView, null, false);
		setState(STATE_NORMAL);
	}

	/**
	 * 不加载更多：没有表尾
	 */
	public void setPullLoadEnable(boolean enable) {
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 刷新结束，收起表头
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setState(STATE_NORMAL);
			setVisibleHeight(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The first event seen may not be ACTION_DOWN, so the first known position serves as the
		// start.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header grows only with the list at its top, and an upward move shrinks it only
			// while it is showing.
			if (getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// For example, a 90px downward drag adds 50px of header.
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			}
			break;
		default:
			// Up, cancel and every other action end the gesture and clear the tracked position.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (!mPullRefreshing && mListViewListener != null
						&& getVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setState(STATE_REFRESHING);
					mListViewListener.onRefresh();
				}
				resetHeaderHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void updateHeaderHeight(float delta) {
		// The header never goes below zero height.
		setVisibleHeight((int) Math.max(0, getVisibleHeight() + delta));
		if (!mPullRefreshing) {
			setState(getVisibleHeight() > mHeaderHeight ? STATE_READY
					: STATE_NORMAL);
		}
		// Keeps the list at its first row so the growing header stays in view.
		setSelection(0);
	}

	/** 松手后：刷新中停在表头高度，否则收起 */
	private void resetHeaderHeight() {
		// A closed header needs no change.
		if (getVisibleHeight() == 0) {
			return;
		}
		if (mPullRefreshing) {
			setVisibleHeight(mHeaderHeight);
		} else {
			setVisibleHeight(0);
		}
	}

	private int getVisibleHeight() {
		// The header's layout height is the only record of how far it is pulled.
		return mHeaderView.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
	}

	private void setState(int state) {
		switch (state) {
		case STATE_READY:
			mHeaderHint.setText(R.string.msglistview_header_hint_ready);
			break;
		case STATE_REFRESHING:
			mHeaderHint.setText(R.string.msglistview_header_hint_loading);
			break;
		default:
			mHeaderHint.setText(R.string.msglistview_header_hint_normal);
			break;
		}
	}
}
