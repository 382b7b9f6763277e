/*
 * Runs the search tab. On the first onCreateView it picks the search-box variant that matches the
 * theme, wires it up and fetches hot search words in the background behind a wait dialog. The
 * words are laid out as wrapped rows of clickable TextViews in a RelativeLayout. The search button
 * and each hot word go through onClick to searchAction. That method opens ListCatalog3Activity
 * with the keyword and the first top_data entry of the cached index info. The view is cached and
 * reused, so the words are loaded once per fragment instance.
 */
package com.dorvarex.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarex.application.MyApplication;
import com.dorvarex.bean.data.HotSearchWords;
import com.dorvarex.bean.data.IndexInfo;
import com.dorvarex.bean.data.Top_data;
import com.dorvarex.cache.CacheIndexInfo;
import com.dorvarex.http.base.CheckNetworkAvailable;
import com.dorvarex.task.TaskGetHotSearchWords;
import com.dorvarex.ui.activity.ListCatalog3Activity;
import com.dorvarex.ui.activity.MainTabActivity;
import com.dorvarex.ui.view.WaitDialog;
import com.dorvarex.util.TopViewUtil;
import com.lanrelix.russula.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FragmentSearch extends Fragment implements View.OnClickListener,
		MainTabActivity.OnHeadlineSelectedListener {

	/**
	 * Static and shared by every instance; it is shown before the hot-word request and hidden in
	 * the request's callback.
	 */
	static WaitDialog WaitDialog = new WaitDialog();

	private Button search_btn;
	private ImageView search_cancle;
	private EditText searchedittext;
	private String filterKeyWord;
	private Activity mActivity;

	/* 热词边框背景 */
	private int[] displaytvBackgroundID;

	private View rootView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View m_rootView = null;

		// Only the first call inflates the view and loads the hot words. Later calls return the
		// same view after removing it from its old parent, which is required because a View can
		// have only one parent.
		if (rootView == null) {
			m_rootView = inflater.inflate(R.layout.fragment_search, null);
			initView(m_rootView);

			// 热词布局入口
			loadHotSearchWords();
			rootView = m_rootView;
		} else {
			ViewGroup parent = (ViewGroup) rootView
					.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
			m_rootView = rootView;
		}

		return m_rootView;

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	private void initView(View rootView) {
		// Requires the host to be a MainTabActivity, otherwise the cast throws. mActivity is later
		// used to show and hide the wait dialog.
		mActivity = (MainTabActivity) getActivity();
		
		// 顶栏设置
		LinearLayout top_topbar_containerLinearLayout = (LinearLayout) rootView
				.findViewById(R.id.top_topbar_containerlinearlayout);
		if (MyApplication.getInstance().theme_style == 803) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar_10, "搜索", false, false);
		} else if (MyApplication.getInstance().theme_style == 802) {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar_11, "搜索", false, false);
		} else {
			TopViewUtil.processingView(top_topbar_containerLinearLayout,
					R.id.layout_topbar, "搜索", false, false);
		}

		int template_type = MyApplication.getInstance().theme_style;

		View relativeLayout;
		View relativeLayout_10;

		// Themes 803 and 802 show the relativeLayout_10 variant of the search box and every other
		// theme shows relativeLayout. Both branches load the same three backgrounds.
		if (template_type == 803 || template_type == 802) {
			relativeLayout = rootView.findViewById(R.id.relativeLayout);
			relativeLayout.setVisibility(View.GONE);

			relativeLayout_10 = rootView.findViewById(R.id.relativeLayout_10);
			relativeLayout_10.setVisibility(View.VISIBLE);

			displaytvBackgroundID = new int[] { R.drawable.sekuai1,
					R.drawable.sekuai2, R.drawable.sekuai3 };

		} else {
			relativeLayout = rootView.findViewById(R.id.relativeLayout);
			relativeLayout.setVisibility(View.VISIBLE);

			relativeLayout_10 = rootView.findViewById(R.id.relativeLayout_10);
			relativeLayout_10.setVisibility(View.GONE);
			displaytvBackgroundID = new int[] { R.drawable.sekuai1,
					R.drawable.sekuai2, R.drawable.sekuai3 };
		}

		View displayrelativeLayout;
		// Choosing by visibility means the button, the text field and the cancel icon are looked
		// up inside whichever variant is shown.
		if (relativeLayout.getVisibility() != View.GONE) {
			displayrelativeLayout = relativeLayout;
		} else {
			displayrelativeLayout = relativeLayout_10;
		}

		search_cancle = (ImageView) displayrelativeLayout
				.findViewById(R.id.search_cancle);
		searchedittext = (EditText) displayrelativeLayout
				.findViewById(R.id.searchedittext);
		search_btn = (Button) displayrelativeLayout
				.findViewById(R.id.search_btn);

		search_btn.setOnClickListener(this);
		search_cancle.setOnClickListener(this);

		searchedittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				filterKeyWord = searchedittext.getText().toString();
				if (filterKeyWord.equals("")) {
					search_cancle.setVisibility(View.GONE);
					search_btn.setClickable(false);
				} else {
					search_cancle.setVisibility(View.VISIBLE);
					search_btn.setClickable(true);
				}
			}
		});

	}

	// 为热词列表实现动态布局
	private void setHotSearchWords(HotSearchWords hotwords) {

		// A failed or empty request returns here, leaving the container empty.
		if (hotwords == null || hotwords.wordlist == null) {
			return;
		}

		// The margins go to setMargins and topMargin/bottomMargin, so they are raw pixels. The
		// horizontal pair also adds 20 to each word's counted row width.
		int lHorizontalBlank = 10;// 水平左外边距
		int lVerticalBlank = 20;// 垂直顶部外边距
		int rHorizontalBlank = 10; // 水平右外边距
		int rVerticalBlank = 20; // 垂直底部外边距

		Random rand = new Random();
		int wordCount = hotwords.wordlist.size();// 热词个数
		int tvPrevID = 0;// 上一个热词TextView的id，用于addRule
		int nLinearHorizontal = 0;// 当前行已占用的水平宽度，不小于nContainerWidth时换行
		List<Integer> tvDynamicIdList = new ArrayList<Integer>();// 存储当前行中生成的TextView id

		DisplayMetrics dm = new DisplayMetrics();// 获取屏幕实际分辨率，用于屏幕适配
		FragmentActivity fa = getActivity();
		if (null == fa) {
			Log.e("FragmentSearch",
					"FragmentSearch.setHotSearchWords(): getActivity() -> NullPointerException");
			return;
		}

		fa.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// An UNSPECIFIED spec lets each TextView measure to the natural width of its text, which
		// is then used for row wrapping.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// The container is looked up through the activity rather than rootView, so the fragment's
		// view must already be attached to the activity's window.
		RelativeLayout relativelayout = (RelativeLayout) getActivity()
				.findViewById(R.id.hot_words_container);
		// Usable row width is the screen width minus the two dimension margins; for example a
		// 1080-pixel screen with 30-pixel margins gives 1020.
		int nContainerWidth = dm.widthPixels
				- getResources().getDimensionPixelSize(
						R.dimen.search_hot_words_layout_margin_left)
				- getResources().getDimensionPixelSize(
						R.dimen.search_hot_words_layout_margin_right);

		// 动态的添加热词符标记
		for (int wordIdx = 0; wordIdx < wordCount; wordIdx++) {

			try {
				// 定义单个模块的布局
				TextView textView = new TextView(getActivity()
						.getApplicationContext());

				textView.setText(hotwords.wordlist.get(wordIdx).name);

				textView.setTag(hotwords.wordlist.get(wordIdx).name);// 添加热词名
				
				textView.setBackgroundColor(rand.nextInt() | 0xFF000000); // 设置随机背景颜色

				// The index is the absolute value of a random int modulo the array length, so with
				// three drawables it is 0, 1 or 2.
				textView.setBackgroundResource(displaytvBackgroundID[(Math
						.abs(rand.nextInt()) % displaytvBackgroundID.length)]);// 设置背景颜色

				textView.setTextSize(20);// 设置字体大小
				textView.setTextColor(Color.WHITE);// 设置字体颜色
				textView.setGravity(Gravity.CENTER);// 设置文本对齐
				// Views get ids 1, 2, 3 and so on in word order, so tvPrevID - 1 is always the
				// previous word's view.
				tvPrevID++;
				textView.setId(tvPrevID);// 设置id
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);// 设置布局方式

				textView.setPadding(10, 0, 10, 5);// 设置文本内间距
				// 设置此模块在布局中的位置意向
				lp.setMargins(lHorizontalBlank, 0, rHorizontalBlank, 0);// 设置在布局中的位置

				textView.measure(w, h);
				int tv_width = textView.getMeasuredWidth();
				// 布局过程
				nLinearHorizontal += tv_width + lHorizontalBlank
						+ rHorizontalBlank;
				if (nLinearHorizontal < nContainerWidth) {
					lp.addRule(RelativeLayout.RIGHT_OF, tvPrevID - 1);
					lp.addRule(RelativeLayout.ALIGN_TOP, tvPrevID - 1);
					tvDynamicIdList.add(tvPrevID);
				} else {
					// 当前行填不下
					lp.topMargin = lVerticalBlank;
					lp.bottomMargin = rVerticalBlank;
					int myid = tvPrevID - 1;
					if (tvDynamicIdList.size() > 0) {
						myid = tvDynamicIdList.get(0);
					}
					lp.addRule(RelativeLayout.BELOW, myid);
					tvDynamicIdList.clear();
					nLinearHorizontal = 0;
					nLinearHorizontal += tv_width + lHorizontalBlank
							+ rHorizontalBlank;
					// 重新计算
				}
				// end 布局过程
				textView.setLayoutParams(lp);
				relativelayout.addView(textView, lp);
				textView.setOnClickListener(this);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}

	/**
	 * 加载热词
	 */
	public void loadHotSearchWords() {
		// 检查网络是否连接
		Context pContext = getActivity();
		// Without a network only a toast is shown. Because this runs only when the view is first
		// created, the words are not fetched again for this instance.
		if (CheckNetworkAvailable.getNetworkState(pContext) == 0) {
			Toast.makeText(pContext, "网络无连接..", Toast.LENGTH_SHORT).show();
		} else {

			// 弹出对话框
			WaitDialog.showDialog(mActivity, "正在加载...", true);
			new TaskGetHotSearchWords(
					new TaskGetHotSearchWords.OnTaskGetHotSearchWordsListener() {
						@Override
						public void onFinish(HotSearchWords hotWords) {

							// The dialog is hidden whatever the result, and setHotSearchWords
							// itself ignores a null result.
							WaitDialog.hideDialog(mActivity);
							setHotSearchWords(hotWords);

						}
					}).execute();
		}
	}

	/**
	 * 响应热词点击和搜索按钮点击
	 */
	@Override
	public void onClick(View v) {
		// The search button and the cancel icon are matched by id. Any other TextView is a hot
		// word whose text is in its tag. Clearing the text also runs the TextWatcher, which hides
		// the cancel icon.
		if (v.getId() == R.id.search_btn) {
			searchAction();
		} else if (v.getId() == R.id.search_cancle) {
			searchedittext.setText("");
		} else if (v instanceof TextView) {
			// 获取热词
			String word = (String) v.getTag();
			searchedittext.setText(word);
			searchAction();
		}
	}

	/**
	 * 搜索执行动作
	 */
	private void searchAction() {
		// The hot-word path fills the field first, so the keyword is the clicked word. Without
		// cached top_data entries, null is passed on as top_Data.
		String keyWord = searchedittext.getText().toString();
		// 通过索引获取Top_Data
		IndexInfo indexInfo = new CacheIndexInfo().getIndexInfo();
		Top_data top_Data = null;
		if (indexInfo.top_data.size() != 0) {
			top_Data = indexInfo.top_data.get(0);
		}

		ListCatalog3Activity.startListCatalog3Activity(getActivity(), keyWord,
				top_Data);
	}

	/**
	 * Required by MainTabActivity.OnHeadlineSelectedListener; this fragment ignores the selected
	 * position.
	 */
	@Override
	public void onArticleSelected(int position) {

	}

}
