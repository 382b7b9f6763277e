package com.dorvarex.tablinepagerindictor;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorvarex.tablinepagerindictor.data.ContentStruct;
import com.dorvarex.tablinepagerindictor.data.TitleStruct;

import java.util.List;

/**
 * Pager adapter of a tab strip and its pages: one page per title, the page showing the view of the
 * content at the same position. The titles may come before the contents (placeholder tabs while
 * the pages load); a page without content yet shows an empty frame, and every page is built anew
 * after notifyDataSetChanged.
 */
public class ContentFrameAdapter extends PagerAdapter {

	private List<TitleStruct> mTitleList;
	private List<ContentStruct> mContentList;

	/**
	 * The pages are plain views held by the caller, so the fragment manager is not needed to keep
	 * them.
	 */
	public ContentFrameAdapter(FragmentManager fm) {
		super();
	}

	public void setTitleList(List<TitleStruct> titleList) {
		mTitleList = titleList;
	}

	public void setContentList(List<ContentStruct> contentList) {
		mContentList = contentList;
	}

	@Override
	public int getCount() {
		if (mTitleList != null) {
			return mTitleList.size();
		}
		return mContentList == null ? 0 : mContentList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (mTitleList == null || position >= mTitleList.size()) {
			return "";
		}
		return mTitleList.get(position).title;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null;
		if (mContentList != null && position < mContentList.size()) {
			view = mContentList.get(position).view;
		}
		if (view == null) {
			view = new FrameLayout(container.getContext());
		}
		// a page view may still hang in a pager it was shown in before
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
