/*
 * Backs an expandable list whose group rows are TextViews built in code from mGroupNames and whose
 * single child kind is a MyWebView showing one Main_data. Group count comes from the names array
 * and child count from the matching inner list of mChildData, so both are indexed by the same
 * group position. Every size is a dp value multiplied by the density read once in the constructor.
 * A recycled view is reused only when it is already of the kind the row needs; otherwise a new one
 * is built and sized.
 */
package com.dorvarex.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.Main_data;

import java.util.List;

/**
 * Adapter of a menu of articles: each group is an article's title and opens onto the article
 * itself, its body shown in a MyWebView (which hands the scrolling over to the page around it at
 * the page's top and bottom edges).
 */
public class ExpandAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<List<Main_data>> mChildData;
	private String[] mGroupNames;
	/**
	 * Display density, read once; sizes below are dp times this and truncated to int, e.g. 48dp at
	 * density 1.5 gives a 72 px group row.
	 */
	private float scale;

	public ExpandAdapter(Context context, List<List<Main_data>> childData, String[] groupNames) {
		mContext = context;
		mChildData = childData;
		mGroupNames = groupNames;
		scale = context.getResources().getDisplayMetrics().density;
	}

	@Override
	public int getGroupCount() {
		return mGroupNames.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// mChildData must hold an inner list for every group position that mGroupNames has, or
		// this lookup throws.
		return mChildData.get(groupPosition).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return mGroupNames[groupPosition];
	}

	@Override
	public Main_data getChild(int groupPosition, int childPosition) {
		return mChildData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions, which shift whenever the data changes, so the list is told not to
	 * rely on them.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView textView;
		// instanceof is false for null, so both a first call and a recycled view of another kind
		// build a fresh TextView.
		if (convertView instanceof TextView) {
			textView = (TextView) convertView;
		} else {
			textView = new TextView(mContext);
			textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (48 * scale)));
			textView.setGravity(Gravity.CENTER_VERTICAL);
			// room on the left for the list's expand arrow
			textView.setPadding((int) (36 * scale), 0, (int) (10 * scale), 0);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setTextColor(Color.rgb(33, 33, 33));
		}
		String name = getGroup(groupPosition);
		// A null name becomes empty text, so a reused row never keeps the previous group's title.
		textView.setText(name == null ? "" : name);
		return textView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		Main_data main_data = getChild(groupPosition, childPosition);
		MyWebView webView;
		if (convertView instanceof MyWebView) {
			webView = (MyWebView) convertView;
		} else {
			webView = new MyWebView(mContext);
			// half a screen high (at least 240dp): the article scrolls inside it
			int height = Math.max(MyApplication.getInstance().screenHeight / 2, (int) (240 * scale));
			webView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		}
		// Inline HTML wins over the link; with neither, an empty page is loaded so a reused web
		// view drops the article it showed before.
		if (main_data.body != null) {
			webView.loadDataWithBaseURL(null, main_data.body, "text/html", "utf-8", null);
		} else if (main_data.detail_link != null) {
			webView.loadUrl(main_data.detail_link);
		} else {
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		}
		return webView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable, so a tap inside the article is not handled as a child
		// click.
		return false;
	}
}
