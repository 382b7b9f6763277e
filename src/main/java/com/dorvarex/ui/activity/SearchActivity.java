/*
 * Builds a search screen: a theme-dependent top bar and search box, plus a cloud of hot search
 * words fetched in the background and laid out as wrapping rows of tappable tiles. onCreate wires
 * the views first, then loadHotSearchWords starts TaskGetHotSearchWords, whose callback hides the
 * wait dialog and hands the result to setHotSearchWords. Every click goes through onClick. Tapping
 * a word tile copies its tag into the edit text and then runs searchAction, which opens
 * ListCatalog3Activity with the typed word and the first top_data entry from the cached index
 * info, if there is one.
 */
package com.dorvarex.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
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
import com.dorvarex.ui.view.WaitDialog;
import com.dorvarex.util.TopViewUtil;
import com.lanrelix.russula.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SearchActivity extends BaseActivity implements View.OnClickListener, MainTabActivity.OnHeadlineSelectedListener
{
	private ImageView search_cancle;
	private EditText searchedittext;
	private Button search_btn;


	/**
	 * Static, so a single WaitDialog is shared by every SearchActivity instance; show and hide are
	 * both called with this activity.
	 */
	static WaitDialog WaitDialog = new WaitDialog();

	/**
	 * Drawable ids for the word tiles; setHotSearchWords picks one at random per tile, and both
	 * theme branches of initView fill it with the same three entries.
	 */
	private int[] displaytvBackgroundID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_search);



		initView(getWindow().getDecorView());

		// Must follow initView, because setHotSearchWords reads displaytvBackgroundID, which
		// initView fills.
		loadHotSearchWords();
	}

	private void initView(View fragmentView) 
	{
		
		LinearLayout top_topbar_containerLinearLayout = (LinearLayout) fragmentView.findViewById(R.id.top_topbar_containerlinearlayout);
			// Theme_style 803 and 802 each pick their own top bar layout id; every other value
			// falls back to R.id.layout_topbar.
			if(MyApplication.getInstance().theme_style == 803)
			{
				TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_10, "搜索", true, false);
			}
			else if(MyApplication.getInstance().theme_style == 802)
			{
				TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar_11, "搜索", true, false);
			}
			else
			{
				TopViewUtil.processingView(top_topbar_containerLinearLayout, R.id.layout_topbar, "搜索", true, false);
			}
		
		// Wires the back button of the first child that is not GONE and then stops. Each child is
		// cast to RelativeLayout, and its first two children are taken as the back image and the
		// placeholder view.
		for(int i=0;i<top_topbar_containerLinearLayout.getChildCount();i++)
		{
			
			RelativeLayout topbarsingle = (RelativeLayout) top_topbar_containerLinearLayout.getChildAt(i);
			if(topbarsingle.getVisibility() == View.GONE)
				continue;
				ImageView back_btn_imageview = (ImageView) topbarsingle.getChildAt(0);
				View none_btn_view = topbarsingle.getChildAt(1);
				
				TopViewUtil.processingGrandson(topbarsingle, back_btn_imageview, none_btn_view, "back_btn", "none_btn");
				back_btn_imageview.setOnClickListener(this);
				break;
		}

		View displayrelativeLayout;
		View relativeLayout = null;
		int theme_style = MyApplication.getInstance().theme_style;
		// Theme_style 803 or 802 shows relativeLayout_10 and hides relativeLayout; other values do
		// the reverse, so only one search box container is visible.
		if(theme_style == 803 || theme_style == 802)
		{
			relativeLayout = fragmentView.findViewById(R.id.relativeLayout);
			relativeLayout.setVisibility(View.GONE);
			
			View relativeLayout_10 = fragmentView.findViewById(R.id.relativeLayout_10);
			relativeLayout_10.setVisibility(View.VISIBLE);
			
			displaytvBackgroundID = new int[] { R.drawable.sekuai1, R.drawable.sekuai2,
					R.drawable.sekuai3 };
		}
		else
		{
			relativeLayout = fragmentView.findViewById(R.id.relativeLayout);
			relativeLayout.setVisibility(View.VISIBLE);
			
			View relativeLayout_10 = fragmentView.findViewById(R.id.relativeLayout_10);
			relativeLayout_10.setVisibility(View.GONE);
			
			displaytvBackgroundID = new int[] { R.drawable.sekuai1, R.drawable.sekuai2,
					R.drawable.sekuai3 };
		}
		
		// Picks the container by its visibility rather than testing theme_style again, so the
		// lookups below find the search box that is visible.
		if(relativeLayout.getVisibility() != View.GONE)
		{
			displayrelativeLayout = relativeLayout;
		}
		else
		{
			displayrelativeLayout = fragmentView.findViewById(R.id.relativeLayout_10);
		}
		search_cancle = (ImageView) displayrelativeLayout.findViewById(R.id.search_cancle);
		searchedittext = (EditText) displayrelativeLayout.findViewById(R.id.searchedittext);
		search_btn = (Button) displayrelativeLayout.findViewById(R.id.search_btn);
		
		search_btn.setOnClickListener(this);
		search_cancle.setOnClickListener(this);

		// Hides the clear icon and makes the search button unclickable while the text is empty,
		// and shows and enables them otherwise; this state changes only when the text changes.
		searchedittext.addTextChangedListener(new TextWatcher()
		{
			private String filterKeyWord;

			public void afterTextChanged(Editable s)
			{
				filterKeyWord = searchedittext.getText().toString();
				if (filterKeyWord.equals(""))
				{
					search_cancle.setVisibility(View.GONE);
					search_btn.setClickable(false);
				}
				else
				{
					search_cancle.setVisibility(View.VISIBLE);
					search_btn.setClickable(true);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before,int count)
			{
			}
		});
	}

	private void setHotSearchWords(HotSearchWords words)
	{
		// A null result or a null word list leaves the container untouched.
		if (words == null) return;
		
		if(words.wordlist==null)
		{
			return;
		}
		final int marginLeft = 10;
		 final int marginTop=20;
		final int marginRight = 10;
		 final int marginBottom=20;
		// Tiles get ids 1, 2, 3 and so on in list order, so RelativeLayout rules can refer to the
		// previous tile as tvId-1.
		int tvId = 0;
		Random random = new Random();
		int nWords = words.wordlist.size();
		int nLinearHorizontal = 0;
		List<Integer> tvDynamicIdList = new ArrayList<Integer>();

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// UNSPECIFIED specs let each tile measure to its natural text width before it is placed.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.hot_words_container);
        // The usable row width is the screen width minus the two hot-word margins.
        int nContainerWidth = dm.widthPixels - getResources().getDimensionPixelSize(R.dimen.search_hot_words_layout_margin_left) - getResources().getDimensionPixelSize(R.dimen.search_hot_words_layout_margin_right);
        for (int i = 0; i < nWords; ++i)
        {
			try
			{
				TextView tv = new TextView(this);
				tv.setText(words.wordlist.get(i).name);
				tv.setTag(words.wordlist.get(i).name);
				tv.setBackgroundColor(random.nextInt() | 0xFF000000);
				tv.setBackgroundResource(displaytvBackgroundID[Math.abs(random.nextInt()) % displaytvBackgroundID.length]);
				tv.setTextSize(20);
				tv.setTextColor(0xFFFFFFFF);
				tv.setGravity(Gravity.CENTER);
				tvId++;
				tv.setId(tvId);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				tv.setPadding(10,0,10, 5);
				params.setMargins(marginLeft, 0, marginRight, 0);
				tv.measure(w, h);
				int tvWidth = tv.getMeasuredWidth();
				// nLinearHorizontal is the running width of the current row, including the 10px
				// side margins of each tile. Example: with a 700px container and tiles 200px wide,
				// the totals 220, 440 and 660 stay on the row; the fourth tile reaches 880, so it
				// wraps and the counter restarts at 220.
				nLinearHorizontal += (tvWidth +marginLeft+marginRight);
				// Keep on the current row while it fits, otherwise start a new row below its first word
				if(nLinearHorizontal < nContainerWidth)
				{   
					params.addRule(RelativeLayout.RIGHT_OF, tvId-1);
					params.addRule(RelativeLayout.ALIGN_TOP, tvId-1);
					tvDynamicIdList.add(tvId);
				}
				else
				{
					// Wrapped tiles get 20px top and bottom margins.
					params.topMargin=marginTop;
					params.bottomMargin=marginBottom;
					int myid;
					// A wrapped tile goes below the first id recorded in tvDynamicIdList since the
					// last wrap. The wrapping tile itself is not recorded, so on later rows that
					// is the tile right after it. With an empty list, as after two wraps in a row,
					// it goes below the previous tile.
					if(tvDynamicIdList.size() > 0)
					{
						myid=tvDynamicIdList.get(0);
					}
					else
					{
						myid=tvId-1;
					}
					params.addRule(RelativeLayout.BELOW, myid);
					tvDynamicIdList.clear();
					nLinearHorizontal = 0;
					nLinearHorizontal+= (tvWidth +marginLeft+marginRight);
				}
				tv.setLayoutParams(params);
				layout.addView(tv, params);
				tv.setOnClickListener(this);
			}
			catch (Exception e)
			{
				// Any exception stops the loop; tiles that were already added stay on screen.
				e.printStackTrace();
				return;
			}
        }
	}

	public void loadHotSearchWords()
	{
		// A network state of 0 only shows a toast; no dialog is shown and no task starts.
		switch (CheckNetworkAvailable.getNetworkState(this))
		{
		case 0:
			Toast.makeText(this, "网络无连接..", Toast.LENGTH_SHORT).show();
			break;
		default:
			WaitDialog.showDialog(SearchActivity.this, "正在加载...", true);

			TaskGetHotSearchWords task = new TaskGetHotSearchWords(new TaskGetHotSearchWords.OnTaskGetHotSearchWordsListener()
			{
				@Override
				public void onFinish(HotSearchWords words)
				{
					// The dialog is hidden before the words are laid out, whether or not the task
					// returned any.
					WaitDialog.hideDialog(SearchActivity.this);
					setHotSearchWords(words);
				}
			});
			task.execute();
			break;
		}
	}

	public void onArticleSelected(int position)
	{
	}

	public void onClick(View v)
	{
		// The search button is checked first because Button is a TextView and would otherwise fall
		// into the tile branch. Any other TextView that reaches the last branch is treated as a
		// hot-word tile, whose tag holds its word.
		if (v.getId() == search_btn.getId())
			{
			searchAction();
			}
		else if (v.getId() == R.id.left_btn)
		{
			finish();
		}
		else if (v.getId() == R.id.search_cancle)
		{
			searchedittext.setText("");
		}
		else if (v instanceof TextView)
		{
			TextView tv = (TextView) v;
			String word = (String)tv.getTag();
			searchedittext.setText(word);
			searchAction();
		} 
	}
	
	private void searchAction()
	{
		String word = searchedittext.getText().toString();
		// Reads the index info from CacheIndexInfo; an empty top_data list passes null as top_data
		// to ListCatalog3Activity.
		IndexInfo indexInfo = new CacheIndexInfo().getIndexInfo();
		Top_data top_data=null;
		if (indexInfo.top_data.size() != 0) {
			top_data=indexInfo.top_data.get(0);
		}

		ListCatalog3Activity.startListCatalog3Activity(this, word,top_data);
	}
}
